/*
 * Shows one redeemable gift taken from the intent extras, along with the member's name and point
 * balance. It then asks a SOAP service for the gift's stock and, when no usable cached picture
 * exists, for the picture's download URL. Both requests go through the inherited sendRequest
 * cycle: getRequestContent builds the call for a request type, and parseResponse handles its reply
 * by updating giftInventory or starting the download. Adding to the cart reads and writes the
 * local cart table, keyed by customerId and gift ID, and shares the cart count through the static
 * IntefralExchangeDirActivity.shopcartNum. Every navigation reuses this activity's own intent, so
 * the gift and customer extras travel on to the next screen.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.db.ShopCardDBProvider;
import com.telvolia.ylcrmapp.http.DONERESULT;
import com.telvolia.ylcrmapp.http.MCSWebDownLoad;
import com.telvolia.ylcrmapp.http.MODCallback;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Attachment;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.Gift;
import com.telvolia.ylpmapp.R;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class IntefralExchangeDetailActivity extends BaseActivity{

	/**
	 * Request type codes passed to sendRequest and read back in getRequestContent and
	 * parseResponse, so they must stay distinct.
	 */
	private static final int TYPE_GETGIFTINVENTORY = 0;
	private static final int TYPE_GET_ATTACHEMENT_DOWNLOADURL=1;
	private static final String LOG_TAG = IntefralExchangeDetailActivity.class.getSimpleName();
	private TextView mGiftInventory;
	private WebView description;
	private Gift mGift;
	private int mGiftID;
	private ImageView giftImage;
	/**
	 * Stock from the last GetGiftInventory reply. It stays 0 until the reply arrives, or when the
	 * reply is empty or "null", so addShopcart refuses every add in that time.
	 */
	private int giftInventory=0;
	/**
	 * Customer key for every cart table query and insert on this screen.
	 */
	private int customerId;
	/**
	 * Built in onCreate from the external storage root plus the LOWImagePath string; setImage
	 * reads from it and downloadImage writes to it, so both must use the same folder.
	 */
	private String imageDir;//绝对路径图片地址
	private Button shopCardBtn;
	private Button intefralRechargeBtn;
	private ImageButton extraFunBtn;
	private Button intefralDetailBtn;
	private View bottombar;
	private Button intefralExchangeBtn;
	private Button exchangeOrderBtn;
	private Button reciprocalServiceBtn;
	private Button returnProductBtn;
	private Animation funInAnimation;
	private Animation funOutAnimation;
	/**
	 * Reads the gift and customer from the extras. The gift check returns at once because
	 * everything below dereferences mGift. It then fills the views, optionally recounts the cart,
	 * and starts the stock request and the picture load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intefralexchangedetail);
		Intent intent=getIntent();
		mGift=(Gift) intent.getSerializableExtra("gift");
		if(mGift==null)
		{
			finish();
			return;
		}
		Serializable myCustomer = intent.getSerializableExtra("mycustomer");
		if(myCustomer==null){finish();}
		else{
		Customer customer=(Customer)myCustomer;
		String memberName = customer.getRealName();
		String balancePoints=intent.getStringExtra("balancePoints");
		customerId=customer.getID();
		if(customerId==0){finish();}
		TextView userName=(TextView)findViewById(R.id.interfralexchangeDetail_userName);
		TextView userPoint=(TextView)findViewById(R.id.interfralexchangeDetail_userPoint);
		userName.setText(memberName+",");
		userPoint.setText("积分余额"+balancePoints);}
		

		TextView textView = (TextView) findViewById(R.id.txtTitle);
		textView.setText("会员积分兑换");
		findViewById(R.id.navBack).setOnClickListener(this);
       
		// Must be set before setImage runs further down, since the cache lookup depends on it.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+this.getResources().getString(R.string.LOWImagePath);
		shopCardBtn=(Button)findViewById(R.id.shopCardBtn);
		shopCardBtn.setOnClickListener(this);
		//get购物车的数量
	    
		
		boolean isN =intent.getBooleanExtra("isN", false);
		if(isN){
			Cursor shopCardCurson = null;
		     try
		    {
		    	
		    	ShopCardDBProvider shopCardDBProvider=new ShopCardDBProvider(this);
				shopCardCurson=shopCardDBProvider.queryMyshopCart(customerId);
				IntefralExchangeDirActivity.shopcartNum=shopCardCurson.getCount();
		    }catch(Exception ex){
		    	ex.printStackTrace();
		    }
		    finally{if(shopCardCurson!=null){shopCardCurson.close();}}
			
		}
		
        giftImage=(ImageView)findViewById(R.id.interfralexchangeDetail_image);
		TextView name=(TextView)findViewById(R.id.interfralexchangeDetail_name);
		TextView point=(TextView)findViewById(R.id.interfralexchangeDetail_point);
		TextView standard=(TextView)findViewById(R.id.interfralexchangeDetail_standard);
		mGiftInventory=(TextView)findViewById(R.id.interfralexchangeDetail_number);
		description=(WebView)findViewById(R.id.interfralexchangeDetail_description);	
		description.getSettings().setDefaultTextEncodingName("utf-8");
		setDescription(mGift.getContent());
		name.setText(mGift.getName());
		point.setText("兑换积分:"+mGift.getActPoints());
		standard.setText("商品规格:"+mGift.getSpec());
		Button btnBuy=(Button)findViewById(R.id.interfralexchangeDetail_buy);
		btnBuy.setOnClickListener(this);
		mGiftID=mGift.getID();
		// The stock request goes out before the picture request; each reply comes back separately
		// through parseResponse, told apart by its type.
		getGiftInventory();
		setImage(mGift.getImageGUID());
		intefralRechargeBtn=(Button)findViewById(R.id.intefralRechargeBtn);
		intefralRechargeBtn.setOnClickListener(this);
		intefralExchangeBtn=(Button)findViewById(R.id.intefralExchangeBtn);
		// The exchange entry of the function bar is hidden on this screen.
		intefralExchangeBtn.setVisibility(View.GONE);
		intefralDetailBtn=(Button)findViewById(R.id.intefralDetailBtn);
		intefralDetailBtn.setOnClickListener(this);
		exchangeOrderBtn=(Button)findViewById(R.id.exchangeOrderBtn);
		exchangeOrderBtn.setOnClickListener(this);
		extraFunBtn=(ImageButton)findViewById(R.id.extraFunBtn);
		extraFunBtn.setOnClickListener(this);
		reciprocalServiceBtn=(Button)findViewById(R.id.reciprocalServiceBtn);
		reciprocalServiceBtn.setOnClickListener(this);
		returnProductBtn=(Button)findViewById(R.id.returnProductBtn);
		returnProductBtn.setOnClickListener(this);
		bottombar=findViewById(R.id.bottombar);
	    //功能栏的进出动画
	    funInAnimation = AnimationUtils.loadAnimation(this,R.anim.funlist_item_in);
	    funOutAnimation = AnimationUtils.loadAnimation(this,R.anim.funlist_item_out);
	}
	
	/**
	 * Rebuilds the cart label every time the screen becomes visible, so a count changed in another
	 * screen shows on return. The span starts at index 3, which is the "(": a count of 5 gives
	 * "购物车(5)", length 6, so indexes 3 to 6 colour "(5)".
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		SpannableString msp = new SpannableString("购物车("+IntefralExchangeDirActivity.shopcartNum+")");  
		int lightRed = getResources().getColor(R.color.light_red);  
	    msp.setSpan(new ForegroundColorSpan(lightRed),3, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    shopCardBtn.setText(msp);
	    	
	}
	/**
	 * The HTML is passed as data with UTF-8 declared in the MIME type, matching the default text
	 * encoding set in onCreate.
	 */
	private void setDescription(String content) {
		description.loadData(content, "text/html; charset=UTF-8", null);
	}
	/**
	 * Turns the gift content into a Spanned off the main thread, fetching each img source over the
	 * network; onPostExecute only calls super.
	 */
	class ImageAsync extends AsyncTask<String, Void, Spanned> {

		@Override
		protected Spanned doInBackground(String... params) {
			Html.ImageGetter imageGetter = new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						// The preview flag is joined with "&", which assumes the source already
						// carries a query part.
						URL url = new URL(source+"&PreViewImage=Y");
						drawable = Drawable.createFromStream(url.openStream(), "");
					} catch (Exception e) {
						e.printStackTrace();
						// Returning here on any failure skips setBounds below, so a null drawable
						// is never touched.
						return null;
					}
					// Bounds use the intrinsic size; a drawable without bounds would draw at zero
					// size.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					return drawable;
				}
			};
			return Html.fromHtml(mGift.getContent(), imageGetter, null);
		}

		@Override
		protected void onPostExecute(Spanned result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The progress dialog stays up until parseResponse removes it, which happens for every reply
	 * type.
	 */
	private void getGiftInventory()
	{
		showProgress(null, getString(R.string.loading_data),null, null, true);
		sendRequest(this, TYPE_GETGIFTINVENTORY, 0);
	}
	/**
	 * A cached imageGUID.jpg in imageDir that decodes is shown directly. One that fails to decode
	 * is deleted and fetched again, and a missing file is fetched. For example, GUID abc is looked
	 * up as imageDir/abc.jpg.
	 */
	private void setImage(String imageGUID) {
		//如果sd卡存在图片就直接获取本地图片
		File localImageFile=new File(imageDir,imageGUID+".jpg");
		if(localImageFile.exists()){
			//decode本地图片拿到bimap对象 如果不Null 就直接显示到imageview上
			Bitmap image = BitmapFactory.decodeFile(localImageFile.getAbsolutePath());
			if(image!=null){
				giftImage.setImageBitmap(image);
			}else{
				//删除缓存在本地的图片
				localImageFile.delete();
				//完整下载下来一份图片，在缓存到本地
				requestImage(TYPE_GET_ATTACHEMENT_DOWNLOADURL,imageGUID);
			}
		}else{
			//完整下载下来一份图片，在缓存到本地
			requestImage(TYPE_GET_ATTACHEMENT_DOWNLOADURL,imageGUID);
		}
	}
	/**
	 * Only the type goes into the request; getRequestContent reads the GUID from mGift.
	 */
	private void requestImage(int requestType,String imageGUID)
	{
		sendRequest(this, requestType, 0);
	}
	
	/**
	 * Navigation cases retarget getIntent() to another class, so all original extras pass on
	 * unchanged. Menu entries hide the function bar first.
	 */
	@Override
	public void onClick(View view)
	{
		super.onClick(view);
		switch(view.getId())
		{
		case R.id.navBack:
			onBackPressed();
			break;
			
		case R.id.interfralexchangeDetail_buy:	
		    addShopcart();
			break;
		case R.id.shopCardBtn:
			Intent thisIntent = this.getIntent();
			thisIntent.setClass(this, MyShopCartActivity.class);
			this.startActivity(thisIntent);
		  break;
		case R.id.extraFunBtn:
			// Toggles the function bar, playing the out animation when hiding and the in animation
			// when showing.
			if(bottombar.getVisibility()==View.VISIBLE){
				bottombar.startAnimation(funOutAnimation);
				bottombar.setVisibility(View.GONE);
			}else{
				bottombar.startAnimation(funInAnimation);
				bottombar.setVisibility(View.VISIBLE);}
			break;
		case R.id.intefralRechargeBtn:
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent1 = this.getIntent();
			thisIntent1.setClass(this, IntefralRechargeActivity.class);
			this.startActivity(thisIntent1);
			break;
		case R.id.intefralDetailBtn:
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent3 =this.getIntent();
			thisIntent3.setClass(this, AssociatorIntegralDetailActivity.class);
			this.startActivity(thisIntent3);
			break;
		case R.id.exchangeOrderBtn:
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent4 =this.getIntent();
			thisIntent4 .setClass(this, ExchangeOrderListActivity.class);
			this.startActivity(thisIntent4 );
			break;
		case R.id.reciprocalServiceBtn:
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent5 =this.getIntent();
			thisIntent5 .setClass(this, CustomerReciprocalServiceActivity.class);
			this.startActivity(thisIntent5);
			break;
		case R.id.returnProductBtn:
			bottombar.setVisibility(View.GONE);
			Intent thisIntent6 =this.getIntent();
			thisIntent6 .setClass(this, RetunProductActivity.class);
			this.startActivity(thisIntent6);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * When exactly one cart row exists for this customer and gift, its quantity rises by one only
	 * while stock exceeds it: with stock 3, a quantity of 2 becomes 3, but a quantity of 3 shows
	 * the out-of-stock toast. Otherwise a row with quantity 1 is inserted if stock is positive.
	 * Both success paths open the cart screen.
	 */
	private void addShopcart() {
		ShopCardDBProvider shopCardDBProvider=new ShopCardDBProvider(this);
		Cursor shopCardCurson=null;
		 try
		{
			//首先查询存在存在该商品
			 shopCardCurson=shopCardDBProvider.queryShopcartById(customerId, mGift.getID());
			int count=shopCardCurson.getCount();
			// Any count other than 1, including 0, falls through to the insert branch.
			if(count==1){
				//更新数目
				shopCardCurson.moveToFirst();
				int _id=shopCardCurson.getInt(shopCardCurson.getColumnIndex(ShopCardDBProvider.COLUMN_ID));
				int number=shopCardCurson.getInt(shopCardCurson.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER));
				if(giftInventory>number)
				{
					shopCardDBProvider.updateGiftNumber(_id, number+1);
					 Toast.makeText(this, "已加入购物车!", Toast.LENGTH_SHORT).show();
					//调整页面
					Intent thisIntent = this.getIntent();
					thisIntent.setClass(this, MyShopCartActivity.class);
					this.startActivity(thisIntent);
				}else{
					Toast.makeText(this, "库存不足，请后期关注更新!", Toast.LENGTH_SHORT).show();
				}
			}else{
				//数目为空 直接添加
				if(giftInventory>0)
				{
					long id=shopCardDBProvider.insertGift(mGift, customerId,1);
					// The code treats -1 from insertGift as a failed insert.
					if(id!=-1){ 
						//更新购物车的数量
						  Toast.makeText(this, "已加入购物车!", Toast.LENGTH_SHORT).show();
						  // The shared count rises only for a new row, because raising an existing
						  // row's quantity does not add an entry.
						  IntefralExchangeDirActivity.shopcartNum=IntefralExchangeDirActivity.shopcartNum+1;
						  int lightRed = getResources().getColor(R.color.light_red);  
                          SpannableString msp = new SpannableString("购物车("+IntefralExchangeDirActivity.shopcartNum+")");  
                          msp.setSpan(new ForegroundColorSpan(lightRed),3, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						  shopCardBtn.setText(msp);
						     //调整页面
							Intent thisIntent = this.getIntent();
							thisIntent.setClass(this, MyShopCartActivity.class);
							this.startActivity(thisIntent);
					}else{
						Toast.makeText(this, "加入购物车失败!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "库存不足，请后期关注更新!", Toast.LENGTH_SHORT).show();
				}
			}
		}catch(Resources.NotFoundException e ){
			e.printStackTrace();
		}
		 finally{
			if(shopCardCurson!=null){shopCardCurson.close(); }
		 }
	}
	
	/**
	 * The base class is asked first, and this screen's two calls are built only when it returns
	 * null. The stock call sends AuthKey and mGiftID, while the URL call sends only the picture
	 * GUID.
	 */
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			if (type == TYPE_GETGIFTINVENTORY) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE ="https://interface.memberclub.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetGiftInventory";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("GiftID", mGiftID);
				remoteProcessCall.Params = Params;
			}
			else if(type==TYPE_GET_ATTACHEMENT_DOWNLOADURL){
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE ="https://interface.memberclub.example/CRMAPPIF4/UserLogin.asmx";
				remoteProcessCall.Method = "GetAttachmentDownloadURL";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("Guid", mGift.getImageGUID());
				remoteProcessCall.Params = Params;
			}
		}
		return remoteProcessCall;
	}

	/**
	 * The progress dialog is removed before anything else for every reply. If the base class
	 * handles the reply, processing stops; otherwise the response is read as a SoapObject.
	 */
	@Override
	public boolean parseResponse(int type, Object response) {
		removeDialog(DIALOG_PROGRESS);
		if (super.parseResponse(type, response))
			return true;
		SoapObject soapObject = (SoapObject) response;
		if (type == TYPE_GETGIFTINVENTORY) {
			String giftInventoryStr = String.valueOf(soapObject.getProperty("GetGiftInventoryResult"));
			// An empty result shows a message asking to log in again. The literal "null" means no
			// stock and leaves giftInventory unchanged; any other value is parsed as the new stock
			// and displayed.
			if (TextUtils.isEmpty(giftInventoryStr)) {
				showError("错误", "非法，请重新登录");
			} else if ("null".equalsIgnoreCase(giftInventoryStr)) {
				Toast.makeText(this, "没有库存!", Toast.LENGTH_SHORT).show();
			} else {
				giftInventory=Integer.valueOf(giftInventoryStr);
				mGiftInventory.setText("库存:"+giftInventory);
				
			}
		}
		else if(type==TYPE_GET_ATTACHEMENT_DOWNLOADURL)
		{
			String urlStr=String.valueOf(soapObject.getProperty("GetAttachmentDownloadURLResult"));
			if(TextUtils.isEmpty(urlStr))
			{
				showError("错误", "非法，请重新登录");
			}
			else if(!"null".equalsIgnoreCase(urlStr))
			{
				downloadImage(type,urlStr);
			}
		}
		return true;
	}

	
	/**
	 * The attachment gets the picture GUID and the jpg extension, matching the GUID.jpg name that
	 * setImage looks for in imageDir. The guidKey parameter receives the request type. On SUCCESS
	 * the callback decodes the file path passed in obj; any other code leaves the image as it is.
	 */
	private void downloadImage(int guidKey,String imageUrl)
	{
		Attachment att=new Attachment();
		att.setAttName(imageUrl+"&PreViewImage=Y");
		att.setExtName("jpg");
		att.setGUID(mGift.getImageGUID());
		MCSWebDownLoad.getInstance().DownLoadFile(imageDir, att, new MODCallback() {
			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
				if(errcode==DONERESULT.ERRORCODE.SUCCESS)
				{
					Bitmap image = BitmapFactory.decodeFile(obj.toString());
					giftImage.setImageBitmap(image);
				}
			}
			@Override
			public void onDownloadSize(int size) {}
		});
	}

	
}
