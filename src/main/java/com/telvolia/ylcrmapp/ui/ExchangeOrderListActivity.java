/*
 * Shows a customer's exchange orders. onCreate reads the Customer and point balance from the
 * launching intent, fills the header, and wires the list and the sliding button bar; onStart then
 * requests the order list each time the screen becomes visible. getRequestContent describes the
 * request under TYPE_GETEXCHANGEORDERLIST, and parseResponse decrypts the reply, parses the JSON
 * into ExchangeOrder objects and passes them to fillData. The exchangeOrders field is the state
 * shared by the list click handler and OrderAdapter. Every navigation reuses this activity's own
 * intent, so target screens receive the same customer extras.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.ExchangeOrder;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 兑换订单
 */
public class ExchangeOrderListActivity extends BaseActivity {
	
	/**
	 * Request type passed to sendRequest, and matched again in getRequestContent and parseResponse
	 * to tell this call apart.
	 */
	private static final int TYPE_GETEXCHANGEORDERLIST = 0;
	
	private TextView balancePointsTV;
	private TextView memberNameTV;
	private Button exchangeOrderBtn;
	private ImageButton extraFunBtn;
	private View bottombar;
	private Animation funInAnimation;
	private Animation funOutAnimation;
	private Button intefralRechargeBtn;
	private Button intefralExchangeBtn;
	private Button intefralDetailBtn;
	private Button reciprocalServiceBtn;
	private Button returnProductBtn;
	
	private ListView order_list;
	private OrderAdapter mOrderAdapter;
	private int customerId;
	/**
	 * Last list parsed from the server; it stays null until the first reply, and OrderAdapter
	 * reports zero rows while it is null.
	 */
	private List<ExchangeOrder> exchangeOrders;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangeorder);
		
		//标题和返回按钮
		((TextView) findViewById(R.id.txtTitle)).setText("兑换订单列表");
		findViewById(R.id.navBack).setOnClickListener(this);
		
		order_list = (ListView) findViewById(R.id.order_list);
		mOrderAdapter = new OrderAdapter(this);
		order_list.setAdapter(mOrderAdapter);
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes the same list that OrderAdapter draws from, so row
				// and order stay in step.
				ExchangeOrder exchangeOrder = exchangeOrders.get(position);
				Intent thisIntent = getIntent();
				// 设置跳转到的目标界面
				thisIntent.setClass(ExchangeOrderListActivity.this, ExchangeOrderDetailActivity.class);
				// The target's class and the order extra are put onto this screen's intent, so the
				// detail screen also keeps the mycustomer and balancePoints extras.
				thisIntent.putExtra("order", exchangeOrder);
				startActivity(thisIntent);
			}

		});
		
		Intent thisIntent = getIntent();
		// 获取传递过来的客户信息
		Serializable myCustomer = thisIntent.getSerializableExtra("mycustomer");
		// Without a customer extra there is nothing to load, so the screen is closed.
		if (myCustomer == null) {
			finish();
		} else {
			// 获取客户信息
			Customer customer = (Customer) myCustomer;
			String memberName = customer.getRealName();
			this.customerId = customer.getID();
			// A customer ID of 0 is treated as no customer and also closes the screen.
			if(customerId == 0) {
				finish();
			}
			
			// The balance arrives as a ready-made string and is only prefixed with the label, for
			// example "120" becomes "积分余额120".
			String balancePoints = thisIntent.getStringExtra("balancePoints");

			memberNameTV = (TextView) this.findViewById(R.id.memberName);
			balancePointsTV = (TextView) this.findViewById(R.id.balancePoints);

			memberNameTV.setText(memberName+",");
			balancePointsTV.setText("积分余额" + balancePoints);

		}
		
		//充值
		intefralRechargeBtn = (Button) findViewById(R.id.intefralRechargeBtn);
		intefralRechargeBtn.setOnClickListener(this);
		intefralExchangeBtn = (Button) findViewById(R.id.intefralExchangeBtn);
		intefralExchangeBtn.setOnClickListener(this);
		intefralDetailBtn = (Button) findViewById(R.id.intefralDetailBtn);
		intefralDetailBtn.setOnClickListener(this);
		
		exchangeOrderBtn = (Button) findViewById(R.id.exchangeOrderBtn);
		// The exchange-order button is hidden because this screen already is the exchange-order
		// list.
		exchangeOrderBtn.setVisibility(View.GONE);
		reciprocalServiceBtn = (Button) findViewById(R.id.reciprocalServiceBtn);
		reciprocalServiceBtn.setOnClickListener(this);
		returnProductBtn = (Button) findViewById(R.id.returnProductBtn);
		returnProductBtn.setOnClickListener(this);
		
		extraFunBtn = (ImageButton) findViewById(R.id.extraFunBtn);
		extraFunBtn.setOnClickListener(this);
		bottombar = findViewById(R.id.bottombar);
		
		funInAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_in);
		funOutAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_out);

	}
	/**
	 * Loading here rather than in onCreate refreshes the list whenever the user returns from
	 * another screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		getExchangeOrder();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.extraFunBtn:
			// Toggles the bottom bar: when it is visible it plays the out animation and hides,
			// otherwise it plays the in animation and shows.
			if (bottombar.getVisibility() == View.VISIBLE){
				bottombar.startAnimation(funOutAnimation);
				bottombar.setVisibility(View.GONE);
		    }else{
				bottombar.startAnimation(funInAnimation);
				bottombar.setVisibility(View.VISIBLE);
			}
				break;
		case R.id.returnProductBtn:
			bottombar.setVisibility(View.GONE);
			// Reusing getIntent() and only changing the class forwards all extras this screen
			// received to the return-product screen.
			Intent thisIntent = getIntent();
			// 设置跳转到的目标界面
			thisIntent.setClass(this, RetunProductActivity.class);
			startActivity(thisIntent);
			break;
		case R.id.intefralRechargeBtn:
			// The remaining buttons hide the bar, then open their screen with this activity's own
			// intent and extras.
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			thisIntent = getIntent();
			// 设置跳转到的目标界面
			thisIntent.setClass(this, IntefralRechargeActivity.class);
			startActivity(thisIntent);
			break;
		case R.id.intefralExchangeBtn:
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			thisIntent = getIntent();
			// 设置跳转到的目标界面
			thisIntent.setClass(this, IntefralExchangeNActivity.class);
			startActivity(thisIntent);
			break;
		case R.id.intefralDetailBtn:
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			thisIntent = getIntent();
			// 设置跳转到的目标界面
			thisIntent.setClass(this, AssociatorIntegralDetailActivity.class);
			startActivity(thisIntent);
			break;
		case R.id.reciprocalServiceBtn:
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			thisIntent = getIntent();
			// 设置跳转到的目标界面
			thisIntent.setClass(this, CustomerReciprocalServiceActivity.class);
			startActivity(thisIntent);
			break;
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Shows the progress dialog first; parseResponse removes it when the reply arrives.
	 */
	private void getExchangeOrder() {
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETEXCHANGEORDERLIST, 0);
	}
	
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class is asked first, and only a null result lets this subclass build the call
		// for its own type.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);

		// 如果公共的没有定义就使用子类的方法 
		if (remoteProcessCall == null) {
			switch (type) {
			case TYPE_GETEXCHANGEORDERLIST:
				//兑换订单列表
				remoteProcessCall = new RemoteProcessCall();

				remoteProcessCall.REMOTE = "https://interface.loyalty.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetExchangeOrderListByCustomerIDJson";
				Map<String, Object> exchangeParams = new HashMap<String, Object>();
				// AuthKey and the current customerId are read when the request is built, so
				// onCreate must have set customerId first.
				exchangeParams.put("AuthKey", AuthKey);
				exchangeParams.put("CustomerID", customerId);
				remoteProcessCall.Params = exchangeParams;
				break;
			default:
				break;
			}
		}
		return remoteProcessCall;
	}
	
	@Override
	public boolean parseResponse(int type, Object response) {
		// The dialog is removed before any branch runs, so it closes on every reply, including
		// ones the base class handles.
		removeDialog(DIALOG_PROGRESS);
		// A false result from the base class means this class must handle the reply; true is
		// returned either way to mark it handled.
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			switch (type) {
			case TYPE_GETEXCHANGEORDERLIST:
				// String.valueOf turns a missing property into the text "null" rather than an
				// empty string, so the empty check catches only a truly empty result.
				String pointsStr = String.valueOf(soapObject.getProperty("GetExchangeOrderListByCustomerIDJsonResult"));

				if (TextUtils.isEmpty(pointsStr)) {
					showError("错误", "非法，请重新登录");
				} else {
					//解密
					String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, pointsStr);
					// The decrypted text "null" in any case, for example "NULL", means the
					// customer has no orders, so a toast replaces the list.
					if ("null".equalsIgnoreCase(decryptStr)) {
						Toast.makeText(this, "无订单信息!", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						// The TypeToken keeps the generic element type, so Gson builds
						// ExchangeOrder objects rather than plain maps.
						Type typeToken = new TypeToken<ArrayList<ExchangeOrder>>() {
						}.getType();
						
						List<ExchangeOrder> exchangeOrders = gson.fromJson(decryptStr, typeToken);

						fillData(exchangeOrders);
					}
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Replaces the shared list and notifies the adapter, which rereads count and rows from the new
	 * list.
	 */
	private void fillData(List<ExchangeOrder> exchangeOrders) {
		this.exchangeOrders = exchangeOrders;
		mOrderAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 兑换订单列表适配器
	 *
	 */
	private class OrderAdapter extends BaseAdapter {
		Context context;

		public OrderAdapter(Context context) {
			this.context = context;
		}

		/**
		 * A null list gives a count of 0, so the ListView draws no rows before the first reply.
		 */
		public int getCount() {
			return exchangeOrders == null ? 0 : exchangeOrders.size();
		}

		public Object getItem(int position) {
			return exchangeOrders.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only its texts are rewritten below; a new row is
			// inflated only when none is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.exchangeorder_item, null);

			}

			ExchangeOrder exchangeOrder = exchangeOrders.get(position);

			TextView orderIDTV = (TextView) convertView.findViewById(R.id.orderIDTV);
			TextView AcceptDateTV = (TextView) convertView.findViewById(R.id.AcceptDateTV);
			TextView orderStateTV = (TextView) convertView.findViewById(R.id.orderStateTV);
			TextView totalPointsTV = (TextView) convertView.findViewById(R.id.totalPointsTV);

			// Appending "" turns non-string values into text, so an order ID of 42 shows as "42".
			orderIDTV.setText(exchangeOrder.getOrderID() + "");
			AcceptDateTV.setText(exchangeOrder.getAcceptDate());
			orderStateTV.setText(exchangeOrder.getStateName() + "");
			totalPointsTV.setText(exchangeOrder.getTotalPoints() + "");

			return convertView;

		}

	}
}
