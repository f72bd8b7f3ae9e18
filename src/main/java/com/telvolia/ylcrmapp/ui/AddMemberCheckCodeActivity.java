/*
 * Runs the phone verification step of member sign-up in three remote calls that share the phone
 * number, the verification ID and a resend flag through fields. Tapping the code button looks the
 * number up. If the decrypted reply holds a customer, a dialog offers to open that member's
 * details; otherwise a code is sent by SMS and further sends are blocked for sixty seconds.
 * Tapping next submits the typed code with the stored ID, and a zero reply passes the number on to
 * the member entry screen.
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
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

/**
 * 注册会员-获取并校验手机验证码界面
 * 
 */
public class AddMemberCheckCodeActivity extends BaseActivity
{
	private EditText phoneNumET;
	private EditText checkCodeET;
	private Button nextBtn;

	private Button getChecksumBtn;
	private Button navBack; 

	/**
	 * Captured when the lookup starts and reused by the send and verify calls, so edits to the
	 * phone field after that are not sent until the code button is tapped again.
	 */
	private String phoneNum;
	private String checkCode;
	/**
	 * Set from a positive send reply and sent back with the code; it stays 0 until a send
	 * succeeds.
	 */
	private int VerifyID;

	/** 重发验证码间隔标识 */
	private boolean canGetCheckCode = true;

	/**
	 * Request types that select both the call built in getRequestContent and the branch taken in
	 * parseResponse.
	 */
	private static final int TYPE_FIRST_CUSTOMERDATABYMOBILE = 0;
	private static final int TYPE_SENDVERIFYCODE = 1;
	private static final int TYPE_VERIFYCODE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inputcheckcode);
		initView();
	}

	private void initView()
	{
		((TextView) findViewById(R.id.txtTitle)).setText("注册-获取校验码");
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
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.getChecksumBtn:
				// Cleared after a successful send and restored by a timer sixty seconds later, so
				// this blocks a second send within that window.
				if (canGetCheckCode)
				{
					checkMobile();
				}
				else
				{
					Toast.makeText(this, "一分钟之内只能获取一次验证码!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.nextBtn:
				verifyCode();
				break;
			case R.id.navBack:
				onBackPressed();
				break;
			default:
				break;
		}

	}

	/**
	 * Only checks that a code was typed; the phone number and VerifyID sent are the ones stored
	 * earlier.
	 */
	private void verifyCode()
	{
		checkCode = checkCodeET.getText().toString().trim();
		if (TextUtils.isEmpty(checkCode))
		{
			Toast.makeText(this, "请先输入验证码!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_VERIFYCODE, 0);
		}
	}

	private void checkMobile()
	{
		phoneNum = phoneNumET.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum))
		{
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
		}
		else{
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_FIRST_CUSTOMERDATABYMOBILE, 0);
		}
	}

	/**
	 * A call supplied by the base class takes precedence; a call is built here for the type only
	 * when that returns null, and an unknown type yields null.
	 */
	@Override
	public RemoteProcessCall getRequestContent(int type)
	{
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);

		if (remoteProcessCall == null)
		{
			switch (type)
			{
				case TYPE_FIRST_CUSTOMERDATABYMOBILE:
					remoteProcessCall = new RemoteProcessCall();
					remoteProcessCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
					remoteProcessCall.Method = "GetCustomerByMobileJson";
					Map<String, Object> queryParams = new HashMap<String, Object>();
					queryParams.put("AuthKey", AuthKey);
					queryParams.put("Mobile", phoneNum);
					remoteProcessCall.Params = queryParams;
					break;
				case TYPE_SENDVERIFYCODE:
					// 发送短信
					remoteProcessCall = new RemoteProcessCall();
					remoteProcessCall.REMOTE = "https://interface.example/CRMAPPIF4/VCIFService.asmx";
					remoteProcessCall.Method = "SendVerifyCode";
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("AuthKey", AuthKey);
					params.put("Classify", "12");
					params.put("Mobile", phoneNum);
					remoteProcessCall.Params = params;
					break;
				case TYPE_VERIFYCODE:
					// 校验
					remoteProcessCall = new RemoteProcessCall();
					remoteProcessCall.REMOTE = "https://interface.example/CRMAPPIF4/VCIFService.asmx";
					remoteProcessCall.Method = "VerifyCode";
					Map<String, Object> vparams = new HashMap<String, Object>();
					vparams.put("AuthKey", AuthKey);
					vparams.put("Mobile", phoneNum);
					vparams.put("VerifyID", VerifyID);
					vparams.put("Code", checkCode);
					remoteProcessCall.Params = vparams;
					break;
			}
		}

		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response)
	{
		removeDialog(DIALOG_PROGRESS);
		// The lookup reply skips the base class's error check and is judged only by its own
		// content below; for the other types, a reply the base class handles ends processing here.
		if (type != TYPE_FIRST_CUSTOMERDATABYMOBILE)
		{
			// 错误处理
			if (super.parseResponse(type, response))
			{
				return true;
			}
		}

		SoapObject soapObject = (SoapObject) response;

		switch (type)
		{

			// 查询手机号是否已注册，未注册则触发短信校验码
			case TYPE_FIRST_CUSTOMERDATABYMOBILE:
				String customerStr = String.valueOf(soapObject.getProperty("GetCustomerByMobileJsonResult"));
				if (TextUtils.isEmpty(customerStr))
				{
					showError("错误", "非法，请重新登录");
				}
				else
				{
					// The lookup reply is encrypted text, decrypted with the application's AES key
					// and IV before it is tested.
					final String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, customerStr);
					// Both a null result and the literal text null in any letter case count as no
					// registered customer and lead to sending a code.
					if (!"null".equalsIgnoreCase(decryptStr) && decryptStr != null)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("该手机号码已经注册为会员了，是否显示该会员的详细资料？");

						builder.setTitle("提示");

						builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
								Gson gson = new Gson();
								Type type = new TypeToken<Customer>()
								{
								}.getType();
								Customer customer = gson.fromJson(decryptStr, type);
								Intent thisIntent = new Intent(AddMemberCheckCodeActivity.this,
										MemberInfoActivity.class);
								thisIntent.putExtra("mycustomer", customer);
								// CLEAR_TOP closes the activities above an existing
								// MemberInfoActivity in the task, and this screen then finishes so
								// back does not return to it.
								thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								AddMemberCheckCodeActivity.this.startActivity(thisIntent);
								AddMemberCheckCodeActivity.this.finish();
							}
						});

						builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
							}
						});
						AlertDialog alertDialog = builder.create();

						alertDialog.show();
					}
					else
					{
						showProgress(null, getString(R.string.loading_data), null, null, true);
						sendRequest(this, TYPE_SENDVERIFYCODE, 0);
					}
				}
				break;
			case TYPE_SENDVERIFYCODE:
				// A positive reply is the verification ID; zero or negative replies are error
				// codes, and codes not listed below show no message.
				int sendResult = Integer.parseInt(soapObject.getProperty("SendVerifyCodeResult").toString());
				if (sendResult > 0)
				{
					VerifyID = sendResult;
					canGetCheckCode = false;
					// The TimerTask runs on the Timer's own thread after 60000 ms and only resets
					// the flag.
					Timer timer = new Timer();
					timer.schedule(new TimerTask()
					{

						public void run()
						{
							canGetCheckCode = true;
						}
					}, 60000);
					showToast("已发送校验码，请查收短信!");
				}
				else
				{
					switch (sendResult)
					{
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
						case RESPONSE_SESSION_INVALID:
							showError("错误", "用户SESSION非法，需重新登录");
							toLogin();
							break;
					}
				}
				break;
			case TYPE_VERIFYCODE:
				// 校验校验码
				int result = Integer.parseInt(soapObject.getProperty("VerifyCodeResult").toString());
				// Zero means the code matched; any result other than zero and the two codes
				// checked below is ignored without a message.
				if (result == 0)
				{
					// Reuses the intent that started this screen, keeping its extras, and
					// retargets it at AddMemberActivity with the mobile added; this screen stays
					// on the back stack.
					Intent thisIntent = getIntent();
					thisIntent.setClass(AddMemberCheckCodeActivity.this, AddMemberActivity.class);
					thisIntent.putExtra("Mobile", phoneNum);
					startActivity(thisIntent);
				}
				else if (result == RESPONSE_CHECKCODE_CODEERROE)
				{
					showError("错误", "验证码错误");
				}
				else if (result == RESPONSE_SESSION_INVALID)
				{
					showError("错误", "用户SESSION非法，需重新登录");
					toLogin();
				}
				break;
			default:
				break;
		}
		// Always reports the reply as handled, including the error paths above.
		return true;
	}
}
