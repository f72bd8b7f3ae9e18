/*
 * Settings-style screen offering dial-out contact, password change, about, update check and
 * logout, with its controls switched by whether an AuthKey is held. onStart re-evaluates the login
 * state every time the screen becomes visible, sending an unauthenticated user to login. Logout
 * and update checks go through sendRequest, with getRequestContent building the Logout call and
 * parseResponse clearing the stored credentials on success. Back navigation returns to the tab
 * host instead of finishing this screen.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylpmapp.R;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/*
 * 更多
 */
public class MoreActivity extends BaseActivity {

	private static final String TAG = "MoreActivity";
	//退出类型
	private static final int TYPE_LOGOUT = 2;
	//右侧功能区
	private LinearLayout rightFunLL;
	//功能按钮
	private Button funBtn;
	//退出按钮
	private Button btnExit;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		initView();
	}
	
	/**
	 * Running the check in onStart, not onCreate, means coming back from the login screen
	 * refreshes which controls are visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		//未登录时显示登录入口并跳转登录
		if (TextUtils.isEmpty(AuthKey)) {
			// Without an AuthKey the right-hand login entry is shown and the exit button hidden.
			rightFunLL.setVisibility(View.VISIBLE);
			btnExit.setVisibility(View.GONE);
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();

			toLogin();
		} else {
			rightFunLL.setVisibility(View.GONE);
			btnExit.setVisibility(View.VISIBLE);
		}
	}
	/*
	 * 初始化各组件
	 */
	private void initView() {
		rightFunLL = (LinearLayout) this.findViewById(R.id.rightFunLL);


		TextView titleTV = (TextView) this.findViewById(R.id.txtTitle);
		titleTV.setText("更多");

		funBtn = (Button) this.findViewById(R.id.funBtn);
		funBtn.setOnClickListener(this);

		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.contactBtn).setOnClickListener(this);
		findViewById(R.id.modifypwBtn).setOnClickListener(this);
		findViewById(R.id.aboutBtn).setOnClickListener(this);
		findViewById(R.id.checkUpdateBtn).setOnClickListener(this);

		btnExit = (Button) this.findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contactBtn:
			// ACTION_DIAL only opens the dialer with the number filled in; the user still has to
			// place the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
			break;
			//进入登录页面
			case R.id.funBtn:
				startActivity(new Intent(this, LoginActivity.class));
				break;
		case R.id.navBack:
			// The title-bar back button calls exit(), which is separate from the onBackPressed
			// override below.
			exit();
			break;
		case R.id.modifypwBtn:
			// Password change and update check do nothing when no AuthKey is held.
			if (!TextUtils.isEmpty(AuthKey)) {
				Intent intent = new Intent();
				intent.setClass(MoreActivity.this, PassWordModifyActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.aboutBtn:
			startActivity(new Intent(MoreActivity.this, AboutActivity.class));
			break;
		case R.id.checkUpdateBtn:
			if (!TextUtils.isEmpty(AuthKey)) {
				checkversion();
			}
			break;
		case R.id.btnExit:
			// When logged in, exitFinish runs only after the server confirms logout; otherwise it
			// runs at once.
			if (!TextUtils.isEmpty(AuthKey)) {
				logout();
			} else {
				exitFinish();
			}
			break;
		}
	}
	// 检测新版本
	public void checkversion() {
		// Shows progress and sends TYPE_GETRMAPKVERSION; the call for that type is not built in
		// this class, so it comes from the base class's getRequestContent.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		// 加载new版本信息
		sendRequest(this, TYPE_GETRMAPKVERSION, 0);
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		// The progress dialog is removed in parseResponse whatever the outcome.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		// 退出
		sendRequest(MoreActivity.this, TYPE_LOGOUT, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// Adds only the Logout call, which sends the current AuthKey.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			switch (type) {
			case TYPE_LOGOUT:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://crm.example/CRMAPPIF4/UserLogin.asmx";
				remoteProcessCall.Method = "Logout";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				remoteProcessCall.Params = Params;
				break;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// The dialog is removed before the base class check so it closes on every reply.
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(type, response)) {
			SoapObject obj = (SoapObject) response;
			int result;
			switch (type) {
			//退出
				case TYPE_LOGOUT:
					// LogoutResult must be an integer; a non-numeric value makes parseInt throw
					// NumberFormatException.
					result = Integer.parseInt(obj.getProperty("LogoutResult")
							.toString());
					switch (result) {
						// Any result other than RESPONSE_OK leaves the user logged in and the
						// screen open, with no message.
						case RESPONSE_OK:
							// Clearing both stored values means the next onStart finds no AuthKey
							// and routes to login.
							util.setStringValue("UserName", "");
							util.setStringValue("AuthKey", "");
							exitFinish();
							break;
					}
					break;
			}
		}
		return true;
	}

	/**
	 * Does not call super, so this screen is not simply finished; the tab host is started instead.
	 */
	@Override
	public void onBackPressed() {
		//返回之前的TabHost
		Intent i = new Intent(this, MainTabActivity.class);
		// CLEAR_TOP finishes any activities above an existing MainTabActivity in the task, this
		// one included; the show extra of 1 is for MainTabActivity to read.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("show", 1);
		startActivity(i);
	}
}
