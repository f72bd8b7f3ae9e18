/*
 * Loads the user's list of records awaiting a return visit from a SOAP service and shows them in a
 * list. A request is sent on start and again on every resume. getRequestContent builds the call
 * for the request type. parseResponse decrypts the returned string with the application's AES key
 * and IV, parses it as a JSON array into disposeOrders, and refreshes the adapter. The adapter
 * reads disposeOrders directly, so replacing that list and notifying the adapter is the only way
 * data reaches the rows. Tapping a row opens a detail screen chosen by the record's classify
 * value, and the row's button opens the dialer.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.ReciprocalRecord;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ReciprocalNeedActivity extends BaseActivity {

	/**
	 * These request type codes are passed to sendRequest and switched on in getRequestContent and
	 * parseResponse. The intent extra "IsDouble" decides which one is used.
	 */
	private static final int TYPE_SV_GETMYNEEDDISPOSESERVICE = 0;
	private static final int TYPE_SV_GETMYNEEDDISPOSESERVICE2 = 1;
	private static final String LOG_TAG = ReciprocalNeedActivity.class.getSimpleName();

	private OrderAdapter mOrderAdapter;
	private ListView order_list;
	/**
	 * Shared by parseResponse, the item click handler and the adapter. Each successful response
	 * replaces it as a whole rather than changing it, and it can become null, which getCount
	 * guards against.
	 */
	List<ReciprocalRecord> disposeOrders = new ArrayList<ReciprocalRecord>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reciprocalneed);
		((TextView) this.findViewById(R.id.txtTitle)).setText("待我回访列表");
		this.findViewById(R.id.navBack).setOnClickListener(this);
		order_list = (ListView) findViewById(R.id.reciprocalneed_list);
		mOrderAdapter = new OrderAdapter(this);
		order_list.setAdapter(mOrderAdapter);

		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent thisIntent = new Intent(ReciprocalNeedActivity.this, ReciprocalDetailActivity.class);
				// Records whose classify equals 526 open Reciprocal526DetailActivity. All others
				// keep the ReciprocalDetailActivity intent built above.
				if (disposeOrders.get(position).getClassify() == 526) {
					thisIntent = new Intent(ReciprocalNeedActivity.this, Reciprocal526DetailActivity.class);
				}

				// The record object itself goes in the extra, so putExtra only accepts it if
				// ReciprocalRecord is Serializable or Parcelable.
				thisIntent.putExtra("reciprocalRecord", disposeOrders.get(position));
				startActivity(thisIntent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			this.onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Shows the loading indicator before sending. onResume then sends the same request with no
		// indicator, so coming back from a detail screen refreshes the list without a progress
		// dialog.
		getExchangeList();

	}

	@Override
	protected void onResume() {

		super.onResume();

		if (this.getIntent().getBooleanExtra("IsDouble", false)) {
			this.sendRequest(this, TYPE_SV_GETMYNEEDDISPOSESERVICE2, 0);
		} else {
			this.sendRequest(this, TYPE_SV_GETMYNEEDDISPOSESERVICE, 0);
		}

	}

	private void getExchangeList() {
		showProgress(null, getString(R.string.loading_data), null, null, true);
		if (this.getIntent().getBooleanExtra("IsDouble", false)) {
			this.sendRequest(this, TYPE_SV_GETMYNEEDDISPOSESERVICE2, 0);
		} else {
			this.sendRequest(this, TYPE_SV_GETMYNEEDDISPOSESERVICE, 0);
		}

	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class may supply its own call for some types, and a call is built here only
		// when it returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);

		if (remoteProcessCall != null) {
			return remoteProcessCall;
		}

		remoteProcessCall = new RemoteProcessCall();
		remoteProcessCall.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
		Map<String, Object> Params = new HashMap<String, Object>();
		// Both request types send only the AuthKey and differ only in the remote method name.
		Params.put("AuthKey", AuthKey);

		switch (type) {
		case TYPE_SV_GETMYNEEDDISPOSESERVICE:
			remoteProcessCall.Method = "SV_GetMyNeedDisposeServiceJson2";
			break;
		case TYPE_SV_GETMYNEEDDISPOSESERVICE2:
			remoteProcessCall.Method = "SV_GetMyNeedDisposeServiceJson3";
			break;

		default:
			break;
		}

		remoteProcessCall.Params = Params;

		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// Dialog 0x02 is removed before anything else, so it closes even when the base class
		// handles the response itself.
		removeDialog(0x02);
		// The base class gets the first chance at the response. The switch runs only when it
		// returns false, and this method always reports the response as handled.
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
			case TYPE_SV_GETMYNEEDDISPOSESERVICE:
			case TYPE_SV_GETMYNEEDDISPOSESERVICE2:
				String disposeStr = String.valueOf(soapObject.getProperty(0));
				if (TextUtils.isEmpty(disposeStr)) {
					this.showError("错误", "非法，请重新登录");
					break;
				}

				disposeStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV,
						disposeStr);
				Log.d("devuser", "decryptStr length:" + (disposeStr == null ? 0 : disposeStr.length()));
				// The service reports an empty list as a decrypted literal "null" in any letter
				// case. Then only a toast is shown, and the previous list stays on screen.
				if ("null".equalsIgnoreCase(disposeStr)) {
					Toast.makeText(this, "没有待我回访的客户!", Toast.LENGTH_SHORT).show();
					break;
				}
				Gson gson = new Gson();
				// The TypeToken keeps the generic ArrayList<ReciprocalRecord> type, so Gson builds
				// ReciprocalRecord elements instead of generic maps.
				Type type2 = new TypeToken<ArrayList<ReciprocalRecord>>() {
				}.getType();
				disposeOrders = gson.fromJson(disposeStr, type2);
				fillData();
				break;

			default:
				break;
			}
		}
		return true;
	}

	private void fillData() {
		mOrderAdapter.notifyDataSetChanged();
	}

	private class OrderAdapter extends android.widget.BaseAdapter {

		Context context;

		public OrderAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Guarded because Gson's fromJson returns null for empty input.
			return disposeOrders == null ? 0 : disposeOrders.size();
		}

		@Override
		public Object getItem(int position) {

			return disposeOrders.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The position doubles as the id, so ids do not stay stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			if (view == null) {
				// Recycled rows skip inflation. Every field and the button listener below are
				// rewritten, so no values from the previous row remain.
				view = LayoutInflater.from(context).inflate(R.layout.reciprocaldispose_item, null);
			}

			TextView preCompleteDateTV = (TextView) view.findViewById(R.id.preCompleteDateTV);
			final ReciprocalRecord r = disposeOrders.get(position);
			preCompleteDateTV.setText(r.getAcceptDate());

			TextView topicTV = (TextView) view.findViewById(R.id.topicTV);
			TextView currentPointsTV = (TextView) view.findViewById(R.id.currentPointsTV);
			TextView memberNameTV = (TextView) view.findViewById(R.id.memberNameTV);
			TextView babyBirthdayTV = (TextView) view.findViewById(R.id.babyBirthdayTV);
			TextView lastBuyDateTV = (TextView) view.findViewById(R.id.lastBuyDateTV);
			TextView lastBuyProductTV = (TextView) view.findViewById(R.id.lastBuyProductTV);
			TextView customerTeleTV = (TextView) view.findViewById(R.id.customerTeleTV);
			TextView endCompleteDateTV = (TextView) view.findViewById(R.id.endCompleteDateTV);

			// Appending "" turns the numeric points into text, because an int passed to setText
			// would be read as a string resource id.
			currentPointsTV.setText(r.getCurrentPoints() + "");
			lastBuyDateTV.setText(r.getLastBuyDate());
			lastBuyProductTV.setText(r.getLastBuyProductName());
			memberNameTV.setText(r.getCustomerName());
			endCompleteDateTV.setText(r.getEndCompleteDate());
			babyBirthdayTV.setText(r.getBirthday());
			customerTeleTV.setText(r.getCustomerTele());
			topicTV.setText(r.getTopic());

			// 打电话
			Button callBtn = (Button) view.findViewById(R.id.callBtn);
			// A new listener is set on each bind, so a recycled row dials the record it currently
			// shows, captured as the final r.
			callBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String mobile = r.getCustomerTele();
					// An empty or null number does nothing. Otherwise ACTION_DIAL opens the dialer
					// with the number filled in and does not place the call.
					if (!TextUtils.isEmpty(mobile)) {
						// 跳转到系统自带拨号盘
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
					}
				}
			});

			return view;
		}
	}
}
