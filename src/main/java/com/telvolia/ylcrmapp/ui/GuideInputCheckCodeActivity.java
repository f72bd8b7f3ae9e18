/*
 * Lets a user enter a mobile number, request an SMS check code and verify it before entering
 * customer details. checkMoble and verifyCode validate the input, show a progress dialog and send
 * a request of type TYPE_SENDVERIFYCODE or TYPE_VERIFYCODE. getRequestContent turns that type into
 * the call, and parseResponse handles the numeric result. A successful send stores the returned
 * VerifyID, which the verify call sends back; until then VerifyID is still 0. A successful send
 * also blocks new requests for one minute. A verify result of 0 opens AddOrUpdateCustomerActivity
 * with the number.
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
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

/**
 * 获取校验码
 *
 */
public class GuideInputCheckCodeActivity extends BaseActivity {
	
	private static final int TYPE_SENDVERIFYCODE = 1;
	private static final int TYPE_VERIFYCODE = 2;
	
	private EditText phoneNumET;
	private EditText checkCodeET;
	private Button getChecksumBtn;
	private Button nextBtn;
	private Button navBack;
	private String phoneNum;
	
	/**
	 * Cleared after a successful send and set again by a timer 60 seconds later; while it is
	 * false, the get-code button only shows a toast.
	 */
	private boolean canGetCheckCode = true;
	/**
	 * Positive ID returned by the send call and included in the verify request.
	 */
	private int VerifyID;
	private String checkCode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputcheckcode);
		
		initView();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("获取校验码");
		navBack = (Button) findViewById(R.id.navBack);
		navBack.setOnClickListener(this);
		navBack.setVisibility(View.VISIBLE);
		phoneNumET = (EditText) findViewById(R.id.phoneNumET);
		checkCodeET = (EditText) findViewById(R.id.checkCodeET);
		getChecksumBtn = (Button) findViewById(R.id.getChecksumBtn);
		getChecksumBtn.setOnClickListener(this);
		nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
        switch (v.getId()) {
        case R.id.navBack:
            onBackPressed();
            break;
        case R.id.getChecksumBtn:
            // The one-minute limit is checked here, before the phone number is read or any request
            // is sent.
            if (canGetCheckCode) {
            	checkMoble();
            
            } else {
            	Toast.makeText(GuideInputCheckCodeActivity.this, "一分钟之内只能获取一次验证码!", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.nextBtn:
        	verifyCode();
        	break;
        }
	}
	
	/**
	 * Trims the code into checkCode, because getRequestContent reads that field when it builds the
	 * verify call.
	 */
	private void verifyCode() {
		checkCode = checkCodeET.getText().toString().trim();
		if(TextUtils.isEmpty(checkCode)) {
			Toast.makeText(GuideInputCheckCodeActivity.this, "请先输入验证码!", Toast.LENGTH_SHORT).show();
		}  else {
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_VERIFYCODE, 0);
		}
	}
	
	/**
	 * Stores the trimmed number in phoneNum, which both the send and the verify request read, so
	 * verification uses the number last used to request a code.
	 */
	private void checkMoble() {
		phoneNum = phoneNumET.getText().toString().trim();
		if(TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(GuideInputCheckCodeActivity.this, "请输入手机号!", Toast.LENGTH_SHORT).show();
		} else {
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_SENDVERIFYCODE, 0);
		}
	}
	
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance; only a null result lets this class build the send
		// or verify call.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);

		// 如果公共的没有定义就使用子类的方法 
		if (remoteProcessCall == null) {
			switch (type) {
			case TYPE_SENDVERIFYCODE:
				remoteProcessCall = new RemoteProcessCall();

				remoteProcessCall.REMOTE = "https://interface.loyalty.example/CRMAPPIF4/VCIFService.asmx";
				remoteProcessCall.Method = "SendVerifyCode";
				Map<String, Object> sendParams = new HashMap<String, Object>();
				sendParams.put("AuthKey", AuthKey);
				sendParams.put("Classify", "12");
				sendParams.put("Mobile", phoneNum);
				remoteProcessCall.Params = sendParams;
				break;
			case TYPE_VERIFYCODE:
				remoteProcessCall = new RemoteProcessCall();

				remoteProcessCall.REMOTE = "https://interface.loyalty.example/CRMAPPIF4/VCIFService.asmx";
				remoteProcessCall.Method = "VerifyCode";
				Map<String, Object> verifyParams = new HashMap<String, Object>();
				verifyParams.put("AuthKey", AuthKey);
				verifyParams.put("Mobile", phoneNum);
				verifyParams.put("VerifyID", VerifyID);
				verifyParams.put("Code", checkCode);
				remoteProcessCall.Params = verifyParams;
				break;
			default:
				break;
			}
		}
		return remoteProcessCall;
	}
	
	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		// The progress dialog is removed on every reply, and a false result from the base class
		// means this class handles it.
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
			case TYPE_SENDVERIFYCODE:
				// Integer.parseInt throws if the result text is not a number.
				int result = Integer.parseInt(soapObject
						.getProperty("SendVerifyCodeResult").toString());
				
				// A positive result is the new VerifyID; zero or a negative value is matched
				// against the known error codes below.
				if(result > 0 ) {
					VerifyID = result;
					//暂时禁止再次获取验证码
					canGetCheckCode = false;
					//1分钟后才能再获取验证码
					Timer timer = new Timer();
					// The timer runs once, 60000 ms after the send, and only turns canGetCheckCode
					// back on.
					timer.schedule(new TimerTask() {
						public void run() {
							canGetCheckCode = true;
						}
					}, 60000);
					showToast("已发送校验码，请查收短信!");
				} else {
					// Error codes not listed here give no message.
					switch (result) {
					case RESPONSE_PHONENUM_MALFORMED:
						showError("错误", "手机号码格式错误");
						break;
					case RESPONSE_SENDSMS_EMPTYCLASS:
						showError("错误", "短信模板内容为空");
						break;
					case RESPONSE_SENDSMS_NOCLASS:
						showError("错误", "无验证码模板");
						break;
					case RESPONSE_SENDSMS_SENDFIAL:
						showError("错误", "短信发送失败");
						break;
					case RESPONSE_SESSION_INVALID:
						showError("错误", "用户SESSION非法，需重新登录");
						// A session error also sends the user to login, because later calls would
						// fail the same way.
						toLogin();
						break;
					}
				}
				break;
			case TYPE_VERIFYCODE:
				result = Integer.parseInt(soapObject
						.getProperty("VerifyCodeResult").toString());
				
				// Only 0 counts as success; other codes show an error, and unknown codes are
				// ignored.
				if(result == 0) {
					//显示客户录入信息页面
					Intent thisIntent = new Intent(GuideInputCheckCodeActivity.this, AddOrUpdateCustomerActivity.class);
					// The verified number is passed on so the customer form does not ask for it
					// again.
					thisIntent.putExtra("Mobile", phoneNum);
					startActivity(thisIntent);
				}  else if(result == RESPONSE_CHECKCODE_CODEERROE) {
					showError("错误", "验证码错误");
				} else if(result == RESPONSE_SESSION_INVALID){
					showError("错误", "用户SESSION非法，需重新登录");
					toLogin();
				}
				break;
				
			}
		}
		return true;
	}
}
