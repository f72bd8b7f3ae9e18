/*
 * Runs the final step of a password reset for a phone number that has already been sent an SMS
 * code. The screen needs the "mobile" and "verifyID" extras from the previous screen. It checks
 * the code and the new password on the device, then sends a ResetPassword request with the
 * password AES-encrypted, and on success offers a way back to the login screen. Each request type
 * constant picks both the request that getRequestContent builds and the branch of parseResponse
 * that handles its reply. The login and member-info branches chain together: a successful login
 * stores the AuthKey and then asks for the user record.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.LoginUser;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.Tools;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ResetPWActivity extends BaseActivity {
	private String mobile;
	/**
	 * Verification record ID created when the code was sent; -1 marks a missing extra.
	 */
	private int VerifyID;
	private TextView registerPhoneTV;
	private EditText verifyCodeET, userPwdET, confirmUserPwdET;
	private Button confirmReset;
	private String verifyCode, userPwd;
	private final static int TYPE_RESETPW = 0;
	private final static int TYPE_LOGIN = 1;
	private final static int TYPE_GETMYMEMBERINFO = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpw);
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		VerifyID = intent.getIntExtra("verifyID", -1);
		// finish() only schedules the close, so initView still runs and the phone label may show
		// an empty mobile.
		if (TextUtils.isEmpty(mobile) || VerifyID == -1)
			finish();
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText("重置密码");
		findViewById(R.id.navBack).setOnClickListener(this);

		confirmReset = (Button) findViewById(R.id.confirmReset);
		confirmReset.setOnClickListener(this);

		registerPhoneTV = (TextView) findViewById(R.id.registerPhone);
		registerPhoneTV.setText(mobile);

		verifyCodeET = (EditText) findViewById(R.id.verifyCode);
		userPwdET = (EditText) findViewById(R.id.userPwd);
		confirmUserPwdET = (EditText) findViewById(R.id.confirmUserPwd);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.confirmReset:
			confirmReset();
			break;
		}
	}

	private void confirmReset() {
		// verifyCode and userPwd are fields because getRequestContent reads them later, when the
		// request is built; trimming means spaces typed at either end are never part of the
		// password.
		verifyCode = verifyCodeET.getText().toString().trim();
		userPwd = userPwdET.getText().toString().trim();
		String confirmUserPwd = confirmUserPwdET.getText().toString().trim();
		if (TextUtils.isEmpty(verifyCode)) {
			Toast.makeText(this, "请输入短信验证码!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(userPwd)) {
			Toast.makeText(this, "请输入密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Counts characters after trimming, so "abc12" (5) is rejected and "abc123" (6) passes.
		if (userPwd.length() < 6) {
			Toast.makeText(this, "密码长度必须大于等于六位!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(confirmUserPwd)) {
			Toast.makeText(this, "请输入确认密码!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!userPwd.equals(confirmUserPwd)) {
			Toast.makeText(this, "密码不一致，请重新输入!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Runs last, after length and match checks; the strength rules live in
		// Tools.CheckPassWordStrong.
		boolean checkPassWordStrong = Tools.CheckPassWordStrong(userPwd);
		if (!checkPassWordStrong) {
			Toast.makeText(this, "密码设置过于简单!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress dialog stays up until parseResponse removes it in the matching branch.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_RESETPW, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance at every type; this screen's types are built only
		// when it returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null)
			return remoteProcessCall;
		switch (type) {
		case TYPE_RESETPW:
			/** 重置密码，新密码以 AES 加密后发送 */
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/UserLogin.asmx";
			remoteProcessCall.Method = "ResetPassword";
			Map<String, Object> params = new HashMap<String, Object>();
			// The anonymous key is used because the user is not logged in while resetting.
			params.put("AuthKey", AnonymousAuthKey);
			params.put("mobile", mobile);
			// Only the new password is encrypted, with the application-wide AES key and IV;
			// mobile, VerifyID and VerifyCode go as plain parameters.
			String encryptPassword = AESProvider.encrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV,
					userPwd);
			params.put("newpwd", encryptPassword);
			params.put("VerifyID", VerifyID);
			params.put("VerifyCode", verifyCode);
			remoteProcessCall.Params = params;
			return remoteProcessCall;
			
		case TYPE_LOGIN:
			/** 登录 */
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/UserLogin.asmx";
			remoteProcessCall.Method = "Login";
			Map<String, Object> params1 = new HashMap<String, Object>();
			params1.put("UserName", mobile);
			params1.put("Password", userPwd);
			params1.put("DeviceCode", Tools.getDeviceId(this));
			remoteProcessCall.Params = params1;
			return remoteProcessCall;
		case TYPE_GETMYMEMBERINFO:
			/** 获取登录用户信息 */
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/UserLogin.asmx";
			remoteProcessCall.Method = "Login_GetCurrentUserJson";
			Map<String, Object> params2 = new HashMap<String, Object>();
			// Uses the AuthKey stored by a successful TYPE_LOGIN reply, so this request must
			// follow that login.
			params2.put("AuthKey", AuthKey);
			remoteProcessCall.Params = params2;
			return remoteProcessCall;
		
		}
		return null;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// A true result from the base class means the response was already handled, and the SOAP
		// cast below is skipped.
		if (super.parseResponse(type, response))
			return true;
		SoapObject result = (SoapObject) response;
		switch (type) {
		case TYPE_RESETPW:
			removeDialog(DIALOG_PROGRESS);
			// parseInt throws if the returned property is not an integer string.
			int resetPasswordResult = Integer
					.parseInt(result.getProperty("ResetPasswordResult").toString());
			// Zero is success; the dialog cannot be cancelled, so its confirm button is the only
			// way out.
			if (resetPasswordResult == 0) {
				String username = result.getProperty("username").toString();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(username + "，您已经重置密码");
				builder.setTitle("提示");
				builder.setCancelable(false);
				
				// 返回登录界面
				builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i = new Intent(ResetPWActivity.this, LoginActivity.class);
						// With CLEAR_TOP, if LoginActivity is already on the back stack,
						// everything above it is closed, including this screen and the
						// code-request screen.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						
					}
				});
				builder.create().show();
			} else if (resetPasswordResult == -1020) {
				Toast.makeText(this, "没有与该手机号码匹配的登录账户!", Toast.LENGTH_SHORT).show();
			} else if (resetPasswordResult == -1021) {
				Toast.makeText(this, "新密码长度不能小于6位!", Toast.LENGTH_SHORT).show();
			} else if (resetPasswordResult == -1023) {
				Toast.makeText(this, "短信验证码错误!", Toast.LENGTH_SHORT).show();
			} else if (resetPasswordResult == RESPONSE_EXTRY_PARSEERROE) {
				Toast.makeText(this, "密码解密失败!", Toast.LENGTH_SHORT).show();
			}
			break;
		case TYPE_LOGIN:
			int loginResult = Integer.parseInt(result.getProperty("LoginResult").toString());
			switch (loginResult) {
			case RESPONSE_OK:
				// On success the dialog stays open because the member-info request follows at
				// once; the stored password is blanked and the mobile saved as the user name.
				AuthKey = String.valueOf(result.getProperty("AuthKey"));
				util.setStringValue("UserName", mobile);
				util.setStringValue("AuthKey", AuthKey);
				util.setStringValue("Password", "");
				sendRequest(this, TYPE_GETMYMEMBERINFO, 0);
				break;
			// Login failure and unknown codes both just close the dialog, with no message.
			case RESPONSE_LOGIN_FAIL:
				removeDialog(DIALOG_PROGRESS);
				break;
			default:
				removeDialog(DIALOG_PROGRESS);
				break;
			}
			break;
		case TYPE_GETMYMEMBERINFO:
			removeDialog(DIALOG_PROGRESS);
			String registerUser = String.valueOf(result.getProperty("Login_GetCurrentUserJsonResult"));
			if (!TextUtils.isEmpty(registerUser)) {
				// The result is AES-encrypted JSON: it is decrypted with the same key and IV,
				// mapped to LoginUser and stored on the application before the main tabs open and
				// this screen finishes.
				String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV,
						registerUser);
				Gson gson = new Gson();
				Type type2 = new TypeToken<LoginUser>() {
				}.getType();
				LoginUser registUser = gson.fromJson(decryptStr, type2);
				mcApplication.loginUser = registUser;
				Intent i = new Intent(ResetPWActivity.this, MainTabActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				this.finish();
			}
			break;
		}
		return true;
	}

}
