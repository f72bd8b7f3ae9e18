/*
 * Downloads an attachment by HTTP GET to a local file on a background thread and reports progress
 * and the final result to a MODCallback through a Handler. DownLoadFile packs the directory,
 * attachment and callback into a RemoteProcessCallObject and starts a new DownLoadTransport. That
 * thread streams the body to disk and posts messages, which the Handler turns into onDownloadSize
 * and execute calls on the Looper thread that built this object.
 */
package com.telvolia.ylcrmapp.http;

import android.os.Handler;
import android.os.Message;

import com.telvolia.ylcrmapp.model.Attachment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MCSWebDownLoad {
	private static MCSWebDownLoad instance;
	private DownLoadTransport transport;
	private Handler UIHandler;

	
	public static MCSWebDownLoad getInstance() {
		if (instance == null) {
			instance = new MCSWebDownLoad();
		} 
		return instance; 
	}

	public MCSWebDownLoad() {
		// The no-argument Handler binds to the current thread's Looper and throws if that thread
		// has none. Construct this object, or call getInstance first, on the UI thread.
		if (UIHandler == null) {
			UIHandler = new Handler() {
				public void handleMessage(Message msg) {
					WebServiceReturn wsr = (WebServiceReturn) msg.obj;
					// Message 1 carries the final outcome and value, and message 2 carries a
					// progress percentage.
					switch (msg.what) {
					case 1: wsr.callback.execute(wsr.Errcode, wsr.OValue);break;
					case 2: wsr.callback.onDownloadSize(wsr.downSize);break;
					}
				};
			};
		}
	}
	
	public void Deinit()
	{ 
	 
	}

	/**
	 * Each call starts its own thread. The transport field keeps only the latest one, and earlier
	 * downloads keep running.
	 */
	public void DownLoadFile(String dir, Attachment att, MODCallback callback) {
		RemoteProcessCallObject rpcObj = new RemoteProcessCallObject();
		rpcObj.att = att;
		rpcObj.callback = callback;
		rpcObj.Dir = dir;
		transport = new DownLoadTransport(rpcObj);
		transport.start();
	}

	private class DownLoadTransport extends Thread {
		RemoteProcessCallObject rpcObj;
		
		public DownLoadTransport(RemoteProcessCallObject rpcObj) {
			this.rpcObj = rpcObj;
		}
		
		@Override
		public void run() {
			
			if (rpcObj != null)
			{
				Attachment matt = rpcObj.att;
				
				HttpClient client = new DefaultHttpClient();
				// The attachment name is used directly as the request URL.
				HttpGet get = new HttpGet(matt.getAttName());
				HttpResponse response;
				WebServiceReturn wsr = new WebServiceReturn();
				try {
					response = client.execute(get);
					if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
					{
						
						HttpEntity entity = response.getEntity();
						// The file is saved as GUID.extension in dir. The stream opens without
						// append, so it overwrites any existing file of that name.
						String filename = matt.getGUID() +"."+matt.getExtName();
						String dir = rpcObj.Dir;
						File filepath = new File(dir);
						if (!filepath.exists()) {
							filepath.mkdirs();
						}
						long length =  entity.getContentLength();
						// Without a usable Content-Length, the expected size is the attachment's
						// file size times 1024; for example, 200 gives 204800 bytes.
						if (length<= 0) length = matt.getFileSize() *1024;
						InputStream is = entity.getContent();
						if (is != null) {
								File file = new File(dir, filename);
								FileOutputStream fileOutputStream = new FileOutputStream(file, false);
								byte[] buf = new byte[1024];
								int ch = -1;	
								long count = 0;
								int updateCount = 0;

								while ((ch = is.read(buf)) != -1) {
									fileOutputStream.write(buf, 0, ch);
									count += ch;
									// report progress to the UI in steps of 2 percent
									if (length > 0 && (updateCount == 0 || (count * 100 / length) - 2 >= updateCount)) {
										// Each report advances by only 2 with integer division.
										// With length 10000 and 1024-byte reads, the reports are
										// 2, 4 and 6 while about 10, 20 and 30 percent has been
										// read.
										updateCount += 2;
										
										// The same wsr object is posted in every message, so the
										// handler reads whatever values it holds at handling time.
										wsr.callback = rpcObj.callback;
										wsr.downSize = updateCount;
										Message toUI = UIHandler.obtainMessage();
										toUI.obj = wsr;
										toUI.what = 2;
										UIHandler.sendMessage(toUI);
									}
								}
								fileOutputStream.flush();
								if (fileOutputStream != null) {
									fileOutputStream.close();
									wsr.callback = rpcObj.callback;
									wsr.Errcode = DONERESULT.ERRORCODE.SUCCESS;
									// On success the callback's value is the saved file's path. On
									// failure it is null.
									wsr.OValue = file.getPath();
									Message toUI = UIHandler.obtainMessage();
									toUI.obj = wsr;
									toUI.what = 1;
									UIHandler.sendMessage(toUI);
								}
								// Returning here skips the failure message below, so a finished
								// download yields one execute call.
								return;
						}
					} 
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached when the entity has no content, the status is not 200 or the download
				// fails, so the callback always learns the result.
				wsr.callback = rpcObj.callback;
				wsr.Errcode = DONERESULT.ERRORCODE.FAILED_UPDATEAPP;
				wsr.OValue = null;
				Message toUI = UIHandler.obtainMessage();
				toUI.obj = wsr;
				toUI.what = 1;
				UIHandler.sendMessage(toUI);
			}
		}

		public DownLoadTransport() {
		}
	}

	/**
	 * Holds one message's payload: Errcode and OValue are used for message 1, and downSize for
	 * message 2.
	 */
	private class WebServiceReturn {
		MODCallback callback;
		DONERESULT.ERRORCODE Errcode;
		Object OValue;
		int downSize;
	}

	private class RemoteProcessCallObject {
		Attachment att;
		MODCallback callback;
		String Dir;
	}

}
