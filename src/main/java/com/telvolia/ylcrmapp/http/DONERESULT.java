/*
 * Outcome codes that MODCallback.execute receives when a download finishes.
 */
package com.telvolia.ylcrmapp.http;

public class DONERESULT {
	public enum ERRORCODE{
		SUCCESS,
		FAILED,
		FAILED_WEBSERVICE_INITIALIZED,
		FAILED_UPDATEAPP
	};
}
