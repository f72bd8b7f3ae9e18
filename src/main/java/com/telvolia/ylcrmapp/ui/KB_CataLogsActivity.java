/*
 * Lists the top-level knowledge-base catalogs with names and thumbnails; tapping one opens
 * KB_ArticleActivity for that catalog's ID. One request fetches the catalogs. Its reply is
 * AES-decrypted, parsed from JSON into cataloglist and rebound to the adapter. Thumbnails use the
 * same memory, file and download tiers as the article list, keyed by each catalog's image GUID and
 * stored in the same imageDir folder.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.adapter.AdapterBase;
import com.telvolia.ylcrmapp.http.DONERESULT;
import com.telvolia.ylcrmapp.http.MCSWebDownLoad;
import com.telvolia.ylcrmapp.http.MODCallback;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Attachment;
import com.telvolia.ylcrmapp.model.KBCatalog;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class KB_CataLogsActivity extends BaseActivity {
    private ArrayList<KBCatalog> cataloglist = new ArrayList<KBCatalog>();
    private KB_CatalogAdapter catalogadapter;
    private static final int TYPE_GETKBCATALOGSJSON = 0;
    /**
     * GUID to bitmap cache for this screen only. Entries can be emptied by the garbage collector,
     * which sends lookups back to the file in imageDir.
     */
    private HashMap<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
    private String imageDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.kb_catalog);
	// The same folder the article screen uses, so a thumbnail downloaded on one screen is found on
	// disk by the other.
	imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
		+ getResources().getString(R.string.LOWImagePath);
	catalogadapter = new KB_CatalogAdapter();
	ListView catalog_list = (ListView) findViewById(R.id.catalog_list);
	findViewById(R.id.navBack).setOnClickListener(this);

	// 绑定catalog适配器
	catalog_list.setAdapter(catalogadapter);
	// 加载catalog
	showProgress(null, getString(R.string.loading_data), null, null, true);
	// The request is sent before the click listener is attached. Any tap still uses cataloglist,
	// which stays empty until the reply is parsed.
	sendRequest(this, TYPE_GETKBCATALOGSJSON, 0);

	// 设置item点击事件
	catalog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The catalog ID travels under "Catalog". KB_ArticleActivity treats 0, its default for a
		// missing extra, as no catalog.
		bundle.putInt("Catalog", cataloglist.get(position).getID());
		openActivity(KB_ArticleActivity.class, bundle);
	    }
	});
	TextView txt_title = (TextView) findViewById(R.id.txtTitle);
	txt_title.setText("知识库");
    }

    @Override
    public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	case R.id.navBack:
	    try {
		onBackPressed();
	    } catch (Exception e) {
	    }
	    break;

	default:
	    break;
	}
    }

    @Override
    public RemoteProcessCall getRequestContent(int type) {
	// A call built by the base class takes precedence; otherwise the catalog-list call is built
	// here.
	RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
	if (remoteProcessCall != null) {
	    return remoteProcessCall;
	} else {
	    remoteProcessCall = new RemoteProcessCall();
	    remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/CustomerService.asmx";
	    Map<String, Object> Params = new HashMap<String, Object>();
	    switch (type) {
	    case TYPE_GETKBCATALOGSJSON:
		remoteProcessCall.Method = "GetKBCatalogsJson";
		Params.put("AuthKey", AuthKey);
		// A fixed SuperID of 1 asks for the catalogs under that one parent.
		Params.put("SuperID", 1);
		remoteProcessCall.Params = Params;
		break;
	    default:
		break;
	    }
	    return remoteProcessCall;
	}
    }

    @Override
    public boolean parseResponse(int type, Object response) {
	// A reply the base class reports as handled only closes the dialog. Every other reply of this
	// type is decrypted and parsed. The method always returns true.
	if (super.parseResponse(type, response)) {
	    removeDialog(DIALOG_PROGRESS);
	} else {
	    SoapObject soapObject = (SoapObject) response;
	    switch (type) {
	    case TYPE_GETKBCATALOGSJSON:
		removeDialog(DIALOG_PROGRESS);
		Gson gson = new Gson();
		// The payload is the first SOAP property, decrypted with the application's AES key and IV
		// into a JSON array of catalogs.
		String Aesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV,
			soapObject.getProperty(0).toString());
		Type typeToken = new TypeToken<ArrayList<KBCatalog>>() {
		}.getType();
		cataloglist = gson.fromJson(Aesvalue, typeToken);
		// The parsed list is a new object, so it is rebound to the adapter before the list view is
		// told to redraw.
		catalogadapter.BindDataSource();
		catalogadapter.notifyDataSetChanged();
		break;
	    default:
		break;
	    }
	}
	return true;
    }

    static class ViewHolder {
	TextView txt_catalogName;
	ImageView iv_catalogImage; // 分类图片
    }

    /**
     * Binds cataloglist rows to the item layout. The empty onReachBottom means the whole list
     * arrives in one reply.
     */
    private class KB_CatalogAdapter extends AdapterBase<KBCatalog> {
	@Override
	protected void onReachBottom() {
	}

	public void BindDataSource() {
	    this.setList(cataloglist);
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    ViewHolder holder;
	    if (convertView == null) {
		holder = new ViewHolder();
		convertView = li.inflate(R.layout.kb_catalog_item, null);
		holder.txt_catalogName = (TextView) convertView.findViewById(R.id.catalog_name);
		holder.iv_catalogImage = (ImageView) convertView.findViewById(R.id.catalog_image);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    // 动态设置image大小
	    ViewGroup.LayoutParams para = holder.iv_catalogImage.getLayoutParams();
	    para.height = 140;
	    para.width = 140;
	    holder.iv_catalogImage.setLayoutParams(para);
	    // 设置分类名称
	    holder.txt_catalogName.setText(cataloglist.get(position).getName());
	    // 设置图片
	    holder.iv_catalogImage.setImageBitmap(null);
	    // The image is cleared before the check so a recycled row drops its old picture. Only
	    // GUIDs other than the all-zero value compared here are looked up.
	    if (!cataloglist.get(position).getImageGUID().equals("00000000-0000-0000-0000-000000000000")) {
		setImage(holder.iv_catalogImage, cataloglist.get(position).getImageGUID());
	    }
	    return convertView;
	}

	@SuppressWarnings("resource")
	private void setImage(ImageView imageView, String imageGUID) {
	    // 先检索内存缓存有没有该文件
	    Bitmap image = null;
	    // Tries memory, then the JPEG file, then a download. A miss on both caches leaves the row
	    // blank until the download callback refreshes the list.
	    SoftReference<Bitmap> reference = cacheImages.get(imageGUID);
	    if (reference != null) {
		image = reference.get();
	    }
	    if (image == null) {
		// 内存缓存没有，就检索本地缓存,如果有就加入加入到内存缓存中
		File f = new File(imageDir, imageGUID + ".jpg");
		// A GUID that resolves outside imageDir gets no image and triggers no download.
		if (!isInsideImageDir(f)) {
		    return;
		}
		if (f.exists()) {
		    image = BitmapFactory.decodeFile(f.getAbsolutePath());
		    if (image != null) {
			reference = new SoftReference<Bitmap>(image);
			cacheImages.put(imageGUID, reference);
			imageView.setImageBitmap(image);
		    } else {
			// An undecodable file is removed before downloading again, so the new download
			// replaces it rather than reusing it.
			f.delete();
			downloadImage(imageGUID);
		    }
		} else {
		    downloadImage(imageGUID);
		}
	    } else {
		// 内存缓存中有，直接显示
		imageView.setImageBitmap(image);
	    }
	}
    }

    private boolean isInsideImageDir(File f) {
	try {
	    // Adding the separator makes "/sdcard/img2" fail against base "/sdcard/img/". Canonical
	    // resolution turns ".." segments into real paths before the comparison.
	    String base = new File(imageDir).getCanonicalPath() + File.separator;
	    return f.getCanonicalPath().startsWith(base);
	} catch (IOException e) {
	    return false;
	}
    }

    private void downloadImage(String guidStr) {
	Attachment att = new Attachment();
	// The download address is DownURL plus the GUID and a preview flag. The GUID and "jpg"
	// extension name the file the setImage lookup later expects.
	att.setAttName(mcApplication.DownURL + guidStr + "&PreViewImage=Y");
	att.setExtName("jpg");
	att.setGUID(guidStr);
	MCSWebDownLoad.getInstance().DownLoadFile(imageDir, att, new MODCallback() {
	    @Override
	    public void onDownloadSize(int size) {

	    }

	    @Override
	    public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
		if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
		    // Only a successful download is cached, then the whole list is refreshed so the
		    // affected rows rebind from memory. A failed download leaves the row blank until it is
		    // bound again.
		    Bitmap image = BitmapFactory.decodeFile(obj.toString());
		    SoftReference<Bitmap> reference = new SoftReference<Bitmap>(image);
		    cacheImages.put(guidStr, reference);
		    catalogadapter.notifyDataSetChanged();
		}
	    }
	});

    }
}
