/*
 * Shows a member's point balance and the gifts that balance can buy, and redeems a gift by its
 * logistics code after an SMS verification code is sent. With a customer passed in the launching
 * intent, the phone field is locked and the gift list loads on every start; with the isB extra,
 * the user first looks a member up by mobile number. Each remote call is keyed by an integer
 * request type: getRequestContent builds the call for a type and parseResponse handles its reply,
 * chaining lookup to balance to gift list, and send-code to confirm. Gift images come from a
 * soft-reference cache, then a local file, then a download tracked in doanloadGuids.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.DONERESULT;
import com.telvolia.ylcrmapp.http.MCSWebDownLoad;
import com.telvolia.ylcrmapp.http.MODCallback;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Attachment;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.Gift;
import com.telvolia.ylcrmapp.qcode.CaptureActivity;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.Util;
import com.telvolia.ylpmapp.R;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class IntefralExchangeNActivity extends BaseActivity {

	private Button scanProductCode;
	private Button queryBtn;
	private Button verifyCodeBtn;
	private EditText phoneNumET;
	private EditText productCodeET;
	private EditText verifyCodeET;
	private TextView memberNameTV;
	private TextView balancePointsTV;
	private Button rechargeBtn;
	/**
	 * Set from the input fields when a button is pressed and read later by getRequestContent, so
	 * each must be captured before its request is sent.
	 */
	private String phoneNum;
	private String product;
	private String verifyCode;
	private Button funBtn ;
	private Button intefralRechargeBtn;
	private Button intefralExchangeBtn;
	private Button intefralDetailBtn;
	private Button exchangeOrderBtn;
	private Button returnProductBtn;
	private Button reciprocalServiceBtn;
	private ImageButton extraFunBtn;
	/**
	 * Null until passed in the intent or filled by a member lookup; the navigation, send-code and
	 * confirm actions refuse to run while it is null.
	 */
	private Customer customer;
	private int customerId;
	/**
	 * Null until a gift list is parsed; the adapter treats null as an empty list, and a new
	 * balance resets it to null so stale gifts disappear.
	 */
	private ArrayList<Gift> mGifts;
	private ListView order_list;
	private OrderAdapter mOrderAdapter;
	/**
	 * Keyed by image GUID; soft references let the bitmaps be cleared under memory pressure, in
	 * which case setImage reloads from the file or downloads again.
	 */
	private HashMap<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
	private String imageDir;
	private View rightFunLL;
	/**
	 * Maps a dynamic request type to the image GUID it fetches. An entry is added before the URL
	 * request and removed when the download callback runs; while it exists, setImage will not
	 * request that GUID again.
	 */
	private HashMap<Integer, String> doanloadGuids = new HashMap<Integer, String>();
	private View bottombar;
	private Animation funInAnimation;
	private Animation funOutAnimation;
	/**
	 * True when the launching intent sets isB, which selects the lookup-by-phone mode instead of a
	 * customer passed in.
	 */
	private boolean isB = false;
	
	/**
	 * Request types handled by getRequestContent and parseResponse; TYPE_REQUEST_CODE is only an
	 * activity result code for the scanner, so sharing the value 0 with the confirm request does
	 * not clash.
	 */
	private static final int TYPE_CUSTOMEREXCHANGEORDERCONFIRM = 0;
	private static final int TYPE_QUERY_MEMBER = 1;
	private static final int TYPE_GETPOINTSBALANCEBYCUSTOMERID = 2;
	private static final int TYPE_SENDVERIFYCODE = 3;
	private static final int TYPE_GETGIFTSBYPOINTSSCOPEJSON = 4;
	private static final int TYPE_REQUEST_CODE = 0;
	/**
	 * Base for image requests: a row's type is this plus its position, so row 3 uses type 8, and
	 * every type of 5 or more is treated as an attachment URL request.
	 */
	private static final int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 5;
	/**
	 * Starts at 0 and is set from a positive send-code reply; a later send overwrites it, so
	 * confirm always uses the latest one.
	 */
	private int VerifyID; // 验证码挂号，用于兑换确认接口用
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.intefralexchangen);
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("积分兑换");
		findViewById(R.id.navBack).setOnClickListener(this);

		memberNameTV = (TextView) findViewById(R.id.memberName);
		phoneNumET = (EditText) findViewById(R.id.phoneNum);
		balancePointsTV = (TextView) findViewById(R.id.balancePoints);
		productCodeET = (EditText) findViewById(R.id.productCode);
		verifyCodeET = (EditText) findViewById(R.id.verifyCode);
		queryBtn = (Button) findViewById(R.id.queryBtn);
		queryBtn.setOnClickListener(this);
		verifyCodeBtn = (Button) findViewById(R.id.verifyCodeBtn);
		verifyCodeBtn.setOnClickListener(this);
		scanProductCode = (Button) findViewById(R.id.scanProductCode);
		scanProductCode.setOnClickListener(this);
		rechargeBtn = (Button) findViewById(R.id.rechargeBtn);
		rechargeBtn.setOnClickListener(this);
		
		// Folder where gift images are stored; setImage looks there for a file named by the image
		// GUID plus ".jpg".
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getResources().getString(R.string.LOWImagePath);
		
		order_list = (ListView) findViewById(R.id.intefralexchangelist_list);
		mOrderAdapter = new OrderAdapter(this);
		order_list.setAdapter(mOrderAdapter);
		// Rows exist only when mGifts is non-null, because getCount returns 0 otherwise, so the
		// lookup by position here has a list to read. The detail screen gets the customer, the
		// displayed balance text and the gift.
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Gift gift = mGifts.get(position);
				Intent intent = new Intent();
				intent.setClass(IntefralExchangeNActivity.this, IntefralExchangeDetailActivity.class);
				intent.putExtra("mycustomer", customer);
				intent.putExtra("balancePoints",balancePointsTV.getText());
				intent.putExtra("gift", gift);
				intent.putExtra("isN", true);
				startActivity(intent);
			}
		});
		rightFunLL = findViewById(R.id.rightFunLL);
		rightFunLL.setVisibility(View.VISIBLE);
		funBtn = (Button) findViewById(R.id.funBtn);
		funBtn.setText("积分商城");
		funBtn.setOnClickListener(this);
		
		Intent thisIntent = this.getIntent();
		isB = thisIntent.getBooleanExtra("isB", false);
		// B mode lets the user type a phone number and query; otherwise the customer must come
		// from the intent and the fields are read-only.
		if(isB)
		{
			//如果是B用户，则进入积分兑换界面，不需要顾客信息
			phoneNumET.setEnabled(true);
			queryBtn.setVisibility(View.VISIBLE);
		}else
		{
			phoneNumET.setEnabled(false);
			queryBtn.setVisibility(View.GONE);
			Serializable mycustomer = thisIntent.getSerializableExtra("mycustomer");
			// Without a customer extra there is nothing to redeem for, so the screen is closed.
			if (mycustomer == null) {
				finish();
			} else {
				customer = (Customer) mycustomer;
				customerId = customer.getID();
				// An ID of 0 also closes the screen.
				if (customerId == 0) {
					finish();
				}
				String memberName = customer.getRealName();
				String phoneNum = customer.getMobile();
				// The balance arrives as a string and is shown unchanged; the gift query later
				// sends this text as the upper bound of its points range.
				String balancePoints = thisIntent.getStringExtra("balancePoints");
				memberNameTV.setText(memberName);
				phoneNumET.setText(phoneNum);
				balancePointsTV.setText(balancePoints);
			}
		}
		intefralRechargeBtn = (Button) this.findViewById(R.id.intefralRechargeBtn);
		intefralRechargeBtn.setOnClickListener(this);
		intefralExchangeBtn = (Button) this.findViewById(R.id.intefralExchangeBtn);
		// The exchange entry is hidden in the bottom bar because this screen is that function.
		intefralExchangeBtn.setVisibility(View.GONE);
		intefralDetailBtn = (Button) this.findViewById(R.id.intefralDetailBtn);
		intefralDetailBtn.setOnClickListener(this);
		exchangeOrderBtn = (Button) this.findViewById(R.id.exchangeOrderBtn);
		returnProductBtn = (Button) this.findViewById(R.id.returnProductBtn);
		returnProductBtn.setOnClickListener(this);
		extraFunBtn = (ImageButton) this.findViewById(R.id.extraFunBtn);
		extraFunBtn.setOnClickListener(this);
		exchangeOrderBtn.setOnClickListener(this);
		reciprocalServiceBtn = (Button) this.findViewById(R.id.reciprocalServiceBtn);
		reciprocalServiceBtn.setOnClickListener(this);
		bottombar = this.findViewById(R.id.bottombar);
		funInAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_in);
		funOutAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_out);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Only the customer-passed mode can load gifts at start, since B mode has no balance until
		// a lookup succeeds; reloading on every start refreshes the list after returning from
		// other screens.
		if(!isB)
		{
			showProgress(null, getString(R.string.loading_data), null, null, true);
			this.sendRequest(this, TYPE_GETGIFTSBYPOINTSSCOPEJSON, 0);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId())
		{
		// Toggles the bottom function bar, playing the out animation when hiding and the in
		// animation when showing.
		case R.id.extraFunBtn:
			if(bottombar.getVisibility()== View.VISIBLE)	
			{
				bottombar.startAnimation(funOutAnimation);
				bottombar.setVisibility(View.GONE);
			}else	
			{
				bottombar.startAnimation(funInAnimation);
				bottombar.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.scanProductCode:
			//进入扫描功能
			Intent iscan = new Intent(IntefralExchangeNActivity.this, CaptureActivity.class);
			// The scanned code comes back through onActivityResult under TYPE_REQUEST_CODE.
			startActivityForResult(iscan, TYPE_REQUEST_CODE);
			break;
		// The trimmed number is stored in phoneNum, which the member lookup request reads.
		case R.id.queryBtn:
			phoneNum = phoneNumET.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum)) {
				Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
			} else {
				showProgress(null, getString(R.string.loading_data), null, null, true);
				sendRequest(this, TYPE_QUERY_MEMBER, 0);
			}
			break;
		// The trimmed logistics code is kept in product and reused by the confirm request, so
		// editing the field after this point does not change what is confirmed.
		case R.id.verifyCodeBtn:
			if(customer!=null)
			{
				product = productCodeET.getText().toString().trim();
				if (TextUtils.isEmpty(product)) 
				{
					Toast.makeText(IntefralExchangeNActivity.this, "请先输入物流码", Toast.LENGTH_SHORT).show();
				}else
				{
					showProgress(null, getString(R.string.loading_data), null, null, true);
					sendRequest(this, TYPE_SENDVERIFYCODE, 0);
				}
			}else
				showToast("请先进行查询");
			break;
		case R.id.rechargeBtn:
			recharge();
			break;
			
		// In customer-passed mode the launching intent is reused with only its target class
		// changed, so it still carries the customer and balance extras it arrived with; in B mode
		// a new intent carries the looked-up customer and the balance now on screen. The buttons
		// below follow the same pattern.
		case R.id.funBtn:
			if(customer==null)
			{
				showToast("请先进行查询！");
				break;
			}
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent = getIntent();
			if(isB)
			{
				if(customer==null){
					showToast("请先进行查询！");
					break;
				}
				thisIntent = new Intent();
				thisIntent.putExtra("mycustomer", customer);
				thisIntent.putExtra("balancePoints",balancePointsTV.getText());
			}
			thisIntent.setClass(IntefralExchangeNActivity.this, IntefralExchangeDirActivity.class);
			startActivity(thisIntent);
			break;
		case R.id.intefralRechargeBtn:
			if(customer==null)
			{
				showToast("请先进行查询！");
				break;
			}
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent1 = getIntent();
			if(isB)
			{
				if(customer==null){
					showToast("请先进行查询！");
					break;
				}
				thisIntent1 = new Intent();
				thisIntent1.putExtra("mycustomer", customer);
				thisIntent1.putExtra("balancePoints",balancePointsTV.getText());
			}
			thisIntent1.setClass(IntefralExchangeNActivity.this, IntefralRechargeActivity.class);
			startActivity(thisIntent1);
			break;
		// Unlike the buttons around it, this one checks for a customer only in the B-mode branch.
		case R.id.returnProductBtn:
			bottombar.setVisibility(View.GONE);
			Intent thisIntent6 = getIntent();
			if(isB)
			{
				if(customer==null){
					showToast("请先进行查询！");
					break;
				}
				thisIntent6 = new Intent();
				thisIntent6.putExtra("mycustomer", customer);
				thisIntent6.putExtra("balancePoints",balancePointsTV.getText());
			}
			thisIntent6.setClass(IntefralExchangeNActivity.this, RetunProductActivity.class);
			startActivity(thisIntent6);
			break;
		case R.id.intefralDetailBtn:
			if(customer==null)
			{
				showToast("请先进行查询！");
				break;
			}
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent3 = getIntent();
			if(isB)
			{
				if(customer==null){
					showToast("请先进行查询！");
					break;
				}
				thisIntent3 = new Intent();
				thisIntent3.putExtra("mycustomer", customer);
				thisIntent3.putExtra("balancePoints",balancePointsTV.getText());
			}
			thisIntent3.setClass(IntefralExchangeNActivity.this, AssociatorIntegralDetailActivity.class);
			startActivity(thisIntent3);
			break;
		case R.id.exchangeOrderBtn:
			if(customer==null)
			{
				showToast("请先进行查询！");
				break;
			}
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent4 = getIntent();
			if(isB)
			{
				if(customer==null){
					showToast("请先进行查询！");
					break;
				}
				thisIntent4 = new Intent();
				thisIntent4.putExtra("mycustomer", customer);
				thisIntent4.putExtra("balancePoints",balancePointsTV.getText());
			}
			thisIntent4.setClass(IntefralExchangeNActivity.this, ExchangeOrderListActivity.class);
			startActivity(thisIntent4);
			break;
		case R.id.reciprocalServiceBtn:
			if(customer==null)
			{
				showToast("请先进行查询！");
				break;
			}
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent5 = getIntent();
			if(isB)
			{
				if(customer==null){
					showToast("请先进行查询！");
					break;
				}
				thisIntent5 = new Intent();
				thisIntent5.putExtra("mycustomer", customer);
				thisIntent5.putExtra("balancePoints",balancePointsTV.getText());
			}
			thisIntent5.setClass(this, CustomerReciprocalServiceActivity.class);
			startActivity(thisIntent5);
			break;
		case R.id.navBack:
			this.onBackPressed();
			break;
		}
	}

	/**
	 * Final redeem step: needs a queried customer and a typed verification code, then sends the
	 * confirm request with the logistics code captured when the code was requested and the
	 * VerifyID from that reply.
	 */
	private void recharge() {
		verifyCode = verifyCodeET.getText().toString().trim();
		if (customer == null) {
			showToast("请先进行查询");
		} else if (TextUtils.isEmpty(verifyCode)) {
			Toast.makeText(this, "请先输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_CUSTOMEREXCHANGEORDERCONFIRM, 0);
		}
	}

	public RemoteProcessCall getRequestContent(int requestType) {
		// The base class gets the first chance to build a call for the type; any non-null result
		// from it wins.
		RemoteProcessCall out = super.getRequestContent(requestType);
		if (out != null)
			return out;
		switch (requestType) {
		case TYPE_CUSTOMEREXCHANGEORDERCONFIRM: {
			out = new RemoteProcessCall();
			out.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
			out.Method = "CustomerExchangeOrder_Confirm";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", this.AuthKey);
			params.put("CustomerID", customerId);
			params.put("GiftCode", product);
			params.put("VerifyCode", verifyCode);
			params.put("VerifyID", VerifyID);
			out.Params = params;
			break;
		}
		case TYPE_QUERY_MEMBER: {
			out = new RemoteProcessCall();
			out.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
			out.Method = "GetCustomerByMobileJson";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", this.AuthKey);
			params.put("Mobile", phoneNum);
			out.Params = params;
			break;
		}
		case TYPE_GETPOINTSBALANCEBYCUSTOMERID: {
			out = new RemoteProcessCall();
			out.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
			out.Method = "GetPointsBalanceByCustomerID";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("CustomerID", customerId);
			params.put("AuthKey", this.AuthKey);
			out.Params = params;
			break;
		}
		case TYPE_SENDVERIFYCODE: {
			out = new RemoteProcessCall();
			out.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
			out.Method = "CustomerExchangeOrder_SendVerifyCode";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("AuthKey", this.AuthKey);
			// Reads the ID from customer, which the verify button checks for null before sending
			// this request.
			params.put("CustomerID", customer.getID());
			params.put("GiftCode", product);
			out.Params = params;
			break;
		}
		case TYPE_GETGIFTSBYPOINTSSCOPEJSON: {
			out = new RemoteProcessCall();
			out.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
			out.Method = "GetGiftsByPointsScopeJson";
			Map<String, Object> params = new HashMap<String, Object>();
			// Asks for gifts costing from 0 up to the balance text shown, so a balance of "1200"
			// requests gifts in the 0 to 1200 range.
			params.put("BeginScope", 0);
			params.put("EndScope", balancePointsTV.getText());
			params.put("AuthKey", this.AuthKey);
			out.Params = params;
			break;
		}

		default:
			// Dynamic image types look up the GUID stored by requestImage, so type 8 fetches the
			// URL for row 3's image; unmatched types below the base leave the result null.
			if (requestType >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
				String doanloadguid = doanloadGuids.get(requestType);
				out = new RemoteProcessCall();
				out.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/UserLogin.asmx";
				out.Method = "GetAttachmentDownloadURL";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("Guid", doanloadguid);
				out.Params = params;
				break;
			}
			break;
		}
		return out;
	}

	/**
	 * When the base class handles the reply, only the progress dialog is closed; otherwise the
	 * reply is read as a SoapObject. The method returns true in every case.
	 */
	public boolean parseResponse(int requestType, Object caller) {
		if (super.parseResponse(requestType, caller))
			this.removeDialog(DIALOG_PROGRESS);
		else {
			SoapObject soapObject = (SoapObject) caller;
			switch (requestType) {
			case TYPE_CUSTOMEREXCHANGEORDERCONFIRM: {
				this.removeDialog(DIALOG_PROGRESS);
				// A non-numeric result makes Integer.parseInt throw, which is not caught here.
				int result1 = Integer.parseInt(soapObject.getProperty("CustomerExchangeOrder_ConfirmResult").toString());
				// A positive result means the exchange went through; the input fields are cleared
				// so the same codes are not resubmitted, and the balance shows the returned
				// LastBalance.
				if (result1 > 0) {
					// 兑换成功
					String ballPoints = soapObject.getProperty("LastBalance").toString();
					soapObject.getProperty("TotalPoints").toString();
					productCodeET.setText("");
					verifyCodeET.setText("");
					balancePointsTV.setText(ballPoints);
					showToast("兑换成功，剩余积分：" + ballPoints);
				} else {
					// Each listed negative code maps to its own toast, some of them inherited
					// constants; codes not listed close the dialog and show nothing.
					switch (result1) {
					case -1595:
						Toast.makeText(IntefralExchangeNActivity.this, "订单受理失败!", Toast.LENGTH_SHORT).show();
						break;
					case -1596:
						Toast.makeText(IntefralExchangeNActivity.this, "积分余额扣减失败!", Toast.LENGTH_SHORT).show();
						break;
					case -1577:
						Toast.makeText(IntefralExchangeNActivity.this, "冰冻会员!", Toast.LENGTH_SHORT).show();
						break;
					case RESPONSE_ADD_ERROR:
						Toast.makeText(IntefralExchangeNActivity.this, "增加积分出错！", Toast.LENGTH_LONG).show();
						break;
					case RESPONSE_NO_INTEGRAL:
						Toast.makeText(IntefralExchangeNActivity.this, "该产品无积分！", Toast.LENGTH_LONG).show();
						break;
					case RESPONSE_INTEGRAL_VERIFY_ERROE:
						Toast.makeText(IntefralExchangeNActivity.this, "产品积分码验证失败！", Toast.LENGTH_LONG).show();
						break;
					case RESPONSE_NO_INTEGRALRULE:
						Toast.makeText(IntefralExchangeNActivity.this, "无适用的积分规则！", Toast.LENGTH_LONG).show();
						break;
					}
				}
				break;
			}
			case TYPE_QUERY_MEMBER: {
				// An empty reply is treated as an invalid session; otherwise it is AES-decrypted
				// with the application's key and IV, and a decrypted literal "null" means no
				// member has that number.
				String customers = String.valueOf(soapObject.getProperty("GetCustomerByMobileJsonResult"));	
				if (TextUtils.isEmpty(customers)) {
					removeDialog(DIALOG_PROGRESS);
					showError("错误", "非法，请重新登录");
					break;
				}
				String decryptedCustomers = AESProvider.decrypt(mcApplication.AESKeys.AESKey,
						mcApplication.AESKeys.AESIV, customers);	
				if ("null".equalsIgnoreCase(decryptedCustomers)) {
					removeDialog(DIALOG_PROGRESS);
					Toast.makeText(IntefralExchangeNActivity.this, "无会员信息!", Toast.LENGTH_SHORT).show();
					break;
				}
				Gson gson = new Gson();
				Type typeToken = new TypeToken<Customer>() {}.getType();
				customer = gson.fromJson(decryptedCustomers, typeToken);
				customerId = customer.getID();
				memberNameTV.setText(customer.getRealName());
				// The progress dialog stays open here; the balance step or the gift step that
				// follows it closes it.
				sendRequest(IntefralExchangeNActivity.this, TYPE_GETPOINTSBALANCEBYCUSTOMERID, 0);
				break;
			}
			case TYPE_GETPOINTSBALANCEBYCUSTOMERID: {
				// A non-negative balance is formatted and shown, the old gift list is cleared, and
				// the gift query is sent for the new range; a negative result closes the dialog
				// and ends the chain.
				double result1 = Double.parseDouble(soapObject.getProperty("GetPointsBalanceByCustomerIDResult").toString());
				if (result1 >= 0) {
					String ballPoints = Util.doubleParse(result1);
					balancePointsTV.setText(ballPoints);
					mGifts = null;
					fillData();
					this.sendRequest(this, TYPE_GETGIFTSBYPOINTSSCOPEJSON, 0);
				} else {
					this.removeDialog(DIALOG_PROGRESS);
				}
				break;
			}
			case TYPE_SENDVERIFYCODE: {
				this.removeDialog(DIALOG_PROGRESS);
				int result1 = Integer.parseInt(soapObject.getProperty("CustomerExchangeOrder_SendVerifyCodeResult").toString());
				if (result1 > 0) {
					// A positive result doubles as the VerifyID that the confirm request must send
					// back.
					VerifyID = result1;
					showToast("已发送校验码，请查收短信!");
				} else {
					// Known negative codes show an error dialog; an invalid session also sends the
					// user to login, and unknown codes are ignored.
					switch (result1) {
					case RESPONSE_SESSION_INVALID:
						showError("错误", "用户SESSION非法，需重新登录");
						toLogin();
						break;
					case RESPONSE_PHONENUM_MALFORMED:
						showError("错误", "手机号码格式错误");
						break;
					case RESPONSE_SENDSMS_EMPTYCLASS:
						showError("错误", "短信模板内容为空");
						break;
					case RESPONSE_SENDSMS_SENDFIAL:
						showError("错误", "短信发送失败");
						break;
					case RESPONSE_SENDSMS_NOCLASS:
						showError("错误", "无验证码模板");
						break;
					case RESPONSE_R_SMSSENDFAIL:
						showError("错误", "短信验证码发送失败");
						break;
					case RESPONSE_LOGISTICSCODE_EXCHANGED:
						showError("错误", "物流码已被充值或兑换");
						break;
					case RESPONSE_INRERFRAL_LACK:
						showError("错误", "会员积分余额不足");
						break;
					case RESPONSE_NOTOPEN_EXCHANGE_BUSINESS:
						showError("错误", "营养顾问所在门店尚未开通现场兑换业务");
						break;
					case RESPONSE_LOGISTICSCODE_INVALIDE:
						showError("错误", "物流码无效");
						break;
					default:
						break;
					}
				}
				break;
			}
			case TYPE_GETGIFTSBYPOINTSSCOPEJSON:
			{
				// The dialog is closed before any check, so every outcome of this last step in the
				// chain ends the loading state.
				String Gifts = String.valueOf(soapObject.getProperty("GetGiftsByPointsScopeJsonResult"));// 返回对象数组即一维列表
				this.removeDialog(DIALOG_PROGRESS);
				if (TextUtils.isEmpty(Gifts)) {
					showError("错误", "非法，请重新登录");
				}else {	
					String decryptedGiftsClasses = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, Gifts);
					// A decrypted literal "null" means no gifts; mGifts is then left as it was,
					// null after a balance update.
					if ("null".equalsIgnoreCase(decryptedGiftsClasses)) {			
						Toast.makeText(IntefralExchangeNActivity.this, "没有礼品!", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						Type typeToken = new TypeToken<ArrayList<Gift>>(){}.getType();
						// The decrypted text is a JSON array parsed into Gift objects, then the
						// list is refreshed.
						mGifts = gson.fromJson(decryptedGiftsClasses, typeToken);
						fillData();
					}
				}
				break;
			}
			default:
				// An empty or "null" URL starts no download, so the doanloadGuids entry stays and
				// setImage will not request that GUID again.
				if (requestType >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
					String url = String.valueOf(soapObject.getProperty("GetAttachmentDownloadURLResult"));
					if(TextUtils.isEmpty(url))
						showError("错误", "非法，请重新登录");
					else if(! "null".equalsIgnoreCase(url))
					{
						downloadImage(requestType, url);
					}
					break;
				}
				break;
			}

		}
		return true;
	}
	
	/**
	 * Downloads a preview of the attachment by appending the preview flag to the URL and naming
	 * the file by the GUID stored for this request type.
	 */
	private void downloadImage(final int requestType, String url) {
		final String guidStr = doanloadGuids.get(requestType);
		Attachment att = new Attachment();
		att.setAttName(url + "&PreViewImage=Y");
		att.setExtName("jpg");
		att.setGUID(guidStr);
		MCSWebDownLoad.getInstance().DownLoadFile(imageDir, att, new MODCallback() {

			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
				// The mapping is removed whatever the outcome, so a failed download can be
				// requested again on the next redraw.
				doanloadGuids.remove(requestType);
				if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
					// On success the returned path is decoded and cached under the GUID;
					// refreshing the list makes getView call setImage, which now finds the bitmap.
					Bitmap image = BitmapFactory.decodeFile(obj.toString());
					SoftReference<Bitmap> sfbitmap = new SoftReference<Bitmap>(image);
					cacheImages.put(guidStr, sfbitmap);
					mOrderAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onDownloadSize(int len) {
			}
		});
	}

	private void fillData() {
		mOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * Turns mGifts into list rows; getCount returns 0 while mGifts is null.
	 */
	private class OrderAdapter extends BaseAdapter {
		Context context;

		public OrderAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mGifts == null ? 0 : mGifts.size();
		}

		@Override
		public Object getItem(int position) {
			return mGifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row keeps its views in a ViewHolder tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.giftslist, null);
				viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.giftslist_image);
				viewHolder.giftName = (TextView) convertView.findViewById(R.id.giftslist_name);
				viewHolder.giftDescription = (TextView) convertView.findViewById(R.id.giftslist_actpoints);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ViewGroup.LayoutParams para = viewHolder.giftImage.getLayoutParams();
			// The image is forced to 140 by 140 raw pixels on every bind.
			para.height = 140;
			para.width = 140;
			viewHolder.giftImage.setLayoutParams(para);
			Gift gif = mGifts.get(position);
			viewHolder.giftName.setText(gif.getName());
			viewHolder.giftDescription.setText("兑换积分：" + gif.getActPoints());

			String imageGUID = gif.getImageGUID();
			setImage(position, viewHolder.giftImage, imageGUID);
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView giftImage;
		TextView giftName;
		TextView giftDescription;
	}
	
	/**
	 * Resolves a row image in three steps: a live cached bitmap, then a decodable file in
	 * imageDir, then a download request of type position plus TYPE_GET_ATTACHEMENT_DOWNLOADURL, so
	 * row 0 uses type 5.
	 */
	private void setImage(int position, ImageView imageView, String imageGUID) {
		SoftReference<Bitmap> imageReference = cacheImages.get(imageGUID);
		Bitmap image = null;
		if (imageReference != null) {
			image = imageReference.get();
		}
		if (image == null) {
			// Clears the bitmap first so a recycled row does not show the previous gift's image
			// while this one loads.
			imageView.setImageBitmap(null);
			if (!doanloadGuids.containsValue(imageGUID)) {
				File localImageFile = new File(imageDir, imageGUID + ".jpg");
				if (localImageFile.exists()) {
					image = BitmapFactory.decodeFile(localImageFile.getAbsolutePath());
					if (image != null) {
						SoftReference<Bitmap> sfbitmap = new SoftReference<Bitmap>(image);
						cacheImages.put(imageGUID, sfbitmap);
						imageView.setImageBitmap(image);
					} else {
						// A file that will not decode is deleted and downloaded again.
						localImageFile.delete();
						requestImage(position + TYPE_GET_ATTACHEMENT_DOWNLOADURL, imageGUID);
					}
				} else {
					requestImage(position + TYPE_GET_ATTACHEMENT_DOWNLOADURL, imageGUID);// 请求下载图片
				}
			} else {
				// A request for this GUID is already pending, so the launcher icon is set as
				// background instead of sending a duplicate request.
				imageView.setBackgroundResource(R.drawable.ic_launcher);
			}
		} else
			imageView.setImageBitmap(image);
	}
	
	private void requestImage(int requestType, String imageGUID) {
		// The GUID is recorded before sending so getRequestContent can find it for this request
		// type.
		doanloadGuids.put(requestType, imageGUID);
		sendRequest(this, requestType, 0);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan fills the logistics code field; the user still has to press the
		// verify button to request a code for it.
		if (requestCode == TYPE_REQUEST_CODE && resultCode == RESULT_OK) {
			// 处理扫描结果（在界面上显示）
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("ponitcode");
			Log.d("scanner", "scan code:" + scanResult);
			productCodeET.setText(scanResult);
		}
	}
}
