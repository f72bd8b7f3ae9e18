/*
 * Shows a customer's points-change history for a chosen date range and links to the related point
 * screens. onCreate reads the Customer from the "mycustomer" extra, sets the range to the two
 * months ending today and runs doSearch2 at once. doSearch2 checks the range, clears the list and
 * calls sendRequest. The base class then gets the SOAP call from getRequestContent and passes the
 * reply to parseResponse, which decrypts the JSON, replaces memberPointsChangeDetailList and
 * refreshes MemberPointsAdapter. Picking a date only updates a calendar and its button label; a
 * new query runs only when the search button is pressed.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.MemberPointsChangeDetail;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AssociatorIntegralDetailActivity extends BaseActivity{
	
	//积分交易
	private Button returnProductBtn,reciprocalServiceBtn,exchangeOrderBtn;
	
	/**
	 * Toggled by extraFunBtn, hidden whenever the screen moves on to another activity.
	 */
	private ImageButton extraFunBtn;
	private View bottombar;
	private Animation funInAnimation,funOutAnimation;	

	//查询
	private Button startDataBtn,searchBtn,endDataBtn;
	
	//积分明细
	private ListView integralDetailList;
	/**
	 * The adapter reads memberPointsChangeDetailList straight from the activity, so the list
	 * changes by assigning this field and then calling notifyDataSetChanged.
	 */
	private MemberPointsAdapter memberPointsAdapter;
	private ArrayList<MemberPointsChangeDetail> memberPointsChangeDetailList;
	private Button intefralRechargeBtn,intefralExchangeBtn,intefralDetailBtn;
	
	
	/**
	 * Ids passed to showDialog; onCreateDialog and onPrepareDialog tell the start and end pickers
	 * apart by them.
	 */
	private static final int START_DATE_DIALOG_ID = 3;
	private static final int END_DATE_DIALOG_ID = 4;
	/**
	 * Formats both button labels. doSearch2 sends those labels as BeginDate and EndDate, so
	 * changing this pattern changes the request.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Holds the chosen start and end dates. doSearch2 compares these calendars, but the values it
	 * sends are the button texts; the date listeners keep the two in step.
	 */
	private Calendar mStartCalendar;
	private Calendar mEndCalendar;
	/**
	 * Set from the intent's Customer. A missing extra or an ID of 0 ends the activity in onCreate.
	 */
	private int customerId;

	/**
	 * Request tag passed to sendRequest and matched again in getRequestContent and parseResponse.
	 */
	static final private int TYPE_GETPOINTSCHANGEDETAIL=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.associatorintegraldetail);

		// Must run before the date labels are set below, because it assigns startDataBtn and
		// endDataBtn.
		initView();		

		Serializable customer = getIntent().getSerializableExtra("mycustomer");
		if (customer == null) {
			finish();
		}else{
			Customer mc = (Customer) customer;
			customerId =mc.getID();
			if (customerId == 0) {
				finish();
			}
		}

		mStartCalendar = Calendar.getInstance();
		// Calendar.add moves the start back two months and clamps the day to the length of the
		// target month.
		mStartCalendar.add(Calendar.MONTH, -2);
		mEndCalendar = Calendar.getInstance();
		String sDataString=sdf.format(mStartCalendar.getTime());
		String eDataString=sdf.format(mEndCalendar.getTime());


		startDataBtn.setText(sDataString);
		endDataBtn.setText(eDataString);

		// Runs the first query as soon as the screen opens, with the default range.
		doSearch2();

	}

	private void initView() {		
		((TextView)findViewById(R.id.txtTitle)).setText("积分明细");
		findViewById(R.id.navBack).setOnClickListener(this);

		//查询
		startDataBtn=(Button)findViewById(R.id.startDataBtn);
		endDataBtn=(Button)findViewById(R.id.endDataBtn);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		startDataBtn.setOnClickListener(this);
		endDataBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		//积分明细
		integralDetailList = (ListView) findViewById(R.id.integralDetailList);
		memberPointsAdapter = new MemberPointsAdapter(this);
		integralDetailList.setAdapter(memberPointsAdapter);
		intefralRechargeBtn =(Button) findViewById(R.id.intefralRechargeBtn);
		intefralRechargeBtn.setOnClickListener(this);
		intefralExchangeBtn=(Button) findViewById(R.id.intefralExchangeBtn);
		intefralExchangeBtn.setOnClickListener(this);
		intefralDetailBtn=(Button) findViewById(R.id.intefralDetailBtn);
		intefralDetailBtn.setVisibility(View.GONE);
		
		//积分交易
		exchangeOrderBtn = (Button) findViewById(R.id.exchangeOrderBtn);
		exchangeOrderBtn.setOnClickListener(this);
		reciprocalServiceBtn = (Button) findViewById(R.id.reciprocalServiceBtn);
		reciprocalServiceBtn.setOnClickListener(this);
		returnProductBtn = (Button) findViewById(R.id.returnProductBtn);
		returnProductBtn.setOnClickListener(this);
		
		extraFunBtn = (ImageButton) findViewById(R.id.extraFunBtn);
		extraFunBtn.setOnClickListener(this);
		bottombar = (View) findViewById(R.id.bottombar);
		funInAnimation = AnimationUtils.loadAnimation(this,R.anim.funlist_item_in);
		funOutAnimation =AnimationUtils.loadAnimation(this,R.anim.funlist_item_out);
	}


	/**
	 * Each navigation button hides the bottom bar and reuses this activity's own intent, pointed
	 * at a new class with setClass. The target screen therefore receives the same extras,
	 * including "mycustomer".
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.intefralRechargeBtn:
			
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent1 = getIntent();
			thisIntent1.setClass(this, IntefralRechargeActivity.class);								
			startActivity(thisIntent1);
			
			break;
		case R.id.intefralExchangeBtn:
			
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent2 = getIntent();
			thisIntent2.setClass(this, IntefralExchangeDirActivity.class);								
			startActivity(thisIntent2);
			
			break;
		case R.id.exchangeOrderBtn:
			
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent4 = getIntent();
			thisIntent4.setClass(this, ExchangeOrderListActivity.class);								
			startActivity(thisIntent4);
			break;
		case R.id.reciprocalServiceBtn:
			
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent5 = getIntent();
			thisIntent5.setClass(this, CustomerReciprocalServiceActivity.class);								
			startActivity(thisIntent5);
			
			break;
		case R.id.returnProductBtn:
			
			bottombar.setVisibility(View.GONE);
			Intent thisIntent6 = getIntent();
			thisIntent6.setClass(this, RetunProductActivity.class);								
			startActivity(thisIntent6);
			
			break;
		case R.id.extraFunBtn:
			
			// Toggles the bottom bar, playing the out animation when hiding it and the in
			// animation when showing it.
			if(bottombar.getVisibility()==View.VISIBLE){				 
				bottombar.startAnimation(funOutAnimation);
				bottombar.setVisibility(View.GONE);
			}
			else{				 
				bottombar.startAnimation(funInAnimation);
				bottombar.setVisibility(View.VISIBLE); 
			}
			
			break;

		case R.id.startDataBtn:
			showDialog(START_DATE_DIALOG_ID);
			break;	
		case R.id.searchBtn:
			doSearch2();
			break;
		case R.id.endDataBtn:
			showDialog(END_DATE_DIALOG_ID);
			break;
		}


	}

	/**
	 * Called only the first time each id is shown; the dialog is then cached, so onPrepareDialog
	 * resets the picker from the calendar on every later show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case START_DATE_DIALOG_ID:
			return new DatePickerDialog(this,mStartDateSetListener,mStartCalendar.get(Calendar.YEAR),mStartCalendar.get(Calendar.MONTH),
					mStartCalendar.get(Calendar.DAY_OF_MONTH));
		case END_DATE_DIALOG_ID:
			return new DatePickerDialog(this,mEndDateSetListener,mEndCalendar.get(Calendar.YEAR),mEndCalendar.get(Calendar.MONTH),
					mEndCalendar.get(Calendar.DAY_OF_MONTH));
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case START_DATE_DIALOG_ID:
			((DatePickerDialog)dialog).updateDate(mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH),mStartCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case END_DATE_DIALOG_ID:
			((DatePickerDialog)dialog).updateDate(mEndCalendar.get(Calendar.YEAR), mEndCalendar.get(Calendar.MONTH),mEndCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		}

	}

	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			// DatePicker months count from 0, as Calendar.MONTH does, so monthOfYear is stored
			// unchanged.
			mStartCalendar.set(Calendar.YEAR, year);
			mStartCalendar.set(Calendar.MONTH, monthOfYear);
			mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString=sdf.format(mStartCalendar.getTime());
			startDataBtn.setText(dataString);

		}
	};

	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			mEndCalendar.set(Calendar.YEAR, year);
			mEndCalendar.set(Calendar.MONTH, monthOfYear);
			mEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString=sdf.format(mEndCalendar.getTime());
			endDataBtn.setText(dataString);
		}
	};
	private String startDataStr;
	private String endDataStr;
	/**
	 * Checks run in order: an empty start, then an empty end, then an end earlier than the start.
	 * Both calendars keep the time of day from getInstance, and the start is created first, so
	 * choosing the same day for both passes the check.
	 */
	private void doSearch2() {//搜索
		startDataStr = startDataBtn.getText().toString();
		endDataStr =endDataBtn.getText().toString();

		if (TextUtils.isEmpty(startDataStr)) {
			Toast.makeText(this, "请先输入开始日期", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(endDataStr)) {
			Toast.makeText(this, "请输入结束日期", Toast.LENGTH_SHORT).show();
		}else if (mEndCalendar.getTimeInMillis()<mStartCalendar.getTimeInMillis()) {
			Toast.makeText(this,"结束日期大于开始，请重新输入", Toast.LENGTH_SHORT).show();
		}else {
			// Empties the list before the request, so old rows are gone while the progress dialog
			// shows.
			memberPointsChangeDetailList = null;
			memberPointsAdapter.notifyDataSetChanged();
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_GETPOINTSCHANGEDETAIL, 0);
		}		
	}


	/**
	 * Lets the base class answer first. Only TYPE_GETPOINTSCHANGEDETAIL builds a call here; any
	 * other type returns null. The dates come from the fields doSearch2 set just before it called
	 * sendRequest.
	 */
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall!= null) {
			return remoteProcessCall;
		}
		if (type ==TYPE_GETPOINTSCHANGEDETAIL) {
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE="https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";			
			remoteProcessCall.Method = "GetPointsChangeDetailByCustomerIDJson";			
			Map<String, Object> Params = new HashMap<String, Object>();
			Params.put("AuthKey", AuthKey);
			Params.put("BeginDate", startDataStr);
			Params.put("EndDate", endDataStr);
			Params.put("CustomerID", customerId);
			remoteProcessCall.Params=Params;
		}
		return remoteProcessCall;
	}

	/**
	 * Dismisses the progress dialog, then lets the base class handle the reply first; if it
	 * returns true, nothing below runs. This method always returns true.
	 */
	@SuppressWarnings("unchecked")
	public boolean parseResponse(int type, Object response) {		
		removeDialog(DIALOG_PROGRESS);
		if(super.parseResponse(type, response)) return true;
		boolean returnValue = true;
		SoapObject soapObject = (SoapObject) response;
		    if(type==TYPE_GETPOINTSCHANGEDETAIL){
			String pointsStr=String.valueOf(soapObject.getProperty("GetPointsChangeDetailByCustomerIDJsonResult"));
			// An empty result string is reported as an error dialog and leaves the list empty.
			if (TextUtils.isEmpty(pointsStr)) {
				showError("错误", "非法，请重新登录");
			}else{
				// Decrypts with the application's AES key and IV. A decrypted text of "null" (any
				// case) means there are no records, and only a toast is shown.
				String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, pointsStr);
				if ("null".equalsIgnoreCase(decryptStr)) {
					Toast.makeText(this, "无积分信息!", Toast.LENGTH_SHORT).show();
				} else {
					memberPointsChangeDetailList = new ArrayList<MemberPointsChangeDetail>();
					Gson gson = new Gson();
					Type typeToken = new TypeToken<ArrayList<MemberPointsChangeDetail>>() {
					}.getType();
					// Gson parses the decrypted JSON array into a new list, which replaces the
					// field the adapter reads.
					memberPointsChangeDetailList = gson.fromJson(decryptStr,typeToken);
					// runOnUiThread runs the refresh at once if already on the UI thread and posts
					// it otherwise.
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							memberPointsAdapter.notifyDataSetChanged();							
						}
					});
				}			
			}
		}
		return returnValue;
	}

	
	//积分明细
	class MemberPointsAdapter
	extends BaseAdapter {
		Context context;
		public MemberPointsAdapter(Context context) {
			this.context = context;
		}
		/**
		 * A null list counts as 0 rows, so the ListView is empty before the first reply and while
		 * a search is loading.
		 */
		public int getCount() {
			return memberPointsChangeDetailList == null ? 0 : memberPointsChangeDetailList
					.size();
		}
		public Object getItem(int position) {
			return memberPointsChangeDetailList.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when there is one and inflates the item layout only for new
			// rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.associatorintegraldetailitem, null);
			}
			MemberPointsChangeDetail mpcd = memberPointsChangeDetailList.get(position);

			TextView changeTime = (TextView) convertView.findViewById(R.id.changeTime);
			TextView flag = (TextView) convertView.findViewById(R.id.flag);
			TextView points = (TextView) convertView.findViewById(R.id.points);
			TextView productCode = (TextView)convertView.findViewById(R.id.productCode);
			TextView product = (TextView)convertView.findViewById(R.id.product);

			changeTime.setText(mpcd.getChangeTime());	
			// Flag "1" and "2" are replaced with their labels; any other value is shown as it is.
			String flagStr=mpcd.getFlag();
			if ("1".equals(flagStr)) {
				flagStr="累加";
			}else if ("2".equals(flagStr)) {
				flagStr="扣减";
			}
			flag.setText(flagStr);
			// Appending "" turns the value into a String; an int passed alone would use the
			// resource-id form of setText.
			points.setText(mpcd.getPoints()+"");
			productCode.setText(mpcd.getProductCode());
			product.setText(mpcd.getProduct());		
			return convertView;
		}
	}
}
