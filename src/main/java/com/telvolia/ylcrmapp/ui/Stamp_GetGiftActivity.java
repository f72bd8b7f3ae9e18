/*
 * Looks up a member by phone number, lists the gifts that member can redeem at the logged-in
 * retailer, and submits a redemption either in store or by express delivery. Each server call
 * follows one pattern: sendRequest with a type code, getRequestContent builds the SOAP method and
 * parameters for that code, and parseResponse decodes the reply for the same code. The lookup sets
 * member, and its reply triggers the gift list request. Tapping a gift copies its details into
 * fields, then asks for confirmation, a scanned product code or an express address before
 * redeeming. Every redeem reply is followed by a fresh gift list request.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.Dialog_City;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.StampActivity_CanGetGift;
import com.telvolia.ylcrmapp.qcode.CaptureActivity;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class Stamp_GetGiftActivity extends BaseActivity {
	/**
	 * Request type codes given to sendRequest; getRequestContent and parseResponse switch on the
	 * same value, so a code's method name and its parsing must stay in step.
	 */
	private final int TYPE_STAMPACTIVITY_CANGETGIFTLISTJSON = 1;
	private final int TYPE_FINDMEMBERBYTELENUM = 2; // 查找会员
	private final int TYPE_STAMPACTIVITY_GETBALANCE = 3; // 会员印花余额查询
	private final int TYPE_STAMPACTIVITY_GETGIFTVIAEXPRESS = 4;// 提交快递兑换订单
	private final int TYPE_STAMPACTIVITY_GETGIFTNOW = 5;// 提交到店兑换赠品
	private final int TYPE_STAMPACTIVITY_RETAILERCANGETGIFTLISTJSON = 6;
	private EditText ev_searchTele;// 搜索电话号码
	private TextView tv_promotorname;// 显示会员姓名
	private Button bt_buyproduct; // 购买产品
	private Button bt_getgift; // 领取赠品
	private ListView lv_gift;
	private SimpleAdapter giftadapter;// 会员当前赠品列表
	/**
	 * Entry tapped in the list, kept so the success message can show its NeedPoints after the
	 * server answers.
	 */
	private StampActivity_CanGetGift checkgift;
	/**
	 * Gift ID, activity, city and address fields are filled by the item click or the address
	 * dialog just before a redeem request reads them in getRequestContent.
	 */
	private int Getgift;
	private int activity;
	private int city; //城市
	private String productName;
	private String Address; // 快递通讯地址
	private String Consignee; // 快递收件人
	private String Mobile; // 快递联系电话
	/**
	 * Empty for gifts that need no scan; otherwise holds the code returned by the scanner.
	 */
	private String productcode = ""; // 提交兑领赠品的产品码
	/**
	 * Rows for giftadapter, built from cangetlist in the same order, so a list position indexes
	 * both.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Set by the phone lookup; every request except the lookup reads member.getID(), so those
	 * requests rely on a lookup having found someone.
	 */
	private Customer member; // 会员对象
	private ArrayList<StampActivity_CanGetGift> cangetlist = new ArrayList<StampActivity_CanGetGift>(); // 返回的可兑领赠品列表

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stamp_getgift);
		// Each row map's four keys fill the four text views of the item layout in the order given.
		giftadapter = new SimpleAdapter(this, list, R.layout.stamp_getgiftitem,
				new String[] { "Product", "ViaChannel", "StampQuantity",
						"CanGetQuantity" }, new int[] { R.id.tv_productname,
						R.id.tv_ViaChannel, R.id.tv_StampQuantity,
						R.id.tv_CanGetQuantity }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				return v;
			}
		};
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("买赠兑换");
		findViewById(R.id.bt_Find).setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		bt_buyproduct = (Button) findViewById(R.id.bt_buyproduct);
		bt_getgift = (Button) findViewById(R.id.bt_getgift);
		bt_buyproduct.setOnClickListener(this);
		bt_getgift.setOnClickListener(this);
		tv_promotorname = (TextView) findViewById(R.id.tv_promotorname);
		ev_searchTele = (EditText) findViewById(R.id.ev_searchTele);
		lv_gift = (ListView) findViewById(R.id.lv_gift);
		lv_gift.setAdapter(giftadapter);
		lv_gift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				// The tapped position is used directly on cangetlist, which matches list row for
				// row after BindList.
				checkgift = cangetlist.get(postion);
				Getgift = cangetlist.get(postion).getGift().getGetGift().getID();
				productName = cangetlist.get(postion).getGift().getGetGift().getFullName();
				activity = cangetlist.get(postion)
						.getActivity();
				// A channel of 1 takes the in-store path; any other channel value goes to express
				// delivery with an address.
				if (cangetlist.get(postion).getGift().getGetViaChannel() == 1) {
					// Scanning returns through onActivityResult, which confirms and sends the
					// in-store request with the scanned code.
					if (cangetlist.get(postion).getGift().getIsNeedScanCode().equals("Y")) {
						Intent iscan = new Intent(Stamp_GetGiftActivity.this, CaptureActivity.class);
						startActivityForResult(iscan, 1);
					} else {
						// Cleared so a code scanned for an earlier gift is not sent with this one.
						productcode = "";
						new AlertDialog.Builder(Stamp_GetGiftActivity.this)
								.setMessage(
										"是否确定兑换" + productName
												+ "?")
								.setNeutralButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												showProgress(
														null,
														getString(R.string.loading_data),
														null, null, true);
												sendRequest(
														Stamp_GetGiftActivity.this,
														TYPE_STAMPACTIVITY_GETGIFTNOW,
														0);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).show();
					}
				} else {

					// The dialog collects city, address, consignee and mobile; only when it
					// reports them back are the fields set and the express request sent.
					Dialog_City dialog = new Dialog_City(
							Stamp_GetGiftActivity.this,
							new Dialog_City.OnMySetListener() {
								public void onCitySet(String _cityfullname,
										int _city, String _address,
										String _Consignee, String _mobile) {
									city = _city;
									Address = _address;
									Consignee = _Consignee;
									Mobile = _mobile;
									showProgress(
											null,
											getString(R.string.loading_data),
											null, null, true);
									sendRequest(
											Stamp_GetGiftActivity.this,
											TYPE_STAMPACTIVITY_GETGIFTVIAEXPRESS,
											0);
								}
							}, AuthKey, 0);
					dialog.show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.bt_getgift:
			// getIntent returns this screen's own launching intent, so any extras it carried are
			// passed on with isProduct and Member.
			Intent giftintent = getIntent();
			giftintent.putExtra("isProduct", false);
			giftintent.putExtra("Member", member);
			giftintent.setClass(this, Stamp_GetMemberJoinInfoActivity.class);
			startActivity(giftintent);
			break;
		case R.id.bt_Find:
			// The screen is reset before searching; with an empty phone field it stays cleared and
			// no request is sent.
			list.clear();
			giftadapter.notifyDataSetChanged();
			tv_promotorname.setText("");
			bt_buyproduct.setVisibility(View.GONE);
			bt_getgift.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(ev_searchTele.getText())) {
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
				sendRequest(this, TYPE_FINDMEMBERBYTELENUM, 0);
			}
			break;
		case R.id.bt_buyproduct:
			Intent pdtintent = getIntent();
			pdtintent.putExtra("isProduct", true);
			pdtintent.putExtra("Member", member);
			pdtintent.setClass(this, Stamp_GetMemberJoinInfoActivity.class);
			startActivity(pdtintent);
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A request the base class builds for this type wins; the switch below only runs when it
		// returns null.
		RemoteProcessCall p = super.getRequestContent(type);
		if (p != null)
			return p;
		p = new RemoteProcessCall();
		p.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/CustomerService.asmx";
		// AuthKey goes with every request; each case adds its own method name and parameters.
		Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("AuthKey", AuthKey);
		switch (type) {
		case TYPE_FINDMEMBERBYTELENUM:
			p.Method = "GetCustomerByMobileJson";
			Params.put("Mobile", ev_searchTele.getText().toString().trim());
			break;
		case TYPE_STAMPACTIVITY_CANGETGIFTLISTJSON:
			p.Method = "StampActivity_CanGetGiftListJson";
			Params.put("Activity", activity);
			Params.put("Member", member.getID());
			break;
		case TYPE_STAMPACTIVITY_GETBALANCE:
			p.Method = "StampActivity_GetBalance";
			Params.put("Activity", activity);
			Params.put("Member", member.getID());
			break;
		case TYPE_STAMPACTIVITY_GETGIFTVIAEXPRESS:
			p.Method = "StampActivity_GetGiftViaExpress";
			Params.put("Activity", activity);
			Params.put("Member", member.getID());
			Params.put("GetGift", Getgift);
			// Retailer and promotor both come from the logged-in user, so a redemption is tied to
			// who made it.
			Params.put("Retailer", mcApplication.loginUser.getClientID()); // 零售商
			Params.put("Promotor", mcApplication.loginUser.getPromotorID());// 促销员
			Params.put("OfficialCity", city);
			Params.put("Address", Address);
			Params.put("Consignee", Consignee);
			Params.put("Mobile", Mobile);
			break;
		case TYPE_STAMPACTIVITY_GETGIFTNOW:
			p.Method = "StampActivity_GetGiftNow";
			Params.put("Activity", activity);
			Params.put("Member", member.getID());
			Params.put("GetGift", Getgift);
			Params.put("Retailer", mcApplication.loginUser.getClientID()); // 零售商
			Params.put("Promotor", mcApplication.loginUser.getPromotorID());// 促销员
			Params.put("ProductCode", productcode);
			break;
		case TYPE_STAMPACTIVITY_RETAILERCANGETGIFTLISTJSON:
			p.Method = "StampActivity_RetailerCanGetGiftListJson";
			Params.put("Member", member.getID());
			Params.put("Retailer", mcApplication.loginUser.getClientID());
			break;
		}
		p.Params = Params;
		return p;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean parseResponse(int type, Object response) {
		// The base class gets the first chance; true means it already handled this response, but
		// the member lookup goes on so that a member not found is told.
		if (super.parseResponse(type, response) == true && type != TYPE_FINDMEMBERBYTELENUM)
			return true;
		// The reply is a SoapObject whose first property carries the payload for every type
		// handled below.
		SoapObject result = (SoapObject) response;
		Type cangetGifttype;
		Gson gson = new Gson();
		String Aesvalue;
		switch (type) {
		case TYPE_FINDMEMBERBYTELENUM:
			Type membertype = new TypeToken<Customer>() {
			}.getType();
			// The payload is decrypted with the application's AES key and IV, and the resulting
			// JSON is parsed by Gson.
			Aesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
					mcApplication.AESKeys.AESIV, result.getProperty(0)
							.toString());
			member = gson.fromJson(Aesvalue, membertype);

			if (member != null) {
				tv_promotorname.setText(member.getRealName());
				// The progress dialog stays open here; it is closed when the gift list reply
				// arrives.
				sendRequest(this, TYPE_STAMPACTIVITY_RETAILERCANGETGIFTLISTJSON, 0);
				bt_buyproduct.setVisibility(View.VISIBLE);
				bt_getgift.setVisibility(View.VISIBLE);
			} else {
				bt_buyproduct.setVisibility(View.GONE);
				bt_getgift.setVisibility(View.GONE);
				removeDialog(DIALOG_PROGRESS); // 关闭进度框
				showToast("未能找到会员信息");
			}
			break;
		case TYPE_STAMPACTIVITY_CANGETGIFTLISTJSON:
		case TYPE_STAMPACTIVITY_RETAILERCANGETGIFTLISTJSON:
			cangetGifttype = new TypeToken<ArrayList<StampActivity_CanGetGift>>() {
			}.getType();
			Aesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
					mcApplication.AESKeys.AESIV, result.getProperty(0)
							.toString());
			// A null result means no gifts; the name label then keeps only the member's name.
			cangetlist = gson.fromJson(Aesvalue, cangetGifttype);
			if (cangetlist != null) {
				BindList();
				tv_promotorname.setText(member.getRealName() + "\r\n" + "可兑换赠品如下:");
			} else
				showShortToast("该会员当前没有可兑换的赠品。");
			removeDialog(DIALOG_PROGRESS);
			break;
		case TYPE_STAMPACTIVITY_GETBALANCE:
			try {
				// The balance comes back as plain text; a reply that does not parse leaves the
				// label unchanged.
				Float balance = Float.valueOf(result.getProperty(0).toString());
				tv_promotorname.setText(member.getRealName() + "剩余印花数:"
						+ formatter.format(balance) + "个");
			} catch (Exception ex) {
			}
			break;
		case TYPE_STAMPACTIVITY_GETGIFTVIAEXPRESS:
		case TYPE_STAMPACTIVITY_GETGIFTNOW:
			removeDialog(DIALOG_PROGRESS);
			// The first property is a status code, for example 0 or -2, mapped to a message below.
			int flag = Integer.parseInt(result.getProperty(0).toString());
			String tip = "";
			// A code not listed leaves tip empty, so the dialog shows no message.
			switch (flag) {
			case RESPONSE_OK:
				tip = "已消耗"
						+ formatter.format(checkgift.getGift().getNeedPoints())
						+ "积分,成功兑换" + productName + "一个，请给您身边的消费者发放吧";
				break;
			case -1:
				tip = "赠品领用已截止";
				break;
			case -2:
				tip = "印花不足";
				break;
			case -3:
				tip = "积分余额不足";
				break;
			case -4:
				tip = "超过最多领取数量";
				break;
			case -5:
				tip = "无指定兑换的礼品";
				break;
			case -20:
				tip = "积分商城无该礼品";
				break;
			case -21:
				tip = "积分商城无库存";
				break;
			case -22:
				tip = "订单受理失败";
				break;
			}
			new AlertDialog.Builder(this)
					.setMessage(tip)
					.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			// Whatever the outcome, the list is emptied and reloaded, so quantities shown after a
			// redemption come from the server.
			list.clear();
			giftadapter.notifyDataSetChanged();
			showProgress(null, getString(R.string.loading_data), null, null,
					true);
			sendRequest(this, TYPE_STAMPACTIVITY_RETAILERCANGETGIFTLISTJSON, 0);
			break;
		}
		return true;
	}

	/**
	 * Rebuilds list from cangetlist; a gift with NeedPoints 0 gets an empty cost text, and
	 * CanGetQuantity 3 gives a row saying 3 can be redeemed.
	 */
	private void BindList() {
		list.clear();
		for (StampActivity_CanGetGift m : cangetlist) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Product", m.getGift().getGetGift().getShortName());
			map.put("ViaChannel", m.getGift().getGetViaChannelName());
			String conditon = "";
			if (m.getGift().getNeedPoints() > 0)
				conditon = "消耗" + formatter.format(m.getGift().getNeedPoints())
						+ "积分";
			map.put("StampQuantity", conditon);
			map.put("CanGetQuantity", "可兑换" + m.getCanGetQuantity() + "个");
			list.add(map);
		}
		giftadapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that carries data is handled; the value of the "ponitcode" extra becomes
		// productcode.
		if (data != null) {
			productcode = data.getExtras().getString("ponitcode");
			// Confirming sends the in-store request with the scanned code, using the gift fields
			// set by the earlier item click.
			new AlertDialog.Builder(this)
					.setMessage(
							"产品码为" + productcode
					+ "是否确认兑换")
					.setNeutralButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											showProgress(
													null,
													getString(R.string.loading_data),
													null, null, true);
											sendRequest(
													Stamp_GetGiftActivity.this,
													TYPE_STAMPACTIVITY_GETGIFTNOW,
													0);
										}
									}).setPositiveButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();

		}
	}
}
