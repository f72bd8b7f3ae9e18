/*
 * Shows a customer's gift catalogs for points exchange in a list, with a picture per row, and
 * links to related points and order screens. onCreate wires the views and sends the catalog
 * request; getRequestContent builds the SOAP call for a request type and parseResponse handles its
 * reply by decrypting the result, parsing the JSON into mGiftCatalogs and refreshing the adapter.
 * Request types from 1 up stand for one row's image: setImage records the image GUID in
 * doanloadGuids under that type, the reply carries a download URL, and downloadImage saves the
 * file, caches the bitmap in cacheImages and redraws the rows. onStart closes the screen when no
 * customer is passed and otherwise shows the shopping cart count.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.db.ShopCardDBProvider;
import com.telvolia.ylcrmapp.http.DONERESULT;
import com.telvolia.ylcrmapp.http.MCSWebDownLoad;
import com.telvolia.ylcrmapp.http.MODCallback;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Attachment;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.GiftCatalog;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class IntefralExchangeDirActivity extends BaseActivity {

	private static final int TYPE_GETGIFCATALOGS = 0;
	/**
	 * Image requests use this value plus the row position as their request type, so every type of
	 * 1 or more is an image request; row 3, for example, uses type 4.
	 */
	private static final int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 1;

	private ListView order_list;
	private ArrayList<GiftCatalog> mGiftCatalogs;
	private OrderAdapter mOrderAdapter;

	/**
	 * Keyed by image GUID; the soft references let the VM reclaim bitmaps under memory pressure,
	 * so a lookup can yield null and setImage then falls back to the file on disk.
	 */
	private HashMap<String, SoftReference<Bitmap>> cacheImages=new HashMap<String, SoftReference<Bitmap>>();
	private String imageDir;
	/**
	 * Maps request type to image GUID for each image request in flight; the entry is added before
	 * sending and removed when the download callback runs.
	 */
	private HashMap<Integer, String> doanloadGuids = new HashMap<Integer, String>();
	
	private Button intefralRechargeBtn;
	private Button intefralExchangeBtn;
	private Button intefralDetailBtn;
	
	/**
	 * Static, so the value is shared by all instances; onStart sets it from the cart query.
	 */
	public static int shopcartNum=0;
	private Button shopCardBtn;
	
	private ImageButton extraFunBtn;
	private Button exchangeOrderBtn;
    private Button returnProductBtn;
    private Button reciprocalServiceBtn;
	private Animation funInAnimation,funOutAnimation;
	private View bottombar;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intefralexchangedir);
		((TextView) findViewById(R.id.txtTitle)).setText("会员积分兑换");
		findViewById(R.id.navBack).setOnClickListener(this);
		order_list = (ListView)findViewById(R.id.order_list);
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ getResources().getString(R.string.LOWImagePath);
		shopCardBtn=(Button)findViewById(R.id.shopCardBtn);
		shopCardBtn.setOnClickListener(this);
		
		mOrderAdapter = new OrderAdapter(this);
		order_list.setAdapter(mOrderAdapter);
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				GiftCatalog gif=mGiftCatalogs.get(position);
				// Reusing this activity's own intent carries its extras, such as "mycustomer", to
				// the next screen, with the clicked catalog's name and id added.
				Intent thisIntent = getIntent();
				thisIntent.setClass(IntefralExchangeDirActivity.this, IntefralExchangeListActivity.class);
				Bundle b=new Bundle();
				b.putString("name", gif.getName());
				b.putString("id", gif.getID());
				thisIntent.putExtras(b);
				startActivity(thisIntent);
			}
		});
		
		intefralRechargeBtn=(Button)findViewById(R.id.intefralRechargeBtn);
		intefralRechargeBtn.setOnClickListener(this);
		intefralExchangeBtn=(Button)findViewById(R.id.intefralExchangeBtn);
		intefralExchangeBtn.setVisibility(View.GONE);
		intefralDetailBtn=(Button)findViewById(R.id.intefralDetailBtn);
		intefralDetailBtn.setOnClickListener(this);
		
		exchangeOrderBtn=(Button)findViewById(R.id.exchangeOrderBtn);
		exchangeOrderBtn.setOnClickListener(this);
		
		extraFunBtn=(ImageButton)findViewById(R.id.extraFunBtn);
		extraFunBtn.setOnClickListener(this);
		
		reciprocalServiceBtn=(Button)findViewById(R.id.reciprocalServiceBtn);
        reciprocalServiceBtn.setOnClickListener(this);
        
		returnProductBtn= (Button)findViewById(R.id.returnProductBtn);
		returnProductBtn.setOnClickListener(this);
		
		bottombar=findViewById(R.id.bottombar);
		funInAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_in);
		funOutAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_out);

		// Sent once per creation, not on each return to the screen.
		getExchangeOrder();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		Serializable myCustomer = getIntent().getSerializableExtra("mycustomer");
		if (myCustomer == null)
			this.finish();
		else{
			Customer customer=(Customer)myCustomer;
			int customerId=customer.getID();
			if(customerId==0)
			{
				this.finish();
			}
			
			Cursor shopCardCurson = null; 
			try 
			{ 
			    ShopCardDBProvider shopCardDBProvider=new ShopCardDBProvider(this);
			    shopCardCurson =shopCardDBProvider.queryMyshopCart(customerId);
				// The cart count is the number of cursor rows for this customer.
				shopcartNum=shopCardCurson.getCount();
                SpannableString msp = new SpannableString("购物车("+shopcartNum+")");
                int lightRed=getResources().getColor(R.color.light_red); 
                // The span starts after the three-character label, so it colours the bracketed
                // count; with 5 items the text has length 6 and indices 3 to 5 are coloured.
                msp.setSpan(new ForegroundColorSpan(lightRed), 3, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                shopCardBtn.setText(msp);
			} 
			catch (Exception e) 
			{ 
			    // A failing query leaves the button text as it was.
			    e.printStackTrace(); 
			} 
			finally 
			{ 
			    // Closed in finally so the cursor is released even when counting or styling
			    // throws.
			    if(shopCardCurson != null) 
			      shopCardCurson.close(); 
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Frees the cached bitmaps while the screen is not in use; setImage reloads them from
		// disk.
		cacheImages.clear();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) 
		{
			case R.id.navBack: 
				onBackPressed(); 
				break;
			case R.id.intefralDetailBtn:
			{
				// Each navigation button hides the extra-function bar before opening its screen.
				bottombar.startAnimation(funInAnimation);
				bottombar.setVisibility(View.GONE);
				Intent thisIntent = getIntent();
				thisIntent.setClass(this, AssociatorIntegralDetailActivity.class);
				startActivity(thisIntent);
				break;
			}
			case R.id.intefralRechargeBtn:
			{
				bottombar.startAnimation(funInAnimation);
				bottombar.setVisibility(View.GONE);
				Intent thisIntent = getIntent();
				thisIntent.setClass(this, IntefralRechargeActivity.class);
				startActivity(thisIntent);
				break;
			}
			case R.id.exchangeOrderBtn:
			{
				bottombar.startAnimation(funInAnimation);
				bottombar.setVisibility(View.GONE);
				Intent thisIntent = getIntent();
				thisIntent.setClass(this, ExchangeOrderListActivity.class);
				startActivity(thisIntent);
				break;
			}
			case R.id.shopCardBtn:
			{
				Intent thisIntent = getIntent();
				thisIntent.setClass(this, MyShopCartActivity.class);
				startActivity(thisIntent);
				break;
			}
			case R.id.extraFunBtn:
			{
				// extraFunBtn toggles the bar, choosing the out animation when hiding and the in
				// animation when showing.
				if(bottombar.getVisibility()==View.VISIBLE){
					bottombar.startAnimation(funOutAnimation);
					bottombar.setVisibility(View.GONE);
				}else{
					bottombar.startAnimation(funInAnimation);
					bottombar.setVisibility(View.VISIBLE);
				}
				break;
			}
			case R.id.reciprocalServiceBtn:{
				bottombar.startAnimation(funInAnimation);
				bottombar.setVisibility(View.GONE);
				Intent thisIntent = getIntent();
				thisIntent.setClass(this, CustomerReciprocalServiceActivity.class);
				startActivity(thisIntent);
				break;
			}
			case R.id.returnProductBtn:{
				// Hides the bar without an animation before opening the screen.
				bottombar.setVisibility(View.GONE);
				Intent thisIntent = getIntent();
				thisIntent.setClass(this, RetunProductActivity.class);
				startActivity(thisIntent);
				break;
			}
		}
	}
	
	private void getExchangeOrder() {
		this.showProgress(null, this.getString(R.string.loading_data),
				null, null, true);
		// Type 0 is the catalog request; getRequestContent and parseResponse branch on this same
		// type.
		this.sendRequest(this, TYPE_GETGIFCATALOGS, 0);
	}
	
	@Override
	public RemoteProcessCall getRequestContent(int requestType) {
		// The base class gets the first chance; a call is built here only when it returns null.
		RemoteProcessCall rpc = super.getRequestContent(requestType);
		if (rpc == null) {
			if (requestType == TYPE_GETGIFCATALOGS) {
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.crmapp.example/CRMAPPIF4/CustomerService.asmx";
				rpc.Method = "GetGiftCatalogsJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("SuperID", 1);
				rpc.Params = Params;
			} else if (requestType >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
				// The GUID is read back by request type, so requestImage must put it into
				// doanloadGuids before sending.
				String guidStr = doanloadGuids.get(requestType);
				rpc = new RemoteProcessCall();
				rpc.REMOTE = "https://interface.crmapp.example/CRMAPPIF4/UserLogin.asmx";
				rpc.Method = "GetAttachmentDownloadURL";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("Guid", guidStr);
				rpc.Params = Params;
			}
		}

		return rpc;
	}

	@Override
	public boolean parseResponse(int requestType, Object response) {
		// The progress dialog is removed for every response, image replies included.
		removeDialog(DIALOG_PROGRESS);
		boolean baseResult = super.parseResponse(requestType, response);
		// Replies are handled here only when the base class has not handled them.
		if (!baseResult) {
			SoapObject soapObject = (SoapObject) response;
			if (requestType == TYPE_GETGIFCATALOGS) {
				String customerStr = String.valueOf(soapObject.getProperty("GetGiftCatalogsJsonResult"));
				if (TextUtils.isEmpty(customerStr)) {
					this.showError("错误", "非法，请重新登录");
				} else {
					String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, customerStr);	
					// A decrypted value of "null" means there are no catalogs; mGiftCatalogs is
					// left unchanged.
					if("null".equalsIgnoreCase(decryptStr))//空值
					{
						Toast.makeText(this, "没有目录信息!", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Gson gson = new Gson();
						Type typeToken = new TypeToken<ArrayList<GiftCatalog>>() {}.getType();
						// Replaces the whole list with the parsed catalogs before the rows are
						// redrawn.
						mGiftCatalogs = gson.fromJson(decryptStr, typeToken);
						this.fillData();					
					}				
				}
			} else if (requestType >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
				String urlStr = String.valueOf(soapObject.getProperty("GetAttachmentDownloadURLResult"));
				if (TextUtils.isEmpty(urlStr)) {
					this.showError("错误", "非法，请重新登录");
				} else {
					// A "null" URL leaves the GUID in doanloadGuids, so setImage shows the
					// placeholder for that row and never asks for it again.
					if(!"null".equalsIgnoreCase(urlStr.toString()))//非空值
					{
						downloadImage(requestType, urlStr);
					}
				}
			}
		}
		// Reports every response as handled, whatever branch ran.
		return true;

	}

	/**
	 * setImage looks for the file as <GUID>.jpg under imageDir, so the GUID and "jpg" set here
	 * have to match that lookup.
	 */
	private void downloadImage(final int requestType, String urlStr) {
		// Read before the callback runs, because the callback removes the entry.
		final String guidStr = doanloadGuids.get(requestType);
		Attachment att = new Attachment();
		// The preview parameter is appended to the URL, which serves as the attachment name.
		att.setAttName(urlStr + "&PreViewImage=Y");
		att.setExtName("jpg");
		att.setGUID(guidStr);
		MCSWebDownLoad.getInstance().DownLoadFile(imageDir, att,
				new MODCallback() {
					@Override
					public void onDownloadSize(int size) {

					}

					@Override
					public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
						// Removed whether or not the download succeeded, so after a failure the
						// GUID is no longer in flight and the next setImage for that row asks
						// again.
						doanloadGuids.remove(requestType);
						if (errcode == DONERESULT.ERRORCODE.SUCCESS) {

							// If decoding fails the soft reference holds null, which setImage
							// treats as a cache miss.
							Bitmap image = BitmapFactory.decodeFile(obj.toString());
							SoftReference<Bitmap> softReference=new SoftReference<Bitmap>(image);		
							cacheImages.put(guidStr, softReference);

							// Redraws the rows so that setImage finds the new bitmap in
							// cacheImages.
							mOrderAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	private void fillData() {
		mOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * Recording the GUID before sending marks it as in flight; setImage checks doanloadGuids to
	 * avoid a duplicate request.
	 */
	private void requestImage(int requestId, String imageUrl) {
		doanloadGuids.put(requestId, imageUrl);
		this.sendRequest(this, requestId, 0);
	}

	private class OrderAdapter extends BaseAdapter 
	{
		Context context;
		public OrderAdapter(Context context) 
		{
			this.context = context;
		}
		@Override
		public int getCount() {
			// mGiftCatalogs is null until the catalog reply arrives, so the list starts empty.
			return mGiftCatalogs == null ? 0 : mGiftCatalogs.size();
		}
		@Override
		public Object getItem(int position) {
			return mGiftCatalogs.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
			if (convertView == null) {
				// Inflated only when no view is recycled; the holder keeps the child lookups so
				// reused rows skip findViewById.
				convertView = LayoutInflater.from(context).inflate(R.layout.giftcatalogslist, null);
				viewHolder = new ViewHolder();
				viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.giftcatalogslist_image);
				viewHolder.giftName = (TextView) convertView.findViewById(R.id.giftcatalogslist_name);
				viewHolder.giftDescription = (TextView) convertView.findViewById(R.id.giftcatalogslist_description);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			android.view.ViewGroup.LayoutParams para;  
	        para = viewHolder.giftImage.getLayoutParams();  
	        // Every row image is forced to a fixed 140 by 140 pixel size.
	        para.height=140;  
	        para.width=140;  
	        viewHolder.giftImage.setLayoutParams(para);  
		
			GiftCatalog gif=mGiftCatalogs.get(position);	
			viewHolder.giftName.setText(gif.getName());
			viewHolder.giftDescription.setText(gif.getDescription());
			String imageGUID = gif.getImageGUID();
			ImageView imageView = viewHolder.giftImage;
			// The position goes along so that each row's image request gets its own request type.
			setImage(position, imageView, imageGUID);
			
			return convertView;
		}
		
		private void setImage(final int position, ImageView imageView,
				String imageGUID) {
			Bitmap image =null;
			// A miss happens when the GUID was never cached or its bitmap has been reclaimed.
			SoftReference<Bitmap> imageReference = cacheImages.get(imageGUID);
			if(imageReference!=null)
				image=imageReference.get();
			if (image == null) {
				// Clears the image a recycled row may still show from another catalog.
				imageView.setImageBitmap(null);
				// containsValue scans the pending requests for this GUID, which stops a second
				// request while one is in flight.
				if (!doanloadGuids.containsValue(imageGUID)) {
					File localImageFile = new File(imageDir, imageGUID
							+ ".jpg");
					if (localImageFile.exists()) {
						image = BitmapFactory.decodeFile(localImageFile.getAbsolutePath());
						if (image != null)
						{
							SoftReference<Bitmap> softReference=new SoftReference<Bitmap>(image);
							cacheImages.put(imageGUID, softReference);
							imageView.setImageBitmap(image);
						}
						else 
						{
							// A file that cannot be decoded is deleted and fetched again.
							localImageFile.delete();
							requestImage(TYPE_GET_ATTACHEMENT_DOWNLOADURL+position,imageGUID);
						}
					} else {
						requestImage(TYPE_GET_ATTACHEMENT_DOWNLOADURL+position,imageGUID);
					}					
				}else {
					// While the image is still loading, the row shows a placeholder background.
					imageView.setBackgroundResource(R.drawable.ic_launcher);
				}
			}else {
				imageView.setImageBitmap(image);
			}
		}
		
	}
	static class ViewHolder {
		ImageView giftImage;
		TextView giftName;
		TextView giftDescription;
	}
}
