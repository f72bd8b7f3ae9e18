/*
 * Screen for recording a follow-up visit against a customer found by mobile number. On creation it
 * loads three option lists in a fixed chain: classifies, then unused reasons, then brands, each
 * response in parseResponse sending the next request. The user then queries a member, picks
 * options through choice dialogs and commits the form. The fields holding the chosen IDs and text
 * are shared state: the dialogs and validation write them, and getRequestContent reads them when
 * it builds each request, so they must be set before sendRequest is called.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.Dialog;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChoiceItemDialog;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.ReciprocalClassify;
import com.telvolia.ylcrmapp.model.UnUseReason;
import com.telvolia.ylcrmapp.model.UseBrand;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ReciprocalNewActivity extends BaseActivity {
	private static final String LOG_TAG = ReciprocalNewActivity.class
			.getSimpleName();
	/**
	 * IDs given to showDialog and routed through onCreateDialog; each builds one ChoiceItemDialog
	 * over the matching display array.
	 */
	private static final int CHOICE_UNUSEREASON_DIALOG_ID = 3;
	private static final int CHOICE_CURUSEBRAND_DIALOG_ID = 4;
	private static final int CHOICE_CLASSIFY_DIALOG_ID = 5;

	/**
	 * Request tags passed to sendRequest and handed back to getRequestContent and parseResponse to
	 * pick the remote method and the response handling.
	 */
	private static final int TYPE_ADDCOMPLETEKSERVICE = 0;
	private static final int TYPE_QUERY_MEMBER = 1;
	private static final int TYPE_SV_GETAPPSERVICECLASSIFY = 2;
	private static final int TYPE_GETUNUSEREASONLIST = 3;
	private static final int TYPE_GETOPPBRANDJSON = 4;

	private LinearLayout contentLL;
	private LinearLayout unUseReasonLL, curUseBrandLL;
	private TextView memberNameTV, memberMobilTV, babyBirthdayTV, classifyTV;
	private RadioGroup isNormalRG;
	private RadioButton yesNormalRB, noNormalRB;
	private TextView unUseReasonET, curUseBrandET;
	private EditText disposeContentET;
	private Button commitBtn;

	/**
	 * Parsed option lists; the index of each entry matches the same index in the display array
	 * built from it, so a dialog position maps straight to an ID.
	 */
	private List<UnUseReason> unUseReasonList = new ArrayList<UnUseReason>();
	private List<UseBrand> curUseBrandList = new ArrayList<UseBrand>();
	private List<ReciprocalClassify> classifyList = new ArrayList<ReciprocalClassify>();

	/**
	 * Display names shown by the choice dialogs; they start empty, so a dialog opened before its
	 * list loads shows no items.
	 */
	private String[] classifyData = new String[0];
	private String[] unUseReasonData = new String[0];
	private String[] curUseBrandData = new String[0];

	/**
	 * Form state sent on commit: 0 for customerID and classify and -1 for the two choices mean
	 * nothing is selected, and clearData restores exactly these defaults.
	 */
	private int customerID = 0;
	private int classify = 0;
	private String isUsed = "Y";
	private int unUseReason = -1;
	private int curUseBrand = -1;
	private String disposeContent;

	private EditText phoneNumET;
	private Button queryBtn;
	private String phoneNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reciprocalnew);
		initView();
		// This progress dialog stays open across the whole loading chain and is closed only at the
		// brand step or when a step fails or returns no data.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		// Loads classifies first, then unused reasons, then brands
		sendRequest(this, TYPE_SV_GETAPPSERVICECLASSIFY, 0);
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("新增回访");
		findViewById(R.id.navBack).setOnClickListener(this);

		contentLL = (LinearLayout) findViewById(R.id.contentLL);

		unUseReasonLL = (LinearLayout) findViewById(R.id.unUseReasonLL);
		curUseBrandLL = (LinearLayout) findViewById(R.id.curUseBrandLL);

		memberNameTV = (TextView) findViewById(R.id.memberName);
		memberMobilTV = (TextView) findViewById(R.id.memberMobil);
		babyBirthdayTV = (TextView) findViewById(R.id.babyBirthday);
		classifyTV = (TextView) findViewById(R.id.classify);
		classifyTV.setOnClickListener(this);

		isNormalRG = ((RadioGroup) findViewById(R.id.isNormalRG));
		isNormalRG
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Keeps isUsed in step with the radio group; the reason and brand rows
						// only appear for "N", because only then are those values required and
						// sent.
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

		commitBtn = (Button) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(this);

		phoneNumET = (EditText) findViewById(R.id.phoneNumET);
		queryBtn = (Button) findViewById(R.id.queryBtn);
		queryBtn.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		case CHOICE_UNUSEREASON_DIALOG_ID:
			dialog = new ChoiceItemDialog(this, "请选择未使用原因",
					unUseReasonData, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The position indexes the display array and the parsed list in
							// parallel, so the shown text and the stored ID always come from the
							// same entry.
							unUseReasonET.setText(unUseReasonData[position]);
							unUseReason = unUseReasonList.get(position).getID();
							dismissDialog(CHOICE_UNUSEREASON_DIALOG_ID);
						}
					});
			break;
		case CHOICE_CURUSEBRAND_DIALOG_ID:
			dialog = new ChoiceItemDialog(this, "请选择当前使用品牌",
					curUseBrandData, new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							curUseBrandET.setText(curUseBrandData[position]);
							curUseBrand = curUseBrandList.get(position).getID();
							dismissDialog(CHOICE_CURUSEBRAND_DIALOG_ID);
						}
					});
			break;
		case CHOICE_CLASSIFY_DIALOG_ID:
			dialog = new ChoiceItemDialog(this, "请选择回访主题", classifyData,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							classifyTV.setText(classifyData[position]);
							classify = classifyList.get(position).getID();
							dismissDialog(CHOICE_CLASSIFY_DIALOG_ID);
						}
					});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.classify:
			showDialog(CHOICE_CLASSIFY_DIALOG_ID);
			break;
		case R.id.unUseReason:
			showDialog(CHOICE_UNUSEREASON_DIALOG_ID);
			break;
		case R.id.curUseBrand:
			showDialog(CHOICE_CURUSEBRAND_DIALOG_ID);
			break;
		case R.id.commitBtn:
			commitReciprocal();
			break;
		case R.id.queryBtn:
			queryMemberInfo();
			break;
		}
	}

	/**
	 * Requires a non-blank number before querying; the trimmed value is kept in phoneNum because
	 * getRequestContent reads it when building the request.
	 */
	private void queryMemberInfo() {
		phoneNum = phoneNumET.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Clearing the customer and hiding the form first means a commit cannot reuse the previous
		// member while the new lookup is pending or after it finds nobody.
		customerID = 0;
		contentLL.setVisibility(View.GONE);
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(ReciprocalNewActivity.this, TYPE_QUERY_MEMBER, 0);
	}

	/**
	 * Checks run in form order and stop at the first gap, showing one toast, so the user fixes one
	 * field at a time.
	 */
	private void commitReciprocal() {
		disposeContent = disposeContentET.getText().toString().trim();
		if (classify == 0) {
			showToast("请选择回访主题");
			return;
		}
		if (TextUtils.isEmpty(isUsed)) {
			showToast("请选择是否正常使用");
			return;
		}
		// Reason and brand are only required when the product is not in normal use; for "Y" their
		// -1 values are never checked or sent.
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
			return;
		}
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(ReciprocalNewActivity.this, TYPE_ADDCOMPLETEKSERVICE, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int tag) {
		RemoteProcessCall rpc = super.getRequestContent(tag);
		if (rpc == null) {
			if (tag == TYPE_ADDCOMPLETEKSERVICE) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
				rpc.Method = "SV_AddCompletekService";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				params.put("CustomerID", customerID);
				params.put("Classify", classify);
				params.put("IsUsed", isUsed);
				// UnUseReason and CurUseBrand are left out of the parameters entirely for "Y",
				// matching the validation in commitReciprocal.
				if ("N".equals(isUsed)) {
					params.put("UnUseReason", unUseReason);
					params.put("CurUseBrand", curUseBrand);
				}
				params.put("DisposeContent", disposeContent);
				rpc.Params = params;
			} else if (tag == TYPE_QUERY_MEMBER) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
				rpc.Method = "GetCustomerByMobileJson";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				params.put("Mobile", phoneNum);
				rpc.Params = params;
			} else if (tag == TYPE_SV_GETAPPSERVICECLASSIFY) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
				rpc.Method = "SV_GetAppServiceClassifyJson";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				rpc.Params = params;
			} else if (tag == TYPE_GETUNUSEREASONLIST) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
				rpc.Method = "SV_GetUnUseReasonListJson";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				rpc.Params = params;
			} else if (tag == TYPE_GETOPPBRANDJSON) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
				rpc.Method = "SV_GetOppBrandJson";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				rpc.Params = params;
			}
		}
		return rpc;
	}

	@Override
	public boolean parseResponse(int tag, Object response) {
		// When the base class reports it handled the response, only the progress dialog is closed
		// here.
		if (super.parseResponse(tag, response)) {
			this.removeDialog(DIALOG_PROGRESS);
			return true;
		}
		SoapObject result = (SoapObject) response;
		if (tag == TYPE_ADDCOMPLETEKSERVICE) {
			this.removeDialog(DIALOG_PROGRESS);
			// The result is read as an integer status code; Integer.parseInt throws if the
			// property is not numeric text.
			int rev = Integer.parseInt(result.getProperty(
					"SV_AddCompletekServiceResult").toString());
			// Status codes other than the three listed only close the progress dialog, with no
			// message.
			switch (rev) {
			case RESPONSE_OK:
				clearData();
				showToast("回访成功!");
				break;
			case RESPONSE_SESSION_INVALID:
				this.showError("错误", "用户SESSION非法，需重新登录");
				toLogin();
				break;
			case RESPONSE_COMPLETE_RECIPROCAL_FIAL:
				this.showError("错误", "完成回访失败");
				break;
			}
		} else if (tag == TYPE_QUERY_MEMBER) {
			this.removeDialog(DIALOG_PROGRESS);
			String customerStr = String.valueOf(result
					.getProperty("GetCustomerByMobileJsonResult"));
			if (TextUtils.isEmpty(customerStr)) {
				this.showError("错误", "非法，请重新登录");
				return true;
			}
			String customerInfo = AESProvider
					.decrypt(mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, customerStr);
			// A decrypted body equal to the text "null" (any case) means no member matched the
			// number; the form stays hidden.
			if ("null".equalsIgnoreCase(customerInfo)) {
				Toast.makeText(ReciprocalNewActivity.this, "无会员信息!", Toast.LENGTH_SHORT)
						.show();
			} else {
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<Customer>() {
				}.getType();
				Customer customer = gson.fromJson(customerInfo, type);
				customerID = customer.getID();
				// A parsed customer with ID 0 is treated as not found, so the form is hidden and
				// the fields stay cleared.
				if (customerID != 0) {
					memberNameTV.setText(customer.getRealName());
					memberMobilTV.setText(customer.getMobile());
					babyBirthdayTV.setText(customer.getBirthday());
					contentLL.setVisibility(View.VISIBLE);
				} else {
					contentLL.setVisibility(View.GONE);
				}
			}
		} else if (tag == TYPE_SV_GETAPPSERVICECLASSIFY) {
			// First step of the loading chain; the progress dialog is kept open because two more
			// requests follow.
			String classifyStr = String.valueOf(result
					.getProperty("SV_GetAppServiceClassifyJsonResult"));
			if (TextUtils.isEmpty(classifyStr)) {
				this.removeDialog(DIALOG_PROGRESS);
				this.showError("错误", "非法，请重新登录");
				return true;
			}
			String classifyInfo = AESProvider
					.decrypt(mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, classifyStr);
			// An empty classify list stops the chain here, so the reason and brand lists are never
			// requested and stay empty.
			if ("null".equalsIgnoreCase(classifyInfo)) {
				this.removeDialog(DIALOG_PROGRESS);
				return true;
			} else {
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<ArrayList<ReciprocalClassify>>() {
				}.getType();
				// The names are copied in list order, which keeps index i of classifyData pointing
				// at classifyList entry i for the dialog callback.
				classifyList = gson.fromJson(classifyInfo, type);

				int len = classifyList.size();
				classifyData = new String[len];
				for (int i = 0; i < len; i++) {
					ReciprocalClassify c = classifyList.get(i);
					classifyData[i] = c.getName();
				}
				// The unused-reason list is requested only after classifies parse; a failure at
				// any step leaves the later lists unloaded.
				sendRequest(ReciprocalNewActivity.this,
						TYPE_GETUNUSEREASONLIST, 0);
			}
		} else if (tag == TYPE_GETUNUSEREASONLIST) {
			String classifyStr = String.valueOf(result
					.getProperty("SV_GetUnUseReasonListJsonResult"));
			if (TextUtils.isEmpty(classifyStr)) {
				this.removeDialog(DIALOG_PROGRESS);
				this.showError("错误", "非法，请重新登录");
				return true;
			}
			String classifyInfo = AESProvider
					.decrypt(mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, classifyStr);
			if ("null".equalsIgnoreCase(classifyInfo)) {
				this.removeDialog(DIALOG_PROGRESS);
				return true;
			} else {
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<ArrayList<UnUseReason>>() {
				}.getType();
				unUseReasonList = gson.fromJson(classifyInfo, type);

				int len = unUseReasonList.size();
				unUseReasonData = new String[len];
				for (int i = 0; i < len; i++) {
					UnUseReason c = unUseReasonList.get(i);
					unUseReasonData[i] = c.getName();
				}
				sendRequest(ReciprocalNewActivity.this, TYPE_GETOPPBRANDJSON, 0);
			}
		} else if (tag == TYPE_GETOPPBRANDJSON) {
			// Last step of the chain, so the progress dialog is closed before any result handling,
			// whether the body is empty, "null" or a list.
			this.removeDialog(DIALOG_PROGRESS);
			String classifyStr = String.valueOf(result
					.getProperty("SV_GetOppBrandJsonResult"));
			if (TextUtils.isEmpty(classifyStr)) {
				this.showError("错误", "非法，请重新登录");
				return true;
			}
			String classifyInfo = AESProvider
					.decrypt(mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, classifyStr);
			if ("null".equalsIgnoreCase(classifyInfo)) {
				return true;
			} else {
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<ArrayList<UseBrand>>() {
				}.getType();
				curUseBrandList = gson.fromJson(classifyInfo, type);

				int len = curUseBrandList.size();
				curUseBrandData = new String[len];
				for (int i = 0; i < len; i++) {
					UseBrand c = curUseBrandList.get(i);
					curUseBrandData[i] = c.getName();
				}
			}
		}
		return true;
	}

	/**
	 * Called only after a successful commit; it returns the screen to the state before any member
	 * query, with the form hidden until the next lookup.
	 */
	private void clearData() {
		contentLL.setVisibility(View.GONE);
		customerID = 0;
		classify = 0;
		isUsed = "Y";
		unUseReasonLL.setVisibility(View.GONE);
		curUseBrandLL.setVisibility(View.GONE);
		unUseReason = -1;
		curUseBrand = -1;
		disposeContent = "";

		classifyTV.setText("");
		// Checking the yes button fires the radio group listener, which sets isUsed to "Y" and
		// hides the reason and brand rows again.
		yesNormalRB.setChecked(true);
		unUseReasonET.setText("");
		curUseBrandET.setText("");
		disposeContentET.setText("");
	}
}
