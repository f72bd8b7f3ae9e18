/*
 * Shows the knowledge-base articles of one catalog as a list of titles with thumbnails, and opens
 * an article's detail screen when a row is tapped. On creation it reads the catalog ID from the
 * intent and asks the service for that catalog's articles; the search button sends a keyword
 * search for the same catalog instead. The base class calls getRequestContent to build each SOAP
 * call and parseResponse to handle the reply. The reply's first SOAP property is AES-decrypted and
 * parsed from JSON into Articlelist, which is then rebound to the adapter. Row images come from a
 * soft-reference memory cache, then a JPEG file in imageDir, then a download whose callback
 * refreshes the list.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.telvolia.ylcrmapp.model.KBArticle;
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

public class KB_ArticleActivity extends BaseActivity {
    /**
     * Replaced wholesale by each parsed response, not appended to. getExView and the click handler
     * index it by list position, so it must stay in step with what the adapter was given.
     */
    private ArrayList<KBArticle> Articlelist = new ArrayList<KBArticle>();
    private KB_ArticleAdapter Articleadapter;
    private int Catalog;
    private EditText et_keyword;

    private static final int TYPE_GETKBARTICLESBYCATALOGJSON = 1;
    private static final int TYPE_KBARTICLESEARCHJSON = 2;
    /**
     * Maps an image GUID to its decoded bitmap. Soft references let the garbage collector drop
     * bitmaps under memory pressure, so a present key can still yield null and send setImage back
     * to the file cache.
     */
    private HashMap<String, SoftReference<Bitmap>> cacheImages = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Folder on external storage, built from the storage root plus the LOWImagePath string
     * resource; every cached or downloaded thumbnail is stored here as GUID.jpg.
     */
    private String imageDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_atricle);
        // KB_CataLogsActivity passes the tapped catalog's ID under this same key; 0 is the default
        // when the extra is absent.
        Catalog = getIntent().getIntExtra("Catalog", 0);
        if (Catalog == 0) {
            finish();
        }
        Articleadapter = new KB_ArticleAdapter();
        initView();
        imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + getResources().getString(R.string.LOWImagePath);
        // The progress dialog shown here is removed in parseResponse once a reply arrives.
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(this, TYPE_GETKBARTICLESBYCATALOGJSON, 0);
    }

    private void initView() {
        TextView txt_title = (TextView) findViewById(R.id.txtTitle);
        txt_title.setText("知识库");
        ListView Article_list = (ListView) findViewById(R.id.atricle_list);
        Article_list.setAdapter(Articleadapter);

        et_keyword = (EditText) findViewById(R.id.et_keyword);
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.bt_search).setOnClickListener(this);

        // 设置item点击事件
        Article_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The article object is passed whole as a Serializable under the "KBArticle" key,
                // which KB_ArticleDetailActivity reads back, so the detail screen needs no fetch
                // of its own.
                bundle.putSerializable("KBArticle", Articlelist.get(position));
                openActivity(KB_ArticleDetailActivity.class, bundle);
            }
        });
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
            case R.id.bt_search:
                // An empty keyword sends nothing and leaves the current list as it is.
                if (!TextUtils.isEmpty(et_keyword.getText())) {
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    sendRequest(this, TYPE_KBARTICLESEARCHJSON, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public RemoteProcessCall getRequestContent(int type) {
        // A call built by the base class takes precedence; only when it returns null is a call
        // built here for this screen's request types.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall != null) {
            return remoteProcessCall;
        } else {
            remoteProcessCall = new RemoteProcessCall();
            remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/CustomerService.asmx";
            Map<String, Object> Params = new HashMap<String, Object>();
            switch (type) {
                case TYPE_GETKBARTICLESBYCATALOGJSON:
                    remoteProcessCall.Method = "GetKBArticlesByCatalogJson";
                    Params.put("AuthKey", AuthKey);
                    Params.put("Catalog", Catalog);
                    remoteProcessCall.Params = Params;
                    break;
                case TYPE_KBARTICLESEARCHJSON:
                    remoteProcessCall.Method = "KBArticleSearchJson";
                    Params.put("AuthKey", AuthKey);
                    Params.put("Catalog", Catalog);
                    // The keyword is read when the request is built, not when the button is
                    // pressed.
                    Params.put("KeyWord", et_keyword.getText().toString());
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
        // When the base class reports the reply as handled, only the dialog is removed and the
        // payload is not read. The method always returns true.
        if (super.parseResponse(type, response)) {
            removeDialog(DIALOG_PROGRESS);
        } else {
            SoapObject soapObject = (SoapObject) response;
            Gson gson = new Gson();
            // The payload is the first SOAP property, decrypted with the application's AES key and
            // IV into a JSON array of articles.
            String Aesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, soapObject.getProperty(0).toString());
            Type typeToken;
            switch (type) {
                case TYPE_GETKBARTICLESBYCATALOGJSON:
                case TYPE_KBARTICLESEARCHJSON:
                    removeDialog(DIALOG_PROGRESS);
                    typeToken = new TypeToken<ArrayList<KBArticle>>() {
                    }.getType();
                    // Catalog listings and keyword searches share one result shape, so both
                    // replace the same list.
                    Articlelist = gson.fromJson(Aesvalue, typeToken);
                    // Because the field now points to a new list object, it has to be handed to
                    // the adapter again before notifying, or the adapter would keep the old list.
                    Articleadapter.BindDataSource();
                    Articleadapter.notifyDataSetChanged();
                    break;
            }
        }
        return true;
    }

    /**
     * Binds Articlelist rows to the same item layout the catalog screen uses. The empty
     * onReachBottom means no further pages are loaded.
     */
    private class KB_ArticleAdapter extends AdapterBase<KBArticle> {
        @Override
        protected void onReachBottom() {
        }

        public void BindDataSource() {
            this.setList(Articlelist);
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
            // Every row's image view is forced to 140 by 140 pixels, including recycled rows.
            para.height = 140;
            para.width = 140;
            holder.iv_catalogImage.setLayoutParams(para);
            // 设置标题
            holder.txt_catalogName.setText(Articlelist.get(position).getTitle());
            // 设置图片
            holder.iv_catalogImage.setImageBitmap(null);
            // The image is cleared first so a recycled row never shows the previous row's picture.
            // A lookup is made only when the GUID differs from the all-zero value compared here.
            if (!Articlelist.get(position).getImageGUID().equals("00000000-0000-0000-0000-000000000000")) {
                setImage(holder.iv_catalogImage, Articlelist.get(position).getImageGUID());
            }
            return convertView;
        }

        @SuppressWarnings("resource")
        private void setImage(ImageView imageView, String imageGUID) {
            // 先检索内存缓存有没有该文件
            Bitmap image = null;
            // Looks up three tiers in order: memory cache, then the file imageDir/GUID.jpg, then a
            // download. Only the first two set the view right away.
            SoftReference<Bitmap> reference = cacheImages.get(imageGUID);
            if (reference != null) {
                image = reference.get();
            }
            if (image == null) {
                // 内存缓存没有，就检索本地缓存,如果有就加入加入到内存缓存中
                File f = new File(imageDir, imageGUID + ".jpg");
                // A GUID whose resolved path falls outside imageDir is skipped entirely: it is
                // neither read nor downloaded.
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
                        // A file that exists but cannot be decoded is deleted and fetched again,
                        // so a broken file is not retried forever.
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

    /**
     * Holds a row's views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView txt_catalogName;
        ImageView iv_catalogImage; // 分类图片
    }

    private boolean isInsideImageDir(File f) {
        try {
            // The separator is appended so a sibling folder cannot pass the prefix test. With
            // imageDir "/sdcard/img", "/sdcard/img2/a.jpg" fails because it does not start with
            // "/sdcard/img/". Canonical paths resolve ".." first, so a GUID of "../x" becomes
            // "/sdcard/x.jpg" and is rejected.
            String base = new File(imageDir).getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadImage(String guidStr) {
        Attachment att = new Attachment();
        // The download address is the application's DownURL with the GUID and a preview flag
        // appended. The extension and GUID tell the downloader how to name the file in imageDir.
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
                    // On success the downloaded path is decoded and cached under the GUID.
                    // notifyDataSetChanged then rebinds the rows, and the next setImage call for
                    // that GUID is served from memory. Other result codes are ignored, so the row
                    // stays blank.
                    Bitmap image = BitmapFactory.decodeFile(obj.toString());
                    SoftReference<Bitmap> reference = new SoftReference<Bitmap>(image);
                    cacheImages.put(guidStr, reference);
                    Articleadapter.notifyDataSetChanged();
                }
            }
        });

    }
}
