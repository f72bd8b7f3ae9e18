/*
 * Lets the user type or scan a logistics code and asks the customer SOAP service what state that
 * code is in. The query button (after a non-empty check) and a successful scan both show a
 * progress dialog and call sendRequest with the same request type. getRequestContent builds the
 * method name and parameters for that type. parseResponse then turns the reply's numeric result
 * into a status line under the input.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.qcode.CaptureActivity;
import com.telvolia.ylpmapp.R;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class QueryProductCodeStatusActivity extends BaseActivity {

	private EditText productCode;
	private Button rechargeBtn;
	private Button scanProductCode;
	
	/**
	 * Receives the status text chosen in parseResponse; the text is left unchanged for result
	 * codes that have no case there.
	 */
	private TextView tv_codeState;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.queryproductcodestatus);
		((TextView) findViewById(R.id.txtTitle)).setText("查询物流码");
		findViewById(R.id.navBack).setOnClickListener(this);
		scanProductCode = (Button) findViewById(R.id.scanProductCode);
		scanProductCode.setOnClickListener(this);
		rechargeBtn=(Button) findViewById(R.id.rechargeBtn);
		rechargeBtn.setOnClickListener(this);
		productCode=(EditText) findViewById(R.id.productCode);
		tv_codeState=(TextView) findViewById(R.id.tv_codeState);
	}
	
	 @Override
	 public void onClick(View v) {
		 super.onClick(v);
		 switch (v.getId()) {
		 case R.id.scanProductCode:
			 Intent iscan = new Intent(this,CaptureActivity.class);
			 startActivityForResult(iscan, TYPE_REQUEST_CODE);
			 break;
		 case R.id.rechargeBtn:
			 // Only blank input is rejected here; the trimmed text is what getRequestContent later
			 // sends.
			 if (TextUtils.isEmpty(productCode.getText().toString().trim())) {
				Toast.makeText(this, "请输入物流码", Toast.LENGTH_LONG).show();
				return;
			}
			// The progress dialog opened here is removed at the top of parseResponse.
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_QUERYPRODUCTCODESTATUS, 0);
			break;
		 case R.id.navBack:
			 onBackPressed();
			 break;
		 default:
			 break;
		 }
	 }
	 /**
	  * Shares the value 0 with the request type below; it only matters for matching the scanner's
	  * result in onActivityResult.
	  */
	 private static final int TYPE_REQUEST_CODE = 0;
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 if (requestCode == TYPE_REQUEST_CODE && resultCode == RESULT_OK) {
			 // The scanner returns the code under the "ponitcode" extra; a cancelled scan fails
			 // the RESULT_OK check and changes nothing.
			 String code = data.getExtras().getString("ponitcode");
			 Log.d("cody", "scan code:" + code);
			 productCode.setText(code);
			 // A scanned code is queried at once, with no empty check, because the field was just
			 // filled from the result.
			 showProgress(null, getString(R.string.loading_data), null, null, true);
			 sendRequest(this, TYPE_QUERYPRODUCTCODESTATUS, 0);
		 }
	 }
	 
	 private static final int TYPE_QUERYPRODUCTCODESTATUS = 0;
	 @Override
	 public RemoteProcessCall getRequestContent(int type) {
		 // The base class is asked first; this class builds a call only when the base returns null
		 // for the type.
		 RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		 if (remoteProcessCall == null) {
			 switch (type) {
			 case TYPE_QUERYPRODUCTCODESTATUS:
				 remoteProcessCall = new RemoteProcessCall();
				 remoteProcessCall.REMOTE = "https://api.crmservice.example/CRMAPPIF4/CustomerService.asmx";
				 remoteProcessCall.Method = "QueryProductCodeStatus";
				 Map<String,Object> Params = new HashMap<String, Object>();
				 Params.put("AuthKey", AuthKey);
				 // Read from the field at request time, so the scanned or typed value current when
				 // sendRequest runs is what is sent.
				 Params.put("CaseCode", productCode.getText().toString().trim());
				 remoteProcessCall.Params = Params;
				 break;
			 default:
				 break;
			 }
		 }
		 return remoteProcessCall;
	 }
	 
	 @Override
	 public boolean parseResponse(int type, Object response) {
		 // The progress dialog is removed before the base check, so it closes even when the base
		 // class handles the reply.
		 removeDialog(DIALOG_PROGRESS);
		 if (super.parseResponse(type, response))
			 return true;
		 SoapObject soapObject =(SoapObject) response;
		 switch (type) {
		 case TYPE_QUERYPRODUCTCODESTATUS:
			 // The result property is parsed as an int and matched against three codes: usable for
			 // points, invalid, or expired.
			 int resultCode=Integer.parseInt(soapObject.getProperty("QueryProductCodeStatusResult").toString());
			switch (resultCode) {
			case RESPONSE_OK:
				tv_codeState.setText("该产品可以积分");
				break;
			case RESPONSE_P_LOGISTICSCODE_INVALIDE:
				tv_codeState.setText("该产品物流码无效");
				break;
			case RESPONSE_P_LOGISTICSCODE_FAIL:
				tv_codeState.setText("该产品物流码已失效");
				break;
			default:
				break;
			}
			break;
		 default:
			 break;
		 }
		 
		 // Returns true for every reply this method reaches.
		 return true;
	 }
}
