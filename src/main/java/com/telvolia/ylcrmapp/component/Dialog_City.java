/*
 * A dialog that collects a delivery address: province, city and area from three cascading spinners
 * fed by a SOAP service, plus street, recipient and phone fields. Requests go out through
 * HttpThread and their replies come back in onParseResponse. There each reply is decrypted with
 * the application's AES key and IV, parsed with Gson and posted to messageHandler, which fills a
 * spinner. Selecting a province or city in itemselect clears the lower lists and requests the next
 * level, so the spinners load from the top down. A preset region's province, city and area are
 * fetched first and reselected as each list arrives, and OK hands the chosen area to
 * OnMySetListener.
 */
package com.telvolia.ylcrmapp.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.MCApplication;
import com.telvolia.ylcrmapp.http.HttpThread;
import com.telvolia.ylcrmapp.http.IJson;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.OfficialCity;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class Dialog_City extends Dialog implements View.OnClickListener, IJson {

	/**
	 * Request kinds that travel through HttpThread and back to getRequestContent and
	 * onParseResponse; each value only picks a branch.
	 */
	private final static int TYPE_GETSUPEROFFICIALCITYJSON = 1;
	private final static int TYPE_GETSUBCITYSBYSUPERJSON_PRO = 2;
	private final static int TYPE_GETSUBCITYSBYSUPERJSON_CITY = 3;
	private final static int TYPE_GETSUBCITYSBYSUPERJSON_AREA = 4;
	
	
	private Context context;
	private OnMySetListener mListener;

	private EditText phoneNum, deliveryPerson, detailAddress;
	private Spinner provinceSpiner, citySpiner, areaSpiner;
	private LinearLayout ll_progress;
	private OfficialCity provinceOfficialCity, cityOfficialCity,
			areaOfficialCity;
	private String cityfullname;
	private String AuthKey;
	/**
	 * Preset region id. With 0 there is no preset, and the province list is shown with its first
	 * entry selected.
	 */
	private int city;

	MCApplication mcApplication;

	public Dialog_City(Context context) {
		super(context);
	}

	public Dialog_City(Context context, OnMySetListener listener,
			String _AuthKey, int _city) {
		super(context);
		this.context = context;
		this.mListener = listener;
		this.AuthKey = _AuthKey;
		this.city = _city;
	}

	/**
	 * Replies post here so that spinner updates run on the thread that constructed the dialog. The
	 * values 0, 1 and 2 fill the province, city and area spinners. Each case selects the entry
	 * whose ID matches the preset or the earlier choice, or entry 0 when there is none. Setting
	 * the adapter and the selection fires itemselect, which starts loading the next level.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					provinceSpiner.setAdapter(getAdapter(provinceList));
					if (provinceOfficialCity != null) {
						for (int i = 0; i < provinceList.size(); i++) {
							if (provinceOfficialCity.getID() == provinceList.get(i)
									.getID()) {
								provinceSpiner.setSelection(i);
								break;
							}
						}
					} else {
						provinceSpiner.setSelection(0);
					}
					provinceSpiner.setEnabled(true);
				}catch (Exception e) {
					
				}
				break;
			case 1:
				try {
					citySpiner.setAdapter(getAdapter(cityList));
					if (cityOfficialCity != null) {
						for (int i = 0; i < cityList.size(); i++) {
							if (cityOfficialCity.getID() == cityList.get(i)
									.getID()) {
								citySpiner.setSelection(i);
								break;
							}
						}
					} else {
						citySpiner.setSelection(0);
					}
					citySpiner.setEnabled(true);
				}catch (Exception e) {
					
				}
				break;
			case 2:
				try {
					areaSpiner.setAdapter(getAdapter(areaList));
					if (areaOfficialCity != null) {
						for (int i = 0; i < areaList.size(); i++) {
							if (areaOfficialCity.getID() == areaList.get(i)
									.getID()) {
								areaSpiner.setSelection(i);
								break;
							}
						}
					} else {
						areaSpiner.setSelection(0);
					}

					// Only the area case hides the progress bar, since the area list is the last
					// level to load.
					ll_progress.setVisibility(View.GONE);
					areaSpiner.setEnabled(true);
				}catch (Exception e) {
					
				}
				break;
			}
		}
	};

	// 省集合
	List<OfficialCity> provinceList;
	// 市集合
	List<OfficialCity> cityList;
	// 县（区）集合
	List<OfficialCity> areaList;

	/**
	 * 选择省、市后加载下一级列表
	 */
	private AdapterView.OnItemSelectedListener itemselect = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Spinners fire a selection as soon as their adapter is set; until the province list
			// exists there is nothing to index.
			if (view == null || provinceList == null) {
				return;
			}
			// The view passed in is the spinner's row, so the id of its parent tells which spinner
			// changed.
			switch (((View) view.getParent()).getId()) {
			case R.id.provinceSpiner:
				// A preset region keeps its city and area when its own province is selected.
				if (provinceOfficialCity == null || provinceOfficialCity.getID() != provinceList.get(position).getID()) {
					cityOfficialCity = null;
					areaOfficialCity = null;
				}
				provinceOfficialCity = provinceList.get(position);
				if (cityList != null) {
					cityList.clear();
				}
				if (areaList != null) {
					areaList.clear();
				}
				// The old lists can't be picked from until the new ones come.
				citySpiner.setEnabled(false);
				areaSpiner.setEnabled(false);
				ll_progress.setVisibility(View.VISIBLE);
				sendRequest(Dialog_City.this,
						TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
				break;
			case R.id.citySpiner:
				// As with the province, a preset or earlier city keeps its area only when that
				// same city is selected again.
				if (cityOfficialCity == null || cityOfficialCity.getID() != cityList.get(position).getID()) {
					areaOfficialCity = null;
				}
				cityOfficialCity = cityList.get(position);
				if (areaList != null) {
					areaList.clear();
				}
				areaSpiner.setEnabled(false);
				ll_progress.setVisibility(View.VISIBLE);
				sendRequest(Dialog_City.this,
						TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
				break;
			case R.id.areaSpiner:
				// The full name joins the three names with single spaces, such as "A B C".
				areaOfficialCity = areaList.get(position);
				cityfullname = provinceOfficialCity.getName() + " "
						+ cityOfficialCity.getName() + " "
						+ areaOfficialCity.getName();
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_city, null);
		// The context must be an Activity, because its application object holds the AES key and IV
		// used to decrypt every reply.
		mcApplication = (MCApplication) ((Activity) context).getApplication();
		setContentView(view);

		provinceSpiner = (Spinner) view.findViewById(R.id.provinceSpiner);
		citySpiner = (Spinner) view.findViewById(R.id.citySpiner);
		areaSpiner = (Spinner) view.findViewById(R.id.areaSpiner);
		deliveryPerson = (EditText) view.findViewById(R.id.deliveryPerson);
		phoneNum = (EditText) view.findViewById(R.id.phoneNum);
		detailAddress = (EditText) view.findViewById(R.id.detailAddress);
		ll_progress = (LinearLayout) view.findViewById(R.id.ll_progress);

		// All three spinners stay disabled until their list arrives.
		provinceSpiner.setEnabled(false);
		citySpiner.setEnabled(false);
		areaSpiner.setEnabled(false);

		this.findViewById(R.id.btn_cancle).setOnClickListener(this);
		this.findViewById(R.id.btn_OK).setOnClickListener(this);

		provinceSpiner.setOnItemSelectedListener(itemselect);
		citySpiner.setOnItemSelectedListener(itemselect);
		areaSpiner.setOnItemSelectedListener(itemselect);

		// 初始化赋值(获取省)
		ll_progress.setVisibility(View.VISIBLE);
		// The province list is always loaded first; any preset lookup follows from
		// onParseResponse.
		sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_PRO, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall request = null;

		if (type == TYPE_GETSUPEROFFICIALCITYJSON) {
			request = new RemoteProcessCall();
			request.REMOTE = "https://api.example/CRMAPPIF4/OfficialCityService.asmx";
			request.Method = "GetSuperOfficialCityJson";

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			params.put("OfficialCity", city);
			request.Params = params;
		} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_PRO) {
			request = new RemoteProcessCall();
			request.REMOTE = "https://api.example/CRMAPPIF4/OfficialCityService.asmx";
			request.Method = "GetSubCitysBySuperJson";

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			// The province list request always asks for the children of CityID 1.
			params.put("CityID", 1);
			request.Params = params;
		} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_CITY) {
			request = new RemoteProcessCall();
			request.REMOTE = "https://api.example/CRMAPPIF4/OfficialCityService.asmx";
			request.Method = "GetSubCitysBySuperJson";

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			params.put("CityID", provinceOfficialCity.getID());
			request.Params = params;
		} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_AREA) {
			request = new RemoteProcessCall();
			request.REMOTE = "https://api.example/CRMAPPIF4/OfficialCityService.asmx";
			request.Method = "GetSubCitysBySuperJson";

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", AuthKey);
			params.put("CityID", cityOfficialCity.getID());
			request.Params = params;
		}
		return request;
	}

	/**
	 * Each request runs on a new HttpThread, which calls back into the given IJson with the same
	 * type.
	 */
	private void sendRequest(IJson json, int type, int time) {
		HttpThread httpThread = new HttpThread();
		httpThread.sendHttpRequest(json, type, time);
	}

	@Override
	public void onParseResponse(int type, SoapObject rp) {
		int errcode = 0;
		if (rp == null) {
			onHttpError(null);
			return;
		} else if (rp.getProperty(0).toString().equals("null")
				|| rp.getProperty(0).toString().equals("anyType{}")) {
			errcode = RESPONSE_SESSION_INVALID;
		}
		String proStr = String.valueOf(rp.getProperty(0));
		if (TextUtils.isEmpty(proStr)) {
			onHttpError(null);
			return;
		}
		// Every list reply is the decrypted text of property 0, parsed below as a JSON array of
		// OfficialCity.
		String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
				mcApplication.AESKeys.AESIV, proStr);

		// A reply that decrypts to nothing disables all spinners and reports the error.
		if ("null".equalsIgnoreCase(decryptStr) || decryptStr == null) {
			provinceSpiner.setEnabled(false);
			citySpiner.setEnabled(false);
			areaSpiner.setEnabled(false);
			onHttpError(null);
			return;
		}
		Type typeToken;
		Gson gson = new Gson();
		// Only the RESPONSE_OK branch acts, so a reply marked RESPONSE_SESSION_INVALID above
		// changes no state.
		switch (errcode) {
		case RESPONSE_OK:
			switch (type) {
			case TYPE_GETSUPEROFFICIALCITYJSON:
				typeToken = new TypeToken<OfficialCity>() {
				}.getType();
				// The result tells how deep the preset region goes: 1 fills only the province, 2
				// the province and city, 3 or 4 all three, each part decrypted and parsed on its
				// own. Message 0 then fills the province spinner, which reselects the preset
				// province and starts the chain.
				switch (Integer.parseInt(rp
						.getProperty("GetSuperOfficialCityJsonResult")
						.toString())) {
				case 1: {// 省
					String provStr = rp.getProperty("Prov").toString();
					String decryptprovStr = AESProvider.decrypt(
							mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, provStr);

					provinceOfficialCity = gson.fromJson(decryptprovStr, typeToken);
					break;
				}
				case 2: { // 地级市
					String provStr = rp.getProperty("Prov").toString();
					String cityStr = rp.getProperty("City").toString();
					String decryptprovStr = AESProvider.decrypt(
							mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, provStr);
					String decryptcityStr = AESProvider.decrypt(
							mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, cityStr);

					provinceOfficialCity = gson.fromJson(decryptprovStr, typeToken);
					cityOfficialCity = gson.fromJson(decryptcityStr, typeToken);
					break;
				}
				case 3: // 区
				case 4: {
					String provStr = rp.getProperty("Prov").toString();
					String cityStr = rp.getProperty("City").toString();
					String areaStr = rp.getProperty("Area").toString();

					String decryptprovStr = AESProvider.decrypt(
							mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, provStr);
					String decryptcityStr = AESProvider.decrypt(
							mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, cityStr);
					String decryptareaStr = AESProvider.decrypt(
							mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, areaStr);

					provinceOfficialCity = gson.fromJson(decryptprovStr, typeToken);
					cityOfficialCity = gson.fromJson(decryptcityStr, typeToken);
					areaOfficialCity = gson.fromJson(decryptareaStr, typeToken);
					break;
				}
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = "";
				messageHandler.sendMessage(msg);
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_PRO:
				typeToken = new TypeToken<ArrayList<OfficialCity>>() {
				}.getType();
				provinceList = gson.fromJson(decryptStr, typeToken);
				// Without a preset the province spinner is filled at once; with one, the preset
				// region is fetched first so that the right province can be selected.
				if (city == 0) {
					Message pro = new Message();
					pro.what = 0;
					pro.obj = "";
					messageHandler.sendMessage(pro);
				} else {
					sendRequest(this, TYPE_GETSUPEROFFICIALCITYJSON, 0);
				}
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_CITY:
				typeToken = new TypeToken<ArrayList<OfficialCity>>() {
				}.getType();
				cityList = gson.fromJson(decryptStr, typeToken);
				// When a preset or kept city exists, the area list is requested straight away
				// instead of posting message 1.
				if (cityOfficialCity != null) {
					sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
				} else {
					Message city = new Message();
					city.what = 1;
					city.obj = "";
					messageHandler.sendMessage(city);
				}
				break;
			case TYPE_GETSUBCITYSBYSUPERJSON_AREA:
				typeToken = new TypeToken<ArrayList<OfficialCity>>() {
				}.getType();
				areaList = gson.fromJson(decryptStr, typeToken);
				// 最后一个的最后回调
				Message area = new Message();
				area.what = 2;
				area.obj = "";
				messageHandler.sendMessage(area);
				break;
			}
			break;
		}
	}

	@Override
	public void onHttpError(String errMsg) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ll_progress.setVisibility(View.GONE);
				Toast.makeText(context, "城市信息获取错误", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Builds one row per city in list order, so a spinner position is also the index into the list
	 * it came from.
	 */
	private SimpleAdapter getAdapter(List<OfficialCity> citylist) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		for (OfficialCity m : citylist) {
			map = new HashMap<String, Object>();
			map.put("Name", m.getName());
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(context, list,
				R.layout.tvitem, new String[] { "Name" },
				new int[] { R.id.tv_itemname });
		return adapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			this.dismiss();
			break;
		case R.id.btn_OK:
			// When the chosen city has no areas, the city itself stands in as the area: province
			// "A" and city "B" give B's ID as areaId and the name "A B".
			if ((areaList == null || areaList.size() == 0) && cityOfficialCity != null) {
				areaOfficialCity = cityOfficialCity;
				cityfullname = provinceOfficialCity.getName() + " "
						+ cityOfficialCity.getName();
			}
			// A missing region or any empty text field shows a toast and keeps the dialog open.
			if (areaOfficialCity == null || TextUtils.isEmpty(cityfullname) || TextUtils.isEmpty(detailAddress.getText())
					|| TextUtils.isEmpty(deliveryPerson.getText()) || TextUtils.isEmpty(phoneNum.getText())) {
				Toast.makeText(context, "请填写完整的收货人信息！", Toast.LENGTH_LONG).show();
				break;
			}
			// The listener is called before the dialog closes and receives the region text, the
			// area ID and the three field texts.
			mListener.onCitySet(cityfullname, areaOfficialCity.getID(),
					detailAddress.getText().toString(), deliveryPerson
							.getText().toString(), phoneNum.getText()
							.toString());
			this.dismiss();
			break;
		}
	}

	public interface OnMySetListener {
		void onCitySet(String cityFullName, int areaId, String detailAddress,
				String deliveryPerson, String phoneNum);
	}
}
