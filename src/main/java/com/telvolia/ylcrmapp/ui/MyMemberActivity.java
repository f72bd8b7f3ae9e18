/*
 * Shows the signed-in user's members in a paged list, filtered by a purchase-date range that the
 * user picks on two date buttons or with one-, two- or three-month presets. A search resets paging
 * and clears the list, then getMyMemberInfo validates the range and sends a request built by
 * getRequestContent. parseResponse decrypts the JSON reply and hands it to fillData, which appends
 * rows and decides from the page size whether more pages exist. Scrolling to the bottom of a list
 * that is not on its last page bumps mCurrentPage and requests the next page, using the visible
 * footer as the in-flight marker.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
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

public class MyMemberActivity extends BaseActivity {

	private static final String TAG = MyMemberActivity.class.getSimpleName();

	/**
	 * Request type passed to sendRequest, getRequestContent and parseResponse to tell this
	 * screen's member query apart from calls the base class handles.
	 */
	private static final int TYPE_GETMYMEMBER = 0;

	private  static final int START_DATE_DIALOG_ID=3;
	private  static final int END_DATE_DIALOG_ID=4;

	private ListView member_list;
	private String startDataStr, endDataStr;
	/**
	 * Used both to show the chosen dates on the buttons and, through the button text, to produce
	 * the BeginDate and EndDate strings sent to the service.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Calendar mStartCalendar, mEndCalendar;
	private Button startDataBtn, endDataBtn, searchBtn,oneMonthBtn,twoMonthBtn,threeMonthBtn,memberSearchBtn;
	/**
	 * Shared by the adapter, the item click handler and fillData, and always read through this
	 * field, so replacing the list in onCreate is seen by the adapter.
	 */
	private List<Customer> myCustomers = new ArrayList<Customer>();
	private MemberAdapter mMemberAdapter;
	private TextView myMemberCount;
	/**
	 * Rows asked for per request, and also the threshold in fillData: a reply shorter than this
	 * marks the last page.
	 */
	private int mPageSize=10;
	/**
	 * Zero-based index sent as PageIndex; searchMyMember resets it to 0 and each scroll-triggered
	 * load adds one before sending.
	 */
	private int mCurrentPage=0;
	// 是否最后一页
	private boolean isLastPage = true;

	/**
	 * Loading row at the bottom of the list; while it is visible a page request is outstanding,
	 * and the adapter hides it again whenever data changes.
	 */
	private  LinearLayout footView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydmemberlist);
		((TextView) findViewById(R.id.txtTitle)).setText("我的会员");
		findViewById(R.id.navBack).setOnClickListener(this);
		myMemberCount = (TextView) findViewById(R.id.myMemberCount);

		//页尾初始化
		footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.foot_listview, null);
		
		member_list = (ListView) findViewById(R.id.member_list);
			//给ListView 添加FootView但是不显示
		footView.setVisibility(View.GONE);
        member_list.addFooterView(footView);
        
		mMemberAdapter = new MemberAdapter(this);
		member_list.setAdapter(mMemberAdapter);
		member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// the footer row has no customer behind it
				if (position >= myCustomers.size()) return;
				Intent thisIntent = new Intent(MyMemberActivity.this,MemberInfoActivity.class);
				thisIntent.putExtra("mycustomer",myCustomers.get(position));
				thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(thisIntent);
			}
		});

		member_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(isLastPage){
					Log.e(TAG, "Not last page");
					footView.setVisibility(View.GONE);
					member_list.removeFooterView(footView);
					return;
				}
				// Loads more only when scrolling has stopped with the last row showing;
				// view.getCount() includes the footer, so this means the footer itself is in view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// a page that is still loading is not asked for again
					if (footView.getVisibility() == View.VISIBLE) return;
					mCurrentPage += 1;
					footView.setVisibility(View.VISIBLE);
					// This bypasses getMyMemberInfo, so the next page reuses startDataStr and
					// endDataStr from the last search even if the date buttons have changed since.
					sendRequest(MyMemberActivity.this,TYPE_GETMYMEMBER,0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {

			}
		});

		memberSearchBtn=(Button) findViewById(R.id.memberSearchBtn);
		memberSearchBtn.setOnClickListener(this);

		startDataBtn = (Button) findViewById(R.id.startDataBtn);
		endDataBtn = (Button) findViewById(R.id.endDataBtn);
		searchBtn = (Button) findViewById(R.id.searchBtn);

		oneMonthBtn = (Button) findViewById(R.id.oneMonthBtn);
		twoMonthBtn = (Button) findViewById(R.id.twoMonthBtn);
		threeMonthBtn = (Button) findViewById(R.id.threeMonthBtn);

		startDataBtn.setOnClickListener(this);
		endDataBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		oneMonthBtn.setOnClickListener(this);
		twoMonthBtn.setOnClickListener(this);
		threeMonthBtn.setOnClickListener(this);

		// The default range runs from one year back to now; both calendars keep the current time
		// of day, which the range check in getMyMemberInfo compares too.
		mStartCalendar = Calendar.getInstance();
		mStartCalendar.add(Calendar.YEAR, -1);
		mEndCalendar = Calendar.getInstance();


		
		String startDataString = sdf.format(mStartCalendar.getTime());
		startDataBtn.setText(startDataString);
		String endDataString = sdf.format(mEndCalendar.getTime());
		endDataBtn.setText(endDataString);

		Intent thisIntent=getIntent();
		// A list passed in by the caller replaces the empty list, so the screen can open already
		// filled without a request.
		if(thisIntent.getSerializableExtra("customerList")!=null){

			myCustomers=(ArrayList<Customer>)thisIntent.getSerializableExtra("customerList");

			mMemberAdapter.notifyDataSetChanged();
		}

	}
	
	//搜索我的会员请求
	private void searchMyMember(){
		// Paging state must be reset before the request, otherwise PageIndex would carry over from
		// the previous search and the new rows would be appended to the old ones.
		mCurrentPage=0;
		isLastPage=true;
		myCustomers.clear();
        mMemberAdapter.notifyDataSetChanged();
		getMyMemberInfo();
	}


	@Override
	public void onClick(View v) {

		super.onClick(v);
		switch (v.getId()) {

		case R.id.navBack:
			onBackPressed();
			break;

		case R.id.startDataBtn:
			showDialog(START_DATE_DIALOG_ID);
			break;
		case R.id.endDataBtn:
			showDialog(END_DATE_DIALOG_ID);
			break;

		case R.id.searchBtn:

			searchMyMember();


			break;
		case R.id.memberSearchBtn:

			Intent thisIntent = new Intent(this,MemberQueryActivity.class);
			thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(thisIntent);
			break;

		case R.id.oneMonthBtn:

			// Fresh calendars replace the old ones rather than being changed in place;
			// Calendar.add keeps the day valid, so going back one month from a 31st into a 30-day
			// month lands on the 30th.
			mStartCalendar = Calendar.getInstance();
			mStartCalendar.add(Calendar.MONTH, -1);
			mEndCalendar = Calendar.getInstance();

			String startDataString = sdf.format(mStartCalendar.getTime());
			startDataBtn.setText(startDataString);
			String endDataString = sdf.format(mEndCalendar.getTime());
			endDataBtn.setText(endDataString);

			searchMyMember();


			break;
		case R.id.twoMonthBtn:
			mStartCalendar = Calendar.getInstance();
			mStartCalendar.add(Calendar.MONTH, -2);
			mEndCalendar = Calendar.getInstance();

			String startDataString1 = sdf.format(mStartCalendar.getTime());
			startDataBtn.setText(startDataString1);
			String endDataString1 = sdf.format(mEndCalendar.getTime());
			endDataBtn.setText(endDataString1);
			searchMyMember();



			break;
		case R.id.threeMonthBtn:

			mStartCalendar = Calendar.getInstance();
			mStartCalendar.add(Calendar.MONTH, -3);
			mEndCalendar = Calendar.getInstance();

			String startDataString2 = sdf.format(mStartCalendar.getTime());
			startDataBtn.setText(startDataString2);
			String endDataString2 = sdf.format(mEndCalendar.getTime());
			endDataBtn.setText(endDataString2);

			searchMyMember();



			break;

		default:
			break;

		}

	}
	

	private void getMyMemberInfo() {

		// The dates come from the button text, which both the date pickers and the presets keep in
		// step with the calendars; these fields are what getRequestContent sends.
		startDataStr = startDataBtn.getText().toString();
		endDataStr = endDataBtn.getText().toString();

		if (TextUtils.isEmpty(startDataStr)) {
			Toast.makeText(this, "请先输入开始日期", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(endDataStr)) {

			Toast.makeText(this, "请输入结束日期", Toast.LENGTH_SHORT).show();
		} else if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
			Toast.makeText(this, "结束日期大于开始，请重新输入", Toast.LENGTH_SHORT).show();
		} else {

			showProgress(null, getString(R.string.loading_data),null, null,true);
			sendRequest(MyMemberActivity.this, TYPE_GETMYMEMBER, 0);

		}

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{  
		Dialog dialog=null;
		switch (id) {   
		case START_DATE_DIALOG_ID: 
			// The picker opens on the calendar's current date; Calendar.MONTH is zero-based,
			// matching what DatePickerDialog expects.
			dialog=new DatePickerDialog(this, mStartDateSetListener,mStartCalendar.get(Calendar.YEAR),mStartCalendar.get(Calendar.MONTH), mStartCalendar.get(Calendar.DAY_OF_MONTH));
			break;  
		case END_DATE_DIALOG_ID: 
			dialog=new DatePickerDialog(this, mEndDateSetListener, mEndCalendar.get(Calendar.YEAR), mEndCalendar.get(Calendar.MONTH), mEndCalendar.get(Calendar.DAY_OF_MONTH));
			break;  
		default:
			dialog=super.onCreateDialog(id);
			break;  

		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// showDialog reuses a dialog after it is first created, so the picker is reset here each
		// time because the preset buttons may have swapped in new calendars.
		switch (id) {   
		case START_DATE_DIALOG_ID: 
			((DatePickerDialog) dialog).updateDate(mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH), mStartCalendar.get(Calendar.DAY_OF_MONTH));
			/** 
			 * 设置年、月、日  
			 * 每次显示对话框时都将日期设置为已选的日期
			 */ 
			break;  
		case END_DATE_DIALOG_ID: 
			((DatePickerDialog) dialog).updateDate(mEndCalendar.get(Calendar.YEAR), mEndCalendar.get(Calendar.MONTH), mEndCalendar.get(Calendar.DAY_OF_MONTH));
			break;  
		}

	}

	/**
	 * Only the year, month and day are changed, so the time of day stays what the calendar held;
	 * the button text is updated so the next search sends the new date.
	 */
	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mStartCalendar.set(Calendar.YEAR, year);
			mStartCalendar.set(Calendar.MONTH, monthOfYear);
			mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString = sdf.format(mStartCalendar.getTime());
			startDataBtn.setText(dataString);

		}
	};

	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			mEndCalendar.set(Calendar.YEAR, year);
			mEndCalendar.set(Calendar.MONTH, monthOfYear);
			mEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString = sdf.format(mEndCalendar.getTime());
			endDataBtn.setText(dataString);
		}
	};

	@Override
	public RemoteProcessCall getRequestContent(int type) {

		// The base class gets first chance; only when it builds nothing for this type is the
		// member-list call put together here.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null && type == TYPE_GETMYMEMBER) {

			remoteProcessCall = new RemoteProcessCall();

			remoteProcessCall.REMOTE = "https://crm-interface.example/CRMAPPIF4/CustomerService.asmx";
			remoteProcessCall.Method = "GetMyCustomerListWithSortJson";
			Map<String, Object> Params = new HashMap<String, Object>();
			Params.put("AuthKey", AuthKey);
			Params.put("PageSize", mPageSize);
			// Read at build time, so the value reflects the increment made just before a
			// scroll-triggered sendRequest.
			Params.put("PageIndex", mCurrentPage);
			Params.put("BeginDate", startDataStr);
			Params.put("EndDate", endDataStr);
			// Newest purchases come first, so later pages hold members with older last purchases.
			Params.put("Sort", "LastBuyDate DESC");
			remoteProcessCall.Params = Params;
		}

		return remoteProcessCall;
	}
	
	@Override
	public boolean parseResponse(int type, Object response) {

		//关闭loading
		removeDialog(DIALOG_PROGRESS);
		// When the base class reports the response handled, this screen does no parsing of its
		// own.
		if(super.parseResponse(type, response))
		{
			return true;
		}

		SoapObject soapObject=(SoapObject)response;

		String customerStr=String.valueOf(soapObject.getProperty("GetMyCustomerListWithSortJsonResult"));

		// An empty result string is treated as a failed or rejected session and nothing is added
		// to the list.
		if (TextUtils.isEmpty(customerStr)) {

			showError("错误", "非法，请重新登录");
			return true;

		}else if (type == TYPE_GETMYMEMBER) {

			// The result arrives encrypted; it is decrypted with the application's key and IV
			// before Gson parses it as a list of Customer.
			customerStr=AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV,customerStr);
			Gson gson=new Gson();

			Type typeToken=new TypeToken<ArrayList<Customer>>(){}.getType();

			// This local list shadows the field; fillData appends it to the field, so earlier
			// pages stay on screen.
			List<Customer> myCustomers=gson.fromJson(customerStr, typeToken);
			fillData(myCustomers);

			// An empty page still reaches fillData first, which marks it the last page before this
			// notice shows.
			if(myCustomers.size()==0){

				Toast.makeText(this, "没有您的会员信息！", Toast.LENGTH_LONG).show();


			}

			// Counts is the service's total, not the number of rows loaded so far; for example 35
			// shows as （35） while only the first 10 rows are listed.
			int  counts=Integer.parseInt(soapObject.getProperty("Counts").toString());
			myMemberCount.setText("（"+counts+"）");

		}

		return true;
	}
	
	/**
	 * Reads the activity's myCustomers directly instead of keeping its own copy, so appends in
	 * fillData and the reset in searchMyMember need only notifyDataSetChanged.
	 */
	private class MemberAdapter extends BaseAdapter {

	Context context;

	public MemberAdapter(Context context) {
		
		this.context = context;
	}
	@Override
	public void notifyDataSetChanged() {
		footView.setVisibility(View.GONE);
		super.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return myCustomers == null ? 0 : myCustomers.size();
	}

	@Override
	public Object getItem(int position) {
		return myCustomers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field and the call listener below are set again on
		// each bind to avoid showing a previous customer's data.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mymemberlistn_item, null);
		}

		final Customer customer = myCustomers.get(position);
		
		TextView currentPointsTV = (TextView) convertView.findViewById(R.id.currentPointsTV);
		TextView memberNameTV = (TextView) convertView.findViewById(R.id.memberNameTV);
		TextView babyBirthdayTV = (TextView) convertView.findViewById(R.id.babyBirthdayTV);
		TextView firstBuyDateTV = (TextView) convertView.findViewById(R.id.firstBuyDateTV);
		TextView lastBuyDateTV = (TextView) convertView.findViewById(R.id.lastBuyDateTV);
		TextView lastBuyProductTV = (TextView) convertView.findViewById(R.id.lastBuyProductTV);
		TextView lastBuyQuantityTV=(TextView)convertView.findViewById(R.id.lastBuyQuantityTV);

		currentPointsTV.setText(customer.getCurrentPoints()+"");
		lastBuyDateTV.setText(customer.getLastBuyDate());
		lastBuyProductTV.setText(customer.getLastBuyProductName());
		memberNameTV.setText(customer.getRealName());
		babyBirthdayTV.setText(customer.getBirthday());
		firstBuyDateTV.setText(customer.getFirstBuyDate());
		lastBuyQuantityTV.setText("（"+customer.getLastBuyQuantity()+"）");

		Button callBtn=(Button)convertView.findViewById(R.id.callBtn); 
		// The listener captures this row's customer; ACTION_DIAL opens the dialer with the number
		// filled in rather than placing the call, and a blank mobile does nothing.
		callBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String mobile=customer.getMobile();
				
				if(!TextUtils.isEmpty(mobile)){
					Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mobile));  
					startActivity(intent);
				}


			}
		});


		return convertView;
	}
}
	
	/**
	 * With a page size of 10, a reply of 10 rows leaves paging open, while 7 rows or none mark the
	 * last page and stop further scroll loads.
	 */
	private void fillData(List<Customer>customers){
		
		if(customers.size()==0||customers.size()<mPageSize){
			isLastPage=true;
		}else{
			isLastPage=false;
		}
		
		myCustomers.addAll(customers);
		mMemberAdapter.notifyDataSetChanged();
	}

	
}
