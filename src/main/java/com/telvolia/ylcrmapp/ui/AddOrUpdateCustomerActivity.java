/*
 * Looks up a customer by the mobile number passed in the launching intent, then lets the user
 * either create a new record or edit the one found. The TYPE_ ints passed to sendRequest are the
 * same values that getRequestContent and parseResponse switch on. A lookup reply that decrypts to
 * "null" puts the screen in add mode and shows the VIP code fields. A parsed customer puts it in
 * update mode, shows the buy button and fills the form. confirmCommit validates the form, copies
 * it into the shared customer field and sends an add or update request carrying the AES-encrypted
 * JSON of that customer.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AddOrUpdateCustomerActivity extends BaseActivity 
{

	/**
	 * Request type for the lookup by mobile, sent once from initView.
	 */
	private static final int TYPE_CUSTOMERDATABYMOBILE = 0;

	private static final int TYPE_ADDORUPDATECUSTOMER = 1;

	/**
	 * Managed dialog ids share one namespace with the base class's dialogs such as
	 * DIALOG_PROGRESS, so they must stay distinct from those.
	 */
	private static final int DATE_DIALOG_ID = 3;
	
	private static final int CHOICE_FAMILY_ROLE_DIALOG = 4;

	private static final int TYPE_UPDATECUSTOMER = 2;

	/**
	 * Read from the "Mobile" intent extra; used as the lookup key and copied into customer on
	 * every commit.
	 */
	private String mobile;

	/**
	 * Starts empty for add mode and is replaced by the lookup result in update mode; Gson
	 * serializes the whole object, so loaded fields the form does not touch are sent back as they
	 * were.
	 */
	private Customer customer = new Customer();

	private EditText customerNameET;

	private TextView familyRoleET;

	private TextView babyBirthdayET;

	/**
	 * The chosen string itself, not its index, is what ends up in the family role field and then
	 * in customer's home role.
	 */
	private String[] familyRoleData = {"父亲","母亲","爷爷","奶奶","外公","外婆","其他"};
	
	private Button confirmCommit;

	private String customerName;

	private String familyRole;

	private String babyBirthday;

	private EditText vipCodeET;

	private String vipCode;

	private EditText confirmVIPCodeET;

	private TextView customerPhoneTV;

	private Button confirmBuy;
	
	/**
	 * Defaults to add mode and becomes false only when the lookup returns a customer;
	 * confirmCommit uses it to choose the validation and request type.
	 */
	private boolean isAddCustomer = true;

	/**
	 * Shared by the date picker, which writes the birthday, and fillData, which parses it, so both
	 * sides use the same text form.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Holds the date the picker opens on: the current date at first, then moved by each pick or by
     * a stored birthday in fillData.
     */
    private Calendar mCalendar;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addorupdatecustomer);
		// Read before initView because initView both shows the number and sends it in the lookup.
		mobile = getIntent().getStringExtra("Mobile");
		mCalendar = Calendar.getInstance();
		initView();
	}

	private void initView() 
	{
		((TextView) findViewById(R.id.txtTitle)).setText("新增对接名单");
        findViewById(R.id.navBack).setOnClickListener(this);
        
        confirmCommit = (Button) findViewById(R.id.confirmCommit);
        confirmCommit.setOnClickListener(this);
        
        confirmBuy = (Button) findViewById(R.id.confirmBuy);
        confirmBuy.setOnClickListener(this);
        
        //客户手机号码
        customerPhoneTV = (TextView) findViewById(R.id.customerPhone);
        customerPhoneTV.setText(mobile);
        //客户姓名
        customerNameET = (EditText) findViewById(R.id.customerName);
        //家庭角色
        familyRoleET = (TextView) findViewById(R.id.familyRole);
        familyRoleET.setOnClickListener(this);
        //宝宝生日
        babyBirthdayET = (TextView) findViewById(R.id.babyBirthday);
        babyBirthdayET.setOnClickListener(this);
        //VIP编码
        vipCodeET = (EditText) findViewById(R.id.vipCode);
        confirmVIPCodeET = (EditText) findViewById(R.id.confirmVIPCode);
        
        // The lookup starts as soon as the views exist; its reply decides add or update mode.
        getCustomerData();
	}
		
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// The managed dialog API calls this once per id and caches the result, so later changes to
		// mCalendar are applied in onPrepareDialog.
		Dialog dialog; 
		switch (id) 
		{
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener,
					mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case CHOICE_FAMILY_ROLE_DIALOG:
			dialog = new ChoiceItemDialog(this, "请选择家庭角色",
					familyRoleData, new AdapterView.OnItemClickListener() 
					{
		
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) 
						{
							// position indexes familyRoleData directly because the chooser was
							// built from that same array.
							familyRoleET.setText(familyRoleData[position]);
							// dismissDialog keeps the cached chooser so the next showDialog reuses
							// it.
							dismissDialog(CHOICE_FAMILY_ROLE_DIALOG);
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
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) 
	{
		super.onPrepareDialog(id, dialog, args);
		switch (id) 
		{
		// The cached picker keeps the date it was built with, so it is reset on every show; after
		// fillData this opens it on the stored birthday.
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			 break;
		}
		
	}
	
	
	private void getCustomerData() 
	{
		// The progress dialog opened here is closed by removeDialog at the start of parseResponse.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(AddOrUpdateCustomerActivity.this,
				TYPE_CUSTOMERDATABYMOBILE, 0);
	}
	
	@Override
	public void onClick(View v) {
		// The base class gets the click first; this switch handles only this screen's views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.familyRole:
			showDialog(CHOICE_FAMILY_ROLE_DIALOG);
			break;
		case R.id.babyBirthday:
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.confirmCommit:
			confirmCommit();
			break;
		case R.id.confirmBuy:
			// The buy button is only made visible in update mode, so customer holds a server ID
			// here; doctorCode is sent empty, unlike the post-add path, which passes the entered
			// VIP code.
			Intent thisIntent = new Intent(AddOrUpdateCustomerActivity.this, ConfirmBuyProductActivity.class);
			thisIntent.putExtra("doctorCode", "");
			thisIntent.putExtra("customerID", ""+customer.getID());
			startActivity(thisIntent);
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() 
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {
            // DatePicker months are zero-based like Calendar.MONTH, so monthOfYear is stored
            // unchanged; the formatted text is what confirmCommit later validates and sends.
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String dataString = sdf.format(mCalendar.getTime());
			babyBirthdayET.setText(dataString);
        }
      };
	
	
	private void confirmCommit() {
		
		// Trimming makes whitespace-only input count as empty in the checks below.
		customerName = customerNameET.getText().toString().trim();
		familyRole = familyRoleET.getText().toString().trim();
		babyBirthday = babyBirthdayET.getText().toString().trim();
		vipCode = vipCodeET.getText().toString().trim();
		String confirmVIPCode = confirmVIPCodeET.getText().toString().trim();
		
		// Checks run in order and stop at the first failure, so each tap shows at most one
		// message.
		if (TextUtils.isEmpty(customerName)) 
		{
			Toast.makeText(AddOrUpdateCustomerActivity.this, "请输入顾客姓名!", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(familyRole)) 
		{
			Toast.makeText(AddOrUpdateCustomerActivity.this, "请选择顾客家庭角色!", Toast.LENGTH_SHORT).show();
		}
		else if (TextUtils.isEmpty(babyBirthday)) 
		{
			Toast.makeText(AddOrUpdateCustomerActivity.this, "请输入顾客宝宝生日!", Toast.LENGTH_SHORT).show();
		}
		else 
		{
			// Values are copied into customer before the add-mode VIP checks, so a failed VIP
			// check still leaves these edits in customer.
			customer.setRealName(customerName);
			customer.setHomeRole(familyRole);
			customer.setBirthday(babyBirthday);
			customer.setMobile(mobile);
			// Only add mode requires a VIP code and a matching confirmation; update mode ignores
			// those fields and keeps the doctor code that was loaded.
			if (isAddCustomer) 
			{
				if (TextUtils.isEmpty(vipCode)) 
				{
					Toast.makeText(AddOrUpdateCustomerActivity.this, "请输入VIP编码!", Toast.LENGTH_SHORT).show();
				}
				else if (TextUtils.isEmpty(confirmVIPCode)) 
				{
					Toast.makeText(AddOrUpdateCustomerActivity.this, "请输入确认VIP编码!", Toast.LENGTH_SHORT).show();
				}
				else if (!vipCode.equals(confirmVIPCode)) 
				{
					Toast.makeText(AddOrUpdateCustomerActivity.this, "VIP编码不一致，请重新输入!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					customer.setDoctorCode(vipCode);
					showProgress(null, getString(R.string.loading_data), null,
							null, true);
					sendRequest(AddOrUpdateCustomerActivity.this, TYPE_ADDORUPDATECUSTOMER, 0);
				}
				
			}
			else
			{
				showProgress(null, getString(R.string.loading_data), null,
						null, true);
				sendRequest(AddOrUpdateCustomerActivity.this, TYPE_UPDATECUSTOMER, 0);
			}
		}
		
		
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		
		// The base class gets the first chance at building the call; this screen's types are built
		// only when it returns null.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);

		if (remoteProcessCall == null) {
			switch (type) {
			case TYPE_CUSTOMERDATABYMOBILE:
				remoteProcessCall = new RemoteProcessCall();

				// All three types use the same endpoint and differ only in Method and parameters.
				remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetCustomerByMobileJson";
				Map<String, Object> param0 = new HashMap<String, Object>();
				param0.put("AuthKey", AuthKey);
				param0.put("Mobile", mobile);
				remoteProcessCall.Params = param0;
				break;
			case TYPE_ADDORUPDATECUSTOMER:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "CustomerAddJson";
				Map<String, Object> param1 = new HashMap<String, Object>();
				param1.put("AuthKey", AuthKey);
				Gson gson = new Gson();
				// Serialized at request time, so the JSON reflects the values confirmCommit just
				// set; it is encrypted with the application's AES key and IV and sent as
				// CustomerInfo next to the plain AuthKey.
				String customerStr = gson.toJson(customer);
				String encryptStr = AESProvider.encrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, customerStr);
				param1.put("CustomerInfo", encryptStr);
				remoteProcessCall.Params = param1;
				break;
			case TYPE_UPDATECUSTOMER:
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "CustomerUpdateJson";
				Map<String, Object> param2 = new HashMap<String, Object>();
				param2.put("AuthKey", AuthKey);
				// Reuses the gson variable declared in the previous case, since switch cases share
				// one scope.
				gson = new Gson();
				String customerStrs = gson.toJson(customer);
				String encryptStrs = AESProvider.encrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, customerStrs);
				param2.put("CustomerInfo", encryptStrs);
				remoteProcessCall.Params = param2;
				break;
			default:
				break;
			}
		}
		return remoteProcessCall;
	}
	
	@Override
	public boolean parseResponse(int type, Object response) 
	{
		// Runs first so the progress dialog closes for every reply, including ones the base class
		// handles.
		removeDialog(DIALOG_PROGRESS);
		// The lookup reply is always handled here, even when super.parseResponse returns true; the
		// other types are handled only when it returns false.
		if (!super.parseResponse(type, response) || type == TYPE_CUSTOMERDATABYMOBILE) 
		{
			SoapObject result = (SoapObject) response;
			switch (type) 
			{
			case TYPE_CUSTOMERDATABYMOBILE://查询会员信息
				// An empty property is treated as a rejected session.
				String customerStr = String.valueOf(result.getProperty("GetCustomerByMobileJsonResult"));
				if (TextUtils.isEmpty(customerStr)) 
				{
					showError("错误", "非法，请重新登录");
				}
				else 
				{
					String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, customerStr);
					// A decrypted literal "null", in any case, means no customer has this mobile,
					// so the screen stays in add mode and the VIP fields appear.
					if ("null".equalsIgnoreCase(decryptStr)) 
					{
						isAddCustomer = true;
						findViewById(R.id.vipCodeLL).setVisibility(View.VISIBLE);
						findViewById(R.id.confirmVIPCodeLL).setVisibility(View.VISIBLE);
					}
					else 
					{
						Gson gson = new Gson();
						Type type1 = new TypeToken<Customer>(){}.getType();
						// Replaces the shared customer, including its ID, which later update
						// requests and buy intents use.
						customer = gson.fromJson(decryptStr, type1);
						if (customer == null) {
							showError("错误", "未知错误");
							// Leaves the switch with isAddCustomer unchanged, so the screen stays
							// in add mode.
							break;
						}
						isAddCustomer = false;
						confirmBuy.setVisibility(View.VISIBLE);
						//初始化数据
						fillData();
					}
				}
				break;
			case TYPE_ADDORUPDATECUSTOMER://新增客户资料
				// A positive result is the new customer's ID, while zero or below is a status code
				// matched against the base class constants; Integer.parseInt throws if the text is
				// not numeric.
				int addResult = Integer.parseInt(result.getProperty(
						"CustomerAddJsonResult").toString());
				if (addResult > 0) 
				{
					Toast.makeText(AddOrUpdateCustomerActivity.this, "增加新客户成功!", Toast.LENGTH_SHORT).show();
					// The new ID is stored in customer before ConfirmBuyProductActivity opens with
					// it and the entered VIP code.
					customer.setID(addResult);
					Intent thisIntent = new Intent(AddOrUpdateCustomerActivity.this, ConfirmBuyProductActivity.class);
					thisIntent.putExtra("doctorCode", customer.getDoctorCode());
					thisIntent.putExtra("customerID", ""+customer.getID());
					startActivity(thisIntent);
				}
				else 
				{
					
					// Codes not listed fall to default and show no message.
					switch (addResult) 
					{
					case RESPONSE_CUSTOMER_EMPTY_MOBILE:
						showError("错误", "电话号码为空");
						break;
					case RESPONSE_CUSTOMER_FAMILYFORMAT:
						showError("错误", "家庭电话格式不正确，必须以0开始且长度在11位到13位之间");
						break;
					case RESPONSE_CUSTOMER_MOBILEFORMAT:
						showError("错误", "手机号码格式不正确，必须以1开始且长度为11位");
						break;
					case RESPONSE_CUSTOMER_EXIST_FAMILYPHONE:
						showError("错误", "已存在指定家庭电话的顾客资料");
						break;
					case RESPONSE_CUSTOMER_EXIST_MOBILE:
						showError("错误", "已存在指定手机号码的顾客资料");
						break;
					case RESPONSE_CUSTOMER_FILA:
						showError("错误", "新增顾客资料失败");
						break;
					case RESPONSE_CUSTOMER_BABYFILA:
						showError("错误", "新增顾客宝宝资料失败");
						break;
					case RESPONSE_DOCDORCODE_INVALIDE:
						showError("错误", "VIP编码无效");
						break;
					// A rejected session also sends the user back to login.
					case RESPONSE_SESSION_INVALID:
						showError("错误", "用户SESSION非法，需重新登录");
						toLogin();
						break;
					default:
						break;
					}
				}
				break;
			case TYPE_UPDATECUSTOMER://更新客户
				int updateResult = Integer.parseInt(result.getProperty(
						"CustomerUpdateJsonResult").toString());
				// An update reply carries no ID, only a status code; RESPONSE_OK shows a success
				// message and the screen stays open.
				switch (updateResult) 
				{
				case RESPONSE_SESSION_INVALID:
					showError("错误", "用户SESSION非法，需重新登录");
					toLogin();
					break;
				case RESPONSE_CUSTOMER_ID_NOEXIST:
					showError("错误", "顾客ID不存在");
					break;
				case RESPONSE_CUSTOMER_UPDATE_FAIL:
					showError("错误", "更新顾客资料失败");
					break;
				case RESPONSE_CUSTOMER_BABY_FAIL:
					showError("错误", "更新顾客宝宝资料失败");
					break;
				case RESPONSE_OK:
					Toast.makeText(AddOrUpdateCustomerActivity.this, "会员资料修改成功!", Toast.LENGTH_SHORT).show();
					break;
				case RESPONSE_DOCDORCODE_INVALIDE:
					showError("错误", "VIP编码无效");
					break;
				case RESPONSE_CUSTOMER_BABYFILA:
					showError("错误", "新增顾客宝宝资料失败");
					break;
				case RESPONSE_CUSTOMER_EXIST_MOBILE:
					showError("错误", "已存在指定手机号码的顾客资料");
					break;
				case RESPONSE_CUSTOMER_EXIST_FAMILYPHONE:
					showError("错误", "已存在指定家庭电话的顾客资料");
					break;
				case RESPONSE_CUSTOMER_MOBILEFORMAT:
					showError("错误", "手机号码格式不正确，必须以1开始且长度为11位");
					break;
				case RESPONSE_CUSTOMER_FAMILYFORMAT:
					showError("错误", "家庭电话格式不正确，必须以0开始且长度在11位到13位之间");
					break;
				case RESPONSE_CUSTOMER_EMPTY_MOBILE:
					showError("错误", "电话号码为空");
					break;

				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		// Always returns true, whatever the type or result.
		return true;
	}
	
	
	/**
	 * Copies the loaded customer into the form; the VIP code fields are not filled because they
	 * stay hidden in update mode.
	 */
	private void fillData() 
	{
		customerNameET.setText(customer.getRealName());
		familyRoleET.setText(customer.getHomeRole());
		String babyBirthday = customer.getBirthday();
		if (!TextUtils.isEmpty(babyBirthday)) 
		{
			Date date;
			try 
			{
				// The birthday is shown and mCalendar moved only if the text parses as yyyy-MM-dd;
				// otherwise the field stays blank and the picker keeps its previous date.
				date = sdf.parse(babyBirthday);
				babyBirthdayET.setText(babyBirthday);
				mCalendar.setTime(date);
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
			
		}
		
		
		
	}

}
