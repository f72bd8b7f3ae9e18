/*
 * Asks the server to send an SMS verification code to a typed phone number, the first step of a
 * password reset. getChecksum only checks that the field is not empty, stores the number in
 * phoneNum and sends a SendVerifyCode request under the anonymous auth key. A positive reply is
 * passed on, together with the number, to ResetPWActivity. Zero or negative replies are mapped to
 * error dialogs.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylpmapp.R;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ResetPWGetCheckCodeActivity extends BaseActivity {

	private Button navBack, getChecksumBtn;
	private EditText phoneNumET;
	private String phoneNum;
	/**
	 * Holds the last positive result from SendVerifyCode; it is only set on success.
	 */
	private int VerifyID;
	private final static int TYPE_SENDVERIFYCODE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwgetcheckcode);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText("获取校验码");

		navBack = (Button) findViewById(R.id.navBack);
		navBack.setOnClickListener(this);
		navBack.setVisibility(View.VISIBLE);
		
		phoneNumET = (EditText) findViewById(R.id.phoneNumET);
		getChecksumBtn = (Button) findViewById(R.id.getChecksumBtn);
		getChecksumBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.getChecksumBtn:
			getChecksum();
		}
	}

	private void getChecksum() {
		// The number is kept in a field for getRequestContent; its format is not checked here and
		// is left to the server's error code.
		phoneNum = phoneNumET.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_SENDVERIFYCODE, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null)
			return remoteProcessCall;
		switch (type) {
		case TYPE_SENDVERIFYCODE:// 获取校验码
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/VCIFService.asmx";
			remoteProcessCall.Method = "SendVerifyCode";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AnonymousAuthKey);
			// The Classify value is sent as the string "3", not as an integer.
			params.put("Classify", "3");
			params.put("Mobile", phoneNum);
			remoteProcessCall.Params = params;
			return remoteProcessCall;
		}
		return null;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// The dialog is removed before the base class runs, so it closes even for responses the
		// base class handles.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(type, response))
			return true;
		SoapObject result = (SoapObject) response;
		switch (type) {
		case TYPE_SENDVERIFYCODE:// 获取校验码
			int resultCode = Integer.parseInt(result.getProperty("SendVerifyCodeResult").toString());
			// 正数结果即为验证记录 ID
			if (resultCode > 0) {
				VerifyID = resultCode;
				showToast("已发送校验码，请查收短信!");
				// The extra names must match what ResetPWActivity reads ("mobile", "verifyID"), or
				// that screen finishes at once. This screen is not finished, so Back returns here.
				Intent thisIntent = new Intent (ResetPWGetCheckCodeActivity.this, ResetPWActivity.class);
				thisIntent.putExtra("mobile", phoneNum);
				thisIntent.putExtra("verifyID", VerifyID);
				startActivity(thisIntent);
			} else {
				// Codes not listed here, including zero unless it equals one of the constants,
				// show no message.
				switch (resultCode) {
				case RESPONSE_SESSION_INVALID:
					showError("错误", "用户SESSION非法，需重新登录");
					// An invalid session shows the error and also sends the user to the login
					// screen.
					toLogin();
					break;
				case RESPONSE_SENDSMS_SENDFIAL:
					showError("错误", "短信发送失败");
					break;
				case RESPONSE_SENDSMS_NOCLASS:
					showError("错误", "无验证码模板");
					break;
				case RESPONSE_SENDSMS_EMPTYCLASS:
					showError("错误", "短信模板内容为空");
					break;
				case RESPONSE_PHONENUM_MALFORMED:
					showError("错误", "手机号码格式错误");
					break;
				}
			}
			break;
		}
		return true;
	}
}
