/*
 * Lets a user look up members either by mobile number or by an advanced filter on assign date,
 * baby birthday, points range and product, and then opens a screen with the results. On creation
 * it requests the product list so the product chooser has items. Each button stores the form text
 * in fields and calls sendRequest with a type code. The base class then calls
 * getRequestContent(type) to build the remote call and parseResponse(type, response) with the SOAP
 * reply. Replies are AES-decrypted with the application's key and IV and read as JSON. One
 * customer opens MemberInfoActivity, and a list opens MyMemberActivity.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChoiceItemDialog;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.Product;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.Util;
import com.telvolia.ylpmapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MemberQueryActivity extends BaseActivity {
	/**
	 * Request type codes (0, 7, 12) go through sendRequest and come back to getRequestContent and
	 * parseResponse. Dialog ids (3, 4, 6, 11, 12) go through showDialog to onCreateDialog and
	 * onPrepareDialog, so the two sets are matched in separate switches.
	 */
	private static final int TYPE_QUERY_MEMBER = 0;
	
	private Button navBack;
	private Button queryBtn;
	private EditText phoneNumET;
	private String phoneNum;
	/**
	 * Holds the customer parsed from the last successful phone lookup, which is then passed to
	 * MemberInfoActivity.
	 */
	private Customer customer = new Customer();
	private Button productSpiner;
	private Button advancedQueryBtn;//高级搜索按钮
	/**
	 * ID of the chosen product. 0 means none was chosen, and getRequestContent adds the
	 * MostlyProduct clause only when this is above 0.
	 */
	private int product = 0;
	private static final int DATE_DIALOG_BIRTHDAYFROM = 3;	
	private static final int DATE_DIALOG_BIRTHDAYTO = 4;
	/**
	 * mStartCalendar and mEndCalendar back the two birthday pickers, and mAStartCalendar and
	 * mAEndCalendar back the two assign-date pickers. initView sets each start to the first of the
	 * current month and each end to today.
	 */
	private Calendar mStartCalendar;
	private TextView birthdayFromET;
	private TextView birthdayToET;
	private Calendar mEndCalendar;
	private Calendar mAStartCalendar,mAEndCalendar;
	/**
	 * Gives the yyyy-MM-dd text that the pickers write into the date views, and the same text is
	 * later placed into the ExtCondition string.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private EditText intefralFromET;
	private EditText intefralToET;
	/**
	 * These form values are copied from the views by queryMemberInfoAdvanced just before sending,
	 * and getRequestContent reads these fields, not the views.
	 */
	private String birthdayFrom; // 出生时间从
	private String birthdayTo; // 出生时间到
	private String assignDateFrom;
	private String assignDateTo;
	private String intefralFrom; // 会员积分使用从
	private String intefralTo; // 会员积分使用到
	
	private static final int CHOICE_Product_DIALOG = 6;
	private static final int TYPE_GETMOSTLYPRODUCTLISTJSON = 7;
	
	private static final int TYPE_GETMYCUSTOMERLISTWITHEXCONDITIONJSON = 12;
	
	private static final int DATE_DIALOG_ASSIGNDATAFROM = 11; // 指派时间从
	private static final int DATE_DIALOG_ASSIGNDATATO = 12; // 指派时间到
	private TextView assignDateFromET;
	private TextView assignDateToET;
	
	/**
	 * mostlyProductList and productData are filled together from the product list reply. The
	 * chooser's clicked position indexes both, so they must keep the same order and length. Both
	 * stay null until that reply arrives.
	 */
	List<Product> mostlyProductList;
	private String[] productData;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberquery);
		
		// Must run first, because the click listeners, date dialogs and the advanced query all use
		// the views and calendars it sets up.
		initView();
		
		showProgress(null, getString(R.string.loading_data), null, null, true);
		// Asks for the product list once per screen creation, and the progress dialog stays until
		// parseResponse removes it.
		sendRequest(this, TYPE_GETMOSTLYPRODUCTLISTJSON, 0);
		
		
	}

	private void initView()
	{
		((TextView)findViewById(R.id.txtTitle)).setText("会员查询");
		navBack = (Button) findViewById(R.id.navBack);
		navBack.setOnClickListener(this);
		navBack.setVisibility(View.VISIBLE);
		
		phoneNumET = (EditText) findViewById(R.id.phoneNumET);
		
		queryBtn = (Button) findViewById(R.id.queryBtn);
		queryBtn.setOnClickListener(this);
		advancedQueryBtn = (Button) findViewById(R.id.advancedQueryBtn);
		advancedQueryBtn.setOnClickListener(this);
		
		birthdayFromET = (TextView) findViewById(R.id.birthdayFromET);
		birthdayFromET.setOnClickListener(this);
		birthdayToET = (TextView) findViewById(R.id.birthdayToET);
		birthdayToET.setOnClickListener(this);

		intefralFromET = (EditText) findViewById(R.id.intefralFromET); // 会员积分使用从
		intefralToET = (EditText) findViewById(R.id.intefralToET); // 会员积分使用到
		assignDateFromET = (TextView) findViewById(R.id.assignDateFromET);
		assignDateFromET.setOnClickListener(this);
		assignDateToET = (TextView) findViewById(R.id.assignDateToET);
		assignDateToET.setOnClickListener(this);
		
		productSpiner = (Button) findViewById(R.id.ProductSpiner);
		productSpiner.setOnClickListener(this);

		// These calendars also hold the date each picker opens on, because onPrepareDialog reads
		// them every time a picker is shown.
		mStartCalendar = Calendar.getInstance();
		mStartCalendar.set(Calendar.DAY_OF_MONTH, 1); // 默认开始时间为当月初
		mEndCalendar = Calendar.getInstance(); // 默认结束时间为今天
		mAStartCalendar = Calendar.getInstance();
		mAStartCalendar.set(Calendar.DAY_OF_MONTH, 1); // 默认开始时间为当月初
		mAEndCalendar = Calendar.getInstance(); // 默认结束时间为今天
	}

	@Override
	public void onClick(View v)
	{
		// The base class handles the click first, and ids not listed below fall through to the
		// default branch and are ignored.
		super.onClick(v);
		
		switch (v.getId())
		{
		case R.id.queryBtn://普通查询
			queryMemberInfo();
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.assignDateFromET:
			showDialog(DATE_DIALOG_ASSIGNDATAFROM);
			break;
		case R.id.assignDateToET:
			showDialog(DATE_DIALOG_ASSIGNDATATO);
			break;
		case R.id.birthdayFromET:
			showDialog(DATE_DIALOG_BIRTHDAYFROM);
			break;
		case R.id.birthdayToET:
			showDialog(DATE_DIALOG_BIRTHDAYTO);
			break;
		case R.id.ProductSpiner:
			showDialog(CHOICE_Product_DIALOG);
			break;
		case R.id.advancedQueryBtn:
			queryMemberInfoAdvanced();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 高级搜索
	 */
	private void queryMemberInfoAdvanced() {
		// Text is read when the button is clicked. Empty fields give empty strings, and
		// getRequestContent leaves those conditions out.
		birthdayFrom = birthdayFromET.getText().toString().trim();
		birthdayTo   = birthdayToET.getText().toString().trim();
		intefralFrom = intefralFromET.getText().toString().trim();
		intefralTo = intefralToET.getText().toString().trim();
		assignDateFrom = assignDateFromET.getText().toString().trim();
		assignDateTo   = assignDateToET.getText().toString().trim();
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETMYCUSTOMERLISTWITHEXCONDITIONJSON, 0);		
	}
	
	/**
	 * Each picker listener first stores the picked date in its own calendar, so the next opening
	 * of that picker starts there, then writes the formatted date into its view. The month arrives
	 * zero-based, so a picked month index of 0 formats as "01".
	 */
	private DatePickerDialog.OnDateSetListener mStartDateSetListener =
		    new DatePickerDialog.OnDateSetListener() {
		        public void onDateSet(DatePicker view, int year, 
		                              int monthOfYear, int dayOfMonth) {
		        	mStartCalendar.set(Calendar.YEAR, year);
		        	mStartCalendar.set(Calendar.MONTH, monthOfYear);
		        	mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		            String dataString = sdf.format(mStartCalendar.getTime());
		           
		           birthdayFromET.setText(dataString);
		        }
		    };
	private DatePickerDialog.OnDateSetListener mEndDateSetListener =
			    new DatePickerDialog.OnDateSetListener() {
			        public void onDateSet(DatePicker view, int year, 
			                              int monthOfYear, int dayOfMonth) {
			        	mEndCalendar.set(Calendar.YEAR, year);
			        	mEndCalendar.set(Calendar.MONTH, monthOfYear);
			        	mEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			            String dataString = sdf.format(mEndCalendar.getTime());
			           
			           birthdayToET.setText(dataString);
			        }
			    };
	private DatePickerDialog.OnDateSetListener mAStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mAStartCalendar.set(Calendar.YEAR, year);
			mAStartCalendar.set(Calendar.MONTH, monthOfYear);
			mAStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			String dataString = sdf.format(mAStartCalendar.getTime());
			assignDateFromET.setText(dataString);
		}
	};
	private DatePickerDialog.OnDateSetListener mAEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mAEndCalendar.set(Calendar.YEAR, year);
			mAEndCalendar.set(Calendar.MONTH, monthOfYear);
			mAEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			String dataString = sdf.format(mAEndCalendar.getTime());
			assignDateToET.setText(dataString);
		}
	};
	/**
	 * The Activity dialog system calls this once per id and keeps the dialog it returns for later
	 * showings. Ids not handled here are passed to the base class.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		
		switch(id){
    	case DATE_DIALOG_BIRTHDAYFROM:
    		dialog = new DatePickerDialog(this,
    			    	mStartDateSetListener,
    			    	mStartCalendar.get(Calendar.YEAR),
    			    	mStartCalendar.get(Calendar.MONTH),
    			    	mStartCalendar.get(Calendar.DAY_OF_MONTH));
    		break;
    	case DATE_DIALOG_BIRTHDAYTO:
    		dialog = new DatePickerDialog(this,
    					mEndDateSetListener,
    					mEndCalendar.get(Calendar.YEAR),
    					mEndCalendar.get(Calendar.MONTH),
    					mEndCalendar.get(Calendar.DAY_OF_MONTH));
    		break;
    	case CHOICE_Product_DIALOG:
			// Shows productData as the choices, and a click at a given position takes the ID from
			// mostlyProductList at that same position.
			dialog = new ChoiceItemDialog(this, "请选择品项",productData , new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						
						productSpiner.setText(productData[position]);
						product = mostlyProductList.get(position).getID();
						// dismissDialog hides the dialog but keeps it, so opening the chooser
						// again reuses the same instance and the items it was built with.
						dismissDialog(CHOICE_Product_DIALOG);
					}
				});
			break;
		case DATE_DIALOG_ASSIGNDATAFROM:
			dialog = new DatePickerDialog(this, mAStartDateSetListener, mAStartCalendar.get(Calendar.YEAR),
					mAStartCalendar.get(Calendar.MONTH), mAStartCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case DATE_DIALOG_ASSIGNDATATO:
			dialog = new DatePickerDialog(this, mAEndDateSetListener, mAEndCalendar.get(Calendar.YEAR),
					mAEndCalendar.get(Calendar.MONTH), mAEndCalendar.get(Calendar.DAY_OF_MONTH));
			break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
		
		return dialog;
	}
	
	/**
	 * Runs before every showing of a kept dialog. It resets each date picker to its calendar,
	 * because the dialog was built with the values from its first opening.
	 */
	@Override 
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		
		switch(id){
    	case DATE_DIALOG_BIRTHDAYFROM:
    		((DatePickerDialog)dialog).updateDate(mStartCalendar.get(Calendar.YEAR),
	    			    	mStartCalendar.get(Calendar.MONTH),
	    			    	mStartCalendar.get(Calendar.DAY_OF_MONTH));
    		break;
    	case DATE_DIALOG_BIRTHDAYTO:
    		((DatePickerDialog)dialog).updateDate(mEndCalendar.get(Calendar.YEAR),
					mEndCalendar.get(Calendar.MONTH),
					mEndCalendar.get(Calendar.DAY_OF_MONTH));
    		break;
		case DATE_DIALOG_ASSIGNDATAFROM:
			((DatePickerDialog) dialog).updateDate(mAStartCalendar.get(Calendar.YEAR),
					mAStartCalendar.get(Calendar.MONTH), mAStartCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case DATE_DIALOG_ASSIGNDATATO:
			((DatePickerDialog) dialog).updateDate(mAEndCalendar.get(Calendar.YEAR), mAEndCalendar.get(Calendar.MONTH),
					mAEndCalendar.get(Calendar.DAY_OF_MONTH));
			break;
    	}
	};
	
	/**
	 * An empty or blank phone number shows a toast and sends nothing. Otherwise the trimmed number
	 * is stored in phoneNum for getRequestContent.
	 */
	private void queryMemberInfo()
	{
		phoneNum = phoneNumET.getText().toString().trim();
		
		if(TextUtils.isEmpty(phoneNum))
		{
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
		}else{
			showProgress(null, getString(R.string.loading_data), null, null, true);
			sendRequest(this, TYPE_QUERY_MEMBER, 0);
		}
		
	}

	/**
	 * The base class may already build a call for this type, and this switch runs only when it
	 * returns null. A type with no case here returns null.
	 */
	@Override
	public RemoteProcessCall getRequestContent(int type)
	{
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null)
		{
			switch (type)
			{
			case TYPE_QUERY_MEMBER:
				// Each call sets the service address, the method name and a parameter map, and the
				// map always carries the AuthKey from the base class.
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetCustomerByMobileJson";
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("AuthKey", AuthKey);
				params.put("Mobile", phoneNum);
				remoteProcessCall.Params = params;
				break;
			case TYPE_GETMOSTLYPRODUCTLISTJSON:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetMostlyProductListJson";
				Map<String, Object> paramsProducts = new HashMap<String, Object>();
				paramsProducts.put("AuthKey", AuthKey);
				remoteProcessCall.Params = paramsProducts;
				break;
			case TYPE_GETMYCUSTOMERLISTWITHEXCONDITIONJSON:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetMyCustomerListWithExtConditionJson";
				Map<String, Object> paramsCustomer = new HashMap<String, Object>();
				paramsCustomer.put("AuthKey", AuthKey);
				paramsCustomer.put("PageSize", 99999);
				paramsCustomer.put("PageIndex", 0);
				StringBuffer extcondition = new StringBuffer();
				// The "1=1" start lets every optional clause begin with " AND " whichever ones are
				// present. For example, a points-from value of 100 alone gives "1=1 AND
				// CurrentPoints>=100".
				String queryMemberType = "1=1";
				extcondition.append(queryMemberType);
				// 条件文本中的单引号转义，积分只接受数字，避免拼接的条件被篡改
				if (!TextUtils.isEmpty(assignDateFrom)) {
					extcondition.append(" AND InsertTime>='" + assignDateFrom.replace("'", "''") + "'");
				}
				if (!TextUtils.isEmpty(assignDateTo)) {
					// Upper date bounds get " 23:59:59" added so that records from any time on the
					// last chosen day still match. Lower bounds are sent as the bare date.
					extcondition.append(" AND InsertTime<='" + assignDateTo.replace("'", "''") + " 23:59:59" + "'");
				}
				if (!TextUtils.isEmpty(birthdayFrom)) {
					extcondition.append(" AND BabyBirthday>='" + birthdayFrom.replace("'", "''") + "'");
				}
				if (!TextUtils.isEmpty(birthdayTo)) {
					extcondition.append(" AND BabyBirthday<='" + birthdayTo.replace("'", "''") + " 23:59:59" + "'");
				}
				// The pattern accepts digits with an optional decimal part, such as "10" or
				// "10.5". Values like "-5" or "abc" are left out of the condition without any
				// message to the user.
				if (!TextUtils.isEmpty(intefralFrom) && intefralFrom.matches("\\d+(\\.\\d+)?")) {
					extcondition.append(" AND CurrentPoints>=" + intefralFrom);
				}
				if (!TextUtils.isEmpty(intefralTo) && intefralTo.matches("\\d+(\\.\\d+)?")) {
					extcondition.append(" AND CurrentPoints<=" + intefralTo);
				}
				if (product > 0) {
					extcondition.append(" AND MostlyProduct=" + String.valueOf(product));
				}
				// The whole condition is sent as a single parameter, and OfficialCity is always
				// sent as 1.
				paramsCustomer.put("ExtCondition", extcondition.toString());
				paramsCustomer.put("OfficialCity", 1);
				remoteProcessCall.Params = paramsCustomer;
				break;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response)
	{
		// The progress dialog is closed first, whatever the response type.
		removeDialog(DIALOG_PROGRESS);
		
		// The phone lookup skips super.parseResponse, so none of the base class's shared reply
		// handling runs for it, and the inner switch has only this one case.
		if (type == TYPE_QUERY_MEMBER)
		{
			// 按手机号查询时不经过基类的通用处理
			SoapObject soapObject = ((SoapObject) response);
			switch (type)
			{
			case TYPE_QUERY_MEMBER:
				String customerStr = String
				.valueOf(soapObject
						.getProperty("GetCustomerByMobileJsonResult"));
				// An empty result string leads to the re-login error. A decrypted value of null or
				// the text "null" means no member matched.
				if(!TextUtils.isEmpty(customerStr)){
					String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, customerStr);
					if(!"null".equalsIgnoreCase(decryptStr)&&decryptStr!=null){
						Gson gson=new Gson();
						java.lang.reflect.Type type1=new TypeToken<Customer>(){}.getType();
						customer = gson.fromJson(decryptStr,type1);
						Intent thisIntent=new Intent(this, MemberInfoActivity.class);
						thisIntent.putExtra("mycustomer", customer);
						// If MemberInfoActivity is already in the task, the activities above it
						// are finished instead of stacking a second copy.
						thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(thisIntent);
					}else{
						Toast.makeText(this, "无会员信息!", Toast.LENGTH_SHORT).show();
					}
				}else {
					showError("错误", "非法，请重新登录");
				}
				break;					
			}
		}else if(type == TYPE_GETMYCUSTOMERLISTWITHEXCONDITIONJSON){//高级搜索
			// For the list and product replies the base class runs first, and if it returns true
			// this method returns at once without parsing.
			if (super.parseResponse(type, response))
			{
				return true;
			}
			SoapObject soapObject = ((SoapObject) response);
			removeDialog(DIALOG_PROGRESS);
			String customerListStr = String
			.valueOf(soapObject
					.getProperty("GetMyCustomerListWithExtConditionJsonResult"));
			if(!TextUtils.isEmpty(customerListStr))
			{
				String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, customerListStr);
	
				Gson gson=new Gson();
				java.lang.reflect.Type type1=new TypeToken<ArrayList<Customer>>(){}.getType();
				ArrayList<Customer> myCustomers = gson.fromJson(decryptStr,type1);
				// A JSON array that is empty, or a reply that parses to null, both give the "no
				// member" toast instead of opening the list screen.
				if(myCustomers == null || myCustomers.size()==0)
				{
					Toast.makeText(this, "没有您的会员信息！", Toast.LENGTH_LONG).show();
				}else
				{
					Intent thisIntent=new Intent(this, MyMemberActivity.class);
					thisIntent.putExtra("customerList", myCustomers);
					startActivity(thisIntent);
				}				
			}else 
			{
				showError("错误", "非法，请重新登录");
			}	
		}else if (type == TYPE_GETMOSTLYPRODUCTLISTJSON)
		{
			if (super.parseResponse(type, response))
			{
				return true;
			}
			SoapObject soapObject = ((SoapObject) response);
			removeDialog(DIALOG_PROGRESS);

			String mostlyProductListStr = String.valueOf(soapObject
					.getProperty("GetMostlyProductListJsonResult"));
			if (!TextUtils.isEmpty(mostlyProductListStr))
			{
				String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, mostlyProductListStr);
				Log.d("MemberQuery", "decryptStr:"+decryptStr); 
				// If the decrypted text is "null", the product fields keep their old values, so on
				// the first load the chooser still has nothing to show.
				if (!"null".equalsIgnoreCase(decryptStr))
				{
					Gson gson = new Gson();
					java.lang.reflect.Type type1 = new TypeToken<ArrayList<Product>>()
					{
					}.getType();
					mostlyProductList = gson.fromJson(decryptStr, type1);
					// Builds the chooser's display strings from the parsed list, in the same order
					// as mostlyProductList.
					productData = Util.transProduct(mostlyProductList);
				}
			}
			else
			{
				showError("错误", "非法，请重新登录");
			}
		}else
		{
			// Any other type is handled entirely by the base class, and its return value is
			// ignored.
			super.parseResponse(type, response);
		}
		
		// Every path ends by returning true, including the early returns after the base class has
		// handled a reply.
		return true;
	}

}
