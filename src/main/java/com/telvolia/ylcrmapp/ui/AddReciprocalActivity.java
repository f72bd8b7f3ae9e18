/*
 * Lets the user schedule a follow-up visit for the customer passed in the intent extra
 * "mycustomer". onCreate fills the customer fields and at once requests the list of follow-up
 * classifies, which parseResponse decrypts into classifyList and the matching names in
 * classifyData for the choice dialog. The date picker writes into mCalendar and the date label,
 * and the choice dialog writes the chosen classify ID. commitService checks the date, classify and
 * topic, then sends the add request that getRequestContent builds from those same fields. A
 * positive count in the reply closes the screen.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChoiceItemDialog;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.ReciprocalClassify;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * Description : 预约回访新增
 */

public class AddReciprocalActivity extends BaseActivity {
	/**
	 * Dialog IDs go to showDialog, and request types are passed to sendRequest and matched again
	 * in getRequestContent and parseResponse.
	 */
	private static final int DATE_DIALOG_ID = 3;
	private static final int CHOICE_CLASSIFY_DIALOG = 4;
	private static final int TYPE_GETAPPSERVICECLASSIFY = 0;
	private static final int TYPE_ADDCALLBACKSERVICE = 1;

	private TextView memberNameTV, memberMobilTV, preCompleteDateTV,
			classifyTV;
	private Button commitBtn;
	private EditText topicET;
	private int customerId;

	/**
	 * Parallel to classifyData: index i in the choice dialog is classifyList.get(i). Both stay
	 * empty until the classify reply arrives.
	 */
	private List<ReciprocalClassify> classifyList = new ArrayList<ReciprocalClassify>();
	private String[] classifyData = new String[0];

	/**
	 * Both calendars keep the time of day from construction, and calendarNow is built first. If
	 * today is picked, mCalendar keeps its own slightly later time, so the check in commitService
	 * passes for today.
	 */
	private Calendar calendarNow = Calendar.getInstance();
	private Calendar mCalendar = Calendar.getInstance();
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private String preCompleteDate;
	/**
	 * Holds a classify ID, with 0 meaning none chosen; commitService refuses to send while it is
	 * 0.
	 */
	private int classify;
	private String topic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addreciprocal);
		classify = 0;
		initView();
		// The progress dialog stays up until parseResponse removes it.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETAPPSERVICECLASSIFY, 0);
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.txtTitle);
		title.setText("新增预约回访");
		findViewById(R.id.navBack).setOnClickListener(this);
		commitBtn = (Button) findViewById(R.id.commitBtn);
		commitBtn.setOnClickListener(this);
		memberNameTV = (TextView) findViewById(R.id.memberName);
		memberMobilTV = (TextView) findViewById(R.id.memberMobil);
		preCompleteDateTV = (TextView) findViewById(R.id.preCompleteDate);
		preCompleteDateTV.setOnClickListener(this);
		classifyTV = (TextView) findViewById(R.id.classify);
		classifyTV.setOnClickListener(this);
		topicET = (EditText) findViewById(R.id.topic);

		// When the extra is missing or has ID 0, finish() closes the screen. In the ID-0 case the
		// name and mobile fields are still filled first.
		Serializable s = getIntent().getSerializableExtra("mycustomer");
		if (s == null) {
			finish();
		} else {
			Customer customer = (Customer) s;
			String memberName = customer.getRealName();
			customerId = customer.getID();
			if (customerId == 0) {
				finish();
			}
			memberNameTV.setText(memberName);
			memberMobilTV.setText(customer.getMobile());
		}

	}

	/**
	 * showDialog creates each dialog once and reuses it, so the choice dialog is built from
	 * whatever classifyData holds at the first tap.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener,
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case CHOICE_CLASSIFY_DIALOG:
			dialog = new ChoiceItemDialog(this, "请选择回访主题", classifyData,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The same position indexes both the name array and classifyList, so
							// the label and the stored ID match.
							classifyTV.setText(classifyData[position]);
							ReciprocalClassify classify = classifyList
									.get(position);
							AddReciprocalActivity.this.classify = classify
									.getID();
							dismissDialog(CHOICE_CLASSIFY_DIALOG);
						}
					});

			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mCalendar
					.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// The yyyy-MM-dd text both fills the label and is read back in commitService as
			// PreCompleteDate.
			String dataString = sdf.format(mCalendar.getTime());
			preCompleteDateTV.setText(dataString);
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			this.onBackPressed();
			break;
		case R.id.preCompleteDate:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.classify:
			showDialog(CHOICE_CLASSIFY_DIALOG);
			break;
		case R.id.commitBtn:
			commitService();
			break;
		}

	}

	private void commitService() {
		preCompleteDate = preCompleteDateTV.getText().toString().trim();
		topic = topicET.getText().toString().trim();
		if (TextUtils.isEmpty(preCompleteDate)) {
			showToast("请输入回访日期");
			return;
		}
		// Compares full timestamps, not days. A date before today is always earlier than
		// calendarNow and is rejected.
		if (mCalendar.getTimeInMillis() < calendarNow.getTimeInMillis()) {
			showToast("回访日期应大于或等于当天");
			return;
		}
		if (classify == 0) {
			showToast("请选择回访主题");
			return;
		}
		if (TextUtils.isEmpty(topic)) {
			showToast("请填写回访要点");
			return;
		}

		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_ADDCALLBACKSERVICE, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		// The base class may supply the call for shared request types; only when it returns null
		// are this screen's two types built here.
		RemoteProcessCall remoteCall = super.getRequestContent(requestType);
		if (remoteCall != null)
			return remoteCall;

		if (requestType == TYPE_GETAPPSERVICECLASSIFY) {
			remoteCall = new RemoteProcessCall();
			remoteCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
			remoteCall.Method = "SV_GetAppServiceClassifyJson";
			Map<String, Object> para = new HashMap<String, Object>();
			para.put("AuthKey", AuthKey);
			remoteCall.Params = para;
		} else if (requestType == TYPE_ADDCALLBACKSERVICE) {
			remoteCall = new RemoteProcessCall();
			remoteCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
			remoteCall.Method = "SV_AddCallBackService";
			Map<String, Object> para = new HashMap<String, Object>();
			para.put("AuthKey", AuthKey);
			para.put("CustomerID", customerId);
			// These values come from the fields commitService just checked, so this branch assumes
			// it ran first.
			para.put("PreCompleteDate", preCompleteDate);
			para.put("Classify", classify);
			para.put("Topic", topic);

			remoteCall.Params = para;
		}

		return remoteCall;
	}

	@Override
	public boolean parseResponse(int requestType, Object response) {
		// Removed before the base class handles the reply, so the spinner closes even when super
		// consumes it.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(requestType, response))
			return true;

		SoapObject result = (SoapObject) response;
		if (requestType == TYPE_GETAPPSERVICECLASSIFY) {
			String resultText = String.valueOf(result
					.getProperty("SV_GetAppServiceClassifyJsonResult"));
			if (TextUtils.isEmpty(resultText)) {
				showError("错误", "非法，请重新登录");
			} else {
				String json = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, resultText);
				// A decrypted text of "null" leaves classifyList and classifyData unchanged, so
				// the choice dialog offers nothing.
				if (!("null".equalsIgnoreCase(json))) {
					Gson gson = new Gson();
					Type ownerType = new TypeToken<ArrayList<ReciprocalClassify>>() {
					}.getType();
					classifyList = gson.fromJson(json, ownerType);
					int len = classifyList.size();
					classifyData = new String[len];
					ReciprocalClassify classify;
					for (int i = 0; i < len; i++) {
						classify = classifyList.get(i);
						classifyData[i] = classify.getName();
					}
				}

			}
		} else if (requestType == TYPE_ADDCALLBACKSERVICE) {
			// The result text must parse as an integer. Any positive count means the record was
			// added; zero or below is matched against the base class's error codes.
			int count = Integer.parseInt(result.getProperty(
					"SV_AddCallBackServiceResult").toString());
			if (count > 0) {
				showToast("新增预约成功!");
				finish();
			} else {
				// Values that match neither code show nothing and leave the screen open.
				switch (count) {
				case RESPONSE_SESSION_INVALID:
					showError("错误", "用户SESSION非法，需重新登录");
					toLogin();
					break;
				case RESPONSE_ADD_RECIPROCAL_FAIL:
					showError("错误", "新增预约回访失败");
					break;
				}

			}
		}

		// Always reports the response as handled.
		return true;
	}

}
