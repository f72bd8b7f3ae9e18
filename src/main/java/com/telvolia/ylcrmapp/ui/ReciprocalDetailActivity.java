/*
 * Shows one follow-up visit record and lets the user record its outcome: whether the product is
 * used normally, a reason, the brand now in use, and the visit notes. Once the views are filled
 * from the record, remote calls are built in getRequestContent and answered in parseResponse.
 * Answers come back as SOAP objects, and most carry AES-encrypted JSON that Gson turns into the
 * picker lists. The submit, COP-invite and bank buttons all run commitReciprocal first. The invite
 * and bank calls, when they succeed, chain into the dispose call, and that call closes the screen
 * on success.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChoiceItemDialog;
import com.telvolia.ylcrmapp.component.DropDownDialog;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.DicDataItem;
import com.telvolia.ylcrmapp.model.ReciprocalRecord;
import com.telvolia.ylcrmapp.model.Service;
import com.telvolia.ylcrmapp.model.UnUseReason;
import com.telvolia.ylcrmapp.model.UseBrand;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 回访单详情
 */
public class ReciprocalDetailActivity extends BaseActivity{
	
	/**
	 * Request-type codes passed to sendRequest and matched again in getRequestContent and
	 * parseResponse, so each code must stay unique among the TYPE_ constants.
	 */
	private static final int TYPE_GETUNUSEREASONLIST = 2;//获取未使用原因
	private static final int TYPE_GETOPPBRANDJSON = 3;//获取当前使用品牌
	private static final int TYPE_DISPOSESERVICE = 1;//提交处理反馈
	private static final int TYPE_CANCELSERVICE = 0;//取消回访
	private static final int TYPE_INVITECLIENTTOCOPACTIVITY = 4;//邀请客户参加COP活动
	private static final int TYPE_MYBANK_ADDCLIENTTOBANK = 5;//加入我的银行
	private static final int TYPE_SV_GETLASTSERVICEBYCLIENT = 6;//上次回访信息
	/**
	 * Dialog ids for showDialog/onCreateDialog; they share number values with some TYPE_ codes but
	 * live in a separate id space.
	 */
	private static final int CHOICE_UNUSEREASON_DIALOG_ID = 3;
	private static final int CHOICE_CURUSEBRAND_DIALOG_ID = 4;
	private static final int TYPE_SV_GETUSEREASONLISTJSON = 7;//GetUseReasonList
	private static final int CHOICE_USEREASON_DIALOG_ID = 5;//UseReason 选择
	/**
	 * Record passed in by the caller; every request uses its ID or CustomerID, so code below
	 * assumes it is non-null.
	 */
	ReciprocalRecord mReciprocalRecord;
	private TextView memberNameTV;
	private TextView memberMobilTV;
	private TextView preCompleteDateTV;
	private TextView classifyTV;
	private TextView topicET;
	
	private RadioGroup isNormalRG;
	private RadioButton yesNormalRB;
	private RadioButton noNormalRB;
	private LinearLayout unUseReasonLL;
	private LinearLayout UseReasonLL;
	private TextView unUseReasonET;
	private TextView UseReasonET;
	private LinearLayout curUseBrandLL;
	private TextView curUseBrandET;
	private EditText disposeContentET;
	private LinearLayout actCompleteDateLL;
	private TextView actCompleteDateTV;
	private Button cancelBtn;
	private Button commitBtn;
	private Button ToBankBtn;
	private Button ToCOPBtn;
	
	/**
	 * Holds "Y" or "N" from the radio group, first seeded from the record; empty means not yet
	 * chosen and blocks commit.
	 */
	private String isUsed;
	/**
	 * -1 means no choice has been made; commitReciprocal checks for it before any submit request
	 * is sent.
	 */
	private int unUseReason = -1;
	private int curUseBrand = -1;
	private int UseReason = -1;
	private String disposeContent;
	
	/**
	 * Parallel to unUseReasonData: position i in the picker maps to unUseReasonList.get(i), e.g.
	 * picking row 1 of three takes the ID of the second UnUseReason.
	 */
	private List<UnUseReason> unUseReasonList = new ArrayList<UnUseReason>();
	private List<UseBrand> curUseBrandList = new ArrayList<UseBrand>();	
	/**
	 * Filled only on demand when the use-reason field is tapped while this list is empty.
	 */
	private ArrayList<DicDataItem> UseReasonList = new ArrayList<DicDataItem>();
	
	/**
	 * Start empty, so a picker shown before the lists load has no rows.
	 */
	private String[] unUseReasonData = new String[]{};
	private String[] curUseBrandData = new String[]{};
	
	
	
	/**
	 * Panel for the previous visit; it is shown only for records in dispose state 1, but it is
	 * filled for every record.
	 */
	private LinearLayout ll_lastvisit;
	private TextView tv_VisitDate;
	private TextView tv_VisitTopic;
	private TextView tv_VisitPerson;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerreciprocaldetail);
		
		initView();	
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_SV_GETLASTSERVICEBYCLIENT, 0);
		
	}

	/**
	 * Binds views, fills them from the record, sets which inputs are editable from the dispose
	 * state, and may start loading the picker lists.
	 */
	private void initView() {
		
		((TextView) findViewById(R.id.txtTitle)).setText("回访详情");
		findViewById(R.id.navBack).setOnClickListener(this);
				
		Intent intent = getIntent();
		// Record arrives as a Serializable extra under "reciprocalRecord".
		Serializable rr = intent.getSerializableExtra("reciprocalRecord");
		if(rr == null)
			finish();
		else
			mReciprocalRecord = (ReciprocalRecord)rr;
		
	    ll_lastvisit = (LinearLayout) findViewById(R.id.ll_lastvisit);
	    UseReasonLL = (LinearLayout) findViewById(R.id.UseReasonLL);
		memberNameTV = (TextView) findViewById(R.id.memberName);
		memberMobilTV = (TextView) findViewById(R.id.memberMobil);
		preCompleteDateTV = (TextView) findViewById(R.id.preCompleteDate);
		classifyTV = (TextView) findViewById(R.id.classify);
		topicET = (TextView) findViewById(R.id.topic);
		memberNameTV.setText(mReciprocalRecord.getCustomerName());
		memberMobilTV.setText(mReciprocalRecord.getCustomerTele());
		
		
		//上次回访信息
		tv_VisitDate=(TextView) findViewById(R.id.tv_VisitDate);
		tv_VisitTopic=(TextView) findViewById(R.id.tv_VisitTopic);
		tv_VisitPerson=(TextView) findViewById(R.id.tv_VisitPerson);
		
		
		// An optional "mycustomer" extra replaces the name and phone taken from the record.
		Serializable cust = intent.getSerializableExtra("mycustomer");
		if(cust != null){
			Customer customer = (Customer)cust;
			String memberName = customer.getRealName();
			int customerId = customer.getID();
			
			if(customerId == 0)
				finish();
			
			memberNameTV.setText(memberName);
			memberMobilTV.setText(customer.getMobile());;
		}
		
		preCompleteDateTV.setText(mReciprocalRecord.getPreCompleteDate());
		classifyTV.setText(mReciprocalRecord.getClassifyName());
		topicET.setText(mReciprocalRecord.getTopic());
		
		isNormalRG = (RadioGroup) findViewById(R.id.isNormalRG);
		// Switching Y/N shows only the matching inputs: Y shows the use-reason row, N shows the
		// unused-reason and current-brand rows.
		isNormalRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.yesNormal:
					isUsed = "Y";
					UseReasonLL.setVisibility(View.VISIBLE);//是否正常使用(yes时可以选择  使用原因)
					unUseReasonLL.setVisibility(View.GONE);//不正常使用 未使用原因  当前使用品牌LL隐藏
					curUseBrandLL.setVisibility(View.GONE);
					break;
				case R.id.noNormal:
					isUsed = "N";
					UseReasonLL.setVisibility(View.GONE);
					unUseReasonLL.setVisibility(View.VISIBLE);
					curUseBrandLL.setVisibility(View.VISIBLE);//显示 当前使用品牌
					break;

				default:
					break;
				}
				
			}
			
		});
		unUseReasonLL = (LinearLayout) findViewById(R.id.unUseReasonLL);
		curUseBrandLL = (LinearLayout) findViewById(R.id.curUseBrandLL);
		actCompleteDateLL = (LinearLayout) findViewById(R.id.actCompleteDateLL);
		yesNormalRB = (RadioButton) findViewById(R.id.yesNormal);
		noNormalRB = (RadioButton) findViewById(R.id.noNormal);
		unUseReasonET = (TextView) findViewById(R.id.unUseReason);
		unUseReasonET.setOnClickListener(this);
		UseReasonET = (TextView) findViewById(R.id.tv_UseReason);
		UseReasonET.setOnClickListener(this);
		curUseBrandET = (TextView) findViewById(R.id.curUseBrand);
		curUseBrandET.setOnClickListener(this);
		disposeContentET = (EditText) findViewById(R.id.disposeContent);
		// Seeds isUsed from the record and mirrors the listener's visibility rules, so a record
		// with a saved answer opens with the matching rows.
		isUsed = mReciprocalRecord.getIsUsed();
		actCompleteDateTV = (TextView) findViewById(R.id.actCompleteDate);
		if(!TextUtils.isEmpty(isUsed)){
			if(isUsed.equals("Y")){
				yesNormalRB.setChecked(true);
				UseReasonLL.setVisibility(View.VISIBLE);//是否正常使用(yes时可以选择  使用原因)
				unUseReasonLL.setVisibility(View.GONE);//不正常使用 未使用原因  当前使用品牌LL隐藏
				curUseBrandLL.setVisibility(View.GONE);
			}else if(isUsed.equals("N")){
				noNormalRB.setChecked(true);
				UseReasonLL.setVisibility(View.GONE);
				unUseReasonLL.setVisibility(View.VISIBLE);
				curUseBrandLL.setVisibility(View.VISIBLE);//显示 当前使用品牌
			}
		}
		

		unUseReasonET.setText(mReciprocalRecord.getUnUseReasonName());
		// Both reason fields start from the record's unused-reason name.
		UseReasonET.setText(mReciprocalRecord.getUnUseReasonName());
		curUseBrandET.setText(mReciprocalRecord.getCurUseBrandName());
		
		disposeContentET.setText(mReciprocalRecord.getDisposeContent());
		
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		commitBtn = (Button) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(this);
		ToCOPBtn = (Button) findViewById(R.id.ToCOPBtn);
		ToCOPBtn.setOnClickListener(this);
		ToBankBtn = (Button) findViewById(R.id.ToBankBtn);
		ToBankBtn.setOnClickListener(this);
		
		
		// State 1 makes the form editable and loads the pickers; state 3 shows only the actual
		// completion date; other states keep the layout defaults.
		int disposeState = mReciprocalRecord.getDisposeState();
		switch (disposeState) {
		case 1:
			ll_lastvisit.setVisibility(View.VISIBLE);	
			yesNormalRB.setEnabled(true);
			noNormalRB.setEnabled(true);
			unUseReasonET.setEnabled(true);
			UseReasonET.setEnabled(true);
			curUseBrandET.setEnabled(true);
			disposeContentET.setEnabled(true);
			// Records of classify 526 get the COP and bank buttons in place of cancel/commit; both
			// of those also submit through the dispose call.
			if(mReciprocalRecord.getClassify() == 526){
				ToCOPBtn.setVisibility(View.VISIBLE);
				ToBankBtn.setVisibility(View.VISIBLE);
			}else{
				cancelBtn.setVisibility(View.VISIBLE);
				commitBtn.setVisibility(View.VISIBLE);
			}
			showProgress(null, getString(R.string.loading_data), null, null, true);
			// Starts the chain that loads unused reasons and then opposing brands.
			sendRequest(this, TYPE_GETUNUSEREASONLIST, 0);
			break;
		case 3:	
			actCompleteDateLL.setVisibility(View.VISIBLE);
			actCompleteDateTV.setText(mReciprocalRecord.getActCompleteDate());
			break;
		}
		
		// Header button that opens MemberInfoActivity for this customer's phone number.
		findViewById(R.id.rightFunLL).setVisibility(View.VISIBLE);
		Button funBtn = (Button)findViewById(R.id.funBtn);
		funBtn.setText("会员信息");
		funBtn.setOnClickListener(this);
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case CHOICE_UNUSEREASON_DIALOG_ID:
			dialog = new ChoiceItemDialog(this,"请选择未使用原因", unUseReasonData,new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    unUseReasonET.setText(unUseReasonData[position]);
                    // The index maps back into the parallel list to get the ID that is submitted.
                    unUseReason = unUseReasonList.get(position).getID();
                    dismissDialog(CHOICE_UNUSEREASON_DIALOG_ID);
                }
            });
			return dialog;
		case CHOICE_CURUSEBRAND_DIALOG_ID:
			dialog = new ChoiceItemDialog(ReciprocalDetailActivity.this,"请选择当前使用品牌", curUseBrandData,new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                    curUseBrandET.setText(curUseBrandData[position]);
                    curUseBrand = curUseBrandList.get(position).getID();
                    dismissDialog(CHOICE_CURUSEBRAND_DIALOG_ID);
                }
            });
			return dialog;
		case CHOICE_USEREASON_DIALOG_ID:
			// The "Name" argument names the DicDataItem field shown for each row.
			dialog=new DropDownDialog<DicDataItem>(this, "请选择使用原因", "Name", UseReasonList, new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					UseReason = UseReasonList.get(position).getID();
					UseReasonET.setText(UseReasonList.get(position).getName());
					dismissDialog(CHOICE_USEREASON_DIALOG_ID);
			}
			});	
			return dialog;
		default:	
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			result = true;
			onBackPressed();
		}

		return result;
	}
	
	@Override
	public void onBackPressed(){

		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.commitBtn:
			if(commitReciprocal()){
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_DISPOSESERVICE, 0);
			}
			break;
		case R.id.tv_UseReason:
			// Fetches the use-reason list on the first tap; the response handler then opens the
			// picker, so later taps open it directly.
			if (UseReasonList.size() == 0) {
				showProgress(null, getString(R.string.loading_data), null,null, true);
				sendRequest(this, TYPE_SV_GETUSEREASONLISTJSON, 0);
			} else {
				showDialog(CHOICE_USEREASON_DIALOG_ID);
			}
			break;	
		case R.id.unUseReason:
			showDialog(CHOICE_UNUSEREASON_DIALOG_ID);
			break;
		case R.id.curUseBrand:
			showDialog(CHOICE_CURUSEBRAND_DIALOG_ID);
			break;
		case R.id.cancelBtn:
			cancelReciprocal();
			break;
		case R.id.ToCOPBtn:
			if(commitReciprocal()){
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_INVITECLIENTTOCOPACTIVITY, 0);
			}
			break;
		case R.id.ToBankBtn:
			if(commitReciprocal()){
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_MYBANK_ADDCLIENTTOBANK, 0);
			}
			break;
		case R.id.funBtn:
			Intent thisIntent = new Intent(this, MemberInfoActivity.class);
			thisIntent.putExtra("customerphoneNum", mReciprocalRecord.getCustomerTele()); 
			// CLEAR_TOP reuses a MemberInfoActivity already in the task, removing the activities
			// above it.
			thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(thisIntent);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks for confirmation; only the positive button sends the cancel request.
	 */
	private void cancelReciprocal() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定取消回访吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showProgress(null, getString(R.string.loading_data), null, null, true);
					sendRequest(ReciprocalDetailActivity.this, TYPE_CANCELSERVICE, 0);
				}
		});
		builder.setNegativeButton("取消",
			new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
		builder.create().show();
	}
	
	/**
	 * Checks the form in order and reports only the first problem it finds. For example, with
	 * isUsed "N", a reason chosen and curUseBrand still -1, the user sees the brand toast and
	 * false is returned. Any non-empty value other than "N" takes the use-reason branch. It also
	 * stores the trimmed notes in disposeContent for the request.
	 */
	private Boolean commitReciprocal(){
		Boolean result = true;
		disposeContent = disposeContentET.getText().toString().trim();
		if(TextUtils.isEmpty(isUsed)){
			result = false;
			showToast("请选择是否正常使用");
			return result; 
		}else if("N".equals(isUsed)){
			if(unUseReason == -1){
				result = false;
				showToast("请选择未使用原因");
				return result; 
			}
			if(curUseBrand == -1){
				result = false;
				showToast("请选择当前使用品牌");
				return result; 
			}

		}else{
			if(UseReason == -1){
				result = false;
				showToast("请选择使用原因");
				return result; 
			}	
		}
		if(TextUtils.isEmpty(disposeContent)){
			result = false;
			showToast("请填写回访内容");
			return result;
		}
		return result;
	}
	
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets first chance to build the request; the types below are built only
		// when it returns null.
		RemoteProcessCall result = super.getRequestContent(type);
		if(result == null){
			if(type == TYPE_GETUNUSEREASONLIST){
				result = new RemoteProcessCall();
				result.REMOTE = "https://interface.service.example/CRMAPPIF4/CustomerService.asmx";
				result.Method = "SV_GetUnUseReasonListJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				result.Params = Params;
			}else if(type == TYPE_SV_GETLASTSERVICEBYCLIENT){
				result = new RemoteProcessCall();
				result.REMOTE = "https://interface.service.example/CRMAPPIF4/CustomerService.asmx";
				result.Method = "SV_GetLastServiceByClientJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("ClientID", mReciprocalRecord.getCustomerID());
				result.Params = Params;
			}else if(type == TYPE_CANCELSERVICE){
				result = new RemoteProcessCall();
				result.REMOTE = "https://interface.service.example/CRMAPPIF4/CustomerService.asmx";
				result.Method = "SV_CancelService";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("ServiceID", mReciprocalRecord.getID());
				result.Params = Params;
			}else if(type == TYPE_DISPOSESERVICE){
				result = new RemoteProcessCall();
				result.REMOTE = "https://interface.service.example/CRMAPPIF4/CustomerService.asmx";
				// Sends the answers checked by commitReciprocal; for "Y" the chosen UseReason
				// travels under the UnUseReason key and no brand is sent.
				result.Method = "SV_DisposeService";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("ServiceID", mReciprocalRecord.getID());
				Params.put("IsUsed", isUsed);
				if("N".equals(isUsed)){
					Params.put("UnUseReason", unUseReason);
					Params.put("CurUseBrand", curUseBrand);
				}else{
					Params.put("UnUseReason", UseReason);
				}
				Params.put("DisposeContent", disposeContent);
				result.Params = Params;
			}else if(type == TYPE_GETOPPBRANDJSON){
				result = new RemoteProcessCall();
				result.REMOTE = "https://interface.service.example/CRMAPPIF4/CustomerService.asmx";
				result.Method = "SV_GetOppBrandJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				result.Params = Params;
			}else if(type == TYPE_INVITECLIENTTOCOPACTIVITY){
				result = new RemoteProcessCall();
				result.REMOTE = "https://interface.service.example/CRMAPPIF4/CustomerService.asmx";
				result.Method = "InviteClientToCOPActivity";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("ClientID", mReciprocalRecord.getCustomerID());
				result.Params = Params;
			}else if(type == TYPE_MYBANK_ADDCLIENTTOBANK){
				result = new RemoteProcessCall();
				result.REMOTE = "https://interface.service.example/CRMAPPIF4/CustomerService.asmx";
				result.Method = "MyBank_AddClientToBank";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("ClientID", mReciprocalRecord.getCustomerID());
				// Remark is always sent as an empty string.
				Params.put("Remark", "");
				result.Params = Params;
			}else if(type ==TYPE_SV_GETUSEREASONLISTJSON ){
				result = new RemoteProcessCall();
				result.REMOTE = "https://interface.service.example/CRMAPPIF4/CustomerService.asmx";
				result.Method = "SV_GetUseReasonListJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				result.Params = Params;
			}
		}
		return result;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		
		// The last-visit answer skips the base class's generic check; every other type goes
		// through it first, and if it returns true the progress is cleared and nothing more is
		// done here.
		if(type != TYPE_SV_GETLASTSERVICEBYCLIENT){
			if (super.parseResponse(type, response)) {
				removeDialog(DIALOG_PROGRESS);
				return true;
		      }
			}
		try {
			SoapObject obj = (SoapObject) response;
			if(type == TYPE_SV_GETLASTSERVICEBYCLIENT){
				//返回结果已加密，先解密再解析
				
				removeDialog(DIALOG_PROGRESS);
				// Reads the first property, decrypts it with the application's AES key and IV, and
				// treats null, "[]" or "null" as no previous visit, leaving the fields as they
				// are.
				String json=String.valueOf(obj.getProperty(0));
				String decrypt = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, json);
				if(decrypt == null||decrypt.equals("[]")||decrypt.equals("null"))
				{
					
				}
				else
				{
				
				Gson gson = new Gson();
				Type type3 = new TypeToken<Service>() {}.getType();
				Service service = gson.fromJson(decrypt, type3);
				
				tv_VisitDate.setText(service.getActCompleteDate());
				tv_VisitTopic.setText(service.getTopic());
				tv_VisitPerson.setText(service.getTrackStaffName());
				
				}
				
				
			}else if (type == TYPE_CANCELSERVICE) {
				removeDialog(DIALOG_PROGRESS);
		          // The result code is read by property name; codes not listed below only clear
		          // the progress dialog.
		          int resultCode = Integer.parseInt(obj.getProperty("SV_CancelServiceResult").toString());
		          switch (resultCode) {
					case RESPONSE_OK:
						showToast("回访取消成功!");
						finish();
						break;
					case RESPONSE_CANCEL_RECIPROCAL_NO_EXIST:
						showError("错误", "回访单不存在或已完成");
						break;
			          case RESPONSE_SESSION_INVALID:
			        	  showError("错误", "用户SESSION非法，需重新登录");
			        	  toLogin();
					  break;
		          case RESPONSE_CANCEL_RECIPROCAL_FAIL:
		        	  showError("错误", "取消回访失败");
				  break;
		          }
			}else if (type == TYPE_DISPOSESERVICE) {
				removeDialog(DIALOG_PROGRESS);
		          final int resultCode = Integer.parseInt(obj.getProperty("SV_DisposeServiceResult").toString());
		          switch (resultCode) {
					case RESPONSE_OK:
						showToast("已完成回访!");
						finish();
						break;
					case RESPONSE_CANCEL_RECIPROCAL_NO_EXIST:
						showError("错误", "回访单不存在或已完成");
						break;
			          case RESPONSE_SESSION_INVALID:
			        	  showError("错误", "用户SESSION非法，需重新登录");
			        	  toLogin();
					  break;
		          case RESPONSE_COMPLETE_RECIPROCAL_FIAL:
		        	  showError("错误", "完成回访失败");
				  break;
		          }					
			}else if (type == TYPE_GETUNUSEREASONLIST) {
				// On success the progress dialog stays up, because the brand request is sent next
				// and its handler removes it.
				String json=String.valueOf(obj.getProperty("SV_GetUnUseReasonListJsonResult"));
				if(TextUtils.isEmpty(json)){
					removeDialog(DIALOG_PROGRESS);
					showError("错误", "非法，请重新登录");
				}else{
					json = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, json);
					// A literal "null" answer means no data; the picker arrays then stay empty.
					if(!"null".equalsIgnoreCase(json)){
						Gson gson = new Gson();
						Type type3 = new TypeToken<ArrayList<UnUseReason>>() {}.getType();
						unUseReasonList = gson.fromJson(json, type3);
						// Builds the name array in step with the list, so index i in one matches
						// index i in the other.
						int n = unUseReasonList.size();
						unUseReasonData = new String[n];
						for (int i = 0; i < n; i++) {
							 UnUseReason unUseReason = unUseReasonList.get(i); 
							 unUseReasonData[i] =  unUseReason.getName();
						}
						sendRequest(this, TYPE_GETOPPBRANDJSON, 0);
					}else{
						removeDialog(DIALOG_PROGRESS);
					}
					
				}
			}else if (type == TYPE_SV_GETUSEREASONLISTJSON ) {
				// Read by index rather than by property name, unlike the unused-reason list.
				String json=String.valueOf(obj.getProperty(0));
				removeDialog(DIALOG_PROGRESS);
				if(TextUtils.isEmpty(json)){
					showError("错误", "非法，请重新登录");
				}else{
					json = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, json);
					if("null".equalsIgnoreCase(json)){
						removeDialog(DIALOG_PROGRESS);
					}else {
						Gson gson = new Gson();
						Type type3 = new TypeToken<ArrayList<DicDataItem>>() {}.getType();
						UseReasonList = gson.fromJson(json, type3);
						// Opens the picker as soon as the list arrives, finishing the tap that
						// triggered the fetch.
						showDialog(CHOICE_USEREASON_DIALOG_ID);
					}
				}
			}
			else if (type == TYPE_GETOPPBRANDJSON) {
				removeDialog(DIALOG_PROGRESS);
				String json=String.valueOf(obj.getProperty("SV_GetOppBrandJsonResult"));
				if(TextUtils.isEmpty(json)){
					showError("错误", "非法，请重新登录");
				}else{
					json = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, json);
					if(!"null".equalsIgnoreCase(json)){
						Gson gson = new Gson();
						Type type3 = new TypeToken<ArrayList<UseBrand>>() {}.getType();
						// Replaces the brand list and rebuilds its names array so both stay
						// index-aligned.
						curUseBrandList = gson.fromJson(json, type3);
						int n = curUseBrandList.size();
						curUseBrandData = new String[n];
						for (int i = 0; i < n; i++) {
							UseBrand oppBrand= curUseBrandList.get(i); 
							curUseBrandData[i] =  oppBrand.getName();
						}
					}
				}
			}else if (type == TYPE_INVITECLIENTTOCOPACTIVITY) {
		          int resultCode = Integer.parseInt(obj.getProperty(0).toString());
		          // A positive result means the invite worked, so the visit result is submitted
		          // next and its handler closes the screen; codes zero or below stop here with a
		          // toast.
		          if(resultCode > 0){
						showProgress(null, getString(R.string.loading_data), null, null, true);
						sendRequest(this, TYPE_DISPOSESERVICE, 0);
		          }else{
					removeDialog(DIALOG_PROGRESS);
		        	  switch(resultCode){
					  case -1:
						  showToast("当前无双倍积分活动 ");
						  break;
					  case -2:
						  showToast("当前无双倍积分活动 ");
						  break;
					  case -10:
						  showToast("邀请失败");
						  break;
					  default:
						  showToast("提交失败");
					break;
		        	  }
		          }
			}else if (type == TYPE_MYBANK_ADDCLIENTTOBANK) {
		          int resultCode = Integer.parseInt(obj.getProperty(0).toString());
		          // Same chain as the invite: a positive result leads on to the dispose call, and
		          // anything else only shows a message.
		          if(resultCode > 0){
						showProgress(null, getString(R.string.loading_data), null, null, true);
						sendRequest(this, TYPE_DISPOSESERVICE, 0);
		          }else{
		        	  removeDialog(DIALOG_PROGRESS);
		        	  switch(resultCode){
					  case -1:
						  showToast("非导购账户不可使用");
						  break;
					  case -10:
						  showToast("该客户已在我的银行中");
						  break;
					  default:
						  showToast("提交失败");
					break;
		        	  }
		          }
			}
			
		} catch (Exception ex) {
			removeDialog(DIALOG_PROGRESS);
			showError("错误", "未知错误");
		}

		// Always reports the response as handled, including types this screen does not recognise.
		return true;
		
	}
	
}
