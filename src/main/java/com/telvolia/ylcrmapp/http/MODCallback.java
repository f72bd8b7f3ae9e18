/*
 * Receives a download's final outcome and its progress percentages on the handler's thread.
 */
package com.telvolia.ylcrmapp.http;

public interface MODCallback {
	void execute(DONERESULT.ERRORCODE errcode, Object VALUE);
	
	void onDownloadSize(int p);
}
