/*
 * Collects a new member's details on a form and submits them, encrypted, to a remote customer
 * service. On creation it requests the product list, the feed-mode list and the top-level regions.
 * The region reply then triggers a lookup of the user's own region, whose answer presets province,
 * city and area and chains further sub-region requests. Picker dialogs are built through
 * onCreateDialog by int id and refreshed in onPrepareDialog; they write choices into shared fields
 * such as choiceProduct, FeeMode and the three OfficialCity selections. confirmCommit checks those
 * fields, fills the shared customer and sends the add request, and parseResponse routes every
 * reply by request type.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChoiceItemDialog;
import com.telvolia.ylcrmapp.component.DropDownDialog;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.DicDataItem;
import com.telvolia.ylcrmapp.model.OfficialCity;
import com.telvolia.ylcrmapp.model.Product;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.Util;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

//顾问给会员添加信息
public class AddMemberActivity extends BaseActivity {

	/**
	 * Server reply to the add call: a positive value becomes the new customer's ID, and any other
	 * value is matched against the error codes in parseResponse.
	 */
	private int addResult;

	/**
	 * Starts as the "Mobile" intent extra; in no-verify mode confirmCommit replaces it with the
	 * number typed into edit_customerPhone.
	 */
	private String mobile;
	private String customerName;
	private String familyRole;
	/**
	 * Read from the birthday text view at commit time, so it holds whatever mDateSetListener last
	 * wrote there, in the sdf pattern.
	 */
	private String babyBirthday;

	private TextView familyRoleET;
	private TextView babyBirthdayET;

	/**
	 * Labels for the family-role dialog; the chosen label's text is copied as-is into the
	 * customer's home role.
	 */
	private String[] familyRoleData = new String[] { "父亲", "母亲", "爷爷", "奶奶",
			"外公", "外婆", "其他" };

	private TextView registerProductSpinner;

	private Button confirmCommit;

	/**
	 * Both start true, so if the user never touches a radio group the customer is sent with that
	 * preference enabled.
	 */
	private boolean isInterview = true;
	private boolean isSmsview = true;

	private TextView FeedModeSpinner;

	private RadioGroup isInterviewsRG;
	private RadioGroup isSmsRG;

	/**
	 * Built from mostlyProductList in list order, so index i labels element i; the product dialog
	 * relies on this to map a tapped position back to a Product.
	 */
	private String[] productData;
	private Button provinceSpiner;
	private Button citySpiner;
	private Button areaSpiner;
	/**
	 * Holds the last picked birthday, starting at the current time; it seeds the date dialog each
	 * time it opens.
	 */
	private Calendar mCalendar;

	/**
	 * Dialog ids passed to showDialog; they must stay distinct from each other and from
	 * DIALOG_PROGRESS, or onCreateDialog would build the wrong dialog.
	 */
	private static final int DATE_DIALOG_ID = 3;
	private static final int CHOICE_FAMILY_ROLE_DIALOG = 4;

	private static final int CHOICE_PROVINCE_DIALOG = 5;
	private static final int CHOICE_CITY_DIALOG = 6;
	private static final int CHOICE_AREA_DIALOG = 7;
	private static final int CHOICE_PRODUCT_DIALOG = 8;// 注册产品选择
	private static final int CHOICE_FEEDMODE_DIALOG = 9;// 喂养方式选择

	private static final int OK_DIALOG = 10;
	/**
	 * Label arrays for the three region pickers, built from the matching lists; they stay null
	 * until a reply arrives and are reset to null when a higher level changes.
	 */
	private String[] provinceData;
	private String[] cityData;
	private String[] areaData;

	private View rightFunLL;
	private Button funBtn;
	private Product choiceProduct;

	/**
	 * Request types passed to sendRequest and handed back to getRequestContent and parseResponse.
	 * PRO, CITY and AREA call the same remote method, differing only in the parent ID they send.
	 */
	private static final int TYPE_ADDORUPDATECUSTOMER = 1;
	private static final int TYPE_GETUSEROFFICIALCITY = 2;
	private static final int TYPE_GETSUPEROFFICIALCITYJSON = 3;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_PRO = 4;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_CITY = 5;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_AREA = 6;
	private static final int TYPE_GETMOSTLYPRODUCTLISTJSON = 7;
	private static final int TYPE_GETCUSTOMERFEEDMODELIST = 8;

	private EditText EatTimesOneDayET;
	private EditText EatQuantityOneMonthET;

	private EditText edit_customerPhone;

	private TextView customerPhoneTV;

	/**
	 * Region lists in server order; positions line up with the provinceData, cityData and areaData
	 * labels.
	 */
	List<OfficialCity> provinceList;
	List<OfficialCity> cityList;
	List<OfficialCity> areaList;

	List<Product> mostlyProductList;

	/**
	 * Current selection at each region level, or null when none. The user sets these in the
	 * pickers, or the user-region preset in parseResponse sets them.
	 */
	private OfficialCity provinceOfficialCity;
	private OfficialCity cityOfficialCity;
	private OfficialCity areaOfficialCity;
	private TextView start;
	/**
	 * True when the logged-in user has the no-verification role; the mobile number then comes from
	 * a typed field instead of the intent.
	 */
	boolean isNoVerify = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmember);
		mobile = getIntent().getStringExtra("Mobile");
		mCalendar = Calendar.getInstance();
		initView();
		sendRequest(this, TYPE_GETMOSTLYPRODUCTLISTJSON, 0);
		sendRequest(this, TYPE_GETCUSTOMERFEEDMODELIST, 0);
		sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_PRO, 0);
	}

	/**
	 * Binds the views and click listeners, and decides which phone widgets are visible from the
	 * user's roles.
	 */
	private void initView() {

		edit_customerPhone = (EditText) findViewById(R.id.edit_customerPhone);

		((TextView) findViewById(R.id.txtTitle)).setText("新增会员");
		findViewById(R.id.navBack).setOnClickListener(this);
		rightFunLL = findViewById(R.id.rightFunLL);
		rightFunLL.setVisibility(View.VISIBLE);
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setText("提交");

		funBtn.setOnClickListener(this);

		confirmCommit = (Button) findViewById(R.id.confirmCommit);
		confirmCommit.setOnClickListener(this);

		ll_EatTimesOneDay = (LinearLayout) findViewById(R.id.ll_EatTimesOneDay);
		ll_EatQuantityOneMonth = (LinearLayout) findViewById(R.id.ll_EatQuantityOneMonth);

		customerPhoneTV = (TextView) findViewById(R.id.customerPhone);

		customerPhoneTV.setText(mobile);

		start = (TextView) findViewById(R.id.start);
		// The role array is joined into one string and searched as a substring; for example, roles
		// {"A","B"} become "[A, B]", so any role whose name contains the target text also counts.
		if (mcApplication.loginUser != null
				&& mcApplication.loginUser.getUserInRoles().length > 0
				&& Arrays.toString(mcApplication.loginUser.getUserInRoles())
						.contains("无验证码注册顾问")) {
			isNoVerify = true;
		} else {
			isNoVerify = false;
		}

		// In no-verify mode the read-only phone label is hidden and the editable field with its
		// label is shown; otherwise the passed-in mobile is shown and the editable field is
		// hidden.
		if (isNoVerify) {
			customerPhoneTV.setVisibility(View.GONE);
		} else {
			start.setVisibility(View.GONE);
			edit_customerPhone.setVisibility(View.GONE);
		}
		customerNameET = (EditText) findViewById(R.id.customerName);

		familyRoleET = (TextView) findViewById(R.id.familyRole);
		familyRoleET.setOnClickListener(this);
		babyBirthdayET = (TextView) findViewById(R.id.babyBirthday);
		babyBirthdayET.setOnClickListener(this);

		eatDayOfEveryProductET = (EditText) findViewById(R.id.eatDayOfEveryProductET);

		EatQuantityOneMonthET = (EditText) findViewById(R.id.EatQuantityOneMonthET);
		EatTimesOneDayET = (EditText) findViewById(R.id.EatTimesOneDayET);

		provinceSpiner = (Button) findViewById(R.id.provinceSpiner);
		provinceSpiner.setOnClickListener(this);

		citySpiner = (Button) findViewById(R.id.citySpiner);
		citySpiner.setOnClickListener(this);

		areaSpiner = (Button) findViewById(R.id.areaSpiner);
		areaSpiner.setOnClickListener(this);

		registerProductSpinner = (TextView) findViewById(R.id.registerProductSpinner);
		registerProductSpinner.setOnClickListener(this);

		FeedModeSpinner = (TextView) findViewById(R.id.FeedModeSpinner);
		FeedModeSpinner.setOnClickListener(this);

		isInterviewsRG = (RadioGroup) findViewById(R.id.isInterviewsRG);
		// Only the two known button ids change the flag; any other id leaves the previous value.
		isInterviewsRG
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.interviewYesNormal:
							isInterview = true;
							break;
						case R.id.interviewNoNormal:
							isInterview = false;
							break;
						}
					}
				});

		isSmsRG = (RadioGroup) findViewById(R.id.isSmsRG);
		isSmsRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.smsYesNormal:
					isSmsview = true;
					break;
				case R.id.smsNoNormal:
					isSmsview = false;
					break;
				}
			}
		});
	}

	/**
	 * One Customer object is reused for every submit attempt, so values set by an earlier attempt,
	 * such as the eating amounts, stay until they are overwritten.
	 */
	private Customer customer = new Customer();
	private EditText customerNameET;
	private EditText eatDayOfEveryProductET;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {

		case CHOICE_FEEDMODE_DIALOG:
			// The chosen item's ID goes into FeeMode. An ID above 1 shows the two quantity rows; 1
			// or less hides them and zeroes both amounts so the commit check passes. For example,
			// picking ID 2 means both amounts must be non-zero before submitting.
			dialog = new DropDownDialog<DicDataItem>(AddMemberActivity.this,
					"请选择喂养方式", "Name", datalist,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							FeeMode = datalist.get(position).getID();
							FeedModeSpinner.setText(datalist.get(position)
									.getName());
							dismissDialog(CHOICE_FEEDMODE_DIALOG);

							if (FeeMode > 1) {
								ll_EatTimesOneDay.setVisibility(View.VISIBLE);
								ll_EatQuantityOneMonth
										.setVisibility(View.VISIBLE);
							} else {

								customer.setEatTimesOneDay(0);
								customer.setEatQuantityOneMonth(0);
								EatTimesOneDayET.setText("0");
								EatQuantityOneMonthET.setText("0");
								ll_EatTimesOneDay.setVisibility(View.GONE);
								ll_EatQuantityOneMonth
										.setVisibility(View.GONE);
							}
						}
					});
			break;
		case DATE_DIALOG_ID:
			// Calendar.MONTH is 0-based, which is also what DatePickerDialog expects, so no
			// conversion is needed.
			dialog = new DatePickerDialog(this, mDateSetListener,
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case CHOICE_FAMILY_ROLE_DIALOG:
			dialog = new ChoiceItemDialog(AddMemberActivity.this, "请选择家庭角色",
					familyRoleData, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							familyRoleET.setText(familyRoleData[position]);
							dismissDialog(CHOICE_FAMILY_ROLE_DIALOG);
						}
					});
			break;
		case CHOICE_PROVINCE_DIALOG:
			dialog = new ChoiceItemDialog(AddMemberActivity.this, "请选择省份",
					provinceData, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Choosing a province clears the city and area text, selections and
							// arrays, then loads the cities of the new province behind a progress
							// dialog. Until that reply arrives, the city dialog has nothing to
							// show.
							provinceSpiner.setText(provinceData[position]);
							provinceOfficialCity = provinceList.get(position);
							citySpiner.setText("");
							areaSpiner.setText("");

							cityOfficialCity = null;
							areaOfficialCity = null;

							cityData = null;
							areaData = null;
							dismissDialog(CHOICE_PROVINCE_DIALOG);
							showProgress(null,
									getString(R.string.loading_data), null,
									null, true);
							sendRequest(AddMemberActivity.this,
									TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
						}
					});

			break;
		case CHOICE_CITY_DIALOG:
			dialog = new ChoiceItemDialog(AddMemberActivity.this, "请选择城市",
					cityData, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Choosing a city clears only the area level and then loads that
							// city's areas.
							citySpiner.setText(cityData[position]);
							cityOfficialCity = cityList.get(position);
							areaSpiner.setText("");
							areaOfficialCity = null;
							areaData = null;
							dismissDialog(CHOICE_CITY_DIALOG);
							showProgress(null,
									getString(R.string.loading_data), null,
									null, true);
							sendRequest(AddMemberActivity.this,
									TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
						}
					});
			break;
		case CHOICE_AREA_DIALOG:
			dialog = new ChoiceItemDialog(AddMemberActivity.this, "请选择",
					areaData, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Area is the last level, so choosing one sends no further request.
							areaSpiner.setText(areaData[position]);
							areaOfficialCity = areaList.get(position);
							dismissDialog(CHOICE_AREA_DIALOG);
						}
					});
			break;
		case CHOICE_PRODUCT_DIALOG:
			dialog = new ChoiceItemDialog(AddMemberActivity.this, "注册产品选择",
					productData, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The same position indexes both productData and mostlyProductList,
							// because the labels were built from the list in order.
							registerProductSpinner.setText(productData[position]);
							choiceProduct = mostlyProductList.get(position);
							dismissDialog(CHOICE_PRODUCT_DIALOG);
						}
					});
			break;
		case OK_DIALOG:
			// A modal success dialog that can't be dismissed by an outside touch; its button is
			// the only way on.
			builder = new AlertDialog.Builder(AddMemberActivity.this);
			builder.setMessage("恭喜您帮会员注册成功！");
			builder.setTitle("提示");

			builder.setNeutralButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(
								final DialogInterface dialogInterface, int i) {
							// The "isB" extra picks the destination: the main tab screen with
							// extras no=1 and show=1, or the member manager. With CLEAR_TOP, if
							// that screen already runs in this task, the screens above it, this
							// one included, are closed.
							boolean isB = getIntent().getBooleanExtra("isB",
									false);
							Intent thisIntent = new Intent();

							if (isB) {
								thisIntent.setClass(AddMemberActivity.this,
										MainTabActivity.class);
								thisIntent.putExtra("no", 1);
								thisIntent.putExtra("show", 1);
							} else {
								thisIntent.setClass(AddMemberActivity.this,
										MemberManagerActivity.class);
							}
							thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(thisIntent);
							dismissDialog(OK_DIALOG);
						}
					});

			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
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
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case CHOICE_CITY_DIALOG:
			ChoiceItemDialog choiceItemDialogCity = (ChoiceItemDialog) dialog;
			choiceItemDialogCity.setData(cityData);
			break;
		case CHOICE_AREA_DIALOG:
			ChoiceItemDialog choiceItemDialogArea = (ChoiceItemDialog) dialog;
			choiceItemDialogArea.setData(areaData);
			break;
		// Lists that arrive after a first tap are shown on the next one.
		case CHOICE_PROVINCE_DIALOG:
			((ChoiceItemDialog) dialog).setData(provinceData);
			break;
		case CHOICE_PRODUCT_DIALOG:
			((ChoiceItemDialog) dialog).setData(productData);
			break;
		case CHOICE_FEEDMODE_DIALOG:
			((DropDownDialog<DicDataItem>) dialog).setData(datalist);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.provinceSpiner:
				showDialog(CHOICE_PROVINCE_DIALOG);
				break;
			case R.id.citySpiner:
				showDialog(CHOICE_CITY_DIALOG);
				break;
			case R.id.areaSpiner:
				showDialog(CHOICE_AREA_DIALOG);
				break;
			case R.id.familyRole:
				showDialog(CHOICE_FAMILY_ROLE_DIALOG);
				break;
			case R.id.babyBirthday:
				showDialog(DATE_DIALOG_ID);
				break;
			case R.id.registerProductSpinner:
				showDialog(CHOICE_PRODUCT_DIALOG);
				break;
			case R.id.FeedModeSpinner:
				showDialog(CHOICE_FEEDMODE_DIALOG);
				break;
			// No break here: the confirm button falls through to the funBtn case, so both buttons
			// submit the same way.
			case R.id.confirmCommit:

			case R.id.funBtn:
				confirmCommit();
				break;
			case R.id.navBack:
				onBackPressed();
				break;
		}
	}

	/**
	 * Feed-mode ID from the dropdown; 0 means nothing chosen yet, which confirmCommit rejects.
	 */
	private int FeeMode = 0;

	/**
	 * Reads the form, parses the optional amounts into customer, then checks fields in a fixed
	 * order and shows only the first failing message. Only when every check passes does it fill
	 * customer and send the add request.
	 */
	private void confirmCommit() {
		customerName = customerNameET.getText().toString().trim();// 名字
		familyRole = familyRoleET.getText().toString().trim();// 家庭角色：
		babyBirthday = babyBirthdayET.getText().toString().trim();// 宝宝生日：
		int oneProdcutEatDays = 0;

		// A value that can't be parsed is ignored, so the previous amount stays. For example,
		// "abc" leaves 0 (or an earlier value), while "1.5" stores 1.5.
		try {
			if (!TextUtils.isEmpty(EatQuantityOneMonthET.getText().toString()
					.trim())) {
				customer.setEatQuantityOneMonth(Float
						.parseFloat(EatQuantityOneMonthET.getText().toString()
								.trim()));
			}
		} catch (Exception e) {
		}

		// An empty field leaves the amount already stored in customer.
		if (!TextUtils.isEmpty(EatTimesOneDayET.getText().toString().trim())) {
			customer.setEatTimesOneDay(Integer.parseInt(EatTimesOneDayET
					.getText().toString().trim()));
		}

		// Only in no-verify mode is the phone number required here; otherwise the intent's mobile
		// is used without a check.
		if(isNoVerify){
			mobile = edit_customerPhone.getText().toString().trim();
			if(TextUtils.isEmpty(mobile)){
				Toast.makeText(AddMemberActivity.this, "请输入手机号!",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (TextUtils.isEmpty(customerName)) {// 名字
			Toast.makeText(AddMemberActivity.this, "请输入顾客姓名!",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(babyBirthday)) {
			Toast.makeText(AddMemberActivity.this, "请输入顾客宝宝生日!",
					Toast.LENGTH_SHORT).show();
		} else if (choiceProduct == null) {
			Toast.makeText(AddMemberActivity.this, "请选择注册产品!",
					Toast.LENGTH_SHORT).show();
		}

		else if (FeeMode == 0) {
			Toast.makeText(AddMemberActivity.this, "请选择喂养方式!",
					Toast.LENGTH_SHORT).show();
		}

		else if (FeeMode > 1
				&& (customer.getEatTimesOneDay() == 0 || customer
						.getEatQuantityOneMonth() == 0)) {
			Toast.makeText(AddMemberActivity.this, "请选择每月用量及每天食用次数!",
					Toast.LENGTH_SHORT).show();
		}

		else {
			customer.setFeedMode(FeeMode);
			// A fixed info-source value is sent with every record from this screen.
			customer.setInfoSource("41");
			customer.setRealName(customerName);
			customer.setHomeRole(familyRole);
			customer.setBirthday(babyBirthday);
			// The region is the last level chosen.
			customer.setOfficialCity(areaOfficialCity != null ? areaOfficialCity.getID()
					: cityOfficialCity != null ? cityOfficialCity.getID()
					: provinceOfficialCity != null ? provinceOfficialCity.getID() : customer.getOfficialCity());
			// In no-verify mode this is the typed number; otherwise it is the intent extra.
			customer.setMobile(mobile);
			customer.setCollectProduct(choiceProduct.getID());
			customer.setVisitTeleLike(isInterview);
			customer.setVisitSMLike(isSmsview);
			customer.setOneProdcutEatDays(oneProdcutEatDays);
			// The progress dialog stays open until parseResponse handles the add reply and removes
			// it.
			showProgress(null, getString(R.string.loading_data), null, null,
					true);

			sendRequest(AddMemberActivity.this, TYPE_ADDORUPDATECUSTOMER, 0);
		}
	}

	/**
	 * Formats the birthday as zero-padded year-month-day with hyphens; the 0-based month index 2
	 * prints as "03".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picked date is stored in mCalendar so the next onPrepareDialog reopens the
			// picker on it.
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString = sdf.format(mCalendar.getTime());
			babyBirthdayET.setText(dataString);
		}
	};

	@Override
	public RemoteProcessCall getRequestContent(int requestType) {

		RemoteProcessCall remoteProcessCall = super
				.getRequestContent(requestType);
		if (remoteProcessCall == null) {
			switch (requestType) {
			case TYPE_ADDORUPDATECUSTOMER:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "CustomerAddJson";
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("AuthKey", AuthKey);

				// Gson turns the whole customer into JSON, which is encrypted with the
				// application's AES key and IV and sent as one parameter.
				Gson gson = new Gson();
				String customerStr = gson.toJson(customer);
				String encryptedCustomer = AESProvider.encrypt(
						mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, customerStr);

				map.put("CustomerInfo", encryptedCustomer);
				remoteProcessCall.Params = map;
				break;

			case TYPE_GETUSEROFFICIALCITY:// 获取用户所属地区
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/UserLogin.asmx";
				remoteProcessCall.Method = "GetUserOfficialCity";
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("AuthKey", AuthKey);
				remoteProcessCall.Params = map2;
				break;

			case TYPE_GETSUPEROFFICIALCITYJSON:// 根据地区数据获取上级地区
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/OfficialCityService.asmx";
				remoteProcessCall.Method = "GetSuperOfficialCityJson";
				Map<String, Object> map3 = new HashMap<String, Object>();
				map3.put("AuthKey", AuthKey);
				// loginUserCity must already hold the user's region ID; parseResponse sends this
				// request only after that ID comes back positive.
				map3.put("OfficialCity", loginUserCity);
				remoteProcessCall.Params = map3;
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_PRO:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/OfficialCityService.asmx";
				remoteProcessCall.Method = "GetSubCitysBySuperJson";
				Map<String, Object> map4 = new HashMap<String, Object>();
				map4.put("AuthKey", AuthKey);
				// The children of ID 1 are what this screen stores as the province list.
				map4.put("CityID", 1);
				remoteProcessCall.Params = map4;
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_CITY:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/OfficialCityService.asmx";
				remoteProcessCall.Method = "GetSubCitysBySuperJson";
				Map<String, Object> map5 = new HashMap<String, Object>();
				map5.put("AuthKey", AuthKey);
				// Needs a chosen or preset province; both places that send this type set
				// provinceOfficialCity first.
				map5.put("CityID", provinceOfficialCity.getID());
				remoteProcessCall.Params = map5;
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_AREA:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/OfficialCityService.asmx";
				remoteProcessCall.Method = "GetSubCitysBySuperJson";
				Map<String, Object> map6 = new HashMap<String, Object>();
				map6.put("AuthKey", AuthKey);
				// Needs cityOfficialCity set; the city picker and the city-list reply send this
				// type only after one is set.
				map6.put("CityID", cityOfficialCity.getID());
				remoteProcessCall.Params = map6;
				break;
			case TYPE_GETMOSTLYPRODUCTLISTJSON:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetMostlyProductListJson";
				Map<String, Object> map7 = new HashMap<String, Object>();
				map7.put("AuthKey", AuthKey);
				remoteProcessCall.Params = map7;
				break;
			case TYPE_GETCUSTOMERFEEDMODELIST:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetCustomerFeedModeListJson";
				Map<String, Object> map8 = new HashMap<String, Object>();
				map8.put("AuthKey", AuthKey);
				remoteProcessCall.Params = map8;
				break;

			}
		}
		return remoteProcessCall;
	}

	private int loginUserCity = 0;
	private ArrayList<DicDataItem> datalist = new ArrayList<DicDataItem>();

	@Override
	public boolean parseResponse(int requestType, Object response) {
		if (super.parseResponse(requestType, response)) {
			removeDialog(DIALOG_PROGRESS);
			return true;
		} else {
			SoapObject soapObject = (SoapObject) response;
			switch (requestType) {
			case TYPE_ADDORUPDATECUSTOMER:
				removeDialog(DIALOG_PROGRESS);
				// A positive result is the new customer's ID; it is stored before the success
				// dialog opens.
				addResult = Integer.parseInt(soapObject.getProperty(
						"CustomerAddJsonResult").toString());

				if (addResult > 0) {
					customer.setID(addResult);
					showDialog(OK_DIALOG);
				} else {
					// Non-positive codes are compared against constants defined outside this
					// class. An unmatched code shows no message, and an invalid session also sends
					// the user to log in.
					switch (addResult) {

					case RESPONSE_SESSION_INVALID:
						showError("错误", "用户SESSION非法，需重新登录");
						toLogin();
						break;
					case RESPONSE_CUSTOMER_EMPTY_MOBILE:
						showError("错误", "电话号码为空");
						break;
					case RESPONSE_CUSTOMER_FAMILYFORMAT:
						showError("错误", "家庭电话格式不正确，必须以0开始且长度在11位到13位之间");
						break;
					case RESPONSE_CUSTOMER_MOBILEFORMAT:
						showError("错误", "手机号码格式不正确，必须以1开始且长度为11位");
						break;
					case RESPONSE_CUSTOMER_EXIST_FAMILYPHONE:
						showError("错误", "已存在指定家庭电话的顾客资料");
						break;
					case RESPONSE_CUSTOMER_EXIST_MOBILE:
						showError("错误", "已存在指定手机号码的顾客资料");
						break;
					case RESPONSE_CUSTOMER_FILA:
						showError("错误", "新增顾客资料失败");
						break;
					case RESPONSE_CUSTOMER_BABYFILA:
						showError("错误", "新增顾客宝宝资料失败");
						break;
					case RESPONSE_DOCDORCODE_INVALIDE:
						showError("错误", "VIP编码无效");
						break;
					case RESPONSE_BABYBIRTHDAY_PRODUCT_MATCH:
						showError("错误", "宝宝生日与注册产品段位不符");
						break;

					}
				}
				break;
			case TYPE_GETUSEROFFICIALCITY:
				// The user's own region ID; 0 or less means no region, so no preset is made.
				loginUserCity = Integer.parseInt(soapObject.getProperty(
						"GetUserOfficialCityResult").toString());

				if (loginUserCity > 0) {
					sendRequest(AddMemberActivity.this,
							TYPE_GETSUPEROFFICIALCITYJSON, 0);
				}
				break;
			case TYPE_GETSUPEROFFICIALCITYJSON:
				// The result code gives how many region levels the user has: 1 sends province
				// only, 2 province and city, and 3 or 4 all three. Each level arrives as its own
				// encrypted JSON property, which is decrypted, parsed into an OfficialCity and
				// written to its button.
				int resultCode = Integer.parseInt(soapObject.getProperty(
						"GetSuperOfficialCityJsonResult").toString());
				if (resultCode > 0) {
					String provStr = "";
					String cityStr = "";
					String areaStr = "";
					Gson gson = new Gson();
					Type type = new TypeToken<OfficialCity>() {
					}.getType();

					switch (resultCode) {
					case 1:// 只有省
						provStr = soapObject.getProperty("Prov").toString();

						String decryptProvStr = AESProvider.decrypt(
								mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, provStr);

						provinceOfficialCity = gson.fromJson(decryptProvStr,
								type);
						provinceSpiner.setText(provinceOfficialCity.getName());
						break;
					case 2:// 省 城市
						provStr = soapObject.getProperty("Prov").toString();
						cityStr = soapObject.getProperty("City").toString();

						String decryptProvStr2 = AESProvider.decrypt(
								mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, provStr);

						String decryptCityStr = AESProvider.decrypt(
								mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, cityStr);
						provinceOfficialCity = gson.fromJson(decryptProvStr2,
								type);
						cityOfficialCity = gson.fromJson(decryptCityStr, type);

						provinceSpiner.setText(provinceOfficialCity.getName());
						citySpiner.setText(cityOfficialCity.getName());
						break;
					case 3:
					case 4:
						provStr = soapObject.getProperty("Prov").toString();
						cityStr = soapObject.getProperty("City").toString();
						areaStr = soapObject.getProperty("Area").toString();

						String decryptProvStr3 = AESProvider.decrypt(
								mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, provStr);

						String decryptCityStr2 = AESProvider.decrypt(
								mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, cityStr);

						String decryptAreaStr = AESProvider.decrypt(
								mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, areaStr);

						provinceOfficialCity = gson.fromJson(decryptProvStr3,
								type);
						cityOfficialCity = gson.fromJson(decryptCityStr2, type);
						areaOfficialCity = gson.fromJson(decryptAreaStr, type);

						provinceSpiner.setText(provinceOfficialCity.getName());
						citySpiner.setText(cityOfficialCity.getName());
						areaSpiner.setText(areaOfficialCity.getName());
						break;
					}

					// After the preset, this loads the preset province's cities. That reply then
					// loads areas if a city was preset, so the pickers hold lists that match the
					// preset.
					if (provinceOfficialCity != null) {
						sendRequest(AddMemberActivity.this,
								TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
					}

				}
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_PRO:
				String proStr = String.valueOf(soapObject
						.getProperty("GetSubCitysBySuperJsonResult"));

				if (TextUtils.isEmpty(proStr)) {
					removeDialog(DIALOG_PROGRESS);
					showError("错误", "非法，请重新登录");

				} else {
					String decryptStr = AESProvider.decrypt(
							mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, proStr);
					// A decrypted "null", in any case, means no data: a toast is shown and the
					// chain stops.
					if ("null".equalsIgnoreCase(decryptStr)) {
						Toast.makeText(AddMemberActivity.this, "获取地址信息出错!",
								Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<OfficialCity>>() {
						}.getType();
						// Only after the province list is stored is the user's own region
						// requested, which starts the preset chain.
						provinceList = gson.fromJson(decryptStr, type);
						provinceData = Util.transOfficeCity(provinceList);

						sendRequest(AddMemberActivity.this,
								TYPE_GETUSEROFFICIALCITY, 0);
					}
				}
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_CITY:
				String cityStr = String.valueOf(soapObject
						.getProperty("GetSubCitysBySuperJsonResult"));

				if (TextUtils.isEmpty(cityStr)) {
					removeDialog(DIALOG_PROGRESS);
					showError("错误", "非法，请重新登录");

				} else {
					String decryptStr = AESProvider.decrypt(
							mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, cityStr);
					if ("null".equalsIgnoreCase(decryptStr)) {
						Toast.makeText(AddMemberActivity.this, "获取地址信息出错!",
								Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<OfficialCity>>() {
						}.getType();
						cityList = gson.fromJson(decryptStr, type);
						cityData = Util.transOfficeCity(cityList);
						// When a city is already set, as after a preset, the progress dialog stays
						// open for the area request; otherwise the chain ends here and the dialog
						// is closed.
						if (cityOfficialCity != null) {
							sendRequest(AddMemberActivity.this,
									TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
						} else
							removeDialog(DIALOG_PROGRESS);

					}
				}
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_AREA:
				// Area is the end of every region chain, so the progress dialog is closed at once.
				removeDialog(DIALOG_PROGRESS);
				String areaStr = String.valueOf(soapObject
						.getProperty("GetSubCitysBySuperJsonResult"));

				if (TextUtils.isEmpty(areaStr)) {
					removeDialog(DIALOG_PROGRESS);
					showError("错误", "非法，请重新登录");

				} else {
					String decryptStr = AESProvider.decrypt(
							mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, areaStr);
					if ("null".equalsIgnoreCase(decryptStr)) {
						Toast.makeText(AddMemberActivity.this, "获取地址信息出错!",
								Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<OfficialCity>>() {
						}.getType();
						areaList = gson.fromJson(decryptStr, type);
						areaData = Util.transOfficeCity(areaList);
					}
				}
				break;

			case TYPE_GETMOSTLYPRODUCTLISTJSON:
				removeDialog(DIALOG_PROGRESS);
				String mostlyProductListStr = String.valueOf(soapObject
						.getProperty("GetMostlyProductListJsonResult"));// 取得返回值

				if (TextUtils.isEmpty(mostlyProductListStr)) {
					showError("错误", "非法，请重新登录");

				} else {
					String decryptStr = AESProvider.decrypt(
							mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, mostlyProductListStr);
					Log.d("cody", "decryptStr:" + decryptStr);
					// A "null" reply leaves productData and mostlyProductList unchanged, so the
					// product dialog keeps its earlier list or stays empty.
					if (!"null".equalsIgnoreCase(decryptStr)) {
						Gson gson = new Gson();
						Type typeToken = new TypeToken<ArrayList<Product>>() {
						}.getType();// 指定类型
						mostlyProductList = gson.fromJson(decryptStr,
								typeToken);
						productData = Util.transProduct(mostlyProductList);
					}
				}
				break;

			case TYPE_GETCUSTOMERFEEDMODELIST:
				// The feed-mode list is read from the reply's first property by index rather than
				// by name.
				String aesStr = String.valueOf(soapObject.getProperty(0));
				String decryptStr = AESProvider.decrypt(
						mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, aesStr);// 解密取得的decryptStr

				// On a null or empty decrypted list the user is told and datalist keeps its
				// previous contents; otherwise it is replaced, and the dropdown gets it on its
				// next prepare.
				if (decryptStr == null || decryptStr.equals("[]")) {
					showToast("未能获取喂养方式");
				} else {
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<DicDataItem>>() {
					}.getType();
					datalist = gson.fromJson(decryptStr, type);
				}
				break;

			}

		}
		return true;
	}

	/**
	 * Rows holding the two quantity inputs; the feed-mode choice shows or hides them.
	 */
	private LinearLayout ll_EatTimesOneDay;
	private LinearLayout ll_EatQuantityOneMonth;
}
