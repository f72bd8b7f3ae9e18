/*
 * Hub screen for follow-up services: most buttons open a related list screen, and one requests a
 * quota balance that is shown in a message dialog. onStart checks for a login each time the screen
 * becomes visible and sends the user to log in when AuthKey is empty. The balance request goes
 * through sendRequest, is built in getRequestContent and is read in parseResponse. Back leads to
 * the main tab screen instead of finishing normally.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.util.Tools;
import com.telvolia.ylpmapp.R;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ReciprocalServiceActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ReciprocalServiceActivity.class.getSimpleName();
	/**
	 * The only request this screen sends; getRequestContent returns null for any other type.
	 */
	private static final int TYPE_MYBANK_GETQUANTITY = 1;
	private Button mNeedReturnVisitBtn;
	private Button mAlreadyReturnVisitBtn;
	private Button mWillLostBtn;
	private Button mExchangeNoticeBtn;
	private LinearLayout rightFunLL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reciprocal_services);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked in onStart rather than onCreate, so returning from the login screen rechecks
		// AuthKey.
		if (TextUtils.isEmpty(AuthKey)) {
			rightFunLL.setVisibility(View.VISIBLE);
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			toLogin();
		} else {
			rightFunLL.setVisibility(View.GONE);
		}
	}

	private void initView() {
		rightFunLL = (LinearLayout) findViewById(R.id.rightFunLL);
		((TextView) findViewById(R.id.txtTitle)).setText("回访服务");
		this.findViewById(R.id.navBack).setOnClickListener(this);
		// 未操作
		mNeedReturnVisitBtn = (Button) this.findViewById(R.id.needReturnVisitBtn);
		mNeedReturnVisitBtn.setOnClickListener(this);
		// 已完成
		mAlreadyReturnVisitBtn = (Button) this.findViewById(R.id.alreadyReturnVisitBtn);
		mAlreadyReturnVisitBtn.setOnClickListener(this);
		mWillLostBtn = (Button) this.findViewById(R.id.willLostBtn);
		mWillLostBtn.setOnClickListener(this);
		// 通知
		mExchangeNoticeBtn = (Button) this.findViewById(R.id.exchangeNoticeBtn);
		mExchangeNoticeBtn.setOnClickListener(this);
		// 我的介绍客户
		findViewById(R.id.MyInvitedClientBtn).setOnClickListener(this);
		findViewById(R.id.myBankBtn).setOnClickListener(this);
		findViewById(R.id.kbcatalogBtn).setOnClickListener(this);
		// Opens the same screen as needReturnVisitBtn, but onClick passes IsDouble set to true.
		findViewById(R.id.needReturnVisitBtn2).setOnClickListener(this);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// Unlike ReciprocalNewOrderActivity, the base class is not consulted here.
		RemoteProcessCall remoteProcessCall = null;
		switch (type) {
		case TYPE_MYBANK_GETQUANTITY:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/CustomerService.asmx";
			remoteProcessCall.Method = "MyBank_GetQuantity";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			remoteProcessCall.Params = params;
			break;
		default:
			break;
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int requestType, Object response) {
		if (!super.parseResponse(requestType, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (requestType) {
			case TYPE_MYBANK_GETQUANTITY:
				// progress dialog id
				removeDialog(DIALOG_PROGRESS);
				// Read by index 0 rather than by property name, and shown as returned without
				// decryption.
				String balanceStr = String.valueOf(soapObject.getProperty(0));
				if (TextUtils.isEmpty(balanceStr)) {
					showError("错误", "未获取到数据");
				} else {
					Tools.ShowmessageDialog(this, "当前节约名额余额:" + balanceStr);
				}
				break;
			default:
				break;
			}
		}
		// Always reports the reply as consumed.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.needReturnVisitBtn:
			startActivity(new Intent(this, ReciprocalNeedActivity.class));
			break;
		case R.id.needReturnVisitBtn2:
			Bundle bun = new Bundle();
			bun.putBoolean("IsDouble", true);
			openActivity(ReciprocalNeedActivity.class, bun);
			break;
		case R.id.alreadyReturnVisitBtn:
			startActivity(new Intent(this, ReciprocalAlreadyActivity.class));
			break;
		case R.id.exchangeNoticeBtn:
			startActivity(new Intent(this, ExchangeNoticeActivity.class));
			break;
		case R.id.MyInvitedClientBtn:
			startActivity(new Intent(this, MyInvitedClientActivity.class));
			break;
		case R.id.myBankBtn:
			// Progress is shown before the balance request; parseResponse removes it when the
			// reply arrives.
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_MYBANK_GETQUANTITY, 0);
			break;
		case R.id.kbcatalogBtn:
			openActivity(KB_CataLogsActivity.class);
			break;
		case R.id.willLostBtn:
			startActivity(new Intent(this, WillLostActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainTabActivity in the
		// task, this one included, and super.onBackPressed is never called.
		Intent intent = new Intent(this, MainTabActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("show", 1);
		startActivity(intent);
	}
}
