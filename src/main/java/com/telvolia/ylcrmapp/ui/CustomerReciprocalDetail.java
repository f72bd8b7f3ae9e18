/*
 * Shows one follow-up visit record for a customer and lets the user complete or cancel it through
 * remote service calls. initView reads the record and the customer from the launching intent and
 * fills the views. When the record's dispose state is 1, it also enables editing and starts
 * loading the lists of non-use reasons and brands. Each request carries a TYPE_ constant given to
 * sendRequest: getRequestContent builds the matching SOAP method and parameters for that type, and
 * parseResponse handles the reply for the same type. The reason-list reply chains into the
 * brand-list request, and the picker dialogs read the name arrays and ID lists those replies fill.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.ReciprocalRecord;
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

public class CustomerReciprocalDetail extends BaseActivity {

	/**
	 * Request type codes passed to sendRequest and matched again in getRequestContent and
	 * parseResponse, so each code must stay distinct.
	 */
	private static final int TYPE_CANCELSERVICE = 0;
	private static final int TYPE_DISPOSESERVICE = 1;
	private static final int TYPE_GETUNUSEREASONLIST = 2;
	private static final int TYPE_GETOPPBRANDJSON = 3;
	ReciprocalRecord mReciprocalRecord;

	private TextView preCompleteDateTV;
	private TextView actCompleteDateTV;
	private TextView classifyTV;
	private TextView topicET;
	private TextView memberNameTV, memberMobilTV;
	private LinearLayout actCompleteDateLL, unUseReasonLL, curUseBrandLL;
	private RadioGroup isNormalRG;
	private RadioButton yesNormalRB, noNormalRB;
	private TextView unUseReasonET, curUseBrandET;
	private EditText disposeContentET;
	private Button commitBtn, cancelBtn;

	/**
	 * isUsed holds "Y", "N" or stays empty until chosen, and disposeContent is captured from the
	 * text box at commit time. Both are read later when the dispose request parameters are built.
	 */
	private String isUsed, disposeContent;
	/**
	 * -1 means nothing has been picked yet. The picker dialogs replace it with the ID of the
	 * chosen item, and commitReciprocal refuses to send an "N" answer while either value is still
	 * -1.
	 */
	private int unUseReason = -1, curUseBrand = -1;
	// 未使用原因
	private List<UnUseReason> unUseReasonList = new ArrayList<UnUseReason>();
	// 当前使用品牌
	private List<UseBrand> curUseBrandList = new ArrayList<UseBrand>();
	// 未使用原因
	private String[] unUseReasonData = new String[] {};
	// 当前使用品牌
	private String[] curUseBrandData = new String[] {};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerreciprocaldetail);

		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("回访详情");
		View navBack = findViewById(R.id.navBack);
		navBack.setOnClickListener(this);

		Intent intent = getIntent();

		// Without a record nothing below can be filled, so the activity ends and returns before
		// any field is dereferenced.
		Serializable serializable = intent.getSerializableExtra("reciprocalRecord");
		if (serializable == null) {
			finish();
			return;
		} else {
			mReciprocalRecord = (ReciprocalRecord) serializable;
		}

		unUseReasonLL = (LinearLayout) findViewById(R.id.unUseReasonLL);
		curUseBrandLL = (LinearLayout) findViewById(R.id.curUseBrandLL);
		actCompleteDateLL = (LinearLayout) findViewById(R.id.actCompleteDateLL);

		memberNameTV = (TextView) findViewById(R.id.memberName);
		memberMobilTV = (TextView) findViewById(R.id.memberMobil);
		preCompleteDateTV = (TextView) findViewById(R.id.preCompleteDate);
		classifyTV = (TextView) findViewById(R.id.classify);
		topicET = (TextView) findViewById(R.id.topic);

		preCompleteDateTV.setText(mReciprocalRecord.getPreCompleteDate());
		classifyTV.setText(mReciprocalRecord.getClassifyName());
		topicET.setText(mReciprocalRecord.getTopic());

		serializable = intent.getSerializableExtra("mycustomer");
		if (serializable == null) {
			finish();
		} else {
			Customer customer = (Customer) serializable;
			String memberName = customer.getRealName();
			int customerId = customer.getID();
			if (customerId == 0) {
				finish();
			}
			memberNameTV.setText(memberName);
			memberMobilTV.setText(customer.getMobile());
		}

		isNormalRG = (RadioGroup) findViewById(R.id.isNormalRG);
		// The listener is registered before the record's saved answer is applied, so the
		// setChecked calls further down also run it. Either way, isUsed always follows the checked
		// button and the reason and brand rows show only for "N".
		isNormalRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.yesNormal:
					isUsed = "Y";
					unUseReasonLL.setVisibility(View.GONE);
					curUseBrandLL.setVisibility(View.GONE);
					break;
				case R.id.noNormal:
					isUsed = "N";
					unUseReasonLL.setVisibility(View.VISIBLE);
					curUseBrandLL.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

		yesNormalRB = (RadioButton) findViewById(R.id.yesNormal);
		noNormalRB = (RadioButton) findViewById(R.id.noNormal);

		unUseReasonET = (TextView) findViewById(R.id.unUseReason);
		unUseReasonET.setOnClickListener(this);

		curUseBrandET = (TextView) findViewById(R.id.curUseBrand);
		curUseBrandET.setOnClickListener(this);

		disposeContentET = (EditText) findViewById(R.id.disposeContent);
		actCompleteDateTV = (TextView) findViewById(R.id.actCompleteDate);

		// Seeds isUsed from the stored record. A value other than "Y" or "N" checks neither button
		// and leaves the rows in their layout state.
		isUsed = mReciprocalRecord.getIsUsed();
		if (!TextUtils.isEmpty(isUsed)) {
			if (isUsed.equals("Y")) {
				yesNormalRB.setChecked(true);
				unUseReasonLL.setVisibility(View.GONE);
				curUseBrandLL.setVisibility(View.GONE);
			} else if (isUsed.equals("N")) {
				noNormalRB.setChecked(true);
				unUseReasonLL.setVisibility(View.VISIBLE);
				curUseBrandLL.setVisibility(View.VISIBLE);
			}

		}
		unUseReasonET.setText(mReciprocalRecord.getUnUseReasonName());
		curUseBrandET.setText(mReciprocalRecord.getCurUseBrandName());
		disposeContentET.setText(mReciprocalRecord.getDisposeContent());

		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		commitBtn = (Button) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(this);

		// Only state 1 makes the form editable, shows the buttons and loads the picker lists.
		// State 3 shows the actual completion date, and any other state leaves everything
		// read-only.
		int disposeState = mReciprocalRecord.getDisposeState();
		switch (disposeState) {
		case 1:
			yesNormalRB.setEnabled(true);
			noNormalRB.setEnabled(true);
			unUseReasonET.setEnabled(true);
			curUseBrandET.setEnabled(true);
			disposeContentET.setEnabled(true);
			cancelBtn.setVisibility(View.VISIBLE);
			commitBtn.setVisibility(View.VISIBLE);
			// This progress dialog stays open across both list requests and is only removed once
			// the brand reply arrives, or earlier if the reason reply is empty.
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_GETUNUSEREASONLIST, 0);
			break;
		case 3:
			actCompleteDateLL.setVisibility(View.VISIBLE);
			actCompleteDateTV.setText(mReciprocalRecord.getActCompleteDate());
			break;
		}
	}

	/**
	 * Dialog IDs used with showDialog and onCreateDialog to tell the two pickers apart.
	 */
	private static final int CHOICE_UNUSEREASON_DIALOG_ID = 3;
	private static final int CHOICE_CURUSEBRAND_DIALOG_ID = 4;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case CHOICE_UNUSEREASON_DIALOG_ID:
			// 未使用原因
			ChoiceItemDialog unUseReasonDialog = new ChoiceItemDialog(this, "请选择未使用原因", unUseReasonData,
					new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							unUseReasonET.setText(unUseReasonData[position]);
							// For example, choosing position 2 shows unUseReasonData[2] and stores
							// unUseReasonList.get(2).getID() in unUseReason.
							unUseReason = unUseReasonList.get(position).getID();
							dismissDialog(CHOICE_UNUSEREASON_DIALOG_ID);
						}
					});
			dialog = unUseReasonDialog;
			break;
		case CHOICE_CURUSEBRAND_DIALOG_ID:
			// 当前使用品牌
			ChoiceItemDialog curUseBrandDialog = new ChoiceItemDialog(this, "请选择当前使用品牌", curUseBrandData,
					new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							curUseBrandET.setText(curUseBrandData[position]);
							curUseBrand = curUseBrandList.get(position).getID();
							dismissDialog(CHOICE_CURUSEBRAND_DIALOG_ID);
						}
					});
			dialog = curUseBrandDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// The base class sees every click first, and this switch then handles the views registered
		// in initView.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.commitBtn:
			commitReciprocal();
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
		case R.id.navBack:
			onBackPressed();
			break;
		}
	}

	/**
	 * Asks for confirmation first. Only the positive button shows progress and sends the cancel
	 * request, while the negative one just closes the prompt.
	 */
	private void cancelReciprocal() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("确定取消回访吗？");
		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(CustomerReciprocalDetail.this, TYPE_CANCELSERVICE, 0);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	private void commitReciprocal() {
		// Trimming means text made only of spaces counts as empty and is rejected below.
		disposeContent = disposeContentET.getText().toString().trim();
		if (TextUtils.isEmpty(isUsed)) {
			showToast("请选择是否正常使用");
		} else {
			// For an "N" answer, both a reason and a brand must have been picked. For example,
			// with unUseReason still -1 the user gets a toast and no request is sent.
			if ("N".equals(isUsed)) {
				if (unUseReason == -1) {
					showToast("请选择未使用原因");
					return;
				}
				if (curUseBrand == -1) {
					showToast("请选择当前使用品牌");
					return;
				}
			}

			if (TextUtils.isEmpty(disposeContent)) {
				showToast("请填写回访内容");
			} else {
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(CustomerReciprocalDetail.this, TYPE_DISPOSESERVICE, 0);
			}
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A call supplied by the base class takes precedence, and a new one is built here only
		// when it returns null.
		RemoteProcessCall mCall = super.getRequestContent(type);
		if (mCall == null) {
			if (type == TYPE_CANCELSERVICE) {
				mCall = new RemoteProcessCall();
				mCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
				mCall.Method = "SV_CancelService";

				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("ServiceID", mReciprocalRecord.getID());
				mCall.Params = Params;
			} else if (type == TYPE_DISPOSESERVICE) {
				mCall = new RemoteProcessCall();
				mCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
				mCall.Method = "SV_DisposeService";

				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);

				Params.put("ServiceID", mReciprocalRecord.getID());
				Params.put("IsUsed", isUsed);
				// A "Y" answer sends only ServiceID, IsUsed and DisposeContent. The reason and
				// brand IDs go out only for "N", after commitReciprocal has checked they are not
				// -1.
				if ("N".equals(isUsed)) {
					Params.put("UnUseReason", unUseReason);
					Params.put("CurUseBrand", curUseBrand);
				}
				Params.put("DisposeContent", disposeContent);
				mCall.Params = Params;
			}

			else if (type == TYPE_GETUNUSEREASONLIST) {
				mCall = new RemoteProcessCall();
				mCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
				mCall.Method = "SV_GetUnUseReasonListJson";

				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				mCall.Params = Params;
			}

			else if (type == TYPE_GETOPPBRANDJSON) {
				mCall = new RemoteProcessCall();
				mCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
				mCall.Method = "SV_GetOppBrandJson";

				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				mCall.Params = Params;
			}

		}
		return mCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// When the base class reports it has handled the response, the progress dialog is closed
		// and none of the type branches run.
		if (super.parseResponse(type, response)) {
			removeDialog(DIALOG_PROGRESS);
			return true;
		}
		SoapObject So = (SoapObject) response;

		if (type == TYPE_CANCELSERVICE) {
			removeDialog(DIALOG_PROGRESS);
			// The result code is compared with response constants from the base class. A code not
			// listed only closes the progress dialog, with no message and the screen left open.
			int result = Integer.parseInt(So.getProperty("SV_CancelServiceResult").toString());
			switch (result) {
			case RESPONSE_OK:
				showToast("回访取消成功!");
				finish();
				break;
			case RESPONSE_SESSION_INVALID:
				showError("错误", "用户SESSION非法，需重新登录");
				toLogin();
				break;
			case RESPONSE_CANCEL_RECIPROCAL_FAIL:
				showError("错误", "取消回访失败");
				break;
			case RESPONSE_CANCEL_RECIPROCAL_NO_EXIST:
				showError("错误", "回访单不存在或已完成");
				break;
			}

		} else if (type == TYPE_DISPOSESERVICE) {
			// Dispose replies are handled like cancel replies, and success closes the screen.
			removeDialog(DIALOG_PROGRESS);
			int result = Integer.parseInt(So.getProperty("SV_DisposeServiceResult").toString());
			switch (result) {
			case RESPONSE_OK:
				showToast("已完成回访!");
				finish();
				break;
			case RESPONSE_SESSION_INVALID:
				showError("错误", "用户SESSION非法，需重新登录");
				toLogin();
				break;
			case RESPONSE_COMPLETE_RECIPROCAL_FIAL:
				showError("错误", "完成回访失败");
				break;
			case RESPONSE_CANCEL_RECIPROCAL_NO_EXIST:
				showError("错误", "回访单不存在或已完成");
				break;
			}
		}

		else if (type == TYPE_GETUNUSEREASONLIST) {
			String classifyStr = String.valueOf(So.getProperty("SV_GetUnUseReasonListJsonResult"));
			if (TextUtils.isEmpty(classifyStr)) {
				removeDialog(DIALOG_PROGRESS);
				showError("错误", "非法，请重新登录");
			} else {
				// The list arrives encrypted and is decrypted with the application-wide key and IV
				// before being parsed as JSON.
				String josnVal = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV,
						classifyStr);
				// Gson turns the JSON literal null into a null list, so this check prevents a
				// failure on size() below.
				if (!"null".equalsIgnoreCase(josnVal)) {
					Gson mGson = new Gson();
					Type listType = new TypeToken<ArrayList<UnUseReason>>() {
					}.getType();
					unUseReasonList = mGson.fromJson(josnVal, listType);
					int len = unUseReasonList.size();
					unUseReasonData = new String[len];
					for (int i = 0; i < len; i++) {
						UnUseReason unUseReason = unUseReasonList.get(i);
						unUseReasonData[i] = unUseReason.getName();
					}
					// Returning here skips the progress removal, so the same dialog stays up while
					// the brand list loads.
					sendRequest(CustomerReciprocalDetail.this, TYPE_GETOPPBRANDJSON, 0);
					return true;
				} else {
					// With no reason list, the brand request is never sent and both picker arrays
					// stay empty.
					removeDialog(DIALOG_PROGRESS);
				}
			}
		}

		else if (type == TYPE_GETOPPBRANDJSON) {
			// The progress dialog is removed whatever this reply contains, which ends the loading
			// chain started in initView.
			removeDialog(DIALOG_PROGRESS);
			String classifyStr = String.valueOf(So.getProperty("SV_GetOppBrandJsonResult"));
			if (TextUtils.isEmpty(classifyStr)) {
				showError("错误", "非法，请重新登录");
			} else {
				String josnVal = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV,
						classifyStr);
				if (!"null".equalsIgnoreCase(josnVal)) {
					Gson mGson = new Gson();
					Type listType = new TypeToken<ArrayList<UseBrand>>() {
					}.getType();
					// The brand IDs and names are rebuilt in list order, which the brand picker
					// relies on to map a position back to its ID.
					curUseBrandList = mGson.fromJson(josnVal, listType);

					int len = curUseBrandList.size();
					curUseBrandData = new String[len];
					for (int i = 0; i < len; i++) {
						UseBrand useBrand = curUseBrandList.get(i);
						curUseBrandData[i] = useBrand.getName();
					}
				}
			}
		}
		return true;
	}
}
