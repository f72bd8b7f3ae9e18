/*
 * Shows one knowledge-base article: its title in a text view and its HTML content in a WebView.
 * The article comes whole from the intent extra "KBArticle" set by the article list screen. After
 * the view is filled, a request reports the read to the service. Its reply is not inspected.
 */
package com.telvolia.ylcrmapp.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.KBArticle;
import com.telvolia.ylpmapp.R;

import java.util.HashMap;
import java.util.Map;



public class KB_ArticleDetailActivity extends BaseActivity{
    /**
     * The only request type this screen sends.
     */
    private final int TYPE_KBARTICLEUPDATEREADCOUNT = 1;
    private KBArticle kbarticle;
    private TextView detailTitle;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.kb_articledetail);
	// The extra must be present; the title, the content and the read-count request all dereference
	// it.
	kbarticle = (KBArticle) getIntent().getSerializableExtra("KBArticle");
	initView();
	// Sent after the content is already on screen, so the page shows whether or not the call
	// succeeds.
	sendRequest(this, TYPE_KBARTICLEUPDATEREADCOUNT, 0);
    }

    @Override
    public RemoteProcessCall getRequestContent(int type) {
	// As in the other screens, a call built by the base class wins; otherwise the read-count call
	// is built with the article's ID.
	RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
	if (remoteProcessCall != null) {
	    return remoteProcessCall;
	} else {
	    remoteProcessCall = new RemoteProcessCall();
	    remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/CustomerService.asmx";
	    Map<String, Object> Params = new HashMap<String, Object>();
	    switch (type) {
	    case TYPE_KBARTICLEUPDATEREADCOUNT:
		remoteProcessCall.Method = "KBArticleUpdateReadCount";
		Params.put("AuthKey", AuthKey);
		Params.put("ArticleID", kbarticle.getID());
		remoteProcessCall.Params = Params;
		break;
	    default:
		break;
	    }
	    return remoteProcessCall;
	}
    }

	@Override
    public boolean parseResponse(int type, Object response) {
	// Whatever the base class returns, the reply carries nothing this screen uses; it always
	// returns true.
	if (super.parseResponse(type, response)) {
	    removeDialog(DIALOG_PROGRESS);
	}
	return true;
    }

    private void initView() {
	TextView txt_title = (TextView) findViewById(R.id.txtTitle);
	txt_title.setText("知识库");

	findViewById(R.id.navBack).setOnClickListener(this);
	detailTitle = (TextView) findViewById(R.id.txt_topic);
	mWebView = (WebView) findViewById(R.id.detail_webView);
	mWebView.getSettings().setLoadsImagesAutomatically(true);
	mWebView.getSettings().setBuiltInZoomControls(true);// 无法缩小，强制支持缩放
	mWebView.getSettings().setJavaScriptEnabled(true);
	mWebView.getSettings().setDefaultTextEncodingName("utf-8");
	fillData();
    }

    private void fillData() {
	detailTitle.setText(kbarticle.getTitle());
	try {
	    // The HTML comes from the article object with a null base URL, so relative links in the
	    // content have no base to resolve against.
	    mWebView.loadDataWithBaseURL(null, kbarticle.getContent(), "text/html", "utf-8", null);
	} catch (Exception e) {

	}
	mWebView.setWebViewClient(new WebViewClient() {
	    @Override
	    public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		removeDialog(DIALOG_PROGRESS);
	    }

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    }

	    // Links tapped inside the article open in this same WebView with wide-viewport and
	    // overview layout. Returning true marks the load as handled here rather than by the
	    // WebView's default handling.
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
		    view.getSettings().setUseWideViewPort(true);
		    view.getSettings().setLoadWithOverviewMode(true);
		    view.loadUrl(url);
		} catch (Exception e) {
		}

		return true;
	    }
	});
    }

    @Override
    public void onClick(View v) {
	// Only the back button is handled. Unlike the other screens, it does not pass clicks to the
	// base class first.
	switch (v.getId()) {
	case R.id.navBack:
	    onBackPressed();
	    break;
	default:
	    break;
	}
    }
}
