/*
 * Shows a list of sales or purchase submissions fetched from a SOAP web service and lets the user
 * load older entries, open one entry's detail screen, or start a new submission. getRequestContent
 * builds the call for each request type, and parseResponse decrypts the reply with AES, parses the
 * JSON with Gson and rebinds the list through BindList. The month field is shared state between
 * these methods: each successful list load moves it three months further back, until it reaches
 * -12.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.SalesVolume;
import com.telvolia.ylcrmapp.model.SalesVolumeSubmitRule;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CM_SaleVolumeActivity extends BaseActivity {
	private ListView sales_list;
	private LinearLayout rightFunLL;
	private Button funBtn, bt_loadmore;
	/**
	 * Request-type codes passed to sendRequest and matched again in getRequestContent and
	 * parseResponse; a reply to type 2 picks today's submit rule and then starts a type 1 list
	 * load.
	 */
	private final int TYPE_GETSALESVOLUMEBYSUPPLIERJSON = 1;
	private final int TYPE_GETSALESVOLUME3SUBMITRULELISTJSON = 2;
	/**
	 * Type 2 selects the client-based query and its own titles; any other value uses the
	 * supplier-based query.
	 */
	private int Type;
	private ArrayList<SalesVolume> saleslist = new ArrayList<SalesVolume>();
	private ArrayList<SalesVolumeSubmitRule> rulelist = new ArrayList<SalesVolumeSubmitRule>();
	private TextView tv_pmtitile;
	/**
	 * Month offset sent with the supplier query; the request uses the current value and the reply
	 * then lowers it, so loads go -3, -6, -9, -12, after which the load-more button is hidden.
	 */
	private int month = -3;
	/**
	 * Submit rule taken from the "Rule" extra or from the rule-list reply; with Type 3 a null rule
	 * blocks submitting.
	 */
	private SalesVolumeSubmitRule rule;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cm_salesvolume);
		// Defaults to 3 when the extra is absent.
		Type = getIntent().getIntExtra("Type", 3);
		initView();
		showProgress(null, this.getString(R.string.loading_data), null, null, true);
		if (Type == 3)
		{
			sendRequest(this, TYPE_GETSALESVOLUMEBYSUPPLIERJSON, 0);
			rule = (SalesVolumeSubmitRule) getIntent().getSerializableExtra("Rule");
			// For Type 3 without a rule, the submit area is hidden; this works only because
			// initView already ran and made it visible.
			if (rule == null )
			{
				rightFunLL.setVisibility(View.GONE);
			}
		}
		else
		{
			sendRequest(this, TYPE_GETSALESVOLUMEBYSUPPLIERJSON, 0);
		}
	}

	private void initView() {

		rightFunLL = (LinearLayout) this.findViewById(R.id.rightFunLL);
		rightFunLL.setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) findViewById(R.id.txtTitle);
		tv_pmtitile = (TextView) findViewById(R.id.tv_pmtitile);
		if (Type == 2) {
			tv_title.setText("进货提报列表");
			tv_pmtitile.setText("   ");
		} else
			tv_title.setText("销量提报列表");
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setText("提报");
		funBtn.setOnClickListener(this);
		bt_loadmore = (Button) findViewById(R.id.bt_loadmore);
		bt_loadmore.setOnClickListener(this);
		findViewById(R.id.navBack).setOnClickListener(this);
		sales_list = (ListView) findViewById(R.id.sales_list);
		sales_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View callView, int position, long id) {
				// Reuses this activity's own intent, so extras it already carries, such as "Rule",
				// go to the detail screen along with the chosen row; position indexes saleslist
				// because BindList builds rows in list order.
				Intent intent = CM_SaleVolumeActivity.this.getIntent();
				intent.putExtra("SalesVolume", saleslist.get(position));
				intent.putExtra("Type", Type);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(CM_SaleVolumeActivity.this, CM_SaleVolumeDetailActivity.class);
				startActivityForResult(intent, 4);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			data.getExtras().getInt("State", 0);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the rows with an empty adapter before reloading; month is not reset, so a restart
		// fetches the next older range.
		SimpleAdapter adapter = new SimpleAdapter(this, new ArrayList<Map<String, Object>>(), R.layout.cm_salevolume_item, new String[] { "ID", "InsertTime", "Promotor" }, new int[] { R.id.txt_id, R.id.txt_inserttime, R.id.txt_Promotor });
		sales_list.setAdapter(adapter);
		showProgress(null, this.getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETSALESVOLUMEBYSUPPLIERJSON, 0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_loadmore:
			showProgress(null, this.getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_GETSALESVOLUMEBYSUPPLIERJSON, 0);
			break;
		case R.id.funBtn:
			// Type 3 without a matching rule shows a refusal toast instead of opening the detail
			// screen.
			if (Type == 3 && rule == null) {
				showShortToast("对不起，今天不允许销量提报！");
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("Type", Type);
				bundle.putSerializable("Rule", rule);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(this, CM_SaleVolumeDetailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		case R.id.navBack:
			// Any exception from back navigation is swallowed.
			try {
				onBackPressed();
			} catch (Exception ex) {
				;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int RequestType) {
		// The base class is asked first, and a request is built here only when it returns null.
		RemoteProcessCall requestside = super.getRequestContent(RequestType);
		if (requestside != null) {
			return requestside;
		} else {
			requestside = new RemoteProcessCall();
			requestside.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
			Map paras = new HashMap<String, Object>();
			paras.put("AuthKey", AuthKey);
			switch (RequestType) {
			case TYPE_GETSALESVOLUMEBYSUPPLIERJSON:
				// Both queries use the logged-in user's client ID; the client query always sends
				// Month 0, the supplier query sends the current month offset.
				if(Type == 2){
					requestside.Method = "GetSalesVolumeByClientJson";
					paras.put("ClientID", mcApplication.loginUser.getClientID());
					paras.put("Month", 0);
				}else{
					requestside.Method = "GetSalesVolumeBySupplierJson";
					paras.put("SupplierID", mcApplication.loginUser.getClientID());
					paras.put("Month", month);
				}
				break;
			case TYPE_GETSALESVOLUME3SUBMITRULELISTJSON:
				// The rule-list request sends only the AuthKey.
				requestside.Method = "GetSalesVolume3SubmitRuleListJson";
				break;
			}
			requestside.Params = paras;
		}
		return requestside;
	}

	@Override
	public boolean parseResponse(int pResponseType, Object response) {
		removeDialog(DIALOG_PROGRESS);
		// If the base class handles the reply, nothing more is done here.
		if (super.parseResponse(pResponseType, response)) {
			return true;
		}
		SoapObject so = (SoapObject) response;
		Gson gson = new Gson();
		// The first property of the SOAP reply is ciphertext, decrypted with the application's AES
		// key and IV into JSON.
		String Aesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, so.getProperty(0).toString());
		switch (pResponseType) {
		case TYPE_GETSALESVOLUMEBYSUPPLIERJSON:
			// Any parse failure is swallowed, so the list and month stay as they were.
			try {
				Type type = new TypeToken<ArrayList<SalesVolume>>() {
				}.getType();
				saleslist = gson.fromJson(Aesvalue, type);
				// If Gson yields null, the list is not rebound and month stays unchanged.
				if (saleslist != null) {
					BindList();
					if (month == -12) {
						showToast("已加载近一年销量");
						bt_loadmore.setVisibility(View.GONE);
					} else {
						// For example, after the -3 load month becomes -6 and the button reads
						// "获取近6个月销量".
						month -= 3;
						bt_loadmore.setText("获取近" + Math.abs(month) + "个月销量");
					}
				}
			} catch (Exception ex) {
			}
			break;
		case TYPE_GETSALESVOLUME3SUBMITRULELISTJSON:
			try {
				Type type = new TypeToken<ArrayList<SalesVolumeSubmitRule>>() {
				}.getType();
				rulelist = gson.fromJson(Aesvalue, type);
				Calendar c = Calendar.getInstance();
				// The first rule whose submit day equals today's day of month wins; if none
				// matches, rule keeps its earlier value.
				for (SalesVolumeSubmitRule m : rulelist) {
					if (m.getSubmitDay() == c.get(Calendar.DAY_OF_MONTH)) {
						rule = m;
						break;
					}
				}
				showProgress(null, this.getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_GETSALESVOLUMEBYSUPPLIERJSON, 0);
			} catch (Exception ex) {
			}
			break;
		}
		// Returns true for every reply, including ones that failed to parse.
		return true;
	}

	private void BindList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (SalesVolume m : saleslist) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ID", m.getVolumeID());
			map.put("InsertTime", m.getInsertTime());
			// Blank promoter names are shown as spaces so the row still fills that column.
			map.put("Promotor", TextUtils.isEmpty(m.getPromotorName()) ? "        " : m.getPromotorName());
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.cm_salevolume_item, new String[] { "ID", "InsertTime", "Promotor" }, new int[] { R.id.txt_id, R.id.txt_inserttime, R.id.txt_Promotor });
		sales_list.setAdapter(adapter);
	}
}
