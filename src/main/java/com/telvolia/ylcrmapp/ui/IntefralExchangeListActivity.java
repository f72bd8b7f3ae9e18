/*
 * Shows the gifts of one catalog that members can exchange for points, and lazily loads each
 * gift's picture. onCreate reads the catalog name and id from the intent extras, then
 * getExchangeList sends request type 0; getRequestContent and parseResponse branch on the same
 * type value to build the SOAP call and handle its answer. The list answer is AES-decrypted,
 * parsed by Gson into mGifts and shown through OrderAdapter. For each row, setImage tries the
 * soft-reference cache, then a file in imageDir, and otherwise asks for a download URL under
 * request type position + 1; downloadImage then fetches the file, caches the bitmap and refreshes
 * the list.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Context;
import android.content.Intent;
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
import com.telvolia.ylcrmapp.http.DONERESULT;
import com.telvolia.ylcrmapp.http.MCSWebDownLoad;
import com.telvolia.ylcrmapp.http.MODCallback;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Attachment;
import com.telvolia.ylcrmapp.model.Gift;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.MCLog;
import com.telvolia.ylpmapp.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 积分兑换页
 */
public class IntefralExchangeListActivity extends BaseActivity {
	private static final String LOG_TAG = IntefralExchangeListActivity.class.getSimpleName();
	/**
	 * Type 0 loads the gift list. Every type from 1 upward is an image URL request for list
	 * position type - 1.
	 */
	private static final int TYPE_GETGIFTSBYCATALOG = 0;
	private static final int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 1;
	private int mGiftCatalogID;
	/**
	 * Stays null until the list answer parses, and getCount reports 0 until then.
	 */
	private ArrayList<Gift> mGifts;
	private ListView order_list;
	private OrderAdapter mOrderAdapter;
	private Button shopCardBtn;
	private Button intefralRechargeBtn;
	private Button intefralExchangeBtn;
	private Button intefralDetailBtn;
	private Button exchangeOrderBtn;
	private ImageButton extraFunBtn;
	private Button reciprocalServiceBtn;
	private Button returnProductBtn;
	private View bottombar;
	private Animation funInAnimation;
	private Animation funOutAnimation;

	/**
	 * Keyed by image GUID. The soft references can be cleared by the garbage collector, so a hit
	 * may still yield null.
	 */
	private HashMap<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Maps an image request type (position + 1) to the GUID it asks for. setImage checks the
	 * values so one GUID is never requested twice at once, and an entry is removed only in the
	 * download callback.
	 */
	private HashMap<Integer, String> doanloadGuids = new HashMap<Integer, String>();

	/**
	 * External storage root plus a path from resources. Downloads are written here, and setImage
	 * looks here for GUID.jpg files.
	 */
	private String imageDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intefralexchangelist);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// Without extras there is no catalog to show, so the screen closes at once.
		if (b == null) {
			finish();
			return;
		}
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.LOWImagePath);
		// set the title bar
		((TextView) findViewById(R.id.txtTitle)).setText("会员积分兑换");
		findViewById(R.id.navBack).setOnClickListener(this);
		shopCardBtn = (Button) findViewById(R.id.shopCardBtn);
		shopCardBtn.setOnClickListener(this);
		// set the category of top
		TextView textDirName = (TextView) findViewById(R.id.interfralexchangelist_dirName);
		textDirName.setText(b.getString("name"));
		// If the id is not a number, onCreate returns before the list is wired and the request is
		// sent, so the screen stays empty.
		try {
			mGiftCatalogID = Integer.parseInt(b.getString("id"));
		} catch (Exception e) {
			MCLog.e(LOG_TAG, String.valueOf(e));
			return;
		}
		order_list = (ListView) findViewById(R.id.intefralexchangelist_list);
		mOrderAdapter = new OrderAdapter(this);
		order_list.setAdapter(mOrderAdapter);
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions map straight into mGifts because getItemId returns the position.
				Gift gift = mGifts.get(position);
				// Reuses this activity's own intent, so its extras such as name and id travel on
				// with the added gift.
				Intent intent = getIntent();
				intent.setClass(IntefralExchangeListActivity.this, IntefralExchangeDetailActivity.class);
				intent.putExtra("gift", gift);
				startActivity(intent);
			}
		});

		intefralRechargeBtn = (Button) findViewById(R.id.intefralRechargeBtn);
		intefralRechargeBtn.setOnClickListener(this);
		intefralExchangeBtn = (Button) findViewById(R.id.intefralExchangeBtn);
		intefralExchangeBtn.setVisibility(View.GONE);
		intefralDetailBtn = (Button) findViewById(R.id.intefralDetailBtn);
		intefralDetailBtn.setOnClickListener(this);
		exchangeOrderBtn = (Button) findViewById(R.id.exchangeOrderBtn);
		exchangeOrderBtn.setOnClickListener(this);
		extraFunBtn = (ImageButton) findViewById(R.id.extraFunBtn);
		extraFunBtn.setOnClickListener(this);
		reciprocalServiceBtn = (Button) findViewById(R.id.reciprocalServiceBtn);
		reciprocalServiceBtn.setOnClickListener(this);
		returnProductBtn = (Button) findViewById(R.id.returnProductBtn);
		returnProductBtn.setOnClickListener(this);
		bottombar = findViewById(R.id.bottombar);
		funInAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_in);
		funOutAnimation = AnimationUtils.loadAnimation(this, R.anim.funlist_item_out);
		getExchangeList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The cart count is read from a static field of IntefralExchangeDirActivity on every
		// start, so it updates when the user returns.
		SpannableString msp = new SpannableString("购物车(" + IntefralExchangeDirActivity.shopcartNum + ")");
		int lightRed = getResources().getColor(R.color.light_red);
		// The span starts at index 3, after the three-character label, so only the bracketed count
		// is red: in "购物车(2)", indices 3 to 6 cover "(2)".
		msp.setSpan(new ForegroundColorSpan(lightRed), 3, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		shopCardBtn.setText(msp);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.extraFunBtn: {
			// The extra-function button toggles the bottom bar, animating it in or out.
			if (bottombar.getVisibility() == View.VISIBLE) {
				bottombar.startAnimation(funOutAnimation);
				bottombar.setVisibility(View.GONE);
			} else {
				bottombar.startAnimation(funInAnimation);
				bottombar.setVisibility(View.VISIBLE);
			}
		}
			break;
		case R.id.intefralRechargeBtn: {
			// The bar is hidden before leaving. Like the other buttons below, the target activity
			// receives this activity's intent with its class replaced.
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent = getIntent();
			thisIntent.setClass(IntefralExchangeListActivity.this, IntefralRechargeActivity.class);
			startActivity(thisIntent);
		}
			break;
		case R.id.intefralDetailBtn: {
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent = getIntent();
			thisIntent.setClass(IntefralExchangeListActivity.this, AssociatorIntegralDetailActivity.class);
			startActivity(thisIntent);
		}
			break;
		case R.id.exchangeOrderBtn: {
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent = getIntent();
			thisIntent.setClass(IntefralExchangeListActivity.this, ExchangeOrderListActivity.class);
			startActivity(thisIntent);
		}
			break;
		case R.id.reciprocalServiceBtn: {
			bottombar.startAnimation(funInAnimation);
			bottombar.setVisibility(View.GONE);
			Intent thisIntent = getIntent();
			thisIntent.setClass(IntefralExchangeListActivity.this, CustomerReciprocalServiceActivity.class);
			startActivity(thisIntent);
		}
			break;
		case R.id.returnProductBtn: {
			// Hides the bar without starting an animation.
			bottombar.setVisibility(View.GONE);
			Intent thisIntent = getIntent();
			thisIntent.setClass(IntefralExchangeListActivity.this, RetunProductActivity.class);
			startActivity(thisIntent);
		}
			break;
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.shopCardBtn: {
			Intent thisIntent = getIntent();
			thisIntent.setClass(this, MyShopCartActivity.class);
			startActivity(thisIntent);
		}
			break;
		}
	}

	private void getExchangeList() {
		// The progress dialog is removed when any answer reaches parseResponse.
		showProgress(null, getString(R.string.loading_data), null, null, true);
		sendRequest(this, TYPE_GETGIFTSBYCATALOG, 0);
	}

	@Override
	public RemoteProcessCall getRequestContent(int type) {
		// The base class gets the first chance to build a request, and only a null result falls
		// through to this code.
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall == null) {
			if (type == TYPE_GETGIFTSBYCATALOG) {
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/CustomerService.asmx";
				remoteProcessCall.Method = "GetGiftsByCatalogJson";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("AuthKey", AuthKey);
				Params.put("Catalog", mGiftCatalogID);
				remoteProcessCall.Params = Params;
			} else if (type >= 1) {
				// image requests are keyed by list position + 1
				String guidStr = doanloadGuids.get(type);
				// The GUID was stored by requestImage just before sendRequest, under this same
				// type.
				remoteProcessCall = new RemoteProcessCall();
				remoteProcessCall.REMOTE = "https://interface.memberclub.example/CRMAPPIF4/UserLogin.asmx";
				remoteProcessCall.Method = "GetAttachmentDownloadURL";
				Map<String, Object> Params = new HashMap<String, Object>();
				Params.put("Guid", guidStr);
				remoteProcessCall.Params = Params;
			}
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {
		// The dialog is dismissed for every answer, image answers included.
		removeDialog(DIALOG_PROGRESS);
		// When the base class reports the answer as handled, it is not examined here.
		if (super.parseResponse(type, response))
			return true;
		SoapObject soapObject = (SoapObject) response;
		if (type == TYPE_GETGIFTSBYCATALOG) {
			String customerStr = String.valueOf(soapObject.getProperty("GetGiftsByCatalogJsonResult"));
			if (TextUtils.isEmpty(customerStr)) {
				showError("错误", "非法，请重新登录");
			} else {
				String decryptStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, customerStr);
				// A decrypted "null" means the catalog has no gifts, so a toast is shown and
				// mGifts is left as it was.
				if ("null".equalsIgnoreCase(decryptStr)) {
					Toast.makeText(IntefralExchangeListActivity.this, "没有礼品!", Toast.LENGTH_SHORT).show();
				} else {
					Gson gson = new Gson();
					// The TypeToken keeps the generic element type, so Gson builds Gift objects
					// rather than maps.
					Type typeToken = new TypeToken<ArrayList<Gift>>() {
					}.getType();
					mGifts = gson.fromJson(decryptStr, typeToken);
					fillData();
				}
			}
		} else if (type >= 1) {
			// An empty result shows the login error, and a literal "null" is ignored without
			// downloading.
			String urlStr = String.valueOf(soapObject.getProperty("GetAttachmentDownloadURLResult"));
			if (TextUtils.isEmpty(urlStr)) {
				showError("错误", "非法，请重新登录");
			} else {
				if (!"null".equalsIgnoreCase(urlStr)) {
					downloadImage(type, urlStr);
				}
			}
		}
		return true;
	}

	private void downloadImage(final int guidKey, String imageUrl) {
		// The GUID is read now because the callback removes the map entry before using it.
		final String guidStr = doanloadGuids.get(guidKey);
		Attachment att = new Attachment();
		att.setAttName(imageUrl + "&PreViewImage=Y");
		att.setExtName("jpg");
		att.setGUID(guidStr);
		MCSWebDownLoad.getInstance().DownLoadFile(imageDir, att, new MODCallback() {
			@Override
			public void onDownloadSize(int size) {
			}

			@Override
			public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
				// Removing the entry on success and failure alike lets a later setImage call
				// request the image again.
				doanloadGuids.remove(guidKey);
				if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
					// The callback object is treated as the downloaded file's path. If decoding
					// returns null, the cached reference holds null and setImage counts it as a
					// miss.
					Bitmap image = BitmapFactory.decodeFile(obj.toString());
					SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(image);
					cacheImages.put(guidStr, softReference);
					// The refresh rebinds the rows, so setImage now finds the bitmap in the cache.
					mOrderAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void fillData() {
		mOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * Held in each row's tag so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView giftImage;
		TextView giftName;
		TextView giftDescription;
	}

	private class OrderAdapter extends BaseAdapter {
		Context context;

		public OrderAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The null guard keeps the list empty before the gift list arrives.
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
			// Every bind forces the image view to 140 by 140 pixels.
			ViewGroup.LayoutParams para = viewHolder.giftImage.getLayoutParams();
			para.height = 140;
			para.width = 140;
			viewHolder.giftImage.setLayoutParams(para);
			Gift gif = mGifts.get(position);
			viewHolder.giftName.setText(gif.getName());
			viewHolder.giftDescription.setText("兑换积分：" + gif.getActPoints());
			String imageGUID = gif.getImageGUID();
			// The position is passed on so a missing image can be requested under type position +
			// 1.
			setImage(position, viewHolder.giftImage, imageGUID);
			return convertView;
		}
	}

	/**
	 * Looks first in memory, then on disk, and only then over the network.
	 */
	private void setImage(int position, ImageView GiftsImageView, String imageGUID) {
		Bitmap image = null;
		SoftReference<Bitmap> imageReference = cacheImages.get(imageGUID);
		if (imageReference != null) {
			image = imageReference.get();
		}
		if (image == null) {
			// Clearing the bitmap first stops a recycled row from briefly showing another gift's
			// picture.
			GiftsImageView.setImageBitmap(null);
			if (!doanloadGuids.containsValue(imageGUID)) {
				File localImageFile = new File(imageDir, imageGUID + ".jpg");
				if (localImageFile.exists()) {
					image = BitmapFactory.decodeFile(localImageFile.getAbsolutePath());
					if (image != null) {
						SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(image);
						cacheImages.put(imageGUID, softReference);
						GiftsImageView.setImageBitmap(image);
					} else {
						// A file that cannot be decoded is deleted and fetched again.
						localImageFile.delete();
						requestImage(position + 1, imageGUID);
					}
				} else {
					// For example, the row at position 0 requests its image as type 1.
					requestImage(position + 1, imageGUID);
				}
			} else {
				// While a request for this GUID is pending, the launcher icon is shown as the
				// background.
				GiftsImageView.setBackgroundResource(R.drawable.ic_launcher);
			}
		} else {
			GiftsImageView.setImageBitmap(image);
		}
	}

	/**
	 * The mapping is stored before sending because getRequestContent reads the GUID back from
	 * doanloadGuids. A new request for the same position replaces the earlier entry.
	 */
	private void requestImage(int requestType, String imageGUID) {
		doanloadGuids.put(requestType, imageGUID);
		sendRequest(this, requestType, 0);
	}
}
