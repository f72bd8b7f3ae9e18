/*
 * Runs one SOAP request on its own background thread and reports the result through an IJson.
 * sendHttpRequest stores the callback, request type and delay, then starts the thread. run asks
 * the IJson for the RemoteProcessCall for that type, builds a SOAP 1.1 envelope from it and posts
 * it. The reply body goes to onParseResponse, and a fault message goes to onHttpError. Any
 * exception ends in handleException, and every callback runs on this worker thread.
 */
package com.telvolia.ylcrmapp.http;

import com.telvolia.ylcrmapp.util.MCLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.protocol.HTTP;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

public class HttpThread extends Thread {
	private static final String TAG = "HttpThread";
    IJson mJson = null;
    private int mType = 0;
    private long sleepTime = 0;

    public int getType() {
        return mType;
    }

    /**
     * Thread.start may run only once per instance, so each HttpThread carries exactly one request,
     * and a second call throws IllegalThreadStateException. The fields are set before start, so
     * run sees them.
     */
    public void sendHttpRequest(IJson json, int type, long sleeptime) {
        sleepTime = sleeptime;
        mJson = json;
        mType = type;
        this.start();
    }

    @Override
    public void run() {
        if (mJson != null) {
            postJson();
        }
    }

    private void postJson() {
        if (mJson == null) {
            return;
        }
        try {
            // The delay runs on the worker thread, so the caller of sendHttpRequest is not blocked
            // by it.
            if (sleepTime > 0)
            {
               Thread.sleep(sleepTime);
               sleepTime = 0;
            }
            // This sets a JVM-wide system property, so it also affects other HTTP connections in
            // the process that read it.
            System.setProperty("http.keepAlive", "false");
            RemoteProcessCall remoteProcessCall = mJson.getRequestContent(mType);
            // A missing call description reaches handleException's generic fallback message,
            // because NullPointerException matches none of its specific cases.
            if (remoteProcessCall == null)
            	 throw new NullPointerException("request remoteProcessCall null");
            SoapObject soapObj  =  new SoapObject("http://soap.example/DataInterface/",remoteProcessCall.Method);
            MCLog.v(TAG, "request addr:"+remoteProcessCall.REMOTE+":"+remoteProcessCall.Method);
            // Arguments are added in the map's iteration order. A null or empty map sends the
            // operation with no arguments.
            if (remoteProcessCall.Params != null && !remoteProcessCall.Params.isEmpty())
            {
            	Iterator<Map.Entry<String, Object>> it = remoteProcessCall.Params.entrySet().iterator();
        		while (it.hasNext()) {
        			Map.Entry<String, Object> e  = it.next();
        			MCLog.v(TAG, "request param:"+e.getKey() + ":" + e.getValue());
        			soapObj.addProperty(e.getKey(), e.getValue());
         		}
            }
            
            AndroidHttpTransport rpc =  new AndroidHttpTransport(remoteProcessCall.REMOTE);
            rpc.debug = true;
            SoapSerializationEnvelope  envelope  = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut  =  soapObj;
            envelope.dotNet =  true;
            envelope.setOutputSoapObject(soapObj);
            envelope.encodingStyle = HTTP.UTF_8;
            // The SOAPAction value joins the same namespace and method name that were used to
            // build the SoapObject above.
            rpc.call("http://soap.example/DataInterface/" + remoteProcessCall.Method, envelope);
            Object response = envelope.bodyIn;
            
            if (response instanceof SoapFault)
            {
            	mJson.onHttpError(((SoapFault) response).getMessage());
            }
            else
            {
            	// A body that is neither a fault nor a SoapObject throws ClassCastException here
            	// and goes to handleException. A null body is still passed on, so onParseResponse
            	// must accept null.
            	SoapObject result = (SoapObject)response;
            	if (result != null)	MCLog.v(TAG, "response:" + result.toString());
            	else MCLog.v(TAG, "envelope.getResponse() is null ");
            	mJson.onParseResponse(mType,result);
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            handleException(e);
        }
    }
   
    private void handleException(Exception ex) {
        if (mJson != null) {
        	// SoapFault is tested before IOException because ksoap2's SoapFault extends
        	// IOException and would otherwise be reported as an IOException.
        	if (ex instanceof SoapFault)
        		mJson.onHttpError("soap fault!");
        	else if (ex instanceof InterruptedException)
        		mJson.onHttpError("InterruptedException");
        	else if (ex instanceof IOException)
        		mJson.onHttpError("IOException");
        	else if (ex instanceof XmlPullParserException)
        		mJson.onHttpError("XmlPullParserException");
        	else
        		mJson.onHttpError("未知错误");
        }
    }

}
