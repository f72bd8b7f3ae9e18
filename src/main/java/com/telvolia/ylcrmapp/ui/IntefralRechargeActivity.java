/*
 * Credits loyalty points to a customer from product points codes, for either a customer passed in
 * by the caller or one looked up by mobile number when the isB extra is set. Codes come from the
 * text field or the scanner. They are appended to the pipe-joined product string and shown as rows
 * in the list view. Recharge sends that string, and the server's per-code results are written back
 * onto the rows by position. A member lookup runs as a chain: the query decrypts and parses the
 * customer, then requests the balance, and the progress dialog stays up until that second reply.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.qcode.CaptureActivity;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.Util;
import com.telvolia.ylpmapp.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class IntefralRechargeActivity extends BaseActivity {
	/**
	 * Request code for the scanner. It shares the value 0 with TYPE_ADDPRODUCTPOINTS, but it is
	 * only checked in onActivityResult, while the other is only a sendRequest type.
	 */
	private static final int TYPE_REQUEST_CODE = 0;
	/**
	 * Request types passed to sendRequest and switched on in getRequestContent and parseResponse.
	 */
	private static final int TYPE_QUERY_MEMBER = 1;
	private static final int TYPE_ADDPRODUCTPOINTS = 0;
	private static final int TYPE_GETPOINTSBALANCEBYCUSTOMERID = 2;
	private TextView memberNameTV;
	private EditText phoneNumET;
	private EditText productCodeET;
	private Button queryBtn;
	private Button scanProductCode;
	private Button rechargeBtn;
	private Button intefralRechargeBtn;
	private Button intefralExchangeBtn;
	private Button intefralDetailBtn;
	private Button exchangeOrderBtn;
	private Button reciprocalServiceBtn;
	private Button returnProductBtn;
	private ImageButton extraFunBtn;
	private View bottombar;
	private String phoneNum;
	/**
	 * Set only by the member query in parseResponse. In intent-fed mode it stays null and the
	 * local Customer in onCreate supplies the fields.
	 */
	private Customer customer;
	private TextView balancePointsTV;
	/**
	 * Pipe-joined points codes awaiting submission, e.g. "A|B|C". It is sent as PointsCodes and
	 * reset to empty once results arrive.
	 */
	private String product = "";
	/**
	 * Zero means no customer yet; recharge refuses to send while it is zero.
	 */
	private int customerId;
	/**
	 * Running balance shown on screen. A successful recharge adds AddPoints to it locally instead
	 * of querying again.
	 */
	private float balancePointsD = 0f;
	private Animation funInAnimation;
	private Animation funOutAnimation;
	/**
	 * Read from the launching intent. True means the phone field is editable and the customer must
	 * be queried; false means the customer arrives in the intent.
	 */
	private boolean isB = false;
	private ListView listpointresults;
	/**
	 * Rows behind listpointresults, one map per code. Each has a "Product" key and, after a
	 * recharge, a "Result" key; indices line up with the server's pipe-separated results.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Set after results are shown, so the next added code starts a fresh list instead of joining
	 * the finished batch.
	 */
	private boolean ischarge = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.intefralrecharge);

		((TextView) findViewById(R.id.txtTitle)).setText("积分充值");
		findViewById(R.id.navBack).setOnClickListener(this);

		memberNameTV = (TextView) findViewById(R.id.memberName);
		phoneNumET = (EditText) findViewById(R.id.phoneNum);
		balancePointsTV = (TextView) findViewById(R.id.balancePoints);

		productCodeET = (EditText) findViewById(R.id.productCode);

		queryBtn = (Button) findViewById(R.id.queryBtn);
		queryBtn.setOnClickListener(this);
		Intent thisIntent = getIntent();
		// The mode decides whether the customer arrives in the intent or has to be looked up
		// through queryBtn.
		isB = thisIntent.getBooleanExtra("isB", false);
		if (isB) {
			phoneNumET.setEnabled(true);
			queryBtn.setVisibility(View.VISIBLE);
		} else {
			phoneNumET.setEnabled(false);
			queryBtn.setVisibility(View.GONE);
			Serializable myCustomer = thisIntent
					.getSerializableExtra("mycustomer");
			// Without a customer extra there is no one to credit, so the screen closes.
			if (myCustomer == null) {
				this.finish();
			} else {
				Customer customer = (Customer) myCustomer;
				String memberName;
				String mobile;
				customerId = customer.getID();
				if (customerId == 0) {
					this.finish();
				}
				memberName = customer.getRealName();
				mobile = customer.getMobile();

				String balancePoints = thisIntent.getStringExtra("balancePoints");
				// The balancePoints extra must be an integer string here, since Integer.parseInt
				// throws on null or on a value such as "12.5".
				balancePointsD = Integer.parseInt(balancePoints);
				memberNameTV.setText(memberName);
				phoneNumET.setText(mobile);
				balancePointsTV.setText(balancePoints);
				// Info source "40" or "41" reveals the tv_mbsource label; any other value leaves
				// it as the layout set it.
				if (customer.getInfoSource().equals("40")
						|| customer.getInfoSource().equals("41")) {
					findViewById(R.id.tv_mbsource).setVisibility(View.VISIBLE);
				}
			}
		}
		scanProductCode = (Button) findViewById(R.id.scanProductCode);
		scanProductCode.setOnClickListener(this);
		rechargeBtn = (Button) findViewById(R.id.rechargeBtn);
		rechargeBtn.setOnClickListener(this);
		intefralRechargeBtn = (Button) findViewById(R.id.intefralRechargeBtn);
		intefralRechargeBtn.setVisibility(View.GONE);
		intefralExchangeBtn = (Button) findViewById(R.id.intefralExchangeBtn);
		intefralExchangeBtn.setOnClickListener(this);
		intefralDetailBtn = (Button) findViewById(R.id.intefralDetailBtn);
		intefralDetailBtn.setOnClickListener(this);
		exchangeOrderBtn = (Button) findViewById(R.id.exchangeOrderBtn);

		extraFunBtn = (ImageButton) findViewById(R.id.extraFunBtn);
		extraFunBtn.setOnClickListener(this);
		exchangeOrderBtn.setOnClickListener(this);

		reciprocalServiceBtn = (Button) findViewById(R.id.reciprocalServiceBtn);
		reciprocalServiceBtn.setOnClickListener(this);
		returnProductBtn = (Button) findViewById(R.id.returnProductBtn);
		returnProductBtn.setOnClickListener(this);
		bottombar = findViewById(R.id.bottombar);
		// Played when the extra-function button toggles the bottom bar in onClick.
		funInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.funlist_item_in);
		funOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.funlist_item_out);
		listpointresults = (ListView) findViewById(R.id.listpointresults);
	}

	/**
	 * Routes every click registered in onCreate. super.onClick runs first, so base-class handling
	 * still applies.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.extraFunBtn:
			// Toggles the bottom bar, animating out when it is visible and in when it is hidden.
			if (bottombar.getVisibility() == View.VISIBLE) {
				bottombar.startAnimation(funOutAnimation);
				bottombar.setVisibility(View.GONE);

			} else {
				bottombar.startAnimation(funInAnimation);
				bottombar.setVisibility(View.VISIBLE);

			}
			break;
		case R.id.scanProductCode:
			Intent scanIntent = new Intent(IntefralRechargeActivity.this,
					CaptureActivity.class);
			scanIntent.putExtra("iscontinuous", true);
			// The scanner's reply comes back in onActivityResult under TYPE_REQUEST_CODE.
			startActivityForResult(scanIntent, TYPE_REQUEST_CODE);
			break;
		case R.id.queryBtn:
			// Kept in a field because getRequestContent reads phoneNum when it builds the query.
			phoneNum = phoneNumET.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				Toast.makeText(IntefralRechargeActivity.this, "请输入手机号!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			this.showProgress(null, getString(R.string.loading_data), null,
					null, true);
			// Starts the lookup chain; parseResponse sends the balance request after the member
			// reply.
			sendRequest(this, TYPE_QUERY_MEMBER, 0);
			break;
		case R.id.rechargeBtn:
			recharge();
			break;
		case R.id.returnProductBtn:
			bottombar.setVisibility(View.GONE);
			// In intent-fed mode the incoming intent is reused, so the target gets the caller's
			// original extras, including a balance that predates any recharge made here. In isB
			// mode a new intent carries the queried customer and the balance currently shown. The
			// same pattern repeats in the cases below.
			Intent intent = getIntent();
			if (isB) {
				// Nothing can be forwarded until a query has filled customer.
				if (customer == null) {
					showToast("请先进行查询！");
					break;
				}
				intent = new Intent();
				intent.putExtra("mycustomer", customer);
				intent.putExtra("balancePoints", balancePointsTV.getText());
			}
			intent.setClass(IntefralRechargeActivity.this,
					RetunProductActivity.class);
			startActivity(intent);
			break;
		case R.id.intefralExchangeBtn:
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent intent2 = getIntent();
			if (isB) {
				if (customer == null) {
					showToast("请先进行查询！");
					break;
				}
				intent2 = new Intent();
				intent2.putExtra("mycustomer", customer);
				intent2.putExtra("balancePoints", balancePointsTV.getText());
			}
			intent2.setClass(IntefralRechargeActivity.this,
					IntefralExchangeNActivity.class);
			startActivity(intent2);
			break;
		case R.id.intefralDetailBtn:
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent intent3 = getIntent();
			if (isB) {
				if (customer == null) {
					showToast("请先进行查询！");
					break;
				}
				intent3 = new Intent();
				intent3.putExtra("mycustomer", customer);
				intent3.putExtra("balancePoints", balancePointsTV.getText());
			}
			intent3.setClass(IntefralRechargeActivity.this,
					AssociatorIntegralDetailActivity.class);
			startActivity(intent3);
			break;
		case R.id.exchangeOrderBtn:
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent intent4 = getIntent();
			if (isB) {
				if (customer == null) {
					showToast("请先进行查询！");
					break;
				}
				intent4 = new Intent();
				intent4.putExtra("mycustomer", customer);
				intent4.putExtra("balancePoints", balancePointsTV.getText());
			}
			intent4.setClass(IntefralRechargeActivity.this,
					ExchangeOrderListActivity.class);
			startActivity(intent4);
			break;
		case R.id.reciprocalServiceBtn:
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent intent5 = getIntent();
			if (isB) {
				if (customer == null) {
					showToast("请先进行查询！");
					break;
				}
				intent5 = new Intent();
				intent5.putExtra("mycustomer", customer);
				intent5.putExtra("balancePoints", balancePointsTV.getText());
			}
			intent5.setClass(IntefralRechargeActivity.this,
					CustomerReciprocalServiceActivity.class);
			startActivity(intent5);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Any typed code is appended to the batch before the checks, so it joins the scanned codes:
	 * scanned "A|B" plus typed "C" sends "A|B|C". The batch is sent only when a customer is known
	 * and it is not empty.
	 */
	private void recharge() {
		if (!(TextUtils.isEmpty(productCodeET.getText().toString().trim()))) {
			SetProducts(productCodeET.getText().toString().trim());
		}
		if (customerId == 0) {
			Toast.makeText(this, "请先进行查询！", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(product)) {
				Toast.makeText(this, "请先输入积分码！", Toast.LENGTH_SHORT).show();
				return;
			}
			this.showProgress(null, getString(R.string.loading_data), null,
					null, true);
			sendRequest(this, TYPE_ADDPRODUCTPOINTS, 0);
		}
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			switch (type) {
			case TYPE_ADDPRODUCTPOINTS:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "CustomerAddPointByPointsCodes";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				params.put("CustomerID", customerId);
				params.put("PointsCodes", product);
				params.put("RetailerName", "");
				remoteProcessCall.Params = params;
				break;
			case TYPE_QUERY_MEMBER:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetCustomerByMobileJson";
				params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				params.put("Mobile", phoneNum);
				remoteProcessCall.Params = params;
				break;
			case TYPE_GETPOINTSBALANCEBYCUSTOMERID:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crm.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetPointsBalanceByCustomerID";
				params = new HashMap<String, Object>();
				params.put("CustomerID", customerId);
				params.put("AuthKey", AuthKey);
				remoteProcessCall.Params = params;
				break;
			}
		}
		return remoteProcessCall;
	}

	/**
	 * When the base class has handled a reply, the dialog closes and parsing stops. The member
	 * query is the exception: it is always parsed here. The method returns true on every path.
	 */
	@Override
	public boolean parseResponse(final int type, Object response) {
		if (super.parseResponse(type, response) && type != TYPE_QUERY_MEMBER) {
			removeDialog(DIALOG_PROGRESS);
			return true;
		}
		SoapObject soapObject = (SoapObject) response;

		String customerStr;

		switch (type) {

		case TYPE_ADDPRODUCTPOINTS:
			removeDialog(DIALOG_PROGRESS);
			// Property 0 is a numeric result code. Above zero means success. Zero or below is
			// matched against the inherited RESPONSE_ constants, and a code with no matching case
			// shows nothing.
			float resultCode = Float.valueOf(soapObject.getProperty(0)
					.toString());
			String results = soapObject.getProperty("Results").toString();
			// Results are written onto the rows for every outcome. This also empties product and
			// ends the batch, so codes from a failed call have to be added again.
			SetRechargeResults(results);
			if (resultCode > 0) {
				String addPoints = soapObject.getProperty("AddPoints")
						.toString();
				String successCount = soapObject.getProperty("SuccessCount")
						.toString();
				productCodeET.setText("");
				float addPointsD;
				addPointsD = Float.valueOf(addPoints);
				// E.g. a balance of 100 with AddPoints "20" gives 120, formatted through
				// Util.doubleParse without asking the server again.
				balancePointsD += addPointsD;
				balancePointsTV.setText((new StringBuilder(Util
						.doubleParse(balancePointsD))).toString());

				// Reports the points added and how many codes succeeded; the button only dismisses
				// the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("本次充值新增积分:" + addPoints + "分,成功充值产品数量:"
						+ successCount);
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				switch ((int) resultCode) {
				case RESPONSE_ADD_ERROR:
					Toast.makeText(this, "增加积分出错！", Toast.LENGTH_LONG)
							.show();
					break;
				case RESPONSE_P_LOGISTICSCODE_INVALIDE:
					Toast.makeText(this, "该产品物流码无效！", Toast.LENGTH_LONG)
							.show();
					break;
				case RESPONSE_P_LOGISTICSCODE_FAIL:
					Toast.makeText(this, "该产品物流码已失效！", Toast.LENGTH_LONG)
							.show();
					break;
				case RESPONSE_INTEGRAL_VERIFY_ERROE:
					Toast.makeText(this, "产品积分码验证失败！", Toast.LENGTH_LONG)
							.show();
					break;
				case RESPONSE_NO_INTEGRAL:
					Toast.makeText(this, "该产品无积分！", Toast.LENGTH_LONG).show();
					break;
				case RESPONSE_NO_INTEGRALRULE:
					Toast.makeText(this, "无适用的积分规则！", Toast.LENGTH_LONG)
							.show();
					break;
				case RESPONSE_CHECKCODE_CODEERROE:
					Toast.makeText(this, "验证码无效！", Toast.LENGTH_LONG).show();
					break;
				}
			}
			break;
		case TYPE_QUERY_MEMBER:
			customerStr = String.valueOf(soapObject
					.getProperty("GetCustomerByMobileJsonResult"));
			// An empty reply is treated as an invalid session: the dialog closes and an error
			// asking the user to log in again is shown.
			if (TextUtils.isEmpty(customerStr)) {
				removeDialog(DIALOG_PROGRESS);
				showError("错误", "非法，请重新登录");
				return true;
			}
			// The payload is encrypted with the application's AES key and IV and must be decrypted
			// before it is parsed as Customer JSON.
			customerStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
					mcApplication.AESKeys.AESIV, customerStr);
			// A decrypted literal "null" means no member exists for that number.
			if (!"null".equalsIgnoreCase(customerStr) && customerStr != null) {
				Gson gson = new Gson();
				Type type1;
				type1 = new TypeToken<Customer>() {
				}.getType();
				customer = gson.fromJson(customerStr, type1);
				customerId = customer.getID();
				memberNameTV.setText(customer.getRealName());
				// The progress dialog stays open here; the balance reply closes it.
				sendRequest(this, TYPE_GETPOINTSBALANCEBYCUSTOMERID, 0);
			} else {
				removeDialog(DIALOG_PROGRESS);
				Toast.makeText(this, "无会员信息!", Toast.LENGTH_SHORT).show();
				return true;
			}

			break;
		case TYPE_GETPOINTSBALANCEBYCUSTOMERID:
			removeDialog(DIALOG_PROGRESS);
			double result = Double.parseDouble(soapObject.getProperty(
					"GetPointsBalanceByCustomerIDResult").toString());
			// A negative result is ignored, and the previous balance stays on screen.
			if (result >= 0) {
				String balancePoints = Util.doubleParse(result);
				balancePointsTV.setText(balancePoints);
				// Resets the local balance from the server figure, so later recharges add to it.
				balancePointsD = Integer.parseInt(balancePoints);
			}
			break;
		}
		return true;
	}

	/**
	 * Only a successful scanner return is handled. The code in the "ponitcode" extra joins the
	 * batch, and because SetProducts splits on '|', one scan can add several rows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (TYPE_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			String code = bundle.getString("ponitcode");
			Log.d("cody", "scan code:" + code);
			SetProducts(code);
		}
	}

	/**
	 * Adds codes to the pending batch and rebuilds the adapter. A '|' is inserted only when
	 * product is non-empty: "" plus "A" gives "A", then "A" plus "B|C" gives "A|B|C", with B and C
	 * as separate rows.
	 */
	private void SetProducts(String result) {
		// After a finished batch, the old rows and their results are dropped by replacing list
		// with a new one.
		if (ischarge) {
			list = new ArrayList<Map<String, Object>>();
			ischarge = false;
		}
		product += (TextUtils.isEmpty(product)) ? "" : "|";
		product += result;
		String[] proList = result.split("\\|");
		for (String p : proList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Product", p);
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.interfralrechargeitem, new String[] { "Product" },
				new int[] { R.id.tv_productcode });
		listpointresults.setAdapter(adapter);

	}

	/**
	 * Pairs the server's pipe-separated results with rows by position. With rows A, B, C and
	 * results "ok|bad", A and B get a Result, C gets none, and any extra results are ignored.
	 */
	private void SetRechargeResults(String results) {
		String[] resultList = results.split("\\|");
		for (int i = 0; i < list.size(); i++) {
			if (resultList.length > i) {
				list.get(i)
						.put("Result", "积分结果：" + resultList[i]);
			}
		}
		// A new adapter binds both keys, so each result shows under its code.
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.interfralrechargeitem, new String[] { "Product",
						"Result" }, new int[] { R.id.tv_productcode,
						R.id.tv_result });
		listpointresults.setAdapter(adapter);
		// Ends the batch: the next SetProducts call starts a new product string and a new list.
		product = "";
		ischarge = true;
	}
}
