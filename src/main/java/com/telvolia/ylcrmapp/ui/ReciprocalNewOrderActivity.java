/*
 * Looks up a member by mobile number, then books a follow-up for that member with a date, a
 * classification and key points. On creation it requests the classification list; the names fill
 * classifyData for the choice dialog, and the chosen position maps back into classifyList to get
 * the ID. A lookup resets customerID and hides the form until a decrypted customer with a nonzero
 * ID arrives, and commitReciprocal requires that ID before it validates and sends. Requests are
 * built in getRequestContent from fields captured just before sendRequest, and replies come back
 * to parseResponse keyed by the same type constants; a successful booking clears the form.
 */
package com.telvolia.ylcrmapp.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChoiceItemDialog;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.ReciprocalClassify;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ReciprocalNewOrderActivity extends BaseActivity {
	private static final String LOG_TAG = ReciprocalNewOrderActivity.class.getSimpleName();
	/**
	 * Request types passed to sendRequest and routed back through getRequestContent and
	 * parseResponse; both methods ask the base class first and handle these only when it does not.
	 */
	private static final int TYPE_ADDCALLBACKSERVICE = 0;
	private static final int TYPE_QUERY_MEMBER = 1;
	private static final int TYPE_SV_GETAPPSERVICECLASSIFY = 2;

	/**
	 * IDs for the managed dialogs opened with showDialog and built in onCreateDialog.
	 */
	private static final int DATE_DIALOG_ID = 3;
	private static final int CHOICE_CLASSIFY_DIALOG_ID = 5;

	private LinearLayout contentLL;
	/**
	 * Kept index-aligned with classifyData: classifyData[i] is the name of classifyList.get(i), so
	 * one dialog position indexes both.
	 */
	private List<ReciprocalClassify> classifyList = new ArrayList<ReciprocalClassify>();
	private EditText phoneNumET;
	private EditText topicET;
	private Button commitBtn;
	private Button queryBtn;
	private TextView memberNameTV;
	private TextView memberMobilTV;
	private TextView babyBirthdayTV;
	private TextView preCompleteDateTV;
	private TextView classifyTV;
	private String phoneNum;
	private String topic;
	private String preCompleteDate;
	/**
	 * Starts empty so the choice dialog can be built before the classification reply has arrived.
	 */
	private String[] classifyData = new String[0];
	/**
	 * Zero means no member has been looked up, and commitReciprocal refuses to submit while it is
	 * zero; classify uses zero the same way for no classification chosen.
	 */
	private int customerID = 0;
	private int classify = 0;
	/**
	 * calendarNow is fixed when the activity is created; mCalendar holds the picked date and
	 * starts at the same moment, and commitReciprocal rejects a picked date earlier than
	 * calendarNow.
	 */
	private Calendar calendarNow = Calendar.getInstance();
	private Calendar mCalendar = Calendar.getInstance();
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reciprocalneworder);
		initView();
		// Shown before the classification request; parseResponse removes it when any reply
		// arrives.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_SV_GETAPPSERVICECLASSIFY, 0);
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("新增预约");
		this.findViewById(R.id.navBack).setOnClickListener(this);
		contentLL = (LinearLayout) this.findViewById(R.id.contentLL);
		memberNameTV = (TextView) findViewById(R.id.memberName);
		memberMobilTV = (TextView) findViewById(R.id.memberMobil);
		babyBirthdayTV = (TextView) findViewById(R.id.babyBirthday);
		preCompleteDateTV = (TextView) findViewById(R.id.preCompleteDate);
		preCompleteDateTV.setOnClickListener(this);
		classifyTV = (TextView) findViewById(R.id.classify);
		classifyTV.setOnClickListener(this);
		topicET = (EditText) findViewById(R.id.topic);
		commitBtn = (Button) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(this);
		phoneNumET = (EditText) findViewById(R.id.phoneNumET);
		queryBtn = (Button) findViewById(R.id.queryBtn);
		queryBtn.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener,
					mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case CHOICE_CLASSIFY_DIALOG_ID:
			dialog = new ChoiceItemDialog(this, "请选择回访主题", classifyData, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes both aligned collections; the ID, not the name, is what
					// gets sent as Classify.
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
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		switch (id) {
		// Because the date dialog is reused, it is reset to mCalendar on every show so it opens at
		// the last picked date.
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based like Calendar.MONTH, so it is stored without adjustment.
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString = sdf.format(mCalendar.getTime());
			preCompleteDateTV.setText(dataString);
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.preCompleteDate:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.classify:
			showDialog(CHOICE_CLASSIFY_DIALOG_ID);
			break;
		case R.id.commitBtn:
			commitReciprocal();
			break;
		case R.id.queryBtn:
			queryMemberInfo();
			break;
		case R.id.navBack:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void queryMemberInfo() {
		// Stored in a field because getRequestContent reads phoneNum when it builds the lookup
		// request.
		phoneNum = phoneNumET.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
		} else {
			// Cleared before the lookup so a previously found member cannot be submitted while the
			// new lookup is pending or after it finds nobody.
			customerID = 0;
			contentLL.setVisibility(View.GONE);
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_QUERY_MEMBER, 0);
		}
	}

	private void commitReciprocal() {
		if (customerID == 0) {
			showToast("请先查询会员");
		} else {
			// The date is read from the text view, so empty text means nothing was picked even
			// though mCalendar already holds a time.
			preCompleteDate = preCompleteDateTV.getText().toString().trim();
			topic = topicET.getText().toString().trim();
			if (TextUtils.isEmpty(preCompleteDate)) {
				showToast("请输入回访日期");
			} else if (mCalendar.getTimeInMillis() < calendarNow.getTimeInMillis()) {
				showToast("回访日期应大于或等于当天");
			} else if (classify == 0) {
				showToast("请选择回访主题");
			} else if (TextUtils.isEmpty(topic)) {
				showToast("请填写回访要点");
			} else {
				// customerID, preCompleteDate, classify and topic are all set in fields by now for
				// getRequestContent to send.
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_ADDCALLBACKSERVICE, 0);
			}
		}
	}

	@SuppressWarnings("serial")
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A non-null result from the base class wins; only when it returns null are the three
		// types below built here.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			if (type == TYPE_QUERY_MEMBER) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetCustomerByMobileJson";

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				params.put("Mobile", phoneNum);
				remoteProcessCall.Params = params;
			} else if (type == TYPE_SV_GETAPPSERVICECLASSIFY) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "SV_GetAppServiceClassifyJson";

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				remoteProcessCall.Params = params;
			} else if (type == TYPE_ADDCALLBACKSERVICE) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "SV_AddCallBackService";

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				// CustomerID and Classify go as ints, PreCompleteDate as the formatted text from
				// the date view.
				params.put("CustomerID", customerID);
				params.put("PreCompleteDate", preCompleteDate);
				params.put("Classify", classify);
				params.put("Topic", topic);
				remoteProcessCall.Params = params;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// progress dialog id
		removeDialog(DIALOG_PROGRESS);
		// When the base class does not consume the reply, it is treated as a SoapObject and read
		// by type.
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			if (type == TYPE_QUERY_MEMBER) {
				// The result is encrypted text; an empty value is reported as an invalid session.
				String customerStr = String.valueOf(soapObject.getProperty("GetCustomerByMobileJsonResult"));
				if (TextUtils.isEmpty(customerStr)) {
					showError("错误", "非法，请重新登录");
				} else {
					// Decrypted with the application's AES key and IV; a decrypted literal null in
					// any case means no member has that number.
					String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, customerStr);
					if ("null".equalsIgnoreCase(decryptStr)) {
						Toast.makeText(this, "无会员信息!", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						Type userType = new TypeToken<Customer>() {
						}.getType();
						Customer customer = gson.fromJson(decryptStr, userType);
						// An ID of zero is treated as no member: the form stays hidden and
						// commitReciprocal remains blocked.
						customerID = customer.getID();
						if (customerID != 0) {
							memberNameTV.setText(customer.getRealName());
							memberMobilTV.setText(customer.getMobile());
							babyBirthdayTV.setText(customer.getBirthday());
							contentLL.setVisibility(View.VISIBLE);
						} else {
							contentLL.setVisibility(View.GONE);
						}
					}
				}
			} else if (type == TYPE_SV_GETAPPSERVICECLASSIFY) {
				String classifyStr = String.valueOf(soapObject.getProperty("SV_GetAppServiceClassifyJsonResult"));
				if (TextUtils.isEmpty(classifyStr)) {
					showError("错误", "非法，请重新登录");
				} else {
					String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, classifyStr);
					if (!"null".equalsIgnoreCase(decryptStr)) {
						Gson gson = new Gson();
						Type userType = new TypeToken<ArrayList<ReciprocalClassify>>() {
						}.getType();
						// Replaces the list and rebuilds classifyData at the same length, keeping
						// the two aligned.
						classifyList = gson.fromJson(decryptStr, userType);
						int len = classifyList.size();
						classifyData = new String[len];
						for (int i = 0; i < len; i++) {
							ReciprocalClassify classify = classifyList.get(i);
							classifyData[i] = classify.getName();
						}
					}
				}
			} else if (type == TYPE_ADDCALLBACKSERVICE) {
				// A positive result means success; other values are matched against the base-class
				// codes, and unmatched ones are ignored without a message.
				int result = Integer.parseInt(soapObject.getProperty("SV_AddCallBackServiceResult").toString());
				if (result > 0) {
					showToast("新增预约成功!");
					// Resets customerID and classify so the next booking needs a fresh lookup and
					// choice; the phone field and mCalendar keep their values.
					clearData();
				} else {
					switch (result) {
					case RESPONSE_ADD_RECIPROCAL_FAIL:
						showError("错误", "新增预约回访失败");
						break;
					case RESPONSE_SESSION_INVALID:
						showError("错误", "用户SESSION非法，需重新登录");
						toLogin();
						break;

					default:
						break;
					}
				}
			}
		}
		// Always reports the reply as consumed.
		return true;
	}

	/**
	 * Returns the screen to its post-creation state apart from the phone input and the loaded
	 * classifications.
	 */
	private void clearData() {
		contentLL.setVisibility(View.GONE);
		customerID = 0;
		classify = 0;
		phoneNum = "";
		preCompleteDate = "";
		topic = "";
		memberNameTV.setText("");
		memberMobilTV.setText("");
		babyBirthdayTV.setText("");
		preCompleteDateTV.setText("");
		classifyTV.setText("");
		topicET.setText("");
	}
}
