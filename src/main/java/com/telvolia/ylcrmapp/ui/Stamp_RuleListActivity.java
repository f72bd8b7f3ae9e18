/*
 * Lists the stamp buy-and-gift activities now running for the logged-in user's retailer. onCreate
 * sets the heading and the back button, shows a progress dialog and requests the activity list.
 * getRequestContent builds that SOAP call with the user's client ID as Retailer. parseResponse
 * removes the dialog and offers a retry when the response is null; otherwise it AES-decrypts the
 * first SOAP property and parses it with Gson into rulelist, which BindList turns into rows. Each
 * row's title opens Stamp_GetGiftActivity with the chosen activity, its content area opens a
 * dialog with the rule details, and two inner layouts list the products that earn stamps and the
 * gifts that cost them.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.StampActivity;
import com.telvolia.ylcrmapp.model.StampActivity_BuyProduct;
import com.telvolia.ylcrmapp.model.StampActivity_GetGift;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.Tools;
import com.telvolia.ylpmapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class Stamp_RuleListActivity extends BaseActivity {
	// 获取买赠活动列表
	private final int TYPE_STAMPACTIVITY_GETNOWACTIVITYJSON = 1;

	// 买赠规则
	private ListView lv_FeebieRule;
	/**
	 * Replaced by each parsed response; row click handlers look activities up in it by position,
	 * so it has to stay in step with the list last bound by BindList.
	 */
	private ArrayList<StampActivity> rulelist = new ArrayList<StampActivity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.stamp_rulelist);
		initView();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_STAMPACTIVITY_GETNOWACTIVITYJSON, 0);
	}

	private void initView() {
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("买赠管理");

		TextView rtName = (TextView) findViewById(R.id.rtName);
		rtName.setText("会员店:" + mcApplication.loginUser.getClientName());
		lv_FeebieRule = (ListView) findViewById(R.id.lv_FeebieRule);
		// The back button gets its own listener here instead of going through an activity-level
		// onClick.
		this.findViewById(R.id.navBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	private void BindList() {
		// A fresh list and adapter are built on every call, so rows from an earlier load are
		// dropped rather than updated.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (StampActivity m : rulelist) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Topic", m.getTopic());
			map.put("EndDate", m.getEndDate());
			map.put("BeginDate", m.getBeginDate());
			list.add(map);
		}
		// Keys and ids pair up by position: Topic goes to TV_topic, EndDate to TV_preCompleteDate
		// and BeginDate to TV_begainate.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.stamp_ruleitem, new String[] { "Topic",
				"EndDate", "BeginDate" }, new int[] { R.id.TV_topic, R.id.TV_preCompleteDate, R.id.TV_begainate }) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// super.getView fills only the three text fields, and it may hand back a recycled
				// row, so the listeners and inner children below are reset for this position each
				// time.
				View view = super.getView(position, convertView, parent);
				view.findViewById(R.id.ll_title).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// position is final and captured by the listener, so a click sends the
						// activity at this row's position as it is in rulelist at click time.
						bundle.putSerializable("StampActivity", rulelist.get(position));
						openActivity(Stamp_GetGiftActivity.class, bundle);

					}
				});
				view.findViewById(R.id.ll_contenct).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new untitled, cancelable dialog is built on every click; it shows the
						// inflated rule layout with the topic and the detail text.
						final Dialog ad = new Dialog(Stamp_RuleListActivity.this);
						ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
						ad.setCancelable(true);
						View sv = LayoutInflater.from(Stamp_RuleListActivity.this).inflate(R.layout.stamp_ruledialog,
								null, false);
						TextView txtTips = (TextView) sv.findViewById(R.id.txtTitle);
						txtTips.setText(rulelist.get(position).getTopic());
						((TextView) sv.findViewById(R.id.txtcontent)).setText("   "
								+ rulelist.get(position).getDetailInfo());
						sv.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								ad.dismiss();
							}
						});
						if (ad != null && !ad.isShowing()) {
							// Colour 0 gives a transparent window background, so only the inflated
							// layout's own drawing shows.
							ad.getWindow().setBackgroundDrawable(new ColorDrawable(0));
							ad.getWindow().setContentView(sv);
							ad.show();
						}

					}
				});
				LinearLayout ll_stampproduct = (LinearLayout) view.findViewById(R.id.ll_stampproduct);
				// A recycled row still holds the children added for its previous position, so both
				// inner layouts are emptied before refilling; without this, items would pile up
				// while scrolling.
				ll_stampproduct.removeAllViews();
				for (StampActivity_BuyProduct m : rulelist.get(position).getBuyProductList()) {
					LinearLayout pdtitem = (LinearLayout) LayoutInflater.from(Stamp_RuleListActivity.this).inflate(
							R.layout.stamp_productitem, null);
					TextView tv_productname = (TextView) pdtitem.findViewById(R.id.tv_productname);
					TextView tv_BuyQuantity = (TextView) pdtitem.findViewById(R.id.tv_BuyQuantity);
					tv_productname.setText(m.getBuyProduct().getFullName());
					// Each earning product shows its formatted stamp count between 集 and 印花.
					tv_BuyQuantity.setText("集" + formatter.format(m.getGetStamp()) + "印花");
					ll_stampproduct.addView(pdtitem);
				}
				LinearLayout ll_stampgift = (LinearLayout) view.findViewById(R.id.ll_stampgift);
				ll_stampgift.removeAllViews();
				for (StampActivity_GetGift m : rulelist.get(position).getGetGiftList()) {
					LinearLayout pdtitem = (LinearLayout) LayoutInflater.from(Stamp_RuleListActivity.this).inflate(
							R.layout.stamp_productitem, null);
					TextView tv_productname = (TextView) pdtitem.findViewById(R.id.tv_productname);
					TextView tv_BuyQuantity = (TextView) pdtitem.findViewById(R.id.tv_BuyQuantity);
					tv_productname.setText(m.getGetGift().getFullName());
					// Each gift shows the formatted number of stamps it needs between 需 and 印花.
					tv_BuyQuantity.setText("需" + formatter.format(m.getNeedStamp()) + "印花");
					ll_stampgift.addView(pdtitem);
				}
				return view;
			}
		};
		lv_FeebieRule.setAdapter(adapter);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// A call is built here only when the base class returns null; for any type other than the
		// activity list it stays null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			switch (type) {
			case TYPE_STAMPACTIVITY_GETNOWACTIVITYJSON:
				// 获取活动列表json
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "StampActivity_GetNowActivityJson";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				// Retailer is the logged-in user's client ID, the same user whose client name
				// heads the screen.
				params.put("Retailer", mcApplication.loginUser.getClientID());
				remoteProcessCall.Params = params;
				break;
			default:
				break;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(final int type, Object response) {
		// The dialog is removed before anything else, so it goes away on every path, including
		// failure and the retry prompt.
		removeDialog(DIALOG_PROGRESS);
		// For the activity-list type the condition short-circuits, so super.parseResponse is never
		// called and this method handles the response itself, null included.
		if (type == TYPE_STAMPACTIVITY_GETNOWACTIVITYJSON || !super.parseResponse(type, response)) {
			if (response == null) {
				new AlertDialog.Builder(this).setIcon(R.drawable.question).setTitle("因网络原因，数据获取失败。是否重试？")
						.setPositiveButton("重试", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showProgress(null, getString(R.string.loading_data), null, null, true);
								// Retry reopens the progress dialog and resends the same type, so
								// the new response comes back through this method.
								sendRequest(Stamp_RuleListActivity.this, type, 0);
							}
						}).setNegativeButton("取消", null).show();
			} else {
				try {
					SoapObject detail = (SoapObject) response;
					switch (type) {
					case TYPE_STAMPACTIVITY_GETNOWACTIVITYJSON:
						Gson gson = new Gson();
						java.lang.reflect.Type type1 = new TypeToken<ArrayList<StampActivity>>() {
						}.getType();
						String Aesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, detail.getProperty(0).toString());
						rulelist = gson.fromJson(Aesvalue, type1);
						// A null parse result shows the no-activity message instead of binding,
						// while an empty array still binds and gives an empty list.
						if (rulelist != null) {
							BindList();
						} else {
							// 客户当前无买赠活动
							Tools.ShowmessageDialog(this, "对不起，当前无买赠活动，更多活动尽请期待！");
						}
						break;
					default:
						break;

					}

				} catch (Exception e) {
				}
			}
		}
		// Returns true on every path, whether the response was handled, retried or failed.
		return true;
	}
}
