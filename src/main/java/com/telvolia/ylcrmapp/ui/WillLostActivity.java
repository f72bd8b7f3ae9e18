/*
 * Lists customers returned by a remote will-lost query for a chosen date range, ten per page, and
 * lets the user open a customer's details or dial their mobile. The search button resets paging
 * and calls getMyMemberInfo, which checks the two dates and calls sendRequest. The base activity
 * then asks getRequestContent for the call and hands the reply to parseResponse. parseResponse
 * decrypts and parses the JSON list, and fillData appends it to myCustomers, the list shared with
 * MemberAdapter and the click and scroll listeners. Scrolling to the bottom while isLastPage is
 * false advances mCurrentPage and requests the next page, with footView shown as the loading row
 * until the adapter refreshes.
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
import android.widget.AbsListView.OnScrollListener;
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

public class WillLostActivity extends BaseActivity
{
	/**
	 * Formats both date buttons, and getMyMemberInfo later reads these yyyy-MM-dd strings back
	 * from the buttons as the request dates.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private Button searchBtn;

	// 日期选择对话框
	private static final int START_DATE_DIALOG_ID = 3;
	private static final int END_DATE_DIALOG_ID = 4;

	private MemberAdapter mMemberAdapter;
	private ListView member_list;
	private LinearLayout footView;

	private Calendar mStartCalendar;
	private Calendar mEndCalendar;

	private Button startDataBtn;
	private Button endDataBtn;

	private String startDataStr;
	private String endDataStr;

	private List<Customer> myCustomers = new ArrayList<Customer>();

	private final static String TAG = WillLostActivity.class.getSimpleName();

	/**
	 * Sent as PageSize, and also the threshold fillData uses: a reply with fewer rows than this
	 * means there is no further page.
	 */
	private int mPageSize = 10;
	/**
	 * Zero-based page index sent as PageIndex; a new search resets it to 0 and each
	 * scroll-triggered load advances it by one.
	 */
	private int mCurrentPage = 0;
	/**
	 * Starts true so no scroll load happens before a first page arrives; fillData sets it from the
	 * size of each reply.
	 */
	private boolean isLastPage = true;

	private Button memberSearchBtn;

	private TextView myMemberCount;

	/**
	 * Request type passed to sendRequest and switched on in getRequestContent and parseResponse.
	 */
	private final static int TYPE_GETMYMEMBER = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mymemberlist);
		((TextView) findViewById(R.id.txtTitle)).setText("流失预警");
		findViewById(R.id.navBack).setOnClickListener(this);

		myMemberCount = (TextView) findViewById(R.id.myMemberCount);

		// 显示底部进度条,实现上拉显示更多数据
		footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.foot_listview, null);

		member_list = (ListView) findViewById(R.id.member_list);
		// The footer stays hidden until a scroll load begins, and the adapter hides it again on
		// every refresh.
		footView.setVisibility(View.GONE);
		member_list.addFooterView(footView);
		mMemberAdapter = new MemberAdapter(this);
		member_list.setAdapter(mMemberAdapter);

		member_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// the footer row has no customer behind it
				if (position >= myCustomers.size()) return;
				Intent thisIntent = new Intent(WillLostActivity.this, MemberInfoActivity.class);
				thisIntent.putExtra("mycustomer", myCustomers.get(position));
				// If MemberInfoActivity is already in the task, the activities above it are closed
				// and it is brought forward with this intent.
				thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(thisIntent);
			}
		});

		member_list.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (isLastPage)
				{
					Log.e(TAG, "Not last page");
					footView.setVisibility(View.GONE);
					member_list.removeFooterView(footView);
				}
				else
				{
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
					{
						// view.getCount() includes the footer row, so with 10 customers this is
						// true once position 10, the footer, is the last visible row.
						if (view.getLastVisiblePosition() == view.getCount() - 1)
						{
							// Advance the page before sending, because getRequestContent reads
							// mCurrentPage when it builds the PageIndex parameter.
							// a page that is still loading is not asked for again
							if (footView.getVisibility() == View.VISIBLE) return;
							mCurrentPage++;
							footView.setVisibility(View.VISIBLE);
							sendRequest(WillLostActivity.this, TYPE_GETMYMEMBER, 0);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{

			}
		});

		memberSearchBtn = (Button) findViewById(R.id.memberSearchBtn);
		memberSearchBtn.setOnClickListener(this);

		startDataBtn = (Button) findViewById(R.id.startDataBtn);
		endDataBtn = (Button) findViewById(R.id.endDataBtn);
		searchBtn = (Button) findViewById(R.id.searchBtn);

		startDataBtn.setOnClickListener(this);
		endDataBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		mStartCalendar = Calendar.getInstance();
		// With the end date moved forward below, the default range spans two weeks around today:
		// run on the 10th, start shows the 3rd and end shows the 17th.
		mStartCalendar.add(Calendar.DAY_OF_MONTH, -7);
		mEndCalendar = Calendar.getInstance();

		// 设置当前开始时间
		String startDataString = sdf.format(mStartCalendar.getTime());
		startDataBtn.setText(startDataString);

		// 设置当前结束时间
		mEndCalendar.add(Calendar.DAY_OF_MONTH, 7);
		String endDataString = sdf.format(mEndCalendar.getTime());
		endDataBtn.setText(endDataString);

		// When launched with getLocal, the list is restored from the value stored under "WillLost"
		// instead of waiting for a search. A null result falls back to an empty list, so later
		// clear and addAll calls have a list to act on. Setting isLastPage to true keeps scrolling
		// from requesting pages for the restored data.
		if (getIntent().getExtras() != null)
		{
			if (getIntent().getExtras().getBoolean("getLocal", false))
			{
				myCustomers = (List<Customer>) util.GetObjectValue("WillLost");
				if (myCustomers != null)
				{
					mCurrentPage = 0;
					isLastPage = true;
					mMemberAdapter.notifyDataSetChanged();
				}
				else
					myCustomers = new ArrayList<Customer>();
			}
		}
	}

	private void searchMyMember()
	{
		// A new search empties the list first, so fillData's append starts again from page 0; the
		// refresh also hides the footer.
		mCurrentPage = 0;
		isLastPage = true;
		myCustomers.clear();
		mMemberAdapter.notifyDataSetChanged();
		getMyMemberInfo();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		Intent thisIntent;
		switch (v.getId())
		{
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
				thisIntent = new Intent(WillLostActivity.this, MemberQueryActivity.class);
				thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(thisIntent);
				break;
		}

	}

	private void getMyMemberInfo()
	{
		// The dates are captured here, and scroll loads reuse these captured values, so later
		// pages keep the range of the search that started them even if the buttons change.
		startDataStr = startDataBtn.getText().toString();
		endDataStr = endDataBtn.getText().toString();
		if (TextUtils.isEmpty(startDataStr))
		{
			Toast.makeText(this, "请先输入开始日期", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(endDataStr))
		{
			Toast.makeText(this, "请输入结束日期", Toast.LENGTH_SHORT).show();
		}
		else if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis())
		{
			Toast.makeText(this, "结束日期大于开始，请重新输入", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Only a fresh search shows the progress dialog, while scroll loads use the footer row
			// instead; parseResponse removes the dialog either way.
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_GETMYMEMBER, 0);
		}

	}

	/**
	 * Android calls this once per id for dialogs opened with showDialog and caches the result.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{

		switch (id)
		{
			case START_DATE_DIALOG_ID:
				return new DatePickerDialog(this, mStartDateSetListener,
						mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH),
						mStartCalendar.get(Calendar.DAY_OF_MONTH));

			case END_DATE_DIALOG_ID:
				return new DatePickerDialog(this, mEndDateSetListener,
						mEndCalendar.get(Calendar.YEAR), mEndCalendar.get(Calendar.MONTH),
						mEndCalendar.get(Calendar.DAY_OF_MONTH));
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Runs before every showing, so a reopened picker starts at the calendar's current date rather
	 * than the date it was first created with.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{

		switch (id)
		{
			case START_DATE_DIALOG_ID:
				((DatePickerDialog) dialog).updateDate(mStartCalendar.get(Calendar.YEAR),
						mStartCalendar.get(Calendar.MONTH),
						mStartCalendar.get(Calendar.DAY_OF_MONTH));
				break;
			case END_DATE_DIALOG_ID:
				((DatePickerDialog) dialog).updateDate(mEndCalendar.get(Calendar.YEAR),
						mEndCalendar.get(Calendar.MONTH),
						mEndCalendar.get(Calendar.DAY_OF_MONTH));
				break;

		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type)
	{
		// The base class gets the first chance to build the call, and this code only builds one
		// when the base class returns null for the type.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null)
		{
			switch (type)
			{
				case TYPE_GETMYMEMBER:
					remoteProcessCall = new RemoteProcessCall();
					remoteProcessCall.REMOTE = "https://service.example/CRMAPPIF4/CustomerService.asmx";
					remoteProcessCall.Method = "GetMyCustomerListWithWillLostJson";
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
	public boolean parseResponse(int type, Object response)
	{
		// The dialog is dismissed before any parsing, so it closes on the error path too.
		removeDialog(DIALOG_PROGRESS);
		// A true return from the base class means it already handled the reply, so nothing below
		// runs.
		if (!super.parseResponse(type, response))
		{
			SoapObject soapObject = (SoapObject) response;
			String customerStr = String.valueOf(soapObject
					.getProperty("GetMyCustomerListWithWillLostJsonResult"));
			// An empty result string gets an error dialog and stops before decryption.
			if (TextUtils.isEmpty(customerStr))
			{
				showError("错误", "非法，请重新登录");
				return true;
			}
			switch (type)
			{
				case TYPE_GETMYMEMBER:
					// The result is AES-encrypted JSON. Decrypting it with the application's key
					// and IV yields an array that Gson turns into a Customer list through the
					// TypeToken, which carries the generic element type that erasure would
					// otherwise lose.
					String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, customerStr);
					Gson gson = new Gson();
					Type typeToken = new TypeToken<ArrayList<Customer>>()
					{
					}.getType();
					List<Customer> myCustomers = gson.fromJson(decryptStr, typeToken);

					fillData(myCustomers);

					if (myCustomers.size() == 0)
					{
						Toast.makeText(this, "没有您的会员信息！", Toast.LENGTH_LONG).show();
					}
					// Counts comes from the service as a separate property from the page rows and
					// is shown in full-width parentheses.
					int counts = Integer.parseInt(soapObject.getProperty("Counts").toString());
					myMemberCount.setText("（" + counts + "）");
					break;
			}

		}
		// Always reports the reply as handled.
		return true;
	}

	/**
	 * Appends rather than replaces, so scroll loads accumulate pages. With mPageSize 10, a page of
	 * 10 rows sets isLastPage false and lets the next scroll load page 1. A page of 7 or 0 rows
	 * sets it true and stops further loads.
	 */
	private void fillData(List<Customer> customers)
	{
		if (customers.size() != 0)
		{
			if (customers.size() >= mPageSize)
			{
				isLastPage = false;
			}
			else
			{
				isLastPage = true;
			}
		}
		else
		{
			isLastPage = true;
		}
		myCustomers.addAll(customers);
		mMemberAdapter.notifyDataSetChanged();
	}

	private class MemberAdapter extends BaseAdapter
	{
		Context context;

		public MemberAdapter(Context context)
		{
			this.context = context;
		}

		/**
		 * Overridden so every data refresh also hides the loading footer, which clears the visible
		 * state the scroll listener checks before starting another load.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			footView.setVisibility(View.GONE);
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return myCustomers == null ? 0 : myCustomers.size();
		}

		@Override
		public Object getItem(int position)
		{
			return myCustomers.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled through convertView, but the child views are looked up again on
			// every bind.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.mymemberlistlost_item, null);
			}
			final Customer customer = myCustomers.get(position);
			TextView currentPointsTV = (TextView) convertView.findViewById(R.id.currentPointsTV);
			TextView memberNameTV = (TextView) convertView.findViewById(R.id.memberNameTV);

			TextView babyBirthdayTV = (TextView) convertView.findViewById(R.id.babyBirthdayTV);

			// 下次购买日期
			TextView preNextBuyDateTV = (TextView) convertView
					.findViewById(R.id.preNextBuyDateTV);

			TextView lastBuyDateTV = (TextView) convertView.findViewById(R.id.lastBuyDateTV);
			TextView lastBuyProductTV = (TextView) convertView.findViewById(R.id.lastBuyProductTV);
			TextView lastBuyQuantityTV = (TextView) convertView
					.findViewById(R.id.lastBuyQuantityTV);

			currentPointsTV.setText(customer.getCurrentPoints() + "");
			lastBuyDateTV.setText(customer.getLastBuyDate());
			lastBuyProductTV.setText(customer.getLastBuyProductName());
			memberNameTV.setText(customer.getRealName());
			babyBirthdayTV.setText(customer.getBirthday());
			preNextBuyDateTV.setText(customer.getPreNextBuyDate());
			lastBuyQuantityTV.setText("（" + customer.getLastBuyQuantity() + "）");

			final Button callBtn = (Button) convertView.findViewById(R.id.callBtn);
			// A new listener is set on each bind, so a recycled row dials the customer it
			// currently shows and not the one it was first built for.
			callBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String mobile = customer.getMobile();
					if (!TextUtils.isEmpty(mobile))
					{
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call; a customer without a mobile gets no response to the tap.
						Intent dialIntent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + mobile));
						startActivity(dialIntent);
					}
				}
			});

			return convertView;
		}

	}

	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{

			// Only the date fields change, and the time of day set in onCreate stays, so the check
			// in getMyMemberInfo compares full timestamps.
			mStartCalendar.set(Calendar.YEAR, year);
			// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
			mStartCalendar.set(Calendar.MONTH, monthOfYear);
			mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString = sdf.format(mStartCalendar.getTime());
			startDataBtn.setText(dataString);
		}
	};

	/**
	 * Works like the start listener, but for the end calendar and button.
	 */
	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{

			mEndCalendar.set(Calendar.YEAR, year);
			mEndCalendar.set(Calendar.MONTH, monthOfYear);
			mEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String dataString = sdf.format(mEndCalendar.getTime());
			endDataBtn.setText(dataString);
		}
	};

}
