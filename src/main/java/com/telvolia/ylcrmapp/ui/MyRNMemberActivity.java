/*
 * Lists new customers for a chosen date range, one page at a time. onCreate wires the list, a
 * footer used as a loading indicator, and date buttons set to one year ago through today; nothing
 * loads until the search button runs searchMyMember. searchMyMember resets paging and calls
 * getMyMemberInfo, which checks the dates, stores them and calls sendRequest. getRequestContent
 * reads mCurrentPage and those stored date strings. parseResponse decrypts and parses the page,
 * then fillData appends it and sets isLastPage. The scroll listener asks for the next page when
 * the list rests at its bottom, and MemberAdapter renders myCustomers.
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

public class MyRNMemberActivity extends BaseActivity {
	/**
	 * Used both for the button labels and for the date strings sent to the server, so both are
	 * always year-month-day with hyphens.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private static final int TYPE_GETMYMEMBER = 0;
	private static final String TAG=MyRNMemberActivity.class.getSimpleName();
	private List<Customer> myCustomers = new ArrayList<Customer>();
	private ListView member_list;
	private MemberAdapter mMemberAdapter;
	/**
	 * Also the threshold fillData uses to decide whether more pages may exist.
	 */
	private int mPageSize = 10;
	/**
	 * Zero-based page index sent as PageIndex; set to 0 by searchMyMember and raised by the scroll
	 * listener before each further request.
	 */
	private int mCurrentPage = 0;
	/**
	 * Starts true, so scrolling cannot request pages before a first search has returned a full
	 * page.
	 */
	private boolean isLastPage = true;
	/**
	 * Shown while a further page loads; MemberAdapter.notifyDataSetChanged hides it again.
	 */
	private LinearLayout footView;
	private TextView myMemberCount;

	private Calendar mStartCalendar;
	private Calendar mEndCalendar;
	private static final int START_DATE_DIALOG_ID = 3;
	private static final int END_DATE_DIALOG_ID = 4;
	private Button searchBtn;
	private Button startDataBtn;
	private Button endDataBtn;
	private Button memberSearchBtn;
	private String startDataStr;
	private String endDataStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymemberlist);
		((TextView) findViewById(R.id.txtTitle)).setText("注册新客");
		findViewById(R.id.navBack).setOnClickListener(this);
		myMemberCount = (TextView) findViewById(R.id.myMemberCount);
		footView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.foot_listview, null);

		member_list = (ListView) findViewById(R.id.member_list);
		// 加载listview
		footView.setVisibility(View.GONE);
		member_list.addFooterView(footView);
		mMemberAdapter = new MemberAdapter(this);
		member_list.setAdapter(mMemberAdapter);
		member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer row has no customer behind it
				if (position >= myCustomers.size()) return;
				Intent thisIntent = new Intent(MyRNMemberActivity.this,
						MemberInfoActivity.class);
				thisIntent.putExtra("mycustomer",
						myCustomers.get(position));
				thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(thisIntent);
			}
		});

		member_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Once fillData has marked the last page, the footer is hidden and removed from
				// the list.
				if (isLastPage) {
					Log.e(TAG, "Not last page");
					footView.setVisibility(View.GONE);
					member_list.removeFooterView(footView);
				} else {
					// The list count includes the footer row, so with 10 customers the count is 11
					// and the request fires when position 10 is the last one visible.
					if (scrollState == SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1) {
						// a page that is still loading is not asked for again
						if (footView.getVisibility() == View.VISIBLE) return;
						// The page index is raised before sendRequest because getRequestContent
						// reads it. Later pages bypass getMyMemberInfo, so they reuse the date
						// strings stored at search time and open no progress dialog.
						mCurrentPage++;
						footView.setVisibility(View.VISIBLE);
						sendRequest(MyRNMemberActivity.this, TYPE_GETMYMEMBER, 0);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// 加载listview结束
		memberSearchBtn = (Button) findViewById(R.id.memberSearchBtn);
		memberSearchBtn.setOnClickListener(this);

		startDataBtn = (Button) findViewById(R.id.startDataBtn);
		endDataBtn = (Button) findViewById(R.id.endDataBtn);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		startDataBtn.setOnClickListener(this);
		endDataBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		// The default range runs from the same day one year earlier up to now.
		mStartCalendar = Calendar.getInstance();
		mStartCalendar.add(Calendar.YEAR, -1);
		mEndCalendar = Calendar.getInstance();

		String startDataString = sdf.format(mStartCalendar.getTime());
		startDataBtn.setText(startDataString);

		String endDataString = sdf.format(mEndCalendar.getTime());
		endDataBtn.setText(endDataString);

	}

	private void searchMyMember() {
		// Clearing the list before the request means fillData appends the first page to an empty
		// list.
		mCurrentPage = 0;
		isLastPage = true;
		myCustomers.clear();
		mMemberAdapter.notifyDataSetChanged();
		getMyMemberInfo();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.startDataBtn:
			showDialog(START_DATE_DIALOG_ID);
			break;
		case R.id.searchBtn:
			searchMyMember();
			break;
		case R.id.endDataBtn:
			showDialog(END_DATE_DIALOG_ID);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.memberSearchBtn:
			Intent thisIntent = new Intent(MyRNMemberActivity.this,
					MemberQueryActivity.class);
			thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(thisIntent);
			break;
		default:
			break;
		}

	}

	private void getMyMemberInfo() {

		// The button labels are stored in fields here because getRequestContent builds the
		// BeginDate and EndDate parameters from them.
		startDataStr = startDataBtn.getText().toString();
		endDataStr = endDataBtn.getText().toString();
		if (TextUtils.isEmpty(startDataStr)) {
			Toast.makeText(this, "请先输入开始日期", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(endDataStr)) {
			Toast.makeText(this, "请输入结束日期", Toast.LENGTH_SHORT).show();
		} else if (mEndCalendar.getTimeInMillis() < mStartCalendar
				.getTimeInMillis()) {
			Toast.makeText(this, "结束日期大于开始，请重新输入", Toast.LENGTH_SHORT)
					.show();
		} else {
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			sendRequest(this, TYPE_GETMYMEMBER, 0);
		}

	}

	/**
	 * Each listener updates its calendar and its button label together, so the label and the
	 * calendar always show the same date.
	 */
	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mStartCalendar.set(Calendar.YEAR, year);
			mStartCalendar.set(Calendar.MONTH, monthOfYear);
			mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString = sdf.format(mStartCalendar.getTime());
			startDataBtn.setText(dataString);
		}
	};
	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mEndCalendar.set(Calendar.YEAR, year);
			mEndCalendar.set(Calendar.MONTH, monthOfYear);
			mEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString = sdf.format(mEndCalendar.getTime());
			endDataBtn.setText(dataString);
		}
	};

	/**
	 * Each date dialog is built once per id; onPrepareDialog then resets its date from the
	 * calendar every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case START_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mStartDateSetListener,
					mStartCalendar.get(Calendar.YEAR),
					mStartCalendar.get(Calendar.MONTH),
					mStartCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case END_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mEndDateSetListener,
					mEndCalendar.get(Calendar.YEAR),
					mEndCalendar.get(Calendar.MONTH),
					mEndCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case START_DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(
					mStartCalendar.get(Calendar.YEAR),
					mStartCalendar.get(Calendar.MONTH),
					mStartCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case END_DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(
					mEndCalendar.get(Calendar.YEAR),
					mEndCalendar.get(Calendar.MONTH),
					mEndCalendar.get(Calendar.DAY_OF_MONTH));
			break;

		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance to supply the call; a request is built here only
		// when it returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);

		if (remoteProcessCall == null) {
			switch (type) {
			case TYPE_GETMYMEMBER:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://crmapp.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetMyCustomerListWithNoBuyJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("PageSize", mPageSize);
				Params.put("PageIndex", mCurrentPage);
				Params.put("BeginDate", startDataStr);
				Params.put("EndDate", endDataStr);
				remoteProcessCall.Params = Params;
				break;
			}
		}

		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// dismiss the loading progress dialog
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			// The encrypted list is read by property name, unlike the performance screen, which
			// reads the first property.
			String template = String
					.valueOf(soapObject
							.getProperty("GetMyCustomerListWithNoBuyJsonResult"));
			if (TextUtils.isEmpty(template)) {
				showError("错误", "非法，请重新登录");
			} else {
				if (type == TYPE_GETMYMEMBER) {
					String strResult = AESProvider.decrypt(
							mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, template);
					Gson gson = new Gson();
					Type token = new TypeToken<ArrayList<Customer>>() {
					}.getType();
					// This local list holds only the new page; fillData appends it to the field of
					// the same name.
					List<Customer> myCustomers = gson.fromJson(strResult, token);
					fillData(myCustomers);
					if (myCustomers.size() == 0) {
						Toast.makeText(this, "没有您的会员信息！", Toast.LENGTH_LONG)
								.show();
					}
					// Counts is the total sent by the server, shown in parentheses next to the
					// title.
					int counts = Integer.parseInt(soapObject.getProperty(
							"Counts").toString());
					myMemberCount.setText("（" + counts + "）");
				}
			}
		}
		return true;
	}

	private void fillData(List<Customer> customers) {
		// With a page size of 10, a reply of 7 marks the last page. A reply of exactly 10 leaves
		// paging open, so one more request may follow and return 0.
		if (customers.size() == 0 || customers.size() < mPageSize) {
			isLastPage = true;
		} else {
			isLastPage = false;
		}
		myCustomers.addAll(customers);
		mMemberAdapter.notifyDataSetChanged();
	}

	private class MemberAdapter extends BaseAdapter {

		Context context;

		public MemberAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Overridden so that every data change, including the clear in searchMyMember, also hides
		 * the loading footer.
		 */
		public void notifyDataSetChanged() {
			footView.setVisibility(View.GONE);
			super.notifyDataSetChanged();
		}

		public int getCount() {
			return myCustomers == null ? 0 : myCustomers.size();
		}

		public Object getItem(int position) {
			return myCustomers.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Row views are reused, so every field below is set again on each call rather than
			// only when the row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.mymemberlistn_item, null);
			}
			final Customer customer = myCustomers.get(position);

			TextView currentPointsTV = (TextView) convertView
					.findViewById(R.id.currentPointsTV);
			// 会员姓名
			TextView memberNameTV = (TextView) convertView
					.findViewById(R.id.memberNameTV);
			// 宝宝生日
			TextView babyBirthdayTV = (TextView) convertView
					.findViewById(R.id.babyBirthdayTV);
			// 首次购买日期
			TextView firstBuyDateTV = (TextView) convertView
					.findViewById(R.id.firstBuyDateTV);
			// 上次购买日期
			View lastBuyDateLL = convertView
					.findViewById(R.id.lastBuyDateLL);
			// The last-purchase-date row is always hidden in this list.
			lastBuyDateLL.setVisibility(View.GONE);
			// 上次购产品
			TextView lastBuyProductTV = (TextView) convertView
					.findViewById(R.id.lastBuyProductTV);
			// 上次购买数量
			TextView lastBuyQuantityTV = (TextView) convertView
					.findViewById(R.id.lastBuyQuantityTV);

			currentPointsTV.setText(customer.getCurrentPoints() + "");
			lastBuyProductTV.setText(customer.getLastBuyProductName());

			memberNameTV.setText(customer.getRealName());
			babyBirthdayTV.setText(customer.getBirthday());
			firstBuyDateTV.setText(customer.getFirstBuyDate());
			lastBuyQuantityTV.setText("（" + customer.getLastBuyQuantity() + "）");

			Button callBtn = (Button) convertView.findViewById(R.id.callBtn);
			callBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The number is read when the button is tapped; an empty number does nothing,
					// and ACTION_DIAL only opens the dialer without placing the call.
					String mobile = customer.getMobile();
					if (!TextUtils.isEmpty(mobile)) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + mobile));
						startActivity(intent);
					}
				}
			});

			return convertView;
		}
	}

}
