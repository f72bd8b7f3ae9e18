/*
 * Shows the signed-in user's performance summary as a list of name and value rows. onCreate builds
 * the view, opens a progress dialog and calls sendRequest with the type code that
 * getRequestContent and parseResponse both switch on. The request carries only AuthKey.
 * parseResponse closes the dialog, decrypts the first SOAP property with the application's AES key
 * and IV, and parses the JSON array into _listPerformance with Gson. BindList then turns that list
 * into a SimpleAdapter whose rows for names containing the total marker are drawn in red, larger
 * and bold.
 */
package com.telvolia.ylcrmapp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.DicDataItem;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MyPerformanceDetailActivity extends BaseActivity {

	/**
	 * Type code that identifies this screen's single request in sendRequest, getRequestContent and
	 * parseResponse.
	 */
	private static final int TYPE_GETPROMOTORACHIEVSUMMDETAILJSON = 0;

	private ListView performance_list;

	/**
	 * Replaced as a whole on each successful parse; the adapter's getView reads it by position, so
	 * it must hold the same items, in the same order, as the row maps built from it.
	 */
	private ArrayList<DicDataItem> _listPerformance = new ArrayList<DicDataItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mylastperformance);
		initView();
		 
		// A missing extra yields -1, so no toast is shown.
		int reason=getIntent().getIntExtra("LOGIN_REASON", -1);
		// 1 = login timed out
		if(reason==1){
			Toast.makeText(this,"登录超时，请重新登录", Toast.LENGTH_SHORT).show();
		}
		// Closed in parseResponse once the reply arrives.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETPROMOTORACHIEVSUMMDETAILJSON, 0);

	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.txtTitle);
		tv_title.setText("我的绩效");
		tv_title.getPaint().setFakeBoldText(true);
		findViewById(R.id.navBack).setOnClickListener(this);

		performance_list = (ListView) findViewById(R.id.performance_list);
	}

	private void BindList() {

		// One map per item, keyed by the names the adapter binds to item_name and item_value; an
		// empty value is shown as "0".
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		for (DicDataItem aItem : _listPerformance) {
			Map<String, Object> aMap = new HashMap<String, Object>();
			aMap.put("Name", aItem.getName());
			aMap.put("Value", (TextUtils.isEmpty(aItem.getValue()) ? "0"
					: aItem.getValue()));
			dataList.add(aMap);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, dataList,
				R.layout.performance_item, new String[] { "Name", "Value" },
				new int[] { R.id.item_name, R.id.item_value }) {
			// Both branches set colour, size and boldness, because SimpleAdapter reuses row views
			// and styles from an earlier row would otherwise carry over.
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);

				// indexOf greater than zero means the marker appears after the first character of
				// the name.
				if (_listPerformance.get(position).getName().indexOf("合计") > 0) {
					TextView txt = (TextView) view
							.findViewById(R.id.item_value);
					txt.setTextColor(Color.RED);
					txt.setTextSize(18);
					txt.getPaint().setFakeBoldText(true);

				}
				if (_listPerformance.get(position).getName().indexOf("合计") < 0) {
					TextView txt = (TextView) view
							.findViewById(R.id.item_value);
					txt.setTextColor(getResources().getColor(
							R.color.text_yellow));
					txt.setTextSize(16);
					txt.getPaint().setFakeBoldText(false);
				}

				return view;
			}
		};
		performance_list.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = null;
		switch (type) {
		case TYPE_GETPROMOTORACHIEVSUMMDETAILJSON:
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://crmapp.example/CRMAPPIF4/CustomerService.asmx";
			remoteProcessCall.Method = "GetPromotorAchievSummDetailJson";
			Map<String, Object> Params = new HashMap<String, Object>();
			Params.put("AuthKey", AuthKey);
			remoteProcessCall.Params = Params;
			break;
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {

		// The base class handles the reply first; only when it returns false is the response
		// treated as a SoapObject.
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;

			switch (type) {
			case TYPE_GETPROMOTORACHIEVSUMMDETAILJSON:

				// dismiss the loading progress dialog
				removeDialog(DIALOG_PROGRESS);

				String template = String.valueOf(soapObject.getProperty(0));
				if (TextUtils.isEmpty(template)) {
					showError("错误", "非法，请重新登录");
				} else {
					String strResult = AESProvider.decrypt(
							mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, template);
					// A decrypted "null" means there are no records, so a toast is shown and the
					// current list is kept.
					if ("null".equalsIgnoreCase(strResult)) {
						showToast("暂无绩效信息");
					} else {
						Gson gson = new Gson();
						// A TypeToken is needed because a plain class literal cannot carry the
						// ArrayList element type for Gson.
						Type token = new TypeToken<ArrayList<DicDataItem>>() {
						}.getType();
						_listPerformance = gson.fromJson(strResult, token);
						BindList();
					}
				}
				break;

			}
		}
		// Always reports the reply as handled.
		return true;
	}

}
