/*
 * Confirms a points-for-gifts exchange order: it reads the customer's cart from the local
 * database, prefills the delivery form and a three-level province, city and area picker, and
 * submits the order after an SMS code check. Every server call goes through sendRequest with a
 * TYPE_ constant; getRequestContent builds the SOAP call for that type and parseResponse handles
 * the reply, often by sending the next request. On open the chain is last order address, then the
 * province list, then the saved province, city and area when the customer has a city. Submitting
 * runs send code, verify code, apply order, then clear the cart.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChoiceItemDialog;
import com.telvolia.ylcrmapp.db.ShopCardDBProvider;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.OfficialCity;
import com.telvolia.ylcrmapp.model.ShopCard;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.Util;
import com.telvolia.ylpmapp.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class OrderAddAddressActivity extends BaseActivity {

	/**
	 * Request types passed to sendRequest and handed back to getRequestContent and parseResponse;
	 * each one selects a single remote method.
	 */
	private static final int TYPE_COMMIT_DODER = 0;
	private static final int TYPE_SENDVERIFYCODE = 1;
	private static final int TYPE_VERIFYCODE = 2;
	private static final int TYPE_GETSUPEROFFICIALCITYJSON = 3;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_PRO = 4;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_CITY = 5;
	private static final int TYPE_GETSUBCITYSBYSUPERJSON_AREA = 6;
	private static final int TYPE_GETCUSTOMERLASTORDERADDRESS = 7;

	/**
	 * Dialog IDs for showDialog; onCreateDialog builds one ChoiceItemDialog per ID.
	 */
	private static final int CHOICE_PROVINCE_DIALOG = 4;
	private static final int CHOICE_CITY_DIALOG = 5;
	private static final int CHOICE_AREA_DIALOG = 6;

	private TextView addAddr_userName;
	private TextView addAddr_userPoint;

	private String memberName;
	private int balancePoints;
	/**
	 * Cleared when a code is sent and set back by a timer sixty seconds later, so the code button
	 * works at most once a minute.
	 */
	private boolean canGetCheckCode = true;
	private EditText checkCodeET;
	private EditText detailAddressET;
	private EditText phoneNumET;
	private EditText deliveryPersonET;
	private EditText remarkET;
	private Button getChecksumBtn;
	private Button commitExchangeBtn;
	private TextView registerMobileTV;
	private String phoneNum;
	private Customer customer;
	private int customerId;
	/**
	 * Customer's city ID, replaced by the last order's city when that lookup succeeds; zero skips
	 * prefilling the picker.
	 */
	private int officialCity;
	private String detailAddress;
	private String deliveryPerson;
	private String remark;
	/**
	 * Filled once by getShopcard; allPoints, productIds and quantitys are derived from these rows
	 * in the same pass.
	 */
	List<ShopCard> shopCards = new ArrayList<ShopCard>();
	private int allPoints = 0;
	private String productIds = "";
	private String quantitys = "";
	private String customerPhone;
	private ShopCardDBProvider mShopCardDBProvider;
	/**
	 * Positive ID returned by SendVerifyCodeWithParam and sent back with the typed code; it stays
	 * 0 until a code has been sent.
	 */
	private int VerifyID;
	private String checkCode;
	/**
	 * Dialog labels built from the matching lists, so position i here is the OfficialCity at index
	 * i of provinceList, cityList or areaList.
	 */
	private String[] provinceData;
	private String[] cityData;
	private String[] areaData;
	/**
	 * Current picker choices; choosing a higher level nulls the lower ones.
	 */
	private OfficialCity provinceOfficialCity;
	private OfficialCity cityOfficialCity;
	private OfficialCity areaOfficialCity;
	List<OfficialCity> provinceList;
	List<OfficialCity> cityList;
	List<OfficialCity> areaList;
	private Button provinceSpiner;
	private Button citySpiner;
	private Button areaSpiner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addaddress);
		Intent thisIntent = getIntent();
		Serializable myCustomer = thisIntent.getSerializableExtra("mycustomer");
		if (myCustomer == null) {
			finish();
		} else {
			customer = (Customer) myCustomer;
			memberName = customer.getRealName();
			String balancePointsStr = thisIntent.getStringExtra("balancePoints");
			// The extra must be a decimal integer string, as parseInt throws on null or
			// non-numeric text.
			balancePoints = Integer.parseInt(balancePointsStr);
			customerId = customer.getID();
			if (customerId == 0) {
				finish();
			}
			customerPhone = customer.getMobile();
			officialCity = customer.getOfficialCity();
		}
		// Widgets are bound before the cart is read and the form filled, because fillData and the
		// response handlers write into them.
		initView();
		mShopCardDBProvider = new ShopCardDBProvider(this);
		getShopcard();

		fillData();
	}

	private void fillData() {
		// The customer's own details go in first; a successful last-order lookup overwrites phone,
		// consignee and, when present, address.
		detailAddressET.setText(customer.getAddress());
		phoneNumET.setText(customer.getMobile());
		deliveryPersonET.setText(customer.getRealName());
		registerMobileTV.setText(customerPhone);

		this.showProgress(null, this.getString(R.string.loading_data), null, null, true);
		// Starts the loading chain; each reply in parseResponse sends the next request or removes
		// the dialog.
		sendRequest(this, TYPE_GETCUSTOMERLASTORDERADDRESS, 0);

	}

	private void getShopcard() {
		Cursor shopCardCursor = null;
		try {
			shopCardCursor = mShopCardDBProvider.queryMyshopCart(customerId);
			Log.d("devlog", "shopcard size:" + shopCardCursor.getCount());
			// Counter used only to leave the comma off the first entry.
			int i = 1;
			allPoints = 0;
			if (shopCardCursor.getCount() > 0) {
				shopCardCursor.moveToFirst();
				do {
					ShopCard shopCard = new ShopCard();
					shopCard.set_id(shopCardCursor.getInt(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_ID)));
					shopCard.setGiftID(shopCardCursor
							.getInt(shopCardCursor.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTID)));
					shopCard.setGiftName(shopCardCursor.getString(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNAME)));
					shopCard.setGiftPoint(shopCardCursor.getInt(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTPOINT)));
					shopCard.setGiftIconGUID(shopCardCursor.getString(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTICON)));
					shopCard.setBuyNumber(shopCardCursor.getInt(shopCardCursor
							.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER)));
					shopCards.add(shopCard);
					// Example: gift 7 at 100 points times 2 plus gift 9 at 50 points times 1 gives
					// allPoints 250, productIds "7,9" and quantitys "2,1", two parallel lists the
					// order request sends as they are.
					allPoints = allPoints + shopCard.getGiftPoint() * shopCard.getBuyNumber();
					if (i == 1) {
						productIds = productIds + shopCard.getGiftID();
						quantitys = quantitys + shopCard.getBuyNumber();
					} else {
						productIds = productIds + "," + shopCard.getGiftID();
						quantitys = quantitys + "," + shopCard.getBuyNumber();
					}
					i++;
				} while (shopCardCursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (shopCardCursor != null) {
				shopCardCursor.close();
			}
		}

	}

	private void initView() {
		((TextView) findViewById(R.id.txtTitle)).setText("订单确认");
		findViewById(R.id.navBack).setOnClickListener(this);

		addAddr_userName = (TextView) findViewById(R.id.addAddr_userName);
		addAddr_userName.setText(memberName);
		addAddr_userPoint = (TextView) findViewById(R.id.addAddr_userPoint);
		addAddr_userPoint.setText(",积分余额" + balancePoints);

		registerMobileTV = (TextView) findViewById(R.id.registerMobile);
		checkCodeET = (EditText) findViewById(R.id.checkCodeET);

		detailAddressET = (EditText) findViewById(R.id.detailAddress);
		phoneNumET = (EditText) findViewById(R.id.phoneNum);
		deliveryPersonET = (EditText) findViewById(R.id.deliveryPerson);
		remarkET = (EditText) findViewById(R.id.remark);

		getChecksumBtn = (Button) findViewById(R.id.getChecksumBtn);
		getChecksumBtn.setOnClickListener(this);

		commitExchangeBtn = (Button) findViewById(R.id.commitExchangeBtn);
		commitExchangeBtn.setOnClickListener(this);

		provinceSpiner = (Button) findViewById(R.id.provinceSpiner);
		provinceSpiner.setOnClickListener(this);
		citySpiner = (Button) findViewById(R.id.citySpiner);
		citySpiner.setOnClickListener(this);
		areaSpiner = (Button) findViewById(R.id.areaSpiner);
		areaSpiner.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.provinceSpiner:
			showDialog(CHOICE_PROVINCE_DIALOG);
			break;
		case R.id.citySpiner:
			showDialog(CHOICE_CITY_DIALOG);
			break;
		case R.id.areaSpiner:
			showDialog(CHOICE_AREA_DIALOG);
			break;
		case R.id.getChecksumBtn:
			// Balance is checked against the cart total before a code is sent; with balance 200
			// and allPoints 250 no code is requested.
			if (balancePoints < allPoints) {
				Toast.makeText(this, "您的积分余额不足!", Toast.LENGTH_SHORT).show();
				break;
			}
			if (canGetCheckCode) {
				sendVerifyCode();
			} else {
				Toast.makeText(this, "一分钟之内只能获取一次验证码!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.commitExchangeBtn:
			commitOrder();
			break;
		case R.id.navBack:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	private void sendVerifyCode() {
		this.showProgress(null, this.getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_SENDVERIFYCODE, 0);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case CHOICE_PROVINCE_DIALOG:
			// These dialogs are created once and cached by showDialog, so fresh city and area data
			// reach them through onPrepareDialog.
			dialog = new ChoiceItemDialog(this, "请选择省份", provinceData, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					provinceSpiner.setText(provinceData[position]);
					provinceOfficialCity = provinceList.get(position);
					// A new province makes the old city and area meaningless, so their labels,
					// choices and data are cleared before the cities are fetched.
					citySpiner.setText("");
					areaSpiner.setText("");
					cityOfficialCity = null;
					areaOfficialCity = null;
					cityData = null;
					areaData = null;
					dismissDialog(CHOICE_PROVINCE_DIALOG);
					showProgress(null, getString(R.string.loading_data), null, null, true);
					// getRequestContent reads provinceOfficialCity for this request, so the choice
					// must be stored first, as it is above.
					sendRequest(OrderAddAddressActivity.this, TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
				}
			});
			break;
		case CHOICE_CITY_DIALOG:
			dialog = new ChoiceItemDialog(this, "请选择城市", cityData, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					citySpiner.setText(cityData[position]);
					cityOfficialCity = cityList.get(position);
					// Only the area level is reset here; the province stays as chosen.
					areaSpiner.setText("");
					areaOfficialCity = null;
					areaData = null;
					dismissDialog(CHOICE_CITY_DIALOG);
					showProgress(null, getString(R.string.loading_data), null, null, true);
					sendRequest(OrderAddAddressActivity.this, TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);

				}
			});
			break;
		case CHOICE_AREA_DIALOG:
			// The area is the last level, so picking one sends no request.
			dialog = new ChoiceItemDialog(this, "请选择", areaData, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					areaSpiner.setText(areaData[position]);
					areaOfficialCity = areaList.get(position);
					dismissDialog(CHOICE_AREA_DIALOG);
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
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Pushes the latest lists into the cached dialogs each time they open; the area case falls
		// through to the empty default.
		super.onPrepareDialog(id, dialog, args);
		switch (id) {
		case CHOICE_CITY_DIALOG:
			ChoiceItemDialog choiceItemDialog = (ChoiceItemDialog) dialog;
			choiceItemDialog.setData(cityData);
			break;
		case CHOICE_AREA_DIALOG:
			ChoiceItemDialog choiceItemDialog2 = (ChoiceItemDialog) dialog;
			choiceItemDialog2.setData(areaData);
		default:
			break;
		}
	}

	private void commitOrder() {
		detailAddress = detailAddressET.getText().toString();
		phoneNum = phoneNumET.getText().toString();
		deliveryPerson = deliveryPersonET.getText().toString();
		remark = remarkET.getText().toString();
		// Checks run in this order and stop at the first failure, each with its own toast; the
		// area, not just the city, must be chosen.
		if (areaOfficialCity == null) {
			Toast.makeText(this, "请输入收货城市!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(detailAddress)) {
			Toast.makeText(this, "请输入收货详细地址!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(this, "请输入收货人联系方式!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(deliveryPerson)) {
			Toast.makeText(this, "请输入收货人姓名!", Toast.LENGTH_SHORT).show();
		} else {
			// Trimmed so a code typed with spaces still counts; an empty code stops here without a
			// request.
			checkCode = checkCodeET.getText().toString().trim();
			if (TextUtils.isEmpty(checkCode)) {
				Toast.makeText(this, "请先输入验证码!", Toast.LENGTH_SHORT).show();
				return;
			}
			this.showProgress(null, this.getString(R.string.loading_data), null, null, true);
			// The code is verified first; the order request is sent only from the verify reply.
			sendRequest(this, TYPE_VERIFYCODE, 0);

		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// Types the base class handles are used as returned; only a null result is built here.
		RemoteProcessCall rpc = super.getRequestContent(type);
		if (rpc == null) {
			if (type == TYPE_SENDVERIFYCODE) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/VCIFService.asmx";
				rpc.Method = "SendVerifyCodeWithParam";
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("AuthKey", AuthKey);
				values.put("Classify", "13");
				values.put("Mobile", customerPhone);
				// The cart total is sent as the message parameter for the code text.
				values.put("MessageParam", allPoints);
				rpc.Params = values;
			} else if (type == TYPE_VERIFYCODE) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/VCIFService.asmx";
				rpc.Method = "VerifyCode";
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("AuthKey", AuthKey);
				values.put("Mobile", customerPhone);
				// Pairs the typed code with the ID from the earlier send reply.
				values.put("VerifyID", VerifyID);
				values.put("Code", checkCode);
				rpc.Params = values;
			} else if (type == TYPE_COMMIT_DODER) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
				rpc.Method = "CustomerExchangeOrderApply";
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("AuthKey", AuthKey);
				values.put("CustomerID", customerId);
				// commitOrder only proceeds with an area chosen, so the area ID is what it sends.
				if (areaOfficialCity != null) {
					values.put("OfficialCity", areaOfficialCity.getID());
				} else {
					values.put("OfficialCity", cityOfficialCity.getID());
				}
				values.put("Consignee", deliveryPerson);
				values.put("Address", detailAddress);
				values.put("Mobile", phoneNum);
				values.put("AcceptRemark", remark);
				values.put("ProductIDs", productIds);
				values.put("Quantitys", quantitys);
				rpc.Params = values;
			} else if (type == TYPE_GETSUPEROFFICIALCITYJSON) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/OfficialCityService.asmx";
				rpc.Method = "GetSuperOfficialCityJson";
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("AuthKey", AuthKey);
				values.put("OfficialCity", officialCity);
				rpc.Params = values;
			} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_PRO) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/OfficialCityService.asmx";
				rpc.Method = "GetSubCitysBySuperJson";
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("AuthKey", AuthKey);
				// Fixed CityID of 1 for the top-level list.
				values.put("CityID", 1);
				rpc.Params = values;
			} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_CITY) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/OfficialCityService.asmx";
				rpc.Method = "GetSubCitysBySuperJson";
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("AuthKey", AuthKey);
				// Needs provinceOfficialCity set, either by the province dialog or by the
				// saved-city reply.
				values.put("CityID", provinceOfficialCity.getID());
				rpc.Params = values;
			} else if (type == TYPE_GETSUBCITYSBYSUPERJSON_AREA) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/OfficialCityService.asmx";
				rpc.Method = "GetSubCitysBySuperJson";
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("AuthKey", AuthKey);
				// Needs cityOfficialCity set, either by the city dialog or by the saved-city
				// reply.
				values.put("CityID", cityOfficialCity.getID());
				rpc.Params = values;
			} else if (type == TYPE_GETCUSTOMERLASTORDERADDRESS) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
				rpc.Method = "GetCustomerLastOrderAddress";
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("AuthKey", AuthKey);
				values.put("CustomerID", customerId);
				rpc.Params = values;
			}
		}

		return rpc;
	}

	@Override
	public boolean parseResponse(int command, Object response) {
		// When the base class handles the reply, this class only removes the dialog; either way
		// the method returns true.
		if (super.parseResponse(command, response)) {
			removeDialog(TYPE_VERIFYCODE);
		} else {
			SoapObject resultSO = (SoapObject) response;
			if (command == TYPE_SENDVERIFYCODE) {
				removeDialog(TYPE_VERIFYCODE);
				// A positive result is the verify ID; zero or negative is an error code handled
				// below, and unlisted codes are ignored.
				int sendResult = Integer.parseInt(resultSO.getProperty("SendVerifyCodeWithParamResult")
						.toString());
				if (sendResult > 0) {
					VerifyID = sendResult;
					canGetCheckCode = false;
					// The task runs on the timer's own thread sixty seconds later and only flips
					// the flag back.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							canGetCheckCode = true;
						}
					}, 60 * 1000);
					showToast("已发送校验码，请查收短信!");
				} else {
					switch (sendResult) {
					case RESPONSE_SENDSMS_SENDFIAL:
						showError("错误", "短信发送失败");
						break;
					case RESPONSE_SENDSMS_NOCLASS:
						showError("错误", "无验证码模板");
						break;
					case RESPONSE_SENDSMS_EMPTYCLASS:
						showError("错误", "短信模板内容为空");
						break;
					case RESPONSE_PHONENUM_MALFORMED:
						showError("错误", "手机号码格式错误");
						break;
					case RESPONSE_SESSION_INVALID:
						showError("错误", "用户SESSION非法，需重新登录");
						toLogin();
						break;
					default:
						break;
					}
				}

			} else if (command == TYPE_VERIFYCODE) {
				removeDialog(TYPE_VERIFYCODE);
				int verifyResult = Integer.parseInt(resultSO.getProperty("VerifyCodeResult").toString());
				// Zero means the code was accepted, and the order request follows right away with
				// the form values stored by commitOrder.
				if (verifyResult == 0) {
					this.showProgress(null, this.getString(R.string.loading_data), null, null, true);
					sendRequest(this, TYPE_COMMIT_DODER, 0);
				} else if (verifyResult == RESPONSE_CHECKCODE_CODEERROE) {
					showError("错误", "验证码错误");
				} else if (verifyResult == RESPONSE_SESSION_INVALID) {
					showError("错误", "用户SESSION非法，需重新登录");
					toLogin();
				}
			} else if (command == TYPE_COMMIT_DODER) {
				removeDialog(TYPE_VERIFYCODE);
				int resultCode = Integer.parseInt(resultSO.getProperty("CustomerExchangeOrderApplyResult")
						.toString());
				// Positive means the order was accepted: the local cart is cleared and the order
				// list opens.
				if (resultCode > 0) {
					deleteMyShopCard();
					Toast.makeText(this, "订单提交成功!", Toast.LENGTH_SHORT).show();
					Intent intent = this.getIntent();
					// Reuses this screen's intent, so its extras carry over; balance 500 and cart
					// 250 pass "250" as the new balance.
					intent.putExtra("balancePoints", balancePoints - allPoints + "");
					intent.setClass(this, ExchangeOrderListActivity.class);
					this.startActivity(intent);

				} else {
					// Negative codes each show one toast; unlisted codes show nothing.
					switch (resultCode) {
					case -1571:
						Toast.makeText(this, "礼品订单明细解析出错!", Toast.LENGTH_SHORT).show();
						break;
					case RESPONSE_ORDERDETAIL_EMPTY:
						Toast.makeText(this, "无礼品订单明细!", Toast.LENGTH_SHORT).show();
						break;
					case RESPONSE_BALANCE_NOENOUGH:
						Toast.makeText(this, "积分余额不够兑换礼品!", Toast.LENGTH_SHORT).show();
						break;
					case -1574:
						Toast.makeText(this, "礼品库存不够兑换!", Toast.LENGTH_SHORT).show();
						break;
					case -1575:
						Toast.makeText(this, "未获取到兑换成功订单信息!", Toast.LENGTH_SHORT).show();
						break;
					case -1576:
						Toast.makeText(this, "积分单受理失败!", Toast.LENGTH_SHORT).show();
						break;
					case -1577:
						Toast.makeText(this, "冰冻会员!", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			} else if (command == TYPE_GETSUPEROFFICIALCITYJSON) {
				int resultCode = Integer.parseInt(resultSO.getProperty("GetSuperOfficialCityJsonResult")
						.toString());
				// The result code tells how many saved levels came back: 1 gives province, 2 adds
				// city, 3 or 4 add area; each is AES-decrypted JSON for one OfficialCity.
				if (resultCode <= 0) {
					removeDialog(TYPE_VERIFYCODE);
				} else {
					Gson gson = new Gson();
					Type citytype = new TypeToken<OfficialCity>() {
					}.getType();
					switch (resultCode) {
					case 1:
						String provStr = resultSO.getProperty("Prov").toString();
						String decryptProvStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, provStr);
						provinceOfficialCity = gson.fromJson(decryptProvStr, citytype);
						provinceSpiner.setText(provinceOfficialCity.getName());
						break;
					case 2:
						String provStr2 = resultSO.getProperty("Prov").toString();
						String cityStr2 = resultSO.getProperty("City").toString();
						String decryptProvStr2 = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, provStr2);
						String decryptCityStr2 = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, cityStr2);
						provinceOfficialCity = gson.fromJson(decryptProvStr2, citytype);
						cityOfficialCity = gson.fromJson(decryptCityStr2, citytype);
						provinceSpiner.setText(provinceOfficialCity.getName());
						citySpiner.setText(cityOfficialCity.getName());
						break;
					case 3:
					case 4:
						String provStr3 = resultSO.getProperty("Prov").toString();
						String cityStr3 = resultSO.getProperty("City").toString();
						String areaStr3 = resultSO.getProperty("Area").toString();
						String decryptProvStr3 = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, provStr3);
						String decryptCityStr3 = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, cityStr3);
						String decryptAreaStr3 = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
								mcApplication.AESKeys.AESIV, areaStr3);
						provinceOfficialCity = gson.fromJson(decryptProvStr3, citytype);
						cityOfficialCity = gson.fromJson(decryptCityStr3, citytype);
						areaOfficialCity = gson.fromJson(decryptAreaStr3, citytype);
						provinceSpiner.setText(provinceOfficialCity.getName());
						citySpiner.setText(cityOfficialCity.getName());
						areaSpiner.setText(areaOfficialCity.getName());
						break;

					default:
						break;
					}
					// With a province known, its cities load next, and the city reply loads areas
					// if a city was restored, so the lists match the prefilled labels.
					if (provinceOfficialCity != null) {
						sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_CITY, 0);
					} else {
						removeDialog(TYPE_VERIFYCODE);
					}

				}

			} else if (command == TYPE_GETSUBCITYSBYSUPERJSON_PRO) {
				// String.valueOf avoids a null pointer on a missing property, turning it into the
				// text "null" rather than an empty string.
				String proStr = String.valueOf(resultSO.getProperty("GetSubCitysBySuperJsonResult"));
				if (TextUtils.isEmpty(proStr)) {
					removeDialog(TYPE_VERIFYCODE);
					showError("错误", "非法，请重新登录");
				} else {
					String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, proStr);
					// A decrypted body of "null" means no list came back.
					if ("null".equalsIgnoreCase(decryptStr)) {
						removeDialog(TYPE_VERIFYCODE);
						Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						Type type = new com.google.gson.reflect.TypeToken<ArrayList<OfficialCity>>() {
						}.getType();
						provinceList = gson.fromJson(decryptStr, type);
						provinceData = Util.transOfficeCity(provinceList);
						// Only a nonzero saved city asks for the saved province, city and area;
						// otherwise loading ends here.
						int officailCity = officialCity;
						if (officailCity != 0) {
							sendRequest(this, TYPE_GETSUPEROFFICIALCITYJSON, 0);
						} else {
							removeDialog(TYPE_VERIFYCODE);
						}
					}
				}
			} else if (command == TYPE_GETSUBCITYSBYSUPERJSON_CITY) {
				String cityStr = String.valueOf(resultSO.getProperty("GetSubCitysBySuperJsonResult"));
				if (TextUtils.isEmpty(cityStr)) {
					showError("错误", "非法，请重新登录");
				} else {
					String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, cityStr);
					if ("null".equalsIgnoreCase(decryptStr)) {
						Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						Type cityListType = new com.google.gson.reflect.TypeToken<ArrayList<OfficialCity>>() {
						}.getType();
						cityList = gson.fromJson(decryptStr, cityListType);
						cityData = Util.transOfficeCity(cityList);
						// A restored city chains the area list; a city chosen by hand leaves
						// cityOfficialCity null at this point, since the province dialog clears
						// it.
						if (cityOfficialCity != null) {
							sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_AREA, 0);
						} else {
							removeDialog(TYPE_VERIFYCODE);
						}
					}
				}
			} else if (command == TYPE_GETSUBCITYSBYSUPERJSON_AREA) {
				// Area is the last step of both chains, so the dialog is removed before the reply
				// is read.
				removeDialog(TYPE_VERIFYCODE);
				String areaStr = String.valueOf(resultSO.getProperty("GetSubCitysBySuperJsonResult"));
				if (TextUtils.isEmpty(areaStr)) {
					showError("错误", "非法，请重新登录");
				} else {
					String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
							mcApplication.AESKeys.AESIV, areaStr);
					if ("null".equalsIgnoreCase(decryptStr)) {
						Toast.makeText(this, "获取地址信息出错!", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						Type areaListType = new com.google.gson.reflect.TypeToken<ArrayList<OfficialCity>>() {
						}.getType();
						areaList = gson.fromJson(decryptStr, areaListType);
						// areaData reaches the open dialog through onPrepareDialog the next time
						// it is shown.
						areaData = Util.transOfficeCity(areaList);
					}
				}
			} else if (command == TYPE_GETCUSTOMERLASTORDERADDRESS) {
				int resultCode = Integer.parseInt(resultSO.getProperty("GetCustomerLastOrderAddressResult")
						.toString());
				// Zero means a last order exists; its city replaces officialCity so the picker is
				// prefilled from it.
				if (resultCode == 0) {
					officialCity = Integer.parseInt(String.valueOf(resultSO.getProperty("OfficialCity")));
					String Address = String.valueOf(resultSO.getProperty("Address"));
					String TeleNum = String.valueOf(resultSO.getProperty("TeleNum"));
					String Consignee = String.valueOf(resultSO.getProperty("Consignee"));
					// ksoap2 renders an empty element as anyType{}, so that value is skipped and
					// the customer's own address stays.
					if (!"anyType{}".equalsIgnoreCase(Address)) {
						detailAddressET.setText(Address);
					}
					phoneNumET.setText(TeleNum);
					deliveryPersonET.setText(Consignee);
				}
				// The province list is always requested next, whether or not a last order was
				// found.
				sendRequest(this, TYPE_GETSUBCITYSBYSUPERJSON_PRO, 0);
			}
		}
		return true;
	}

	private void deleteMyShopCard() {
		// Removes every cart row for this customer once the order has been accepted.
		mShopCardDBProvider.deleteGiftByMemberId(customerId);
	}
}
