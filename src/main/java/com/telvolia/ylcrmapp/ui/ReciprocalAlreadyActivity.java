/*
 * Lists the service visits the user has already handled within a chosen date range of at most
 * about one month. Two buttons show the start and end dates, and two Calendars behind them are
 * updated by date-picker dialogs. The search button checks the range and sends a request whose
 * dates getRequestContent takes from the button texts. parseResponse decrypts the reply with the
 * application's AES key and IV and parses the JSON into the shared alreadyOrders list. The adapter
 * reads that list for every row; tapping a row opens a detail screen, and each row's call button
 * opens the dialer.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.ReciprocalRecord;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ReciprocalAlreadyActivity extends BaseActivity  {
	private static final String LOG_TAG = ReciprocalAlreadyActivity.class.getSimpleName();
	private Button startDataBtn;
	private Button endDataBtn;
	/**
	 * Snapshots of the button texts taken in getExchangeList and read later by getRequestContent
	 * as the request dates.
	 */
	private String startDataStr;
	private String endDataStr;
	private Button searchBtn;
	private ListView order_list;
	private OrderAdapter mOrderAdapter;
	/**
	 * Hold the chosen dates; only year, month and day are changed by the pickers, so the time of
	 * day stays as it was at creation.
	 */
	private Calendar mStartCalendar; 
	private Calendar mEndCalendar;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
	/**
	 * Replaced wholesale by parseResponse; the adapter and the item click both read this field
	 * directly, so they always see the newest list.
	 */
	List<ReciprocalRecord> alreadyOrders = new ArrayList<ReciprocalRecord>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reciprocalalready);
		((TextView) findViewById(R.id.txtTitle)).setText("已经回访列表");
		findViewById(R.id.navBack).setOnClickListener(this);
		
		startDataBtn = (Button) findViewById(R.id.startDataBtn);
		endDataBtn = (Button) findViewById(R.id.endDataBtn);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		
		startDataBtn.setOnClickListener(this);
		endDataBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		mStartCalendar = Calendar.getInstance();
		// The default range runs from six days before today to today, seven calendar days in all.
		mStartCalendar.add(Calendar.DATE,-6);
		mEndCalendar = Calendar.getInstance(); 
		String dataString = sdf.format(mEndCalendar.getTime());
		startDataBtn.setText(sdf.format(mStartCalendar.getTime()));
		endDataBtn.setText(dataString);
		
		order_list = (ListView) findViewById(R.id.reciprocalalready_list); 
		mOrderAdapter = new OrderAdapter(this);
		order_list.setAdapter(mOrderAdapter);
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent thisIntent = new Intent(ReciprocalAlreadyActivity.this , ReciprocalDetailActivity.class);
				// Passes the record at the tapped position, which is only valid while the list
				// matches what the adapter last drew.
				thisIntent.putExtra("reciprocalRecord", alreadyOrders.get(position));
				startActivity(thisIntent);
			}
		});
	}
	 
	 @Override
	 public void onClick(View v) {
	  super.onClick(v);
	  switch (v.getId()) {
	  case R.id.startDataBtn:
		  // Managed dialogs: the first showDialog builds the picker in onCreateDialog, and later
		  // calls reuse it after onPrepareDialog.
		  showDialog(START_DATE_DIALOG_ID);
		  break;
	  case R.id.searchBtn:
		  getExchangeList();
		 break;
	  case R.id.endDataBtn:
		  showDialog(END_DATE_DIALOG_ID);
		 break;
	  case R.id.navBack:
	   onBackPressed();
	   break;
	  default:
	   break;
	  }
	}  
	
	  private static final int START_DATE_DIALOG_ID = 3;
	  private static final int END_DATE_DIALOG_ID = 4;
	  /**
	   * Writes the picked date into the start Calendar and mirrors it as yyyy-MM-dd on the start
	   * button; the end listener below does the same for the end date.
	   */
	  private DatePickerDialog.OnDateSetListener mStartDateSetListener =  
	  new DatePickerDialog.OnDateSetListener() {  
	      public void onDateSet(DatePicker view, int year,  
	              int monthOfYear, int dayOfMonth) { 
	          mStartCalendar.set(Calendar.YEAR, year);  
	          mStartCalendar.set(Calendar.MONTH, monthOfYear);  
	          mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);  
	          String dataString = sdf.format(mStartCalendar.getTime());	         
	          startDataBtn.setText(dataString);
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
	          endDataBtn.setText(dataString);
	      }  
	  };  
	   
	  @Override
	  protected Dialog onCreateDialog(int id) {  
	      Dialog dialog;  
	      switch (id) {  
	      case START_DATE_DIALOG_ID:  
	          dialog = new DatePickerDialog(this, mStartDateSetListener,  
	                  mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH),  
	                  mStartCalendar.get(Calendar.DAY_OF_MONTH));  
	          break; 
	      case END_DATE_DIALOG_ID:  
	          dialog = new DatePickerDialog(this, mEndDateSetListener,  
	                  mEndCalendar.get(Calendar.YEAR), mEndCalendar.get(Calendar.MONTH),  
	                  mEndCalendar.get(Calendar.DAY_OF_MONTH));  
	          break;  
	      default:  
	          dialog = super.onCreateDialog(id);  
	          break;  
	      }  
	      return dialog;  
	  }  
	  @Override
	  protected void onPrepareDialog(int id, Dialog dialog) { 
	      switch (id) {  
	      case START_DATE_DIALOG_ID:  
	          ((DatePickerDialog) dialog).updateDate(mStartCalendar.get(Calendar.YEAR),  
	        		  mStartCalendar.get(Calendar.MONTH), mStartCalendar.get(Calendar.DAY_OF_MONTH));  
	          break; 
	      case END_DATE_DIALOG_ID:  
	          ((DatePickerDialog) dialog).updateDate(mEndCalendar.get(Calendar.YEAR),  
	        		  mEndCalendar.get(Calendar.MONTH), mEndCalendar.get(Calendar.DAY_OF_MONTH));  
	          break;
	      default:  
	          break;  
	      }  
	  }
	   
	 private void getExchangeList() {
			// Button texts are always set in onCreate and by the pickers, so the empty checks
			// below only catch text cleared some other way.
			startDataStr = startDataBtn.getText().toString(); 
			endDataStr = endDataBtn.getText().toString();
			if (TextUtils.isEmpty(startDataStr)) {
				Toast.makeText(this, "请先输入开始日期", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(endDataStr)) {
				Toast.makeText(this, "请输入结束日期", Toast.LENGTH_SHORT).show();
			} else if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
				Toast.makeText(this, "结束日期大于开始，请重新输入", Toast.LENGTH_SHORT).show();
			} else {
				// The end date is moved back one month to test the span. Worked case: with the
				// default start six days before the end, the shifted end falls before the start
				// and the request goes out. With a start forty days back, the shifted end is still
				// after it and the search is refused.
				mEndCalendar.add(Calendar.MONTH, -1);
				if(mEndCalendar.getTimeInMillis()>mStartCalendar.getTimeInMillis()){//简便测验2个时间差，不超过1个月
					// Each branch adds the month back, so the end Calendar keeps the user's date
					// whichever way the check goes.
					mEndCalendar.add(Calendar.MONTH, 1);
					Toast.makeText(this, "筛选时间范围最长不得超过1个月", Toast.LENGTH_SHORT).show();
				} else {//测试通过
					mEndCalendar.add(Calendar.MONTH, 1);
					showProgress(null, getString(R.string.loading_data),  //显示进度框
							null, null, true);
					// Uses the snapshot strings taken above, so changing the buttons after this
					// point does not change the request already sent.
					sendRequest(this,  TYPE_SV_GETMYHADDISPOSEDSERVICE, 0);
				}
			}
		}
	 
	 private static final int TYPE_SV_GETMYHADDISPOSEDSERVICE = 0;
	 @Override
	 public RemoteProcessCall getRequestContent(int type) {
		 RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		 if (remoteProcessCall == null) {
			 switch (type) {
			 case TYPE_SV_GETMYHADDISPOSEDSERVICE:
				 remoteProcessCall = new RemoteProcessCall();
				 remoteProcessCall.REMOTE = "https://api.crmservice.example/CRMAPPIF4/CustomerService.asmx";
				 remoteProcessCall.Method = "SV_GetMyHadDisposedServiceJson";
				 Map<String,Object> Params = new HashMap<String, Object>();
				 Params.put("AuthKey", AuthKey);
				 // Dates go out in the yyyy-MM-dd form shown on the buttons.
				 Params.put("BeginDate", startDataStr);//请求参数
				 Params.put("EndDate", endDataStr);
				 remoteProcessCall.Params = Params;
				 break;
			 default:
				 break;
			 }
		 }
		 return remoteProcessCall;
	 }
	  
	 @Override
	 public boolean parseResponse(int type, Object response) {
		 // The progress dialog is removed before the base check, so it closes even when the base
		 // class handles the reply.
		 removeDialog(DIALOG_PROGRESS);
		 if (super.parseResponse(type, response))
			return true;
		 SoapObject soapObject =(SoapObject) response;
		 switch (type) {
		 case TYPE_SV_GETMYHADDISPOSEDSERVICE:
			 String disposeStr = String.valueOf(soapObject.getProperty("SV_GetMyHadDisposedServiceJsonResult"));
			 // An empty result shows an error asking the user to log in again, and the list is
			 // left as it was.
			 if(TextUtils.isEmpty(disposeStr)){
			 	showError("错误", "非法，请重新登录");
		     }else{
		     	// The key and IV come from the application object; the decrypted length is logged,
		     	// not its content.
		     	String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, disposeStr);
		     	Log.d("cody", "decryptStr length:" + (decryptStr == null ? 0 : decryptStr.length()));
			 	// A decrypted literal "null", in any case, means no records; the old list stays on
			 	// screen.
			 	if("null".equalsIgnoreCase(decryptStr)){
			 		Toast.makeText(this, "没有已经回访信息!", Toast.LENGTH_SHORT).show();
			 	} else {
							Gson gson = new Gson();
							java.lang.reflect.Type typeToken = new TypeToken<ArrayList<ReciprocalRecord>>() {
							}.getType();
							// Gson builds a new ArrayList of ReciprocalRecord from the JSON array;
							// the old list is dropped, not merged.
							alreadyOrders= gson.fromJson(decryptStr, typeToken);
							fillData();
					}
			 }
		 }
		return true;
 }	
	 
	 /**
	  * Inner class, so it reads the activity's current alreadyOrders field on each call rather
	  * than holding its own copy.
	  */
	 private class OrderAdapter extends BaseAdapter {
		 Context context;
		 int transparent;
		 int isUsedColor;
		 public OrderAdapter(Context c) {
			 context = c;
			 // Both colours are looked up once here and reused for every row.
			 transparent = context.getResources().getColor(R.color.transparent);
			 isUsedColor = context.getResources().getColor(R.color.isUsed);
		 }	
		 public int getCount() {
			 // Guards against a null list, which would otherwise throw before any row is drawn.
			 return alreadyOrders == null ? 0 : alreadyOrders.size();
		 }
		 public Object getItem(int position) {
			 return alreadyOrders.get(position);
		 }	
		 public long getItemId(int position) {
			 return position;
		 }
		 
		 public View getView(int position, View convertView, ViewGroup parent) {
			 // Recycled rows are reused, so every field below is set again on each bind to avoid
			 // showing another record's data.
			 if (convertView == null) {
				 LayoutInflater li = LayoutInflater.from(context);
				 convertView = li.inflate(R.layout.reciprocalalready_item, null);
			 }
			 TextView actCompleteDateTV = (TextView)  convertView.findViewById(R.id.actCompleteDateTV);
			 final ReciprocalRecord reciprocalRecord = alreadyOrders.get(position);
			 //完成日期
			 actCompleteDateTV.setText(reciprocalRecord.getActCompleteDate());	
			 
			 TextView currentPointsTV = (TextView) convertView.findViewById(R.id.currentPointsTV);
			 TextView memberNameTV = (TextView) convertView.findViewById(R.id.memberNameTV);
			 TextView babyBirthdayTV = (TextView) convertView.findViewById(R.id.babyBirthdayTV);
			 TextView lastBuyDateTV = (TextView) convertView.findViewById(R.id.lastBuyDateTV);
			 TextView lastBuyProductTV = (TextView) convertView.findViewById(R.id.lastBuyProductTV);
			 TextView customerTeleTV = (TextView)convertView.findViewById(R.id.customerTeleTV);
			 
			 TextView topicTV = (TextView) convertView.findViewById(R.id.topicTV);
			 topicTV.setText(reciprocalRecord.getTopic());
			 
			 currentPointsTV.setText(reciprocalRecord.getCurrentPoints() + "");
			 lastBuyDateTV.setText(reciprocalRecord.getLastBuyDate());
			 lastBuyProductTV.setText(reciprocalRecord.getLastBuyProductName());
			 memberNameTV.setText(reciprocalRecord.getCustomerName());
			 babyBirthdayTV.setText(reciprocalRecord.getBirthday());
			 customerTeleTV.setText(reciprocalRecord.getCustomerTele());
			 String isUsed = reciprocalRecord.getIsUsed();
			// "Y" gives a clear background and "N" the isUsed colour; any other value leaves the
			// background untouched.
			if("Y".equals(isUsed)){
				convertView.setBackgroundColor(transparent); 
			} else if("N".equals(isUsed)){
				convertView.setBackgroundColor(isUsedColor); 
			}
			Button callBtn = (Button)convertView.findViewById(R.id.callBtn);
			// A new listener is set on every bind; it captures this row's final record, so a
			// recycled button dials the right number.
			callBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String mobile = reciprocalRecord.getCustomerTele();
					if(!TextUtils.isEmpty(mobile)){
						// ACTION_DIAL only opens the dialer with the number filled in, so the user
						// still places the call; an empty number does nothing.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)); 
						startActivity(intent); 
					}
				}
			});
			 return convertView;
		 }
	}
	 /**
	  * Only tells the list to redraw; the adapter picks up the replaced alreadyOrders through the
	  * field.
	  */
	 private void fillData() {
		 mOrderAdapter.notifyDataSetChanged();
	 }
}
