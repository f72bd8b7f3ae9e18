/*
 * Shows one member's saved gift cart, read from the local ShopCardDBProvider, lets the user change
 * quantities or delete lines, and allows checkout only when the member's point balance covers the
 * cart. LoadShopCardAsyncTask reloads the cart off the UI thread, then replaces shopCards,
 * refreshes GiftAdapter and recomputes allPoints through showTotalPoints. Each row's icon is
 * looked up by GUID in an in-memory soft cache, then on disk under imageDir, and is otherwise
 * fetched. For a fetch, requestImage records the GUID in doanloadGuids under request type
 * position+1, getRequestContent builds the URL lookup for that type, parseResponse passes the URL
 * to downloadImage, and its callback caches the bitmap and redraws the list.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.component.ChangeNumView;
import com.telvolia.ylcrmapp.db.ShopCardDBProvider;
import com.telvolia.ylcrmapp.http.DONERESULT;
import com.telvolia.ylcrmapp.http.MCSWebDownLoad;
import com.telvolia.ylcrmapp.http.MODCallback;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Attachment;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.model.ShopCard;
import com.telvolia.ylpmapp.R;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MyShopCartActivity extends BaseActivity {
	private static final String LOG_TAG = MyShopCartActivity.class
			.getSimpleName();
	/**
	 * Lowest request type used for icon downloads; every type from this value up is treated as a
	 * download, because the type is also the list row position plus one.
	 */
	private static final int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 1;
	private ShopCardDBProvider mShopCardDBProvider;
	private TextView myshopcart_userName;
	private TextView myshopcart_userPoint;
	private List<ShopCard> shopCards;
	private GiftAdapter mOrderAdapter;
	private ListView myshopcart_list;
	private TextView myshopcart_cartallPoint;
	private Button myshopcart_goon;
	private Button myshopcart_payoff;
	private int customerId;
	/**
	 * Member point balance parsed from the launching intent; checkout is refused when the cart
	 * total exceeds it.
	 */
	private double balancePoints;// 会员余额

	private String imageDir;
	/**
	 * Decoded icons keyed by GUID; soft references let the garbage collector reclaim bitmaps, so a
	 * cache hit can still yield null and must fall back to disk.
	 */
	private HashMap<String, SoftReference<Bitmap>> cacheImages=new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Pending icon downloads, request type to GUID; an entry lives from requestImage until the
	 * download callback, and while it is present setImage will not request the same GUID again.
	 */
	private HashMap<Integer, String> doanloadGuids=new HashMap<Integer, String>();
	/**
	 * Sum of gift points times quantity over the cart, recomputed only in showTotalPoints.
	 */
	private int allPoints=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myshopcart);
		((TextView) findViewById(R.id.txtTitle)).setText("会员积分兑换");
		findViewById(R.id.navBack).setOnClickListener(this);
		
		// Folder on external storage where setImage looks for <GUID>.jpg before requesting a
		// download, and where downloadImage saves fetched icons.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + getResources().getString(R.string.LOWImagePath);
		Intent intent = getIntent();
		Serializable myCustomer = intent.getSerializableExtra("mycustomer");
		if (myCustomer == null) {
			finish();
		} else {
			Customer customer = (Customer) myCustomer;
			String memberName = customer.getRealName();
			String balancePointsStr = intent.getStringExtra("balancePoints");
			// The balancePoints extra must be a numeric string; Double.parseDouble throws on null
			// or non-numeric text.
			balancePoints = Double.parseDouble(balancePointsStr);
			customerId = customer.getID();
			if (customerId==0) {
				finish();
			}
			myshopcart_userName = (TextView) findViewById(R.id.myshopcart_userName);
			myshopcart_userPoint = (TextView) findViewById(R.id.myshopcart_userPoint);
			myshopcart_userName.setText(memberName + ",");
			myshopcart_userPoint.setText("积分余额" + balancePoints);

		}
		myshopcart_list = (ListView) findViewById(R.id.myshopcart_list);
		mOrderAdapter = new GiftAdapter(this);
		myshopcart_list.setAdapter(mOrderAdapter);

		myshopcart_cartallPoint = (TextView) findViewById(R.id.myshopcart_cartallPoint);
		myshopcart_goon = (Button) findViewById(R.id.myshopcart_goon);
		myshopcart_goon.setOnClickListener(this);
		myshopcart_payoff = (Button) findViewById(R.id.myshopcart_payoff);
		myshopcart_payoff.setOnClickListener(this);
		mShopCardDBProvider = new ShopCardDBProvider(this);
		filleShocartList();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			onBackPressed();
			break;
		case R.id.myshopcart_goon:
			// Reuses the launching intent so the customer and balance extras travel on;
			// FLAG_ACTIVITY_CLEAR_TOP returns to an existing IntefralExchangeDirActivity in the
			// stack instead of stacking a new one.
			Intent thisIntent1 = getIntent();
			thisIntent1.setClass(this, IntefralExchangeDirActivity.class);
			thisIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(thisIntent1);
			break;
		case R.id.myshopcart_payoff:
			
			// The reload is asynchronous, so the comparison below uses allPoints as computed by
			// the previous showTotalPoints call.
			filleShocartList();
			// Example: with a balance of 500.0, a cart total of 600 shows a toast and stays here,
			// while a total of 500 passes, since equality is allowed.
			if (balancePoints<allPoints) {
				Toast.makeText(this, "您的积分余额不足!", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent thisIntent2 = getIntent();
			thisIntent2.setClass(this, OrderAddAddressActivity.class);
			startActivity(thisIntent2);
			break;

		default:
			break;
		}
	}

	private void filleShocartList() {
		LoadShopCardAsyncTask loadShopCardAsyncTask = new LoadShopCardAsyncTask(
				this.mShopCardDBProvider);
		loadShopCardAsyncTask.execute();

	}

	/**
	 * Recomputes allPoints from scratch; lines of 150 points ×2 and 300 ×1 give 600. While
	 * shopCards is still null nothing is shown and allPoints keeps its old value.
	 */
	private void showTotalPoints() {
		if (shopCards != null) {
			allPoints=0;
			for (ShopCard shopCard : shopCards) {
				allPoints += shopCard.getGiftPoint()
						*shopCard.getBuyNumber();

			}
			myshopcart_cartallPoint.setText("订单总结分："+allPoints);
		}
	}
	@Override
	public RemoteProcessCall getRequestContent(int type) {
		RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
		if (remoteProcessCall != null) {
			return remoteProcessCall;
		}
		// request types are list positions + 1, each one an attachment download
		if (type >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
			
			// The GUID comes from doanloadGuids, filled by requestImage just before sendRequest;
			// the call asks the service for that attachment's download URL.
			String guidStr=doanloadGuids.get(type);
			remoteProcessCall = new RemoteProcessCall();
			remoteProcessCall.REMOTE = "https://api.crmservice.example/CRMAPPIF4/UserLogin.asmx";
			remoteProcessCall.Method = "GetAttachmentDownloadURL";
			Map<String, Object> Params = new HashMap<String, Object>();
			Params.put("Guid", guidStr);
			remoteProcessCall.Params = Params;
		}
		return remoteProcessCall;
	}

	@Override
	public boolean parseResponse(int type, Object response) {

		// The progress dialog is removed before any handling, including for responses the base
		// class consumes.
		removeDialog(DIALOG_PROGRESS);
		if (!super.parseResponse(type, response)) {
			SoapObject soapObject = (SoapObject) response;
			if (type >= TYPE_GET_ATTACHEMENT_DOWNLOADURL) {
				String urlStr= String.valueOf(soapObject.getProperty("GetAttachmentDownloadURLResult"));
				// An empty URL is reported as an error, and the literal "null" that String.valueOf
				// yields for a missing property is ignored; in both cases the GUID stays in
				// doanloadGuids, so setImage does not request it again.
				if (TextUtils.isEmpty(urlStr)) {
					showError("错误", "非法，请重新登录");	
				}else if(!"null".equalsIgnoreCase(urlStr)) {
					downloadImage(type,urlStr);
				}
			}
		}
		return true;
	}
	private void downloadImage(final int guidKey, String imageUrl) {
		// Reads the GUID under the request type key now, before the callback removes that entry,
		// and keeps it final for use inside the callback.
		final String guidStr=doanloadGuids.get(guidKey);
		Attachment att = new Attachment();
		// The preview flag is appended to the returned URL, which is handed to MCSWebDownLoad
		// together with the GUID and a jpg extension.
		att.setAttName(imageUrl + "&PreViewImage=Y");
		att.setExtName("jpg");
		att.setGUID(guidStr);
		MCSWebDownLoad.getInstance().DownLoadFile(imageDir, att,
				new MODCallback() {

					@Override
					public void onDownloadSize(int size) {
					}

					@Override
					public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
						// Removes the pending entry on every outcome, so after a failed download a
						// later setImage call can request the icon again.
						doanloadGuids.remove(guidKey);
						if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
							Bitmap image = BitmapFactory.decodeFile(obj
									.toString());
							SoftReference<Bitmap> softReference=new SoftReference<Bitmap>(image);
							// Caches the bitmap and redraws the list; getView then calls setImage,
							// which finds it in cacheImages. If decodeFile returned null, the
							// cached reference is empty and setImage falls back to the disk file.
							cacheImages.put(guidStr,softReference );
							mOrderAdapter.notifyDataSetChanged();
						}
					}

				});	
	}

	/**
	 * Resolves a row's icon in this order: soft cache, then imageDir/<GUID>.jpg, then a remote
	 * request. position is the adapter row, so row 0 requests as type 1.
	 */
	private void setImage(final int position,ImageView imageView, String imageGUID) {
		
		Bitmap image = null;
		SoftReference<Bitmap> imageReference=cacheImages.get(imageGUID);
		if (imageReference!=null) {
			image=imageReference.get();
		}
		
		// The bitmap is cleared first because a recycled row view may still show another gift's
		// icon.
		if (image == null) {
				imageView.setImageBitmap(null);
				
			// A fetch starts only when no download for this GUID is pending; containsValue scans
			// every pending entry.
			if(!doanloadGuids.containsValue(imageGUID)){
				File localImageFile = new File(imageDir, imageGUID + ".jpg");
				if(localImageFile.exists()){
					
					image= BitmapFactory.decodeFile(localImageFile.getAbsolutePath());
					if (image!=null) {
						SoftReference<Bitmap> softReference=new SoftReference<Bitmap>(image);
						cacheImages.put(imageGUID, softReference );
						imageView.setImageBitmap(image);
					}
					else {
						// A file that cannot be decoded is deleted and fetched again, so the next
						// download replaces it.
						localImageFile.delete();
						requestImage(position+1, imageGUID);
					}
				}else{
					
					requestImage(position+1, imageGUID);
				}
				
			}else{
				// While a download is pending, the launcher icon is set as a background
				// placeholder.
				imageView.setBackgroundResource(R.drawable.ic_launcher);
			}
			
		}
		else {
			imageView.setImageBitmap(image);
		}

	}

	/**
	 * Stores the GUID under the request type before sending, because getRequestContent and
	 * downloadImage look it up by that type.
	 */
	private void requestImage(int position, String imageGUID) {
		doanloadGuids.put(position, imageGUID);
		sendRequest(this, position, 0);
	}
	static class ViewHolder {
		ImageView giftImage;
		TextView giftName;
		TextView giftActpoints;
		ImageButton deleteGiftBtn;
		ChangeNumView giftNumChangeView;
	}

	/**
	 * Binds shopCards to rows; getCount returns 0 until the first load finishes.
	 */
	private class GiftAdapter extends BaseAdapter {
		Context context;

		public GiftAdapter(Context context) {
			this.context = context;
		}

		// 1. 取Item数量
		@Override
		public int getCount() {
			return shopCards == null ? 0 : shopCards.size();
		}

		// 2. 取指定位置的Item对象
		@Override
		public Object getItem(int position) {
			return shopCards.get(position);
		}

		// 3. 取Item id
		@Override
		public long getItemId(int position) {
			return position;
		}

		// 4. 取Item的View层
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// 创建或重用View
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.shopcart_giftslist, null);
				viewHolder = new ViewHolder();
				viewHolder.giftImage = (ImageView) convertView.findViewById(R.id.giftslist_image);
				viewHolder.giftName = (TextView) convertView.findViewById(R.id.giftslist_name);
				viewHolder.giftActpoints=(TextView) convertView.findViewById(R.id.giftslist_actpoints);
				viewHolder.deleteGiftBtn=(ImageButton) convertView.findViewById(R.id.deleteGiftBtn);
				viewHolder.giftNumChangeView=(ChangeNumView) convertView.findViewById(R.id.giftNumChangeView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The listeners below are attached again on each bind because views are recycled and
			// must act on the gift shown now.
			final ShopCard shopCard = shopCards.get(position);

			viewHolder.giftName.setText(shopCard.getGiftName());
			viewHolder.giftActpoints.setText("兑换积分："+shopCard.getGiftPoint());
			viewHolder.giftNumChangeView.setNum(shopCard.getBuyNumber());
			viewHolder.giftNumChangeView.setNumChangeListener(new ChangeNumView.NumChangeListener() {

				@Override
				public void onNumChange(int num) {
					// The quantity is saved to the database first, then copied into memory so the
					// total can be recomputed without a reload.
					mShopCardDBProvider.updateGiftNumber(shopCard.get_id(),num);
					shopCard.setBuyNumber(num);
					showTotalPoints();
				}
			});
			
			viewHolder.deleteGiftBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int deleteNum=mShopCardDBProvider.deleteGiftById(shopCard.get_id());
						// The cart is reloaded only when exactly one row was deleted; otherwise
						// the list is left as it is.
						if (deleteNum == 1) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
							
							LoadShopCardAsyncTask loadShopCardAsyncTask = new LoadShopCardAsyncTask(
									mShopCardDBProvider);
							loadShopCardAsyncTask.execute();
						}
					}
				});
			String imageGUID = shopCard.getGiftIconGUID();
			setImage(position, viewHolder.giftImage, imageGUID);

			return convertView;
		}

	}

	/**
	 * Reads the member's cart rows into ShopCard objects on a worker thread and publishes them on
	 * the UI thread, with a progress dialog shown during the load.
	 */
	class LoadShopCardAsyncTask extends AsyncTask<Void, Void, List<ShopCard>> {
		ShopCardDBProvider shopCardDBProvider;
	

		public LoadShopCardAsyncTask(ShopCardDBProvider shopCardDBProvider) {
			this.shopCardDBProvider = shopCardDBProvider;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(
					null,
					getString(R.string.loading_data),
					null,
					null, true);

		}

		@Override
		protected List<ShopCard> doInBackground(Void... params) {
			List<ShopCard> shopCards = new ArrayList<ShopCard>();

			Cursor shopCardCursor=null;
			try {
				shopCardCursor =shopCardDBProvider.queryMyshopCart(customerId);
				int shopcartSize = shopCardCursor.getCount();
				Log.d("shopcart", "shopcard size:" + shopcartSize);
				// Publishes the row count to IntefralExchangeDirActivity's static shopcartNum from
				// the worker thread.
				IntefralExchangeDirActivity.shopcartNum=shopcartSize;
				if (shopcartSize > 0) {
					shopCardCursor.moveToFirst();
					do {
						
						ShopCard shopCard = new ShopCard();
						shopCard.set_id(shopCardCursor.getInt(shopCardCursor
								.getColumnIndex(ShopCardDBProvider.COLUMN_ID)));
						shopCard.setMemberId(shopCardCursor.getInt(shopCardCursor
								.getColumnIndex(ShopCardDBProvider.COLUMN_MEMBERID)));
						shopCard.setGiftID(shopCardCursor.getInt(shopCardCursor
								.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTID)));

						shopCard.setGiftName(shopCardCursor
								.getString(shopCardCursor
										.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNAME)));
						shopCard.setGiftPoint(shopCardCursor.getInt(shopCardCursor
								.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTPOINT)));
						shopCard.setGiftIconGUID(shopCardCursor
								.getString(shopCardCursor
										.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTICON)));
						shopCard.setBuyNumber(shopCardCursor.getInt(shopCardCursor
								.getColumnIndex(ShopCardDBProvider.COLUMN_GIFTNUMBER)));
						
						shopCards.add(shopCard);
					} while (shopCardCursor.moveToNext());

				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// The cursor is closed on every path, including when a column lookup throws.
				if (shopCardCursor!=null) {
					shopCardCursor.close();
				}
			}
			return shopCards;
		}

		@Override
		protected void onPostExecute(List<ShopCard> result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the list, adapter and total are updated together.
			shopCards = result;
			mOrderAdapter.notifyDataSetChanged();
			showTotalPoints();
			removeDialog(DIALOG_PROGRESS);
		}

	}

}
