/*
 * Displays one notice passed in the intent, with its topic as the title and its HTML content in a
 * WebView. When the notice is not yet flagged as read, it sends a SetHasRead request to the
 * server. getRequestContent builds that request, and parseResponse reads its integer reply;
 * parseResponse always returns true.
 */
package com.telvolia.ylcrmapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Notice;
import com.telvolia.ylpmapp.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NT_NoticeDetailBaseHttpActivity extends BaseActivity {
	private static final int TYPE_SETHASREAD = 0;
	private WebView mWebView;
	private Notice notice;
	private TextView detailTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nt_noticedetail);
		// Without the notice extra the activity finishes and returns before initView, which
		// dereferences notice.
		Serializable noticeTemp = getIntent().getSerializableExtra("notice");
		if (noticeTemp == null) {
			finish();
			return;
		} else {
			notice = (Notice) noticeTemp;
		}
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("公告详情");
		findViewById(R.id.navBack).setOnClickListener(this);
		detailTitle = (TextView) findViewById(R.id.txt_topic);
		mWebView = (WebView) findViewById(R.id.detail_webView);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		detailTitle.setText(notice.getTopic());
		// The read mark is sent each time an unread notice is opened; the local notice object is
		// not changed here.
		if (!notice.isHasRead()) {
			sendRequest(this, TYPE_SETHASREAD, 0);
		}
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// The notice content is rendered as UTF-8 HTML with no base URL.
		mWebView.loadDataWithBaseURL(null, notice.getContent(), "text/html",
				"utf-8", null);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class may supply the call for shared types; only when it returns null is
		// TYPE_SETHASREAD built here, sending the session AuthKey and the notice ID.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		}
		switch (type) {

		case TYPE_SETHASREAD:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://api.crmservice.example/CRMAPPIF4/NoticeService.asmx";
			remoteProcessCall.Method = "SetHasRead";
			Map<String, Object> Params = new HashMap<String, Object>();
			Params.put("AuthKey", AuthKey);
			Params.put("NoticeID", notice.getID());
			remoteProcessCall.Params = Params;
			break;
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {

		// The base class handles shared responses first; otherwise SetHasReadResult is parsed with
		// Integer.parseInt, which throws on non-numeric text.
		if (!super.parseResponse(type, response)) {

			SoapObject soapObject = (SoapObject) response;
			switch (type) {
			case TYPE_SETHASREAD:
				int result = Integer.parseInt(soapObject.getProperty(
						"SetHasReadResult").toString());
				switch (result) {
				default:
					break;
				}
				break;
			}
		}
		return true;
	}
}
