/*
 * Home screen that runs inside the tab host. On each start with an AuthKey and a logged-in user,
 * it greets the user and fetches the home notice. The reply is AES-decrypted with the
 * application's keys and shown as HTML, with a fallback image when there is no notice. That reply
 * then sends the request for the notice list. The list's unread count drives a banner that jumps
 * to the notice tab. The buttons open feature screens, and logout sends a remote call before the
 * stored user name and AuthKey are cleared.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Notice;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 主界面
 */
public class MainInfoActivity extends BaseActivity {

	/**
	 * Request type codes passed to sendRequest; the same code comes back into getRequestContent to
	 * build the call and into parseResponse to pick the branch, so each value must stay distinct.
	 */
	private final static int TYPE_GETMYNOTICELIST = 0;

	private final static int TYPE_GETAPPHOMENOTICEJSON = 1;
	private final static int TYPE_LOGOUT = 2;
	/**
	 * Replaced as a whole by each notice list reply and read only by fillNoticeMsg.
	 */
	private List<Notice> noticelist;
	/**
	 * Home notice from the last reply; its HTML content is loaded into topNoticeTV.
	 */
	private Notice appHomeNotice;

	private TextView noticeMsg;
	private ImageView topIV;
	private WebView topNoticeTV;

	private Button addMemberBtn;
	private Button intefralRechargeBtn;
	private Button verifyproductBtn;
	private Button memberQueryBtn;
	private Button intefralExchangeBtn;
	private Button returnProductBtn;
	private Button logoutBtn;

	private TextView userName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maininfo);
		initView();
		// When the extra is set, the same incoming intent, extras included, is sent on to the
		// password screen, which opens on top of this one.
		boolean issimplepwd = getIntent().getBooleanExtra("SimplePWD", false);
		if (issimplepwd) {
			Intent i = getIntent();
			i.setClass(MainInfoActivity.this, PassWordModifyActivity.class);
			startActivity(i);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Nothing loads without an AuthKey; with one but no logged-in user, the login screen opens
		// instead.
		if (!TextUtils.isEmpty(AuthKey)) {

			if (mcApplication.loginUser == null) {
				startActivity(new Intent(this, LoginActivity.class));
			} else if (1 != getIntent().getIntExtra("no", 0)) {

				// An intent extra "no" equal to 1 skips the greeting and the reload; otherwise
				// every start fetches the home notice again, which in turn sends the notice list
				// request.
				userName.setText(mcApplication.loginUser.getRealName() + "，您好！");

				// The progress dialog opened here stays up through the home notice reply and is
				// removed when the notice list reply arrives.
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_GETAPPHOMENOTICEJSON, 0);
			}

		}
	}

	private void initView() {
		topIV = (ImageView) findViewById(R.id.topIV);
		topNoticeTV = (WebView) findViewById(R.id.topNoticeTV);
		userName = (TextView) findViewById(R.id.userName);
		noticeMsg = (TextView) findViewById(R.id.noticeMsg);
		addMemberBtn = (Button) findViewById(R.id.addMemberBtn);
		intefralRechargeBtn = (Button) findViewById(R.id.intefralRechargeBtn);
		memberQueryBtn = (Button) findViewById(R.id.memberQueryBtn);
		intefralExchangeBtn = (Button) findViewById(R.id.intefralExchangeBtn);
		returnProductBtn = (Button) findViewById(R.id.returnProductBtn);
		logoutBtn = (Button) findViewById(R.id.logoutBtn);

		addMemberBtn.setOnClickListener(this);
		intefralRechargeBtn.setOnClickListener(this);
		memberQueryBtn.setOnClickListener(this);
		intefralExchangeBtn.setOnClickListener(this);
		returnProductBtn.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);

		// These three buttons are not kept in fields; their clicks reach onClick and are told
		// apart by view id.
		findViewById(R.id.verifyproductBtn).setOnClickListener(this);
		findViewById(R.id.bt_changepassword).setOnClickListener(this);
		findViewById(R.id.bt_Stamp).setOnClickListener(this);
	}

	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		// The base class gets the first chance; a call is built here only when it returns null.
		// Each of the three calls sends only the AuthKey, and an unknown type yields null.
		RemoteProcessCall item = super.getRequestContent(requestType);
		if (item == null) {
			switch (requestType) {
			case TYPE_GETMYNOTICELIST:
				item = new RemoteProcessCall();
				item.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/NoticeService.asmx";
				item.Method = "GetMyNoticeListJson";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				item.Params = params;
				break;
			case TYPE_GETAPPHOMENOTICEJSON:
				item = new RemoteProcessCall();
				item.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/NoticeService.asmx";
				item.Method = "GetAppHomeNoticeJson";
				Map<String, Object> params2 = new HashMap<String, Object>();
				params2.put("AuthKey", AuthKey);
				item.Params = params2;
				break;
			case TYPE_LOGOUT:
				item = new RemoteProcessCall();
				item.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/UserLogin.asmx";
				item.Method = "Logout";
				Map<String, Object> params1 = new HashMap<String, Object>();
				params1.put("AuthKey", AuthKey);
				item.Params = params1;
				break;
			default:
				break;
			}
		}
		return item;
	}

	@Override
	public boolean parseResponse(int requestType, Object response) {
		// The home notice reply skips the base parser; other types are handled here only when the
		// base returns false. The method always reports the response as handled.
		if (requestType == TYPE_GETAPPHOMENOTICEJSON || !super.parseResponse(requestType, response)) {
			SoapObject result = (SoapObject) response;

			switch (requestType) {
			case TYPE_GETMYNOTICELIST:
				removeDialog(DIALOG_PROGRESS);
				// String.valueOf turns a null property into the text "null", not an empty string,
				// so only an empty reply reaches the error branch.
				String noticeListJson = String.valueOf(result.getProperty("GetMyNoticeListJsonResult"));
				if (TextUtils.isEmpty(noticeListJson)) {
					showError("错误", "非法，请重新登录");
					return true;
				} else {
					String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, noticeListJson);
					// A decrypted literal "null" leaves the previous list and banner as they were.
					if (!"null".equalsIgnoreCase(decryptStr)) {
						Gson gson = new Gson();
						Type listType = new TypeToken<ArrayList<Notice>>() {
						}.getType();
						noticelist = gson.fromJson(decryptStr, listType);
						fillNoticeMsg();
					}
				}
				break;

			case TYPE_GETAPPHOMENOTICEJSON:
				String homeNoticeJson = String.valueOf(result.getProperty("GetAppHomeNoticeJsonResult"));
				if (TextUtils.isEmpty(homeNoticeJson)) {
					removeDialog(DIALOG_PROGRESS);
					showError("错误", "非法，请重新登录");
					return true;
				} else {
					String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, homeNoticeJson);
					// With a usable notice, the HTML is rendered over a transparent background
					// with no base URL and the top image is hidden; otherwise the image shows and
					// the WebView is hidden.
					if (!"null".equalsIgnoreCase(decryptStr) && decryptStr != null) {
						Gson gson = new Gson();
						Type listType = new TypeToken<Notice>() {
						}.getType();
						appHomeNotice = gson.fromJson(decryptStr, listType);
						topIV.setVisibility(View.GONE);
						topNoticeTV.setBackgroundColor(Color.TRANSPARENT);
						topNoticeTV.setVisibility(View.VISIBLE);
						topNoticeTV.loadDataWithBaseURL(null, appHomeNotice.getContent(), "text/html", "utf-8", null);
					} else{
						topIV.setVisibility(View.VISIBLE);	
						topNoticeTV.setVisibility(View.GONE);
					}
					// Sent on both branches, so any non-empty home notice reply is followed by the
					// notice list request.
					sendRequest(this, TYPE_GETMYNOTICELIST, 0);
				}
				break;
			case TYPE_LOGOUT:
				// Only RESPONSE_OK clears the saved user name and AuthKey and exits; other result
				// codes leave them as they are.
				int bResult = Integer.parseInt(result.getProperty("LogoutResult").toString());
				switch (bResult) {
				case RESPONSE_OK:
					util.setStringValue("UserName", "");
					util.setStringValue("AuthKey", "");
					exitFinish();
					break;
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	private void fillNoticeMsg() {
		// Counts notices whose read flag is false; for example, 5 notices with 2 read give 3, and
		// the banner shows that count. A count of zero hides the banner.
		int noticeTimes = 0;
		for (Notice notice : noticelist) {
			if (notice.isHasRead() == false) {
				noticeTimes++;
			}
		}
		if (noticeTimes != 0) {
			noticeMsg.setVisibility(View.VISIBLE);
			noticeMsg.setText("您有" + noticeTimes + "条通知未读！");
			noticeMsg.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainInfoActivity.this, MainTabActivity.class);
					// With CLEAR_TOP and the default launch mode, a running MainTabActivity is
					// recreated, so its onCreate reads show 4 and selects the notice tab.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("show", 4);
					MainInfoActivity.this.startActivity(intent);
				}
			});
		} else {
			noticeMsg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.logoutBtn:
			// With no AuthKey there is no server session to end, so the screen exits directly.
			if (!TextUtils.isEmpty(AuthKey)) {
				logout();
			} else {
				exitFinish();
			}
			break;
		case R.id.addMemberBtn:
			boolean isNoVerify = false;
			if (mcApplication.loginUser != null) {
				// Roles are joined by Arrays.toString and searched as one string, so any role
				// whose name contains the given text counts. Such users skip the check code screen
				// and go straight to AddMemberActivity.
				if (mcApplication.loginUser.getUserInRoles().length > 0) {
					if (Arrays.toString(mcApplication.loginUser.getUserInRoles()).contains("无验证码注册顾问")) {
						isNoVerify = true;
					}
				}
			}

			if (!isNoVerify) {
				Intent addMemberIntent = new Intent(this, AddMemberCheckCodeActivity.class);
				addMemberIntent.putExtra("isB", true);
				startActivity(addMemberIntent);
			} else {
				Intent addMemberIntent = new Intent(this, AddMemberActivity.class);
				addMemberIntent.putExtra("isB", true);
				startActivity(addMemberIntent);
			}
			break;
		case R.id.intefralRechargeBtn: {
			Intent interfralRechargeIntent = new Intent(this, IntefralRechargeActivity.class);
			interfralRechargeIntent.putExtra("isB", true);
			startActivity(interfralRechargeIntent);
		}
			break;
		case R.id.verifyproductBtn: {
			Intent i = new Intent(this, QueryProductCodeStatusActivity.class);
			startActivity(i);
		}
			break;

		case R.id.returnProductBtn: {
			Intent i = new Intent(this, RetunProductActivity.class);
			i.putExtra("isB", true);
			startActivity(i);
		}
			break;
		case R.id.intefralExchangeBtn: {
			Intent thisIntent = new Intent(this, IntefralExchangeNActivity.class);
			thisIntent.putExtra("isB", true);
			startActivity(thisIntent);
		}
			break;
		case R.id.memberQueryBtn: {
			Intent thisIntent = new Intent(this, MemberQueryActivity.class);
			startActivity(thisIntent);
		}
			break;
		/** 集章领礼品 */
		case R.id.bt_Stamp:
			openActivity(Stamp_GetGiftActivity.class);
			break;

		/** 修改密码 */
		case R.id.bt_changepassword:
			// Does nothing when there is no AuthKey.
			if (!TextUtils.isEmpty(AuthKey)) {
				Intent i = new Intent();
				i.setClass(this, PassWordModifyActivity.class);
				startActivity(i);
			}
			break;

		default:
			break;
		}
	}

	private void logout() {
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_LOGOUT, 0);
	}

	

	@Override
	public void onBackPressed() {
		// Back does not return to a previous screen; it calls the base class exit.
		exit();
	}
}
