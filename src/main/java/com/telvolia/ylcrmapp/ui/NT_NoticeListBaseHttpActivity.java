/*
 * Shows a list of notices from a SOAP service, with an optional top-notice banner image above the
 * list. Loading is a chain of requests: onStart asks for the top notice, and parseResponse then
 * shows a cached banner, asks for an attachment download URL, or goes straight to the notice list,
 * so every branch ends by requesting the list. Service results are decrypted with the
 * application's AES key and IV and parsed with Gson. The noticelist field is shared between
 * parseResponse and the adapter, and imageGUID carries the attachment id from requestImage into
 * getRequestContent and downloadImage.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.telvolia.ylcrmapp.model.Notice;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class NT_NoticeListBaseHttpActivity extends BaseActivity {

    /**
     * Request type codes passed to sendRequest; getRequestContent and parseResponse both switch on
     * them, so each value must stay distinct.
     */
    private static final int TYPE_GETMYNOTICELIST = 0;

    private static final int TYPE_GETTOPNOTICEJSON = 1;
    private static final int TYPE_GET_ATTACHEMENT_DOWNLOADURL = 2;


    /**
     * Stays null until the first list response is parsed; the adapter treats null as an empty
     * list.
     */
    private List<Notice> noticelist;

    private NoticeListAdapter mNoticeListAdapter;
    private ListView listnotice;

    private ImageView topIV;
    /**
     * Banner drawable loaded from the cached file or from a finished download; set to null when a
     * download fails.
     */
    private Drawable topBitmap;
    /**
     * Cache directory on external storage where attachment images are stored as the GUID plus
     * ".jpg".
     */
    private String imageDir;
    /**
     * Set by requestImage before the download-URL request, then read when that request is built
     * and when the downloaded file is named.
     */
    private String imageGUID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nt_noticelist);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("公告列表");
        findViewById(R.id.navBack).setOnClickListener(this);

        // The directory name comes from a string resource and is appended to the external storage
        // root.
        imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.HDImagePath);
        topIV = (ImageView) findViewById(R.id.topIV);

        listnotice = (ListView) findViewById(R.id.lv_notice);
        mNoticeListAdapter = new NoticeListAdapter(this);
        listnotice.setAdapter(mNoticeListAdapter);
        // The clicked position indexes noticelist directly, matching the adapter's own indexing,
        // and the Notice travels to the detail screen as an intent extra.
        listnotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent thisIntent = new Intent(NT_NoticeListBaseHttpActivity.this, NT_NoticeDetailBaseHttpActivity.class);
                thisIntent.putExtra("notice", noticelist.get(position));
                startActivity(thisIntent);
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen reloads everything; the progress
        // dialog stays up until a later response or an error removes it.
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(this, TYPE_GETTOPNOTICEJSON, 0);
    }

    @Override
    public void onBackPressed() {
        // Back goes to MainTabActivity with FLAG_ACTIVITY_CLEAR_TOP and passes show=1 to it;
        // super.onBackPressed is not called, so this screen is not finished directly.
        Intent i = new Intent(this, MainTabActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("show", 1);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    @Override
    public RemoteProcessCall getRequestContent(int type) {
        // The base class gets the first chance to supply a request, and this screen's types are
        // built only when it returns null.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall != null) {
            return remoteProcessCall;
        }
        switch (type) {

            case TYPE_GETMYNOTICELIST: {
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/NoticeService.asmx";
                remoteProcessCall.Method = "GetMyNoticeListJson";

                Map<String, Object> pM = new HashMap<String, Object>();
                pM.put("AuthKey", AuthKey);

                remoteProcessCall.Params = pM;
                return remoteProcessCall;
            }

            case TYPE_GETTOPNOTICEJSON: {
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/NoticeService.asmx";
                remoteProcessCall.Method = "GetTopNoticeJson";

                Map<String, Object> pM = new HashMap<String, Object>();
                pM.put("AuthKey", AuthKey);
                remoteProcessCall.Params = pM;
                return remoteProcessCall;
            }

            case TYPE_GET_ATTACHEMENT_DOWNLOADURL: {
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://interface.crm-service.example/CRMAPPIF4/UserLogin.asmx";
                remoteProcessCall.Method = "GetAttachmentDownloadURL";

                Map<String, Object> pM = new HashMap<String, Object>();
                // Reads the imageGUID field, so requestImage must have stored it before
                // sendRequest.
                pM.put("Guid", imageGUID);
                remoteProcessCall.Params = pM;
                return remoteProcessCall;
            }
            default:
                return null;
        }
    }

    /**
     * 解析
     */
    @Override
    public boolean parseResponse(int type, Object response) {
        // The top-notice response skips the base-class parser and is always handled here; other
        // types reach the switch only when super.parseResponse returns false.
        if (type != TYPE_GETTOPNOTICEJSON) {
            if (super.parseResponse(type, response))
                return true;
        }

        SoapObject soapObject = (SoapObject) response;
        switch (type) {

            case TYPE_GETTOPNOTICEJSON: {
                String json = String.valueOf(soapObject.getProperty("GetTopNoticeJsonResult"));
                // An empty result is reported as an invalid login, and the dialog is removed here
                // because no later step in this branch would remove it.
                if (TextUtils.isEmpty(json)) {
                    removeDialog(DIALOG_PROGRESS);
                    showError("错误", "非法，请重新登录");
                    return true;
                }
                String decryptionResult = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, json);
                Log.d("NoticeList", "decryptStr:" + decryptionResult);

                // A missing or "null" decrypted result means there is no top notice, so the dialog
                // is shown again and the list is fetched directly.
                if (decryptionResult == null || "null".equalsIgnoreCase(decryptionResult)) {
                    removeDialog(DIALOG_PROGRESS);
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    sendRequest(this, TYPE_GETMYNOTICELIST, 0);
                    return true;
                }

                Gson gson = new Gson();
                Type type_ = new TypeToken<Notice>() {
                }.getType();
                Notice topNotice = gson.fromJson(decryptionResult, type_);

                // Only the first attachment of the top notice is used as the banner.
                List<Attachment> atts = topNotice.getAtts();
                if (atts.size() > 0) {

                    Attachment attachment = atts.get(0);
                    String imageGUID = attachment.getGUID();
                    File attFile = new File(imageDir, imageGUID + ".jpg");
                    // The canonical-path check catches a GUID that would place the file outside
                    // imageDir, for example one containing "../"; the banner is then skipped and
                    // only the list is loaded.
                    if (!isInsideDir(new File(imageDir), attFile)) {
                        sendRequest(this, TYPE_GETMYNOTICELIST, 0);
                    } else if (attFile.exists()) {
                        topBitmap = Drawable.createFromPath(attFile.getAbsolutePath());
                        if (topBitmap != null) {
                            topIV.setImageDrawable(topBitmap);
                            sendRequest(this, TYPE_GETMYNOTICELIST, 0);
                        } else {
                            attFile.delete();
                            requestImage(TYPE_GET_ATTACHEMENT_DOWNLOADURL, imageGUID);
                        }
                    } else {
                        requestImage(TYPE_GET_ATTACHEMENT_DOWNLOADURL, imageGUID);
                    }
                } else
                    sendRequest(this, TYPE_GETMYNOTICELIST, 0);
            }
            break;

            case TYPE_GETMYNOTICELIST: {
                // The dialog is removed first so every exit from this branch closes it.
                removeDialog(DIALOG_PROGRESS);
                String json = String.valueOf(soapObject.getProperty("GetMyNoticeListJsonResult"));
                if (TextUtils.isEmpty(json)) {

                    showError("错误", "非法，请重新登录");
                    return true;
                }
                String decryptionResult = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, json);
                // A literal "null" result only shows a toast and leaves the current list and
                // adapter as they were.
                if ("null".equalsIgnoreCase(decryptionResult)) {
                    Toast.makeText(NT_NoticeListBaseHttpActivity.this, "无通知信息!", Toast.LENGTH_SHORT).show();
                    return true;
                }

                Gson gson = new Gson();
                Type type_ = new TypeToken<ArrayList<Notice>>() {
                }.getType();
                // The whole list is replaced and the adapter notified, so the ListView redraws
                // from the new data.
                noticelist = gson.fromJson(decryptionResult, type_);

                mNoticeListAdapter.notifyDataSetChanged();

            }
            break;
            case TYPE_GET_ATTACHEMENT_DOWNLOADURL: {
                // This result is used as a plain download URL, without decryption. The list
                // request below is sent on every path, without waiting for the download to finish.
                String json = String.valueOf(soapObject.getProperty("GetAttachmentDownloadURLResult"));
                if (TextUtils.isEmpty(json)) {
                    showError("错误", "非法，请重新登录");
                } else if (!"null".equalsIgnoreCase(json)) {
                    downloadImage(type, json);
                }
                sendRequest(this, TYPE_GETMYNOTICELIST, 0);
            }

            break;
        }
        return true;
    }

    private void requestImage(int type, String guid) {
        // The GUID has to be stored before sending, because getRequestContent builds the request
        // from this field.
        imageGUID = guid;
        sendRequest(this, type, 0);
    }

    /**
     * Compares canonical paths with a trailing separator, so a sibling such as "/sd/img2" does not
     * match "/sd/img". For example, "/sd/img/../x.jpg" resolves to "/sd/x.jpg", which does not
     * start with "/sd/img/", so the result is false. An IOException counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadImage(int type, String downloadURL) {

        // Builds an Attachment that only describes the download: the name field holds the URL, the
        // extension is jpg and the GUID names the file in imageDir.
        final Attachment attachment = new Attachment();
        attachment.setAttName(downloadURL);
        attachment.setExtName("jpg");
        attachment.setGUID(imageGUID);

        MCSWebDownLoad.getInstance().DownLoadFile(imageDir, attachment, new MODCallback() {
            @Override
            public void onDownloadSize(int size) {
            }

            @Override
            public void execute(DONERESULT.ERRORCODE errcode, Object obj) {
                // On success the callback object is used as the path of the saved file and decoded
                // into the banner.
                if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
                    topBitmap = Drawable.createFromPath(obj.toString());
                    topIV.setImageDrawable(topBitmap);
                } else
                    topBitmap = null;
            }
        });
    }

    /**
     * Reads the outer noticelist directly. getCount guards against null, while getItem and getView
     * assume the position is within the list.
     */
    private class NoticeListAdapter extends BaseAdapter {

        private Context mContext;
        private int lightYellow;
        private int transparent;

        public NoticeListAdapter(Context context) {
            mContext = context;
            lightYellow = mContext.getResources().getColor(R.color.light_yellow);
            transparent = mContext.getResources().getColor(android.R.color.transparent);
        }

        @Override
        public int getCount() {
            return noticelist == null ? 0 : noticelist.size();
        }

        @Override
        public Object getItem(int position) {
            return noticelist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given. The topic text is set on
            // every call because a recycled row still shows its previous notice.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.noticeitem, null);

            }
            TextView txt_Topic = (TextView) convertView.findViewById(R.id.txt_Topic);
            Notice notice = noticelist.get(position);
            txt_Topic.setText(notice.getTopic());

            return convertView;
        }
    }
}
