/*
 * Shows a paged list of customers from a SOAP service, filtered by a point range picked in a
 * dialog. A search resets the paging state and calls sendRequest. The base activity then asks
 * getRequestContent for the call and passes the reply to parseResponse, which decrypts the JSON
 * result, appends it through fillData and updates the count label. While isLastPage is false,
 * scrolling to the last row fetches the next page; the footer view marks a page in flight, and the
 * adapter hides it on every refresh. Tapping a row opens its details, and each row's call button
 * opens the dialer.
 */
package com.telvolia.ylcrmapp.ui;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChoiceItemDialog;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ExchangeNoticeActivity extends BaseActivity {

	private static final String TAG = ExchangeNoticeActivity.class
			.getSimpleName();
	private ListView member_list;
	private MemberAdapter mMemberAdapter;
	/**
	 * Customers from all pages loaded so far, in arrival order; the adapter reads this list
	 * directly, and list row positions index into it.
	 */
	private List<Customer> myCustomers = new ArrayList<Customer>();

	private static final int POINT_SCOPE_DIALOG_ID = 10;
	private LinearLayout footView;
	/**
	 * Rows asked for per request; fillData also compares each reply's size against it to decide
	 * whether another page exists.
	 */
	private int mPageSize = 10;
	/**
	 * Zero-based page index sent as PageIndex; a new search resets it to 0.
	 */
	private int mCurrentPage = 0;
	/**
	 * Starts true, so scrolling fetches nothing until a reply with a full page sets it false.
	 */
	private boolean isLastPage = true;
	private Button searchBtn;
	private Button memberSearchBtn;
	private Button pointScopeBtn;
	private static final int TYPE_GETMYMEMBER = 0;
	private TextView myMemberCount;
	/**
	 * Labels for the point-range dialog; their order must match the switch in onCreateDialog,
	 * which maps each position to its bounds.
	 */
	private String[] scopeData = { "6000以上", "5001-6000", "3001-5000",
			"2501-3000", "2001-2500", "1501-2000", "1001-1500", "0-1000" };
	/**
	 * Bounds sent as BeginPoints and EndPoints; the defaults match the last label, 0 to 1000.
	 */
	private String startScope = "0";
	private String endScope = "1000";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.memberexchangenoticelist);

		((TextView) findViewById(R.id.txtTitle)).setText("兑换提醒");
		findViewById(R.id.navBack).setOnClickListener(this);

		myMemberCount = ((TextView) this.findViewById(R.id.myMemberCount));
		// Inflated without a parent and kept hidden; it is shown only while a next page is
		// loading.
		footView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.foot_listview, null);
		member_list = (ListView) this.findViewById(R.id.member_list);
		footView.setVisibility(View.GONE);
		member_list.addFooterView(footView);
		mMemberAdapter = new MemberAdapter(this);
		member_list.setAdapter(mMemberAdapter);
		member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the footer row has no customer behind it
				if (position >= myCustomers.size()) return;
				Intent thisIntent = new Intent(ExchangeNoticeActivity.this,
						MemberInfoActivity.class);
				thisIntent.putExtra("mycustomer", myCustomers.get(position));
				thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(thisIntent);
			}
		});
		member_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isLastPage) {
					Log.e(TAG, "Not last page");
					footView.setVisibility(View.GONE);
					member_list.removeFooterView(footView);
				} else {
					// load the next page once the list rests on its last row
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1) {
						// The index is advanced before sending because getRequestContent reads
						// mCurrentPage when it builds the request. Pages are zero-based.
						// a page that is still loading is not asked for again
						if (footView.getVisibility() == View.VISIBLE) return;
						mCurrentPage = mCurrentPage + 1;
						footView.setVisibility(View.VISIBLE);
						sendRequest(ExchangeNoticeActivity.this, TYPE_GETMYMEMBER, 0);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		memberSearchBtn = (Button) findViewById(R.id.memberSearchBtn);
		memberSearchBtn.setOnClickListener(this);

		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		pointScopeBtn = (Button) findViewById(R.id.pointScopeBtn);
		pointScopeBtn.setOnClickListener(this);
	}

	/**
	 * Starts a fresh search from page 0. The list is emptied and redrawn before the request so
	 * rows from an earlier range are not mixed in, and isLastPage stays true until a reply shows a
	 * full page.
	 */
	private void searchMyMember() {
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
		case R.id.searchBtn:

			searchMyMember();
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.memberSearchBtn:
			Intent thisIntent = new Intent(ExchangeNoticeActivity.this,
					MemberQueryActivity.class);
			thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(thisIntent);
			break;
		case R.id.pointScopeBtn:
			// Android calls onCreateDialog only the first time this id is shown; later calls reuse
			// the same dialog, which dismissDialog keeps alive.
			showDialog(POINT_SCOPE_DIALOG_ID);
			break;
		default:
			break;
		}
	}

	private void getMyMemberInfo() {
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETMYMEMBER, 0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case POINT_SCOPE_DIALOG_ID:
			dialog = new ChoiceItemDialog(this, "积分范围", scopeData,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Picking a range only updates the label and the stored bounds; no
							// request is sent until the search button is pressed. For example,
							// position 2 sets 3001 and 5000.
							pointScopeBtn.setText(scopeData[position]);
							switch (position) {
							case 0:// 6000以上
								startScope = "6001";
								endScope = "9999999";
								break;
							case 1:// 5001-6000
								startScope = "5001";
								endScope = "6000";
								break;
							case 2:// 3001-5000
								startScope = "3001";
								endScope = "5000";
								break;
							case 3:// 2501-3000
								startScope = "2501";
								endScope = "3000";
								break;
							case 4:// 2001-2500
								startScope = "2001";
								endScope = "2500";
								break;
							case 5:// 1501-2000
								startScope = "1501";
								endScope = "2000";
								break;
							case 6:// 1001-1500
								startScope = "1001";
								endScope = "1500";
								break;
							case 7:// 0-1000
								startScope = "0";
								endScope = "1000";
								break;

							default:
								break;
							}
							dismissDialog(POINT_SCOPE_DIALOG_ID);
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
	public RemoteProcessCall getRequestContent(int type) {
		// The base class answers first, and a non-null call from it is returned unchanged; any
		// type other than TYPE_GETMYMEMBER leaves the result null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null)
			return remoteProcessCall;
		switch (type) {
		case TYPE_GETMYMEMBER:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/CustomerService.asmx";
			remoteProcessCall.Method = "GetMyCustomerListWithNoticeExchangeJson";
			Map<String, Object> Params = new HashMap<String, Object>();
			// Values are read when the request is built, so each request carries the current page
			// index and the most recently chosen range.
			Params.put("AuthKey", AuthKey);
			Params.put("PageSize", mPageSize);
			Params.put("PageIndex", mCurrentPage);
			Params.put("BeginPoints", startScope);
			Params.put("EndPoints", endScope);
			remoteProcessCall.Params = Params;
			break;
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// The progress dialog is removed before anything else so it goes away for every outcome,
		// including replies the base class handles.
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(type, response))
			return true;
		SoapObject soapObject = (SoapObject) response;
		String customerStr = String.valueOf(soapObject
				.getProperty("GetMyCustomerListWithNoticeExchangeJsonResult"));

		// An empty result is reported as an error and treated as handled, so nothing is appended
		// and the count label keeps its old value.
		if (TextUtils.isEmpty(customerStr)) {
			showError("错误", "非法，请重新登录");
			return true;
		}
		if (type == TYPE_GETMYMEMBER) {
			// The result arrives encrypted; it is decrypted with the application's AES key and IV
			// into a JSON array of Customer.
			customerStr = AESProvider.decrypt(
					mcApplication.AESKeys.AESKey,
					mcApplication.AESKeys.AESIV, customerStr);
			Gson gson = new Gson();
			Type typeToken = new TypeToken<ArrayList<Customer>>() {
			}.getType();
			// This local list holds only the new page and shadows the field; fillData appends it
			// to the field.
			List<Customer> myCustomers = gson.fromJson(customerStr, typeToken);
			fillData(myCustomers);
			if (myCustomers.size() == 0) {
				Toast.makeText(this, "没有您的会员信息！", Toast.LENGTH_LONG).show();
			}
			// Counts is the total reported by the service and is shown in full-width parentheses,
			// while the list holds only the pages loaded so far.
			int counts = Integer.parseInt(soapObject.getProperty("Counts").toString());
			myMemberCount.setText("（" + counts + "）");
		}
		return true;
	}

	private void fillData(List<Customer> customers) {
		// A page shorter than mPageSize counts as the last one. With mPageSize 10, a reply of 10
		// rows keeps paging on, while 7 or 0 rows stops it; when the total is an exact multiple of
		// 10, one more request returns 0 rows.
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

		@Override
		public void notifyDataSetChanged() {
			// Every refresh hides the footer, which clears the loading marker the scroll listener
			// checks once a page arrives.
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
			// Recycled rows keep their old views, so every field and the call listener are set
			// again on each bind; otherwise a row would show the previous customer's data.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.mymemberlistnotice_item, null);
			}
			final Customer customer = myCustomers.get(position);
			TextView currentPointsTV = (TextView) convertView
					.findViewById(R.id.currentPointsTV);
			TextView memberNameTV = (TextView) convertView
					.findViewById(R.id.memberNameTV);
			TextView babyBirthdayTV = (TextView) convertView
					.findViewById(R.id.babyBirthdayTV);
			TextView lastExchangeDateTV = (TextView) convertView
					.findViewById(R.id.lastExchangeDateTV);
			TextView lastBuyDateTV = (TextView) convertView
					.findViewById(R.id.lastBuyDateTV);
			TextView lastBuyProductTV = (TextView) convertView
					.findViewById(R.id.lastBuyProductTV);
			TextView lastBuyQuantityTV = (TextView) convertView
					.findViewById(R.id.lastBuyQuantityTV);
			currentPointsTV.setText(customer.getCurrentPoints() + "");
			lastBuyDateTV.setText(customer.getLastBuyDate());
			lastBuyProductTV.setText(customer.getLastBuyProductName());
			memberNameTV.setText(customer.getRealName());
			babyBirthdayTV.setText(customer.getBirthday());
			lastExchangeDateTV.setText(customer.getLastExchangeDate());
			lastBuyQuantityTV.setText("（" + customer.getLastBuyQuantity() + "）");
			Button callBtn = (Button) convertView.findViewById(R.id.callBtn);
			// The listener captures this row's customer. With no mobile number the tap does
			// nothing; otherwise ACTION_DIAL opens the dialer with the number filled in, without
			// placing the call.
			callBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String mobile = customer.getMobile();
					if (!TextUtils.isEmpty(mobile)) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + mobile));
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

}
