/*
 * Shows one member's stamp-activity history as a list: either valid product purchases or gift
 * collections, chosen by the boolean "isProduct" intent extra. onCreate reads that flag and the
 * serialized "Member" customer, picks the matching row layout and key set for a SimpleAdapter over
 * the shared list field, then shows a progress dialog and sends one request of the matching type.
 * getRequestContent builds the SOAP call for that type with the member's ID. parseResponse
 * AES-decrypts the first response property with the application's key and IV, parses it with Gson
 * into the matching model list, and calls BindList, which rebuilds the rows, refreshes the adapter
 * and removes the progress dialog.
 */
package com.telvolia.ylcrmapp.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.StampActivity_MemberBuyProduct;
import com.telvolia.ylcrmapp.model.StampActivity_MemberGetGift;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class Stamp_GetMemberJoinInfoActivity extends BaseActivity {
	/**
	 * 获取客户购买记录
	 */
	private final int TYPE_STAMPACTIVITY_GETMEMBERBUYPRODUCTLISTJSON = 6;
	/**
	 * 获取客户领取赠品记录
	 */
	private final int TYPE_STAMPACTIVITY_GETMEMBERGETGIFTLISTJSON = 7;

	/**
	 * Customer taken from the "Member" extra; its ID is sent as the Member parameter and its real
	 * name fills the heading, so it must be set before initView and before any request is built.
	 */
	private Customer member;
	private ListView lv_List;
	/**
	 * Row maps behind the adapter; BindList clears and refills this same instance, so the adapter
	 * created in onCreate keeps seeing it and notifyDataSetChanged is enough to refresh.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	/**
	 * Replaced wholesale by the Gson result in parseResponse, and read by BindList only when
	 * isProduct is true.
	 */
	private ArrayList<StampActivity_MemberBuyProduct> buyproductlist = new ArrayList<StampActivity_MemberBuyProduct>();
	/**
	 * Replaced wholesale by the Gson result in parseResponse, and read by BindList only when
	 * isProduct is false.
	 */
	private ArrayList<StampActivity_MemberGetGift> getgiftlist = new ArrayList<StampActivity_MemberGetGift>();
	/**
	 * Read once from the intent (default false, giving the gift view), then used to pick the
	 * layout, titles, request type and the list BindList reads.
	 */
	private Boolean isProduct = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.stamp_buyproduct);
		isProduct = this.getIntent().getBooleanExtra("isProduct", false);
		member = (Customer) this.getIntent().getExtras().getSerializable("Member");
		if (isProduct) {
			// Keys and view ids pair up by position, so each map value lands in the view at the
			// same index; the gift layout below binds two more fields than this one.
			adapter = new SimpleAdapter(this, list, R.layout.stamp_buyproductitem, new String[] { "Product",
					"StampQuantity", "Source", "BuyTime" }, new int[] { R.id.tv_Product, R.id.tv_StampQuantity,
					R.id.tv_Source, R.id.tv_buytime });
		} else {
			adapter = new SimpleAdapter(this, list, R.layout.stamp_mbgetgiftitem, new String[] { "Product",
					"Quantity", "Source", "StampQuantity", "State", "GetTime" }, new int[] { R.id.tv_Product,
					R.id.tv_quantity, R.id.tv_Source, R.id.tv_StampQuantity, R.id.tv_State, R.id.tv_gettime });
		}
		// initView attaches the adapter to the ListView, so the adapter must already exist at this
		// point.
		initView();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		if (isProduct) {
			sendRequest(this, TYPE_STAMPACTIVITY_GETMEMBERBUYPRODUCTLISTJSON, 0);
		} else {
			sendRequest(this, TYPE_STAMPACTIVITY_GETMEMBERGETGIFTLISTJSON, 0);
		}
	}

	private void initView() {
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("客户买赠");
		TextView tv_gitftopic = (TextView) findViewById(R.id.tv_gitftopic);
		if (isProduct) {
			txtTitle.setText("会员有效购买明细");
			tv_gitftopic.setText(member.getRealName() + "有效购买记录");
		} else {
			txtTitle.setText("会员礼品领取明细");
			tv_gitftopic.setText(member.getRealName() + "领取礼品记录");
		}
		this.findViewById(R.id.navBack).setOnClickListener(this);
		lv_List = (ListView) findViewById(R.id.lv_List);
		lv_List.setAdapter(adapter);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			this.onBackPressed();
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A non-null call from the base class is returned unchanged, so the base class's handling
		// of a type wins over the two types here.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		} else {
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			switch (type) {
			case TYPE_STAMPACTIVITY_GETMEMBERBUYPRODUCTLISTJSON:
				remoteProcessCall.Method = "StampActivity_GetMemberBuyProductListJson";
				// Both queries send Activity as 0, together with the member's ID as Member.
				params.put("Activity", 0);
				params.put("Member", member.getID());
				break;
			case TYPE_STAMPACTIVITY_GETMEMBERGETGIFTLISTJSON:
				remoteProcessCall.Method = "StampActivity_GetMemberGetGiftListJson";
				params.put("Activity", 0);
				params.put("Member", member.getID());
				break;
			// An unknown type still returns a call, but one carrying only AuthKey and no Method.
			default:
				break;
			}
			remoteProcessCall.Params = params;
			return remoteProcessCall;
		}
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// Runs only when the base class did not handle the response; the method returns true
		// either way.
		if (!super.parseResponse(type, response)) {
			SoapObject detail = (SoapObject) response;
			Gson gson = new Gson();
			 String Aesvalue = "";
			switch (type) {
			case TYPE_STAMPACTIVITY_GETMEMBERBUYPRODUCTLISTJSON:
				java.lang.reflect.Type type2 = new TypeToken<ArrayList<StampActivity_MemberBuyProduct>>() {
				}.getType();
				// The first SOAP property holds the AES-encrypted JSON, which is decrypted and
				// then parsed into the typed list.
				Aesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, detail
						.getProperty(0).toString());
				buyproductlist = gson.fromJson(Aesvalue, type2);
				break;
			case TYPE_STAMPACTIVITY_GETMEMBERGETGIFTLISTJSON:
				java.lang.reflect.Type type3 = new TypeToken<ArrayList<StampActivity_MemberGetGift>>() {
				}.getType();
				Aesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, detail
						.getProperty(0).toString());
				getgiftlist = gson.fromJson(Aesvalue, type3);
				break;
			default:
				break;
			}
			// Reached for every type that passes the base check, including unknown ones, so the
			// loading dialog is still removed then.
			BindList();
		}
		return true;
	}

	private void BindList() {
		list.clear();
		if (isProduct) {
			for (StampActivity_MemberBuyProduct m : buyproductlist) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Product", m.getProductName());
				// Left blank for purchases so the stamp field in the row shows nothing.
				map.put("StampQuantity", "");
				map.put("Source", "来源:" + m.getSourceName());
				map.put("BuyTime", m.getBuyTime());
				list.add(map);
			}
		} else {
			for (StampActivity_MemberGetGift m : getgiftlist) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Product", m.getGetGiftName());
				map.put("Quantity", "领取" + m.getGetQuantity() + "个");
				map.put("Source", "获取渠道:" + m.getGetViaChannelName());
				String conditon = "";
				// The cost text appears only when points exceed zero: 12 points gives the
				// formatted 12 between 消耗: and 积分, while 0 leaves the field empty.
				if (m.getCostPoints() > 0.0f) {
					conditon = "消耗:" + formatter.format(m.getCostPoints()) + "积分";
				}
				map.put("StampQuantity", conditon);
				map.put("State", "");
				map.put("GetTime", m.getGetTime());
				list.add(map);
			}
		}
		// A single refresh is issued after the whole rebuild, and then the loading dialog opened
		// in onCreate is dismissed.
		adapter.notifyDataSetChanged();
		removeDialog(DIALOG_PROGRESS);
	}

}
