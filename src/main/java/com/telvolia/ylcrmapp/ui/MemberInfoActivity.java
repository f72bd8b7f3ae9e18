/*
 * Shows one member's record and lets staff edit and save it. The record either arrives in the
 * intent as "mycustomer" or is fetched by phone number; fillFirstTabData then puts it into locked
 * form fields, and the edit toggle unlocks them. Every server call goes through the inherited
 * sendRequest, which asks getRequestContent to build the call and hands the reply to
 * parseResponse, keyed by the TYPE_ and REQUEST_ constants. parseResponse chains the address
 * lookups one reply at a time: provinces, then the customer's saved region, then cities, then
 * areas, and finally points. The dialog ids drive the province, city, area, role, birthday and
 * feed-mode pickers, which share the selected region levels, their name arrays and FeeMode with
 * the commit step.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChoiceItemDialog;
import com.telvolia.ylcrmapp.component.DropDownDialog;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.CustomerPointsInfo;
import com.telvolia.ylcrmapp.model.DicDataItem;
import com.telvolia.ylcrmapp.model.OfficialCity;
import com.telvolia.ylcrmapp.model.Product;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.Util;
import com.telvolia.ylpmapp.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 会员信息类
 * 
 */
public class MemberInfoActivity extends BaseActivity {
	// 省份\城市\区域对话框id
	private static final int CHOICE_PROVINCE_DIALOG = 5;
	private static final int CHOICE_CITY_DIALOG = 6;
	private static final int CHOICE_AREA_DIALOG = 7;
	// /日期对话框id
	private static final int DATE_DIALOG_ID = 8;
	private static final int DATE_DIALOG_NEXT = 9;
	// 家庭角色对话框id
	private static final int CHOICE_FAMILY_ROLE_DIALOG = 10;
	// /喂养方式对话框id
	private static final int CHOICE_FEEDMODE_DIALOG = 19;

	// 请求类型
	private static final int TYPE_QUERY_MEMBER = 0;
	/**
	 * Each request type is passed to sendRequest and comes back as requestType in both
	 * getRequestContent, which builds the call, and parseResponse, which reads its reply, so these
	 * values must stay distinct from each other.
	 */
	private static final int TYPE_UPDATEORUPDATECUSTOMER = 1;
	private static final int REQUEST_GET_POINTS_INFO = 2;
	private static final int TYPE_GETSUPEROFFICIALCITYJSON = 3;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_PRO = 4;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_CITY = 5;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_AREA = 6;
	private static final int TYPE_GETCUSTOMERFEEDMODELIST = 8;

	// 通用组件
	private Button navBack;
	private Button confirmCommit;
	// 会员信息界面主要组件
	private TextView registerProductSpinner;
	private EditText customerNameET;
	private TextView familyRoleET;
	private TextView babyBirthdayET;
	private EditText familyMobilET;
	private EditText familyAddrET;
	/**
	 * Monthly quantity and daily times are only shown, and only required on commit, when the feed
	 * mode ID is above 1.
	 */
	private EditText EatQuantityOneMonthET;
	private EditText EatTimesOneDayET;
	private TextView balancePointsTV;
	private TextView totalAddUpPointsTV;
	private TextView thisMonthPointsTV;
	private TextView firstBuyDateTV;
	private TextView firstBuyProductTV;
	private TextView lastBuyDateTV;
	private TextView lastBuyProductTV;
	private TextView lastBuyQuantityTV;
	private TextView infoRegisterPersonTV;
	private Button intefralRechargeBtn;
	private Button intefralExchangeBtn;
	private Button intefralDetailBtn;
	private Button exchangeOrderBtn;
	private Button reciprocalServiceBtn;
	private Button returnProductBtn;
	private ImageButton extraFunBtn;
	/**
	 * These two rows wrap the quantity and times fields; fillFirstTabData and the feed-mode dialog
	 * show or hide them together.
	 */
	private LinearLayout ll_EatQuantityOneMonth;
	private LinearLayout ll_EatTimesOneDay;

	private View bottombar;
	// 日历
	private Calendar mCalendar;
	/**
	 * Backs the DATE_DIALOG_NEXT picker in the same way that mCalendar backs the birthday picker.
	 */
	private Calendar mNCalendar;
	// 会员信息界面辅助组件
	private Button provinceSpiner;
	private Button citySpiner;
	private Button areaSpiner;
	private ToggleButton editCheckBox;
	private RadioGroup isInterviewsRG;
	private RadioButton isInterviewsYRG;
	private RadioButton isInterviewsNRG;
	private RadioGroup isSmsRG;
	private RadioButton isSmsYRG;
	private RadioButton isSmsNRG;
	private TextView FeedModeSpinner;
	private Animation funInAnimation;
	private Animation funOutAnimation;
	// 声明数据
	private Customer customer = null;
	/**
	 * Feed-mode choices shown by the feed-mode dialog; it stays empty until the feed-mode reply
	 * replaces it with the parsed list.
	 */
	private ArrayList<DicDataItem> datalist = new ArrayList<DicDataItem>();
	private String babyBirthday;
	/**
	 * Selected feed-mode ID. Zero means none is chosen and blocks confirmCommit; above 1 makes
	 * monthly quantity and daily times mandatory.
	 */
	private int FeeMode = 0;// 喂养方式
	private String familyRole;
	private String customerName;
	/**
	 * These flags mirror the two radio groups through their listeners and are copied into the
	 * customer on commit.
	 */
	private boolean isInterview = false;
	private boolean isSmsview = false;

	/**
	 * Starts as an empty object so the screens started from onClick get a balancePoints value even
	 * before the first points reply.
	 */
	private CustomerPointsInfo customerPointsInfo = new CustomerPointsInfo();

	/**
	 * The choice dialogs index both these name arrays and the matching OfficialCity lists with one
	 * click position, so each array and its list are used as a parallel pair.
	 */
	private String[] provinceData;
	private String[] cityData;
	private String[] areaData;
	/**
	 * Fixed role labels; the chosen label text itself is what confirmCommit stores as the
	 * customer's home role.
	 */
	private String[] familyRoleData = { "父亲","母亲", "爷爷",
			"奶奶", "外公", "外婆","其他" };

	List<OfficialCity> provinceList;
	List<OfficialCity> cityList;
	List<OfficialCity> areaList;

	/**
	 * The region levels currently chosen or resolved; confirmCommit saves the ID of the deepest
	 * one that is non-null.
	 */
	private OfficialCity provinceOfficialCity;
	private OfficialCity cityOfficialCity;
	private OfficialCity areaOfficialCity;

	/**
	 * One pattern serves both ways: it formats picked dates and parses the stored birthday. Picker
	 * months are zero-based, so monthOfYear 0 formats as month "01".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Product choiceProduct;
	private String phoneNum;
	// 匿名内部类实现日历
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, monthOfYear);
			mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString = sdf.format(mCalendar.getTime());
			babyBirthdayET.setText(dataString);
		}
	};

	/**
	 * Keeps mNCalendar in step with the DATE_DIALOG_NEXT picker so that picker reopens at its last
	 * choice.
	 */
	private DatePickerDialog.OnDateSetListener mNDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mNCalendar.set(Calendar.YEAR, year);
			mNCalendar.set(Calendar.MONTH, monthOfYear);
			mNCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString = sdf.format(mNCalendar.getTime());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberinfo);
		// initView must run first, because both branches below end up in code that writes to the
		// views it looks up.
		initView();
		// mCalendar must exist before fillFirstTabData runs in the else branch, since that method
		// calls mCalendar.setTime for a stored birthday.
		mCalendar = Calendar.getInstance();
		mNCalendar = Calendar.getInstance();
		Intent thisIntent = getIntent();
		Serializable myCustomer = thisIntent
				.getSerializableExtra("mycustomer");
		// With no serialized customer, the phone number from "customerphoneNum" drives
		// TYPE_QUERY_MEMBER, and its reply fills the form.
		if (myCustomer == null) {
			phoneNum = thisIntent.getStringExtra("customerphoneNum");
			// 发送查询会员信息请求
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			sendRequest(MemberInfoActivity.this, TYPE_QUERY_MEMBER, 0);
		} else {
			customer = (Customer) myCustomer;
			// 填充第一个标签页数据
			fillFirstTabData();
			// Only info source codes "40" and "41" reveal the tv_mbsource label; otherwise it
			// keeps its layout visibility.
			if(customer.getInfoSource().equals("40")||customer.getInfoSource().equals("41")){
				findViewById(R.id.tv_mbsource).setVisibility(View.VISIBLE);
			}
		}
	}

	// 重新显示时刷新积分信息
	@Override
	protected void onRestart() {
		// Refreshes points whenever the user comes back from a screen such as recharge or
		// exchange; it is skipped if no customer was ever loaded.
		super.onRestart();
		if (customer != null) {
			// 查询积分信息数据
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			// 查询积分信息
			sendRequest(this, REQUEST_GET_POINTS_INFO, 0);
		}
	}

	/**
	 * Looks up every view, sends clicks to this activity's onClick, loads the bottom-bar
	 * animations and installs the edit toggle and radio listeners.
	 */
	private void initView() {
		TextView txtTitle = ((TextView) findViewById(R.id.txtTitle));
		txtTitle.setText("会员查询");
		navBack = (Button) findViewById(R.id.navBack);
		navBack.setOnClickListener(this);
		navBack.setVisibility(View.VISIBLE);

		confirmCommit = (Button) findViewById(R.id.confirmCommit);
		confirmCommit.setOnClickListener(this);
		// 通用控件
		registerProductSpinner = (TextView) findViewById(R.id.registerProductSpinner);
		registerProductSpinner.setOnClickListener(this);
		customerNameET = (EditText) findViewById(R.id.customerName);
		familyRoleET = (TextView) findViewById(R.id.familyRole);
		familyRoleET.setOnClickListener(this);
		babyBirthdayET = (TextView) findViewById(R.id.babyBirthday);
		babyBirthdayET.setOnClickListener(this);
		familyMobilET = (EditText) findViewById(R.id.familyMobil);
		familyAddrET = (EditText) findViewById(R.id.familyAddr);
		ll_EatTimesOneDay = (LinearLayout) findViewById(R.id.ll_EatTimesOneDay);
		ll_EatQuantityOneMonth = (LinearLayout) findViewById(R.id.ll_EatQuantityOneMonth);
		balancePointsTV = (TextView) findViewById(R.id.balancePoints);
		totalAddUpPointsTV = (TextView) findViewById(R.id.totalAddUpPoints);
		thisMonthPointsTV = (TextView) findViewById(R.id.thisMonthPoints);
		firstBuyDateTV = (TextView) findViewById(R.id.firstBuyDate);
		firstBuyProductTV = (TextView) findViewById(R.id.firstBuyProduct);
		lastBuyDateTV = (TextView) findViewById(R.id.lastBuyDate);
		lastBuyProductTV = (TextView) findViewById(R.id.lastBuyProduct);
		lastBuyQuantityTV = (TextView) findViewById(R.id.lastBuyQuantity);
		infoRegisterPersonTV = (TextView) findViewById(R.id.infoRegisterPerson);
		intefralRechargeBtn = (Button) findViewById(R.id.intefralRechargeBtn);
		intefralRechargeBtn.setOnClickListener(this);
		intefralExchangeBtn = (Button) findViewById(R.id.intefralExchangeBtn);
		intefralExchangeBtn.setOnClickListener(this);
		intefralDetailBtn = (Button) findViewById(R.id.intefralDetailBtn);
		intefralDetailBtn.setOnClickListener(this);
		exchangeOrderBtn = (Button) findViewById(R.id.exchangeOrderBtn);
		exchangeOrderBtn.setOnClickListener(this);
		reciprocalServiceBtn = (Button) findViewById(R.id.reciprocalServiceBtn);
		reciprocalServiceBtn.setOnClickListener(this);
		returnProductBtn = (Button) findViewById(R.id.returnProductBtn);
		returnProductBtn.setOnClickListener(this);
		extraFunBtn = (ImageButton) findViewById(R.id.extraFunBtn);
		extraFunBtn.setOnClickListener(this);
		bottombar = findViewById(R.id.bottombar);

		FeedModeSpinner = (TextView) findViewById(R.id.FeedModeSpinner);
		FeedModeSpinner.setOnClickListener(this);
		EatQuantityOneMonthET = (EditText) findViewById(R.id.EatQuantityOneMonthET);
		EatTimesOneDayET = (EditText) findViewById(R.id.EatTimesOneDayET);
		// 加载动画
		funInAnimation = AnimationUtils.loadAnimation(MemberInfoActivity.this,
				R.anim.funlist_item_in);
		funOutAnimation = AnimationUtils.loadAnimation(
				MemberInfoActivity.this, R.anim.funlist_item_out);
		// checkbox
		editCheckBox = (ToggleButton) findViewById(R.id.editCheckBox);
		// Checked unlocks the form and shows the confirm button. Unchecked calls fillFirstTabData,
		// which reloads every field from customer, drops unsaved edits, locks the fields again and
		// re-sends the feed-mode, province and points requests.
		editCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 允许编辑
							customerNameET.setEnabled(true);
							familyRoleET.setEnabled(true);
							familyAddrET.setEnabled(true);
							babyBirthdayET.setEnabled(true);
							// The three address buttons are looked up further down in initView;
							// this works because the listener only runs after initView has
							// returned.
							provinceSpiner.setEnabled(true);
							citySpiner.setEnabled(true);
							areaSpiner.setEnabled(true);
							isInterviewsYRG.setEnabled(true);
							isInterviewsNRG.setEnabled(true);
							isSmsNRG.setEnabled(true);
							isSmsYRG.setEnabled(true);
							FeedModeSpinner.setEnabled(true);
							EatQuantityOneMonthET.setEnabled(true);
							EatTimesOneDayET.setEnabled(true);
							// familyMobilET is never enabled here, so the mobile number stays
							// read-only while editing.
							registerProductSpinner.setEnabled(true);
							// 显示确认修改按钮
							confirmCommit.setVisibility(View.VISIBLE);
						} else {
							// 禁止编辑
							fillFirstTabData();
							confirmCommit.setVisibility(View.GONE);
						}
					}
				});
		// 地址滚轴
		provinceSpiner = (Button) findViewById(R.id.provinceSpiner);
		provinceSpiner.setOnClickListener(this);
		citySpiner = (Button) findViewById(R.id.citySpiner);
		citySpiner.setOnClickListener(this);
		areaSpiner = (Button) findViewById(R.id.areaSpiner);
		areaSpiner.setOnClickListener(this);

		isInterviewsRG = (RadioGroup) findViewById(R.id.isInterviewsRG);
		isInterviewsYRG = (RadioButton) findViewById(R.id.interviewYesNormal);
		isInterviewsNRG = (RadioButton) findViewById(R.id.interviewNoNormal);
		isSmsRG = (RadioGroup) findViewById(R.id.isSmsRG);
		isSmsYRG = (RadioButton) findViewById(R.id.smsYesNormal);
		isSmsNRG = (RadioButton) findViewById(R.id.smsNoNormal);
		// Keeps isInterview in step with the checked button. The setChecked calls in
		// fillFirstTabData also trigger it, which is how the flag is cleared when the "No" button
		// gets checked.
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
						default:
							break;
						}

					}
				});
		// Same pattern as the interview group, keeping isSmsview in step with the SMS buttons.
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
				default:
					break;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Runs BaseActivity's click handling first, then dispatches on the view id.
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
		case R.id.FeedModeSpinner:
			showDialog(CHOICE_FEEDMODE_DIALOG);
			break;
		case R.id.confirmCommit:
			confirmCommit();
			break;
		// Toggles the extra-function bar. The animation is started before the visibility change,
		// so the out-animation plays as the bar is hidden.
		case R.id.extraFunBtn:
			if (bottombar.getVisibility() == View.VISIBLE) {
				bottombar.startAnimation(funOutAnimation);
				bottombar.setVisibility(View.GONE);
			} else {
				bottombar.startAnimation(funInAnimation);
				bottombar.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.intefralRechargeBtn:
			// getIntent returns the same launching Intent every time, so each button retargets
			// that one object with setClass and adds balancePoints; extras from earlier uses,
			// including "mycustomer", carry over to the next screen.
			Intent rechargeIntent = getIntent();
			rechargeIntent.setClass(MemberInfoActivity.this,
					IntefralRechargeActivity.class);
			rechargeIntent
					.putExtra("balancePoints", customerPointsInfo.getBalancePoints());
			startActivity(rechargeIntent);
			break;
		case R.id.returnProductBtn:
			// Hides the bar before leaving. No balancePoints is put here, but the reused intent
			// may still hold one from an earlier button.
			bottombar.setVisibility(View.GONE);
			Intent returnProductIntent = getIntent();
			returnProductIntent.setClass(MemberInfoActivity.this,
					RetunProductActivity.class);
			startActivity(returnProductIntent);
			break;
		case R.id.intefralExchangeBtn:
			Intent exchangeIntent = getIntent();
			exchangeIntent.setClass(MemberInfoActivity.this,
					IntefralExchangeNActivity.class);
			exchangeIntent
					.putExtra("balancePoints", customerPointsInfo.getBalancePoints());
			startActivity(exchangeIntent);
			break;
		case R.id.intefralDetailBtn:
			Intent detailIntent = getIntent();
			detailIntent.setClass(MemberInfoActivity.this,
					AssociatorIntegralDetailActivity.class);
			detailIntent.putExtra("balancePoints",
					customerPointsInfo.getBalancePoints());
			startActivity(detailIntent);
			break;
		case R.id.exchangeOrderBtn:
			Intent orderIntent = getIntent();
			orderIntent.setClass(MemberInfoActivity.this,
					ExchangeOrderListActivity.class);
			orderIntent.putExtra("balancePoints",
					customerPointsInfo.getBalancePoints());
			startActivity(orderIntent);
			break;
		case R.id.reciprocalServiceBtn:
			Intent serviceIntent = getIntent();
			serviceIntent.setClass(MemberInfoActivity.this,
					CustomerReciprocalServiceActivity.class);
			serviceIntent.putExtra("balancePoints",
					customerPointsInfo.getBalancePoints());
			startActivity(serviceIntent);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	// 对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		// The managed-dialog API builds each id once and reuses the dialog on later showDialog
		// calls, so data that changes afterwards is pushed in onPrepareDialog instead.
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:
			// The birthday picker opens at mCalendar, which fillFirstTabData sets from the stored
			// birthday or which keeps today's date.
			dialog = new DatePickerDialog(this, mDateSetListener, mCalendar
					.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case DATE_DIALOG_NEXT:
			dialog = new DatePickerDialog(this, mNDateSetListener, mNCalendar
					.get(Calendar.YEAR), mNCalendar.get(Calendar.MONTH),
					mNCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case CHOICE_PROVINCE_DIALOG:
			// 省份
			dialog = new ChoiceItemDialog(MemberInfoActivity.this, "请选择省份",
					provinceData, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Picking a province clears city and area both on screen and in state,
							// then asks for that province's cities. Because cityOfficialCity is
							// now null, the city reply skips the area request and ends with a
							// points request.
							provinceSpiner.setText(provinceData[position]);
							provinceOfficialCity = provinceList.get(position);
							// 将城市和区域清空
							citySpiner.setText("");
							areaSpiner.setText("");
							cityOfficialCity = null;
							areaOfficialCity = null;
							cityData = null;
							areaData = null;
							// /关闭当前对话框
							dismissDialog(CHOICE_PROVINCE_DIALOG);
							// 请求市数据源
							showProgress(null,
									getString(R.string.loading_data), null,
									null, true);
							sendRequest(MemberInfoActivity.this,
									TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
						}
					});
			break;
		case CHOICE_CITY_DIALOG:
			// 城市
			dialog = new ChoiceItemDialog(MemberInfoActivity.this, "请选择城市",
					cityData, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Picking a city clears the area and asks for that city's areas; the
							// area reply always ends with a points request.
							citySpiner.setText(cityData[position]);
							cityOfficialCity = cityList.get(position);
							// 将区域数据清空
							areaSpiner.setText("");
							areaOfficialCity = null;
							areaData = null;
							// 关闭市对话框
							dismissDialog(CHOICE_CITY_DIALOG);
							// 请求区域数据源
							showProgress(null,
									getString(R.string.loading_data), null,
									null, true);
							sendRequest(MemberInfoActivity.this,
									TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
						}
					});
			break;
		case CHOICE_AREA_DIALOG:
			// 区域
			dialog = new ChoiceItemDialog(MemberInfoActivity.this, "请选择",
					areaData, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The area is the last level, so choosing it sends no request; it only
							// becomes the region ID saved by confirmCommit.
							areaSpiner.setText(areaData[position]);
							areaOfficialCity = areaList.get(position);
							// 关闭区域对话框
							dismissDialog(CHOICE_AREA_DIALOG);
						}
					});
			break;
		case CHOICE_FAMILY_ROLE_DIALOG:
			dialog = new ChoiceItemDialog(MemberInfoActivity.this, "请选择家庭角色",
					familyRoleData, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Only the label text is stored; confirmCommit later reads it back
							// from familyRoleET.
							familyRoleET.setText(familyRoleData[position]);
							// 关闭角色对话框
							dismissDialog(CHOICE_FAMILY_ROLE_DIALOG);
						}
					});
			break;
		case CHOICE_FEEDMODE_DIALOG:
			dialog = new DropDownDialog<DicDataItem>(
					MemberInfoActivity.this, "请选择喂养方式", "Name", datalist,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The click position indexes the current datalist, so the ID and name
							// come from the same item.
							FeeMode = datalist.get(position).getID();
							FeedModeSpinner.setText(datalist.get(position)
									.getName());
							dismissDialog(CHOICE_FEEDMODE_DIALOG);

							// For example, ID 2 shows both rows. ID 1 hides them and zeroes the
							// fields and the customer's values at once, before any commit.
							if (FeeMode > 1) {
								ll_EatTimesOneDay.setVisibility(View.VISIBLE);
								ll_EatQuantityOneMonth
										.setVisibility(View.VISIBLE);
							} else {
								EatTimesOneDayET.setText("0");
								EatQuantityOneMonthET.setText("0");
								customer.setEatTimesOneDay(0);
								customer.setEatQuantityOneMonth(0f);
								ll_EatTimesOneDay.setVisibility(View.GONE);
								ll_EatQuantityOneMonth
										.setVisibility(View.GONE);
							}

						}
					});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	// 对话框显示之前执行
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Runs before every show. It pushes the latest city and area arrays into the reused
		// dialogs and resets the date pickers to their calendars.
		super.onPrepareDialog(id, dialog, args);
		switch (id) {
		case CHOICE_AREA_DIALOG:
			ChoiceItemDialog areaDialog = (ChoiceItemDialog) dialog;
			areaDialog.setData(areaData);
			break;
		case CHOICE_CITY_DIALOG:
			ChoiceItemDialog cityDialog = (ChoiceItemDialog) dialog;
			cityDialog.setData(cityData);
			break;
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mCalendar.get(Calendar.YEAR), mCalendar
					.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case DATE_DIALOG_NEXT:
			((DatePickerDialog) dialog).updateDate(mNCalendar.get(Calendar.YEAR), mNCalendar
					.get(Calendar.MONTH), mNCalendar
					.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
	}

	private void confirmCommit() {
		// Checks the name, birthday and feed mode first, copies the form into customer, and only
		// then sends TYPE_UPDATEORUPDATECUSTOMER. The customer object is changed before the server
		// answers.
		customerName = customerNameET.getText().toString().trim();
		familyRole = familyRoleET.getText().toString().trim();
		babyBirthday = babyBirthdayET.getText().toString().trim();
		if (TextUtils.isEmpty(customerName)) {
			Toast.makeText(this, "请输入顾客姓名!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(babyBirthday)) {
			Toast.makeText(this, "请输入顾客宝宝生日!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (FeeMode == 0) {
			Toast.makeText(this, "请选择喂养方式!", Toast.LENGTH_SHORT).show();
			return;
		}

		// Text that will not parse, such as "abc", is ignored and the previous monthly quantity
		// stays in place; "1.5" becomes 1.5f.
		try {
			if (!TextUtils.isEmpty(EatQuantityOneMonthET.getText().toString()
					.trim())) {
				customer.setEatQuantityOneMonth(Float.parseFloat(EatQuantityOneMonthET
						.getText().toString().trim()));
			}
		} catch (Exception e) {
		}

		// isDigitsOnly turns away "-3" and "2.5", which keep the previous value. A digit string
		// beyond int range still reaches parseInt, which throws.
		if (!TextUtils.isEmpty(EatTimesOneDayET.getText().toString().trim())
				&& TextUtils.isDigitsOnly(EatTimesOneDayET.getText().toString()
						.trim())) {
			customer.setEatTimesOneDay(Integer.parseInt(EatTimesOneDayET
					.getText().toString().trim()));
		}

		// 喂养方式大于1时需要填写每月用量及每天食用次数
		if (FeeMode == 0) {
			Toast.makeText(this, "请选择喂养方式!", Toast.LENGTH_SHORT).show();
			return;
		} else if (FeeMode > 1) {
			// The check reads the customer's values, which may be the previous ones if a field
			// could not be parsed. For example, feed mode 2 with times "3" and quantity "0" is
			// rejected.
			if (customer.getEatTimesOneDay() == 0
					|| customer.getEatQuantityOneMonth() == 0) {
				Toast.makeText(this, "请选择每月用量及每天食用次数!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

		// FeeMode is always above zero here, because the zero case returned earlier.
		customer.setFeedMode(FeeMode > 0 ? FeeMode : customer.getFeedMode());
		customer.setRealName(customerName);
		customer.setHomeRole(familyRole);
		customer.setBirthday(babyBirthday);
		customer.setAddress(familyAddrET.getText().toString().trim());
		// The region is the last level chosen.
		customer.setOfficialCity(areaOfficialCity != null ? areaOfficialCity.getID()
				: cityOfficialCity != null ? cityOfficialCity.getID()
				: provinceOfficialCity != null ? provinceOfficialCity.getID() : customer.getOfficialCity());
		customer.setVisitTeleLike(isInterview);
		customer.setVisitSMLike(isSmsview);

		// 显示进度条
		showProgress(null, getString(R.string.loading_data), null, null, true);
		// 提交请求,执行确认修改操作
		sendRequest(this, TYPE_UPDATEORUPDATECUSTOMER, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		// BaseActivity gets the first chance to build the call. This switch only fills in types it
		// returned null for, each with an endpoint, a method name and Params that always carry
		// AuthKey.
		RemoteProcessCall remoteProcessCall = super
				.getRequestContent(requestType);
		if (remoteProcessCall == null) {
			switch (requestType) {
			case TYPE_QUERY_MEMBER:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crmclub.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetCustomerByMobileJson";
				Map<String, Object> hashMap1 = new HashMap<String, Object>();
				hashMap1.put("AuthKey", AuthKey);
				hashMap1.put("Mobile", phoneNum);
				remoteProcessCall.Params = hashMap1;
				break;
			case TYPE_UPDATEORUPDATECUSTOMER:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crmclub.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "CustomerUpdateJson";
				Map<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("AuthKey", AuthKey);
				Gson gson = new Gson();
				// The whole customer is serialized with Gson and AES-encrypted with the
				// application's key and IV before it is sent as CustomerInfo.
				String customerJson = gson.toJson(customer);
				String encryptStr = AESProvider.encrypt(
						mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, customerJson);
				hashMap.put("CustomerInfo", encryptStr);
				remoteProcessCall.Params = hashMap;
				break;
			case REQUEST_GET_POINTS_INFO:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crmclub.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetPointsInfoByCustomerIDJson";
				Map<String, Object> hashMap2 = new HashMap<String, Object>();
				hashMap2.put("AuthKey", AuthKey);
				hashMap2.put("CustomerID", customer.getID());
				remoteProcessCall.Params = hashMap2;
				break;

			case TYPE_GETSUPEROFFICIALCITYJSON:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crmclub.example/CRMAPPIF4/OfficialCityService.asmx";
				remoteProcessCall.Method = "GetSuperOfficialCityJson";
				Map<String, Object> hasMap3 = new HashMap<String, Object>();
				hasMap3.put("AuthKey", AuthKey);
				// Asks for the ancestors of the customer's stored region; the reply's count says
				// how many levels it returns.
				hasMap3.put("OfficialCity", customer.getOfficialCity());
				remoteProcessCall.Params = hasMap3;
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_PRO:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crmclub.example/CRMAPPIF4/OfficialCityService.asmx";
				remoteProcessCall.Method = "GetSubCitysBySuperJson";
				Map<String, Object> hashMap4 = new HashMap<String, Object>();
				hashMap4.put("AuthKey", AuthKey);
				// Uses a fixed parent ID rather than a selected region, unlike the city and area
				// requests below.
				hashMap4.put("CityID", 1);
				remoteProcessCall.Params = hashMap4;
				break;

			case TYPE_GETSUBCITYSBYSUPERJSON_CITY:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crmclub.example/CRMAPPIF4/OfficialCityService.asmx";
				remoteProcessCall.Method = "GetSubCitysBySuperJson";
				Map<String, Object> hashMap5 = new HashMap<String, Object>();
				hashMap5.put("AuthKey", AuthKey);
				// Needs provinceOfficialCity to be set. This type is only sent after a province is
				// chosen or resolved from the stored region.
				hashMap5.put("CityID", provinceOfficialCity.getID());
				remoteProcessCall.Params = hashMap5;
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_AREA:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crmclub.example/CRMAPPIF4/OfficialCityService.asmx";
				remoteProcessCall.Method = "GetSubCitysBySuperJson";
				Map<String, Object> hashMap6 = new HashMap<String, Object>();
				hashMap6.put("AuthKey", AuthKey);
				// Needs cityOfficialCity to be set, which the callers check before sending this
				// type.
				hashMap6.put("CityID", cityOfficialCity.getID());
				remoteProcessCall.Params = hashMap6;
				break;

			case TYPE_GETCUSTOMERFEEDMODELIST:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crmclub.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetCustomerFeedModeListJson";
				Map<String, Object> hashMap7 = new HashMap<String, Object>();
				hashMap7.put("AuthKey", AuthKey);
				remoteProcessCall.Params = hashMap7;
				break;
			default:
				break;
			}
		}
		return remoteProcessCall;

	}

	@Override
	public boolean parseResponse(int requestType, Object response) {
		// If BaseActivity handled the reply it returns true, and this method stops after removing
		// that dialog id. Otherwise the reply is read as a SoapObject, and each branch reads
		// "<Method>Result", decrypts it, and treats the text "null" as no data.
		if (super.parseResponse(requestType, response)) {
			removeDialog(REQUEST_GET_POINTS_INFO);
			return true;
		}

		SoapObject soapObject = (SoapObject) response;
		switch (requestType) {
		case TYPE_QUERY_MEMBER:
			String customerStr = String.valueOf(soapObject
					.getProperty("GetCustomerByMobileJsonResult"));
			if (TextUtils.isEmpty(customerStr)) {
				showError("错误", "非法，请重新登录");
				return true;
			}

			String decryptStr = AESProvider.decrypt(
					mcApplication.AESKeys.AESKey,
					mcApplication.AESKeys.AESIV, customerStr);
			// The decrypted text "null" means no member matches the phone number.
			if ("null".equalsIgnoreCase(decryptStr)) {
				Toast.makeText(MemberInfoActivity.this, "无会员信息!",
						Toast.LENGTH_SHORT).show();
				return true;
			}

			Gson gson = new Gson();
			Type type = new TypeToken<Customer>() {
			}.getType();
			customer = gson.fromJson(decryptStr, type);
			// A customer fetched by phone is stored into the launching intent, so the screens
			// started from onClick through getIntent receive it as "mycustomer".
			Intent thisIntent = getIntent();
			Serializable myCustomer = thisIntent
					.getSerializableExtra("mycustomer");
			if (myCustomer == null) {
				getIntent().putExtra("mycustomer", customer);
			}
			// 填充第一个标签页数据
			fillFirstTabData();

			break;
		case TYPE_UPDATEORUPDATECUSTOMER:
			// The result code is mapped to a message through BaseActivity's constants. On
			// RESPONSE_OK, unchecking the toggle calls fillFirstTabData, which shows the updated
			// customer, locks the fields and reloads the lists.
			removeDialog(REQUEST_GET_POINTS_INFO);
			switch (Integer.parseInt(soapObject.getProperty(
					"CustomerUpdateJsonResult").toString())) {
			case RESPONSE_CUSTOMER_BABY_FAIL:
				showError("错误", "更新顾客宝宝资料失败");
				break;
			case RESPONSE_CUSTOMER_UPDATE_FAIL:
				showError("错误", "更新顾客资料失败");
				break;
			case RESPONSE_CUSTOMER_ID_NOEXIST:
				showError("错误", "顾客ID不存在");
				break;
			case RESPONSE_DOCDORCODE_INVALIDE:
				showError("错误", "VIP编码无效");
				break;
			case RESPONSE_CUSTOMER_BABYFILA:
				showError("错误", "新增顾客宝宝资料失败");
				break;
			case RESPONSE_CUSTOMER_EXIST_MOBILE:
				showError("错误", "已存在指定手机号码的顾客资料");
				break;
			case RESPONSE_CUSTOMER_EXIST_FAMILYPHONE:
				showError("错误", "已存在指定家庭电话的顾客资料");
				break;
			case RESPONSE_CUSTOMER_MOBILEFORMAT:
				showError("错误", "手机号码格式不正确，必须以1开始且长度为11位");
				break;
			case RESPONSE_CUSTOMER_FAMILYFORMAT:
				showError("错误", "家庭电话格式不正确，必须以0开始且长度在11位在13位之间");
				break;
			case RESPONSE_CUSTOMER_EMPTY_MOBILE:
				showError("错误", "电话号码为空");
				break;
			case RESPONSE_SESSION_INVALID:
				showError("错误", "用户SESSION非法，需重新登录");
				// A session error also sends the user back to login after showing the message.
				toLogin();
				break;
			case RESPONSE_OK:
				Toast.makeText(this, "会员资料修改成功!", Toast.LENGTH_SHORT).show();
				editCheckBox.setChecked(false);
				break;
			default:
				break;
			}
			break;
		case REQUEST_GET_POINTS_INFO:
			String pointsStr = String.valueOf(soapObject
					.getProperty("GetPointsInfoByCustomerIDJsonResult"));
			if (TextUtils.isEmpty(pointsStr)) {
				removeDialog(REQUEST_GET_POINTS_INFO);
				showError("错误", "非法，请重新登录");
				return true;
			}

			String decryptStr1 = AESProvider.decrypt(
					mcApplication.AESKeys.AESKey,
					mcApplication.AESKeys.AESIV, pointsStr);
			// A "null" reply keeps the previous customerPointsInfo, but the display is still
			// refreshed from it.
			if (!"null".equalsIgnoreCase(decryptStr1)) {
				Gson gson1 = new Gson();
				Type type1 = new TypeToken<CustomerPointsInfo>() {
				}.getType();
				customerPointsInfo = gson1.fromJson(decryptStr1, type1);
			}

			// 填充第二个标签页信息
			fillSecondTabData();
			removeDialog(REQUEST_GET_POINTS_INFO);
			break;
		case TYPE_GETSUPEROFFICIALCITYJSON:
			String ReturnCodeScan = soapObject.getProperty(
					"GetSuperOfficialCityJsonResult").toString();
			// The count is the number of levels in the stored region. A count of zero or less ends
			// the chain here, without the points request.
			int count = Integer.parseInt(ReturnCodeScan);
			if (count <= 0) {
				removeDialog(REQUEST_GET_POINTS_INFO);
				break;
			}

			Type type2 = new TypeToken<OfficialCity>() {
			}.getType();

			String provStr1;
			String cityStr1;
			String areaStr1;
			Gson gson2 = new Gson();
			switch (count) {
			// For example, count 2 fills province and city only; count 3 or 4 reads and shows
			// province, city and area, with 4 handled the same as 3.
			case 1:
				provStr1 = soapObject.getProperty("Prov").toString();
				String decryptprovStr = AESProvider.decrypt(
						mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, provStr1);
				provinceOfficialCity = gson2.fromJson(decryptprovStr, type2);
				provinceSpiner.setText(provinceOfficialCity.getName());
				break;
			case 2:
				provStr1 = soapObject.getProperty("Prov").toString();
				String cityStr2 = soapObject.getProperty("City").toString();
				String decryptprovStr1 = AESProvider.decrypt(
						mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, provStr1);
				String decrytpcityStr1 = AESProvider.decrypt(
						mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, cityStr2);
				provinceOfficialCity = gson2.fromJson(decryptprovStr1, type2);
				cityOfficialCity = gson2.fromJson(decrytpcityStr1, type2);
				provinceSpiner.setText(provinceOfficialCity.getName());
				citySpiner.setText(cityOfficialCity.getName());
				break;
			case 3:
			case 4:
				provStr1 = soapObject.getProperty("Prov").toString();
				cityStr1 = soapObject.getProperty("City").toString();
				areaStr1 = soapObject.getProperty("Area").toString();
				String decryptprovStr2 = AESProvider.decrypt(
						mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, provStr1);
				String decrytpcityStr2 = AESProvider.decrypt(
						mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, cityStr1);
				String decrytpAreaStr2 = AESProvider.decrypt(
						mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, areaStr1);
				provinceOfficialCity = gson2.fromJson(decryptprovStr2, type2);
				cityOfficialCity = gson2.fromJson(decrytpcityStr2, type2);
				areaOfficialCity = gson2.fromJson(decrytpAreaStr2, type2);
				// 显示数据
				provinceSpiner.setText(provinceOfficialCity.getName());
				citySpiner.setText(cityOfficialCity.getName());
				areaSpiner.setText(areaOfficialCity.getName());

				break;
			default:
				break;
			}

			// Continues the chain downward when a province is known; otherwise it goes straight to
			// points.
			if (provinceOfficialCity != null) {
				// 请求市数据源
				sendRequest(MemberInfoActivity.this,
						TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
			} else {
				sendRequest(MemberInfoActivity.this, REQUEST_GET_POINTS_INFO,
						0);
			}
			break;
		// The entry of the address chain started by fillFirstTabData. With a stored region of
		// three levels, the replies run PRO, then SUPEROFFICIALCITY (count 3), then CITY, then
		// AREA, then REQUEST_GET_POINTS_INFO.
		case TYPE_GETSUBCITYSBYSUPERJSON_PRO:
			String proStr = String.valueOf(soapObject
					.getProperty("GetSubCitysBySuperJsonResult"));
			if (TextUtils.isEmpty(proStr)) {
				removeDialog(REQUEST_GET_POINTS_INFO);
				showError("错误", "非法，请重新登录");
				return true;
			}

			String decryptproStr = AESProvider.decrypt(
					mcApplication.AESKeys.AESKey,
					mcApplication.AESKeys.AESIV, proStr);
			if ("null".equalsIgnoreCase(decryptproStr)) {
				removeDialog(REQUEST_GET_POINTS_INFO);
				Toast.makeText(MemberInfoActivity.this, "获取地址信息出错!",
						Toast.LENGTH_SHORT).show();
				return true;
			}

			Gson gson3 = new Gson();
			Type type3 = new TypeToken<ArrayList<OfficialCity>>() {
			}.getType();
			provinceList = gson3.fromJson(decryptproStr, type3);
			provinceData = Util.transOfficeCity(provinceList);

			// 检索顾客所在地区
			if (customer.getOfficialCity() != 0) {
				sendRequest(MemberInfoActivity.this,
						TYPE_GETSUPEROFFICIALCITYJSON, 0);
			} else {
				sendRequest(MemberInfoActivity.this, REQUEST_GET_POINTS_INFO,
						0);
			}

			break;
		case TYPE_GETSUBCITYSBYSUPERJSON_CITY:
			String cityStr = String.valueOf(soapObject
					.getProperty("GetSubCitysBySuperJsonResult"));
			if (TextUtils.isEmpty(cityStr)) {
				removeDialog(REQUEST_GET_POINTS_INFO);
				showError("错误", "非法，请重新登录");
				return true;
			}

			String decryptcityStr = AESProvider.decrypt(
					mcApplication.AESKeys.AESKey,
					mcApplication.AESKeys.AESIV, cityStr);
			if ("null".equalsIgnoreCase(decryptcityStr)) {
				removeDialog(REQUEST_GET_POINTS_INFO);
				Toast.makeText(MemberInfoActivity.this, "获取地址信息出错!",
						Toast.LENGTH_SHORT).show();
				return true;
			}

			Gson gson4 = new Gson();
			Type type4 = new TypeToken<ArrayList<OfficialCity>>() {
			}.getType();
			cityList = gson4.fromJson(decryptcityStr, type4);
			cityData = Util.transOfficeCity(cityList);

			// cityOfficialCity is non-null only when it was resolved from the stored region or
			// chosen by the user, and only then are its areas fetched.
			if (cityOfficialCity != null) {
				sendRequest(MemberInfoActivity.this,
						TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
			} else {
				sendRequest(this, REQUEST_GET_POINTS_INFO, 0);
			}
			break;
		case TYPE_GETSUBCITYSBYSUPERJSON_AREA:
			// This branch always ends by requesting points, whether the area list loaded or not.
			removeDialog(REQUEST_GET_POINTS_INFO);
			String areaStr = String.valueOf(soapObject
					.getProperty("GetSubCitysBySuperJsonResult"));
			if (TextUtils.isEmpty(areaStr)) {
				removeDialog(REQUEST_GET_POINTS_INFO);
				showError("错误", "非法，请重新登录");
			} else {

				String decryptAreaStr = AESProvider.decrypt(
						mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, areaStr);
				if ("null".equalsIgnoreCase(decryptAreaStr)) {
					removeDialog(REQUEST_GET_POINTS_INFO);
					Toast.makeText(MemberInfoActivity.this, "获取地址信息出错!",
							Toast.LENGTH_SHORT).show();
				} else {
					Gson gson5 = new Gson();
					Type type5 = new TypeToken<ArrayList<OfficialCity>>() {
					}.getType();
					areaList = gson5.fromJson(decryptAreaStr, type5);
					areaData = Util.transOfficeCity(areaList);
				}
			}

			sendRequest(this, REQUEST_GET_POINTS_INFO, 0);
			break;

		case TYPE_GETCUSTOMERFEEDMODELIST:

			removeDialog(REQUEST_GET_POINTS_INFO);
			// Reads the first property by index rather than by a result name, as the other
			// branches do.
			String aesstr = String.valueOf(soapObject.getProperty(0));
			String ss = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
					mcApplication.AESKeys.AESIV, aesstr);
			// A null or "[]" result leaves datalist as it was and only shows a toast.
			if (ss == null || ss.equals("[]")) {
				showToast("未能获取喂养方式");
				break;
			} else {
				gson = new Gson();
				Type type1 = new TypeToken<ArrayList<DicDataItem>>() {
				}.getType();

				datalist = gson.fromJson(ss, type1);
				// Shows the name of the item whose ID equals the customer's feed mode; if none
				// matches, the spinner keeps its earlier text.
				for (DicDataItem item : datalist) {
					if (item.getID() == customer.getFeedMode()) {
						FeedModeSpinner.setText(item.getName());
						break;
					}
				}
				break;
			}
		}

		return true;
	}

	// /填充顾客信息到界面
	private void fillFirstTabData() {
		// 显示进度条
		showProgress(null, getString(R.string.loading_data), null, null, true);

		// 请求喂养方式列表
		sendRequest(MemberInfoActivity.this, TYPE_GETCUSTOMERFEEDMODELIST, 0);
		// Three requests go out back to back. The province request starts a chain that itself ends
		// in a points request, so points are requested more than once per fill.
		sendRequest(MemberInfoActivity.this, TYPE_GETSUBCITYSBYSUPERJSON_PRO, 0);
		// 请求积分信息
		sendRequest(MemberInfoActivity.this, REQUEST_GET_POINTS_INFO, 0);
		// The category row is shown only for a saved customer, one with an ID above zero.
		if (customer.getID() > 0) {
			findViewById(R.id.ll_CategoryName).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_CategoryName)).setText(customer
					.getCategoryName());
		}
		customerNameET.setText(customer.getRealName());
		customerNameET.setEnabled(false);
		familyRoleET.setText(customer.getHomeRole());
		familyRoleET.setEnabled(false);
		familyMobilET.setText(customer.getMobile());
		familyMobilET.setEnabled(false);
		familyAddrET.setText(customer.getAddress());
		familyAddrET.setEnabled(false);

		EatQuantityOneMonthET.setText(String.valueOf(customer
				.getEatQuantityOneMonth()));
		EatTimesOneDayET.setText(String.valueOf(customer.getEatTimesOneDay()));

		EatQuantityOneMonthET.setEnabled(false);
		EatTimesOneDayET.setEnabled(false);

		registerProductSpinner.setEnabled(false);
		registerProductSpinner.setText(customer.getCollectProductName());
		String babyBirthday = customer.getBirthday();
		// FeeMode is reset to the stored mode, so a cancelled edit also undoes a changed feed
		// mode.
		FeeMode = customer.getFeedMode();
		// A stored birthday is parsed to seed the picker. If parsing fails, the field's text and
		// enabled state are left as they were.
		if (!TextUtils.isEmpty(babyBirthday)) {
			try {
				Date date = sdf.parse(babyBirthday);
				babyBirthdayET.setText(babyBirthday);
				babyBirthdayET.setEnabled(false);
				mCalendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		provinceSpiner.setEnabled(false);
		citySpiner.setEnabled(false);
		areaSpiner.setEnabled(false);
		FeedModeSpinner.setEnabled(false);
		// Only the true cases set the flags directly; the false cases rely on the radio group
		// listeners firing when the "No" buttons become checked.
		if (customer.isVisitTeleLike()) {
			isInterviewsYRG.setChecked(true);
			isInterview = true;
		} else {
			isInterviewsNRG.setChecked(true);
		}
		if (customer.isVisitSMLike()) {
			isSmsYRG.setChecked(true);
			isSmsview = true;
		} else {
			isSmsNRG.setChecked(true);
		}
		isInterviewsYRG.setEnabled(false);
		isInterviewsNRG.setEnabled(false);
		isSmsNRG.setEnabled(false);
		isSmsYRG.setEnabled(false);

		// 喂养方式大于1时显示用量及次数
		if (customer.getFeedMode() > 1) {
			ll_EatTimesOneDay.setVisibility(View.VISIBLE);
			ll_EatQuantityOneMonth.setVisibility(View.VISIBLE);
			return;
		} else {
			ll_EatTimesOneDay.setVisibility(View.GONE);
			ll_EatQuantityOneMonth.setVisibility(View.GONE);
		}

	}

	// 填充积分等信息到界面
	private void fillSecondTabData() {
		// Points come from customerPointsInfo, while purchase history and the register person come
		// from customer. This runs after every points reply.
		balancePointsTV.setText(customerPointsInfo.getBalancePoints());
		totalAddUpPointsTV.setText(customerPointsInfo.getTotalAddUpPoints());
		// The month's points and the last quantity are appended through a StringBuilder to turn
		// them into text before setText.
		thisMonthPointsTV.setText(new StringBuilder().append(
				customerPointsInfo.getThisMonthPoints()).toString());
		firstBuyDateTV.setText(customer.getFirstBuyDate());
		firstBuyProductTV.setText(customer.getFirstBuyProductName());
		lastBuyDateTV.setText(customer.getLastBuyDate());
		lastBuyProductTV.setText(customer.getLastBuyProductName());
		lastBuyQuantityTV.setText(new StringBuilder().append(
				customer.getLastBuyQuantity()).toString());
		infoRegisterPersonTV.setText(customer.getServicePromotorName());
	}
}
