/*
 * Shows a date-filtered points summary for the signed-in user's members: two buttons hold the
 * start and end dates, a search button triggers a remote call, and the decrypted JSON reply fills
 * a list. The two Calendar fields feed the pickers, while the button texts, written in yyyy-MM-dd
 * from those calendars, are what gets sent as BeginDate and EndDate. A search clears the shared
 * myCustomers list, checks the range, shows a progress dialog and calls sendRequest;
 * getRequestContent builds the SOAP call for that type and parseResponse appends the decoded rows
 * through fillData. MemberAdapter reads the same list, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.telvolia.ylcrmapp.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.telvolia.ylcrmapp.model.DicDataItem;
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

/*
 * 会员统计
 */
public class MemberStatisticActivity extends BaseActivity {

    private static final String TAG = MemberStatisticActivity.class.getSimpleName();

    /**
     * Request type passed to sendRequest and matched again in getRequestContent and parseResponse.
     */
    private static final int TYPE_GETMYCLIENTPOINTSSUMMARY = 0;
    /**
     * Managed dialog ids; showDialog, onCreateDialog and onPrepareDialog must all use the same
     * values so each picker binds to its own calendar.
     */
    private static final int START_DATE_DIALOG_ID = 3;
    private static final int END_DATE_DIALOG_ID = 4;
    //查询按钮
    private Button searchBtn;
    //列表
    private ListView member_list;
    //开始日期
    private Button startDataBtn;
    //结束日期
    private Button endDataBtn;
    //开始日期
    private String startDataStr;
    //结束日期
    private String endDataStr;
    //我的会员列表适配器
    private MemberAdapter mMemberAdapter;
    //开始日期和结束日期，用于存放经过改变后的日期
    private Calendar mStartCalendar;
    /**
     * Both calendars keep the time of day captured in onCreate, because the picker listeners only
     * overwrite year, month and day.
     */
    private Calendar mEndCalendar;
    //日期格式
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    //会员信息
    private List<DicDataItem> myCustomers = new ArrayList<DicDataItem>();

    /**
     * Builds the list with an empty adapter and sets the default range, from one month ago to
     * today, without loading any data until the search button is pressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberstatistics);

        TextView titleTV = (TextView) this.findViewById(R.id.txtTitle);
        titleTV.setText("会员统计");

        findViewById(R.id.navBack).setOnClickListener(this);

        member_list = (ListView) this.findViewById(R.id.member_list);
        mMemberAdapter = new MemberAdapter(this);
        member_list.setAdapter(mMemberAdapter);

        startDataBtn = (Button) this.findViewById(R.id.startDataBtn);
        endDataBtn = (Button) this.findViewById(R.id.endDataBtn);
        searchBtn = (Button) this.findViewById(R.id.searchBtn);

        startDataBtn.setOnClickListener(this);
        endDataBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        //获取当前系统日期
        mStartCalendar = Calendar.getInstance();
        // Calendar.add clamps to the length of the target month, so starting from the 31st with a
        // 30-day previous month gives the 30th.
        mStartCalendar.add(Calendar.MONTH, -1);
        mEndCalendar = Calendar.getInstance();

        String startDataString = sdf.format(mStartCalendar.getTime());
        startDataBtn.setText(startDataString);
        String endDataString = sdf.format(mEndCalendar.getTime());
        endDataBtn.setText(endDataString);
    }

    /**
     * 加载会员信息
     */
    private void searchMyMember() {
        // Emptying the list before the request lets a new search replace the old rows rather than
        // append to them, since fillData only adds.
        myCustomers.clear();
        mMemberAdapter.notifyDataSetChanged();

        getMyMemberInfo();
    }

    /**
     * The picker reports a zero-based month, the same convention as Calendar.MONTH, so choosing
     * the third month stores 2 and formats as 03.
     */
    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mStartCalendar.set(Calendar.YEAR, year);
            mStartCalendar.set(Calendar.MONTH, monthOfYear);
            mStartCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String dataString = sdf.format(mStartCalendar.getTime());
            startDataBtn.setText(dataString);
        }
    };

    /**
     * Same as the start listener, but writes mEndCalendar and the end button.
     */
    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mEndCalendar.set(Calendar.YEAR, year);
            mEndCalendar.set(Calendar.MONTH, monthOfYear);
            mEndCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String dataString = sdf.format(mEndCalendar.getTime());
            endDataBtn.setText(dataString);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                onBackPressed();
                break;
            case R.id.memberSearchBtn:
                Intent thisIntent = new Intent(this, MemberQueryActivity.class);
                thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(thisIntent);
                break;
            case R.id.startDataBtn:
                showDialog(START_DATE_DIALOG_ID);
                break;
            case R.id.endDataBtn:
                showDialog(END_DATE_DIALOG_ID);
                break;
            case R.id.searchBtn:
                searchMyMember();
                break;
            default:
                break;
        }
    }

    /**
     * 获取我的会员列表
     */
    private void getMyMemberInfo() {
        // The dates sent to the server come from the button labels, which always mirror the
        // calendars in the yyyy-MM-dd format.
        startDataStr = startDataBtn.getText().toString();
        endDataStr = endDataBtn.getText().toString();

        if (TextUtils.isEmpty(startDataStr)) {
            Toast.makeText(this, "请先输入开始日期", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(endDataStr)) {
            Toast.makeText(this, "请输入结束日期", Toast.LENGTH_SHORT).show();
        } else {
            // The range check compares full timestamps, including the time of day kept from
            // onCreate, so an equal start and end date passes because the start calendar was
            // created first.
            if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
                Toast.makeText(this, "结束日期大于开始，请重新输入", Toast.LENGTH_SHORT).show();
            } else {
                // The progress dialog stays up until parseResponse removes it when the reply
                // arrives.
                showProgress(null, getString(R.string.loading_data), null,
                        null, true);
                //加载我的会员列表
                sendRequest(this, TYPE_GETMYCLIENTPOINTSSUMMARY, 0);
            }
        }
    }

    /**
     * Runs only the first time a given id is shown; the dialog is then kept and reused, which is
     * why onPrepareDialog resyncs the date.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case START_DATE_DIALOG_ID:
                dialog = new DatePickerDialog(
                        this,
                        mStartDateSetListener,
                        mStartCalendar.get(Calendar.YEAR),
                        mStartCalendar.get(Calendar.MONTH),
                        mStartCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            case END_DATE_DIALOG_ID:
                dialog = new DatePickerDialog(
                        this,
                        mEndDateSetListener,
                        mEndCalendar.get(Calendar.YEAR),
                        mEndCalendar.get(Calendar.MONTH),
                        mEndCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Called before every showing of a managed dialog, so a reused picker opens on the calendar's
     * current date rather than the one it had when created.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case START_DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(
                        mStartCalendar.get(Calendar.YEAR),
                        mStartCalendar.get(Calendar.MONTH),
                        mStartCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            case END_DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(
                        mEndCalendar.get(Calendar.YEAR),
                        mEndCalendar.get(Calendar.MONTH),
                        mEndCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the call only when the base class supplies none for this type, posting AuthKey and
     * the two date strings read in getMyMemberInfo.
     */
    @Override
    public RemoteProcessCall getRequestContent(int type) {
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall == null) {
            switch (type) {
                case TYPE_GETMYCLIENTPOINTSSUMMARY:
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "https://crm.example/CRMAPPIF4/CustomerService.asmx";
                    remoteProcessCall.Method = "GetMyClientPointsSummaryJson";
                    Map<String, Object> Params = new HashMap<String, Object>();
                    Params.put("AuthKey", this.AuthKey);
                    Params.put("BeginDate", this.startDataStr);
                    Params.put("EndDate", this.endDataStr);
                    remoteProcessCall.Params = Params;
                    break;
            }
        }
        return remoteProcessCall;
    }

    /**
     * Always returns true after its own handling, and removes the progress dialog first so it
     * closes even when the base class consumes the reply.
     */
    @Override
    public boolean parseResponse(int type, Object response) {
        removeDialog(DIALOG_PROGRESS);
        if (!super.parseResponse(type, response)) {
            SoapObject obj = (SoapObject) response;
            // The result is read by property name; a missing or empty value is treated as an
            // invalid session.
            String customerStr = String.valueOf(obj.getProperty("GetMyClientPointsSummaryJsonResult"));

            if (TextUtils.isEmpty(customerStr)) {
                showError("错误", "非法，请重新登录");
            } else {
                if (type == TYPE_GETMYCLIENTPOINTSSUMMARY) {
                    // The payload is AES-decrypted with the key and IV held by the application
                    // before being parsed as JSON.
                    customerStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, customerStr);
                    Gson gson = new Gson();
                    Type type1 = new TypeToken<ArrayList<DicDataItem>>() {
                    }.getType();
                    // This local list shadows the field; its rows reach the adapter only through
                    // fillData.
                    List<DicDataItem> myCustomers = gson.fromJson(customerStr, type1);

                    fillData(myCustomers);

                    // An empty result still leaves the list cleared by searchMyMember, so the
                    // toast is the only feedback.
                    if (myCustomers.size() == 0) {
                        Toast.makeText(this, "没有您的会员信息！", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Appends rather than replaces, relying on searchMyMember having cleared the list before the
     * request.
     */
    private void fillData(List<DicDataItem> customers) {
        this.myCustomers.addAll(customers);
        mMemberAdapter.notifyDataSetChanged();
    }

    /*
     * 会员适配器
     */
    private class MemberAdapter extends BaseAdapter {
        /**
         * Used only to get a LayoutInflater for new rows.
         */
        Context context;

        public MemberAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            // Returns 0 when the list is null, so the ListView shows no rows.
            return myCustomers == null ? 0 : myCustomers.size();
        }

        @Override
        public Object getItem(int position) {
            return myCustomers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one and inflates a fresh row otherwise; each call
            // rewrites both text views, so no stale values remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.memberstatistics_item, null);
            }
            DicDataItem customer = myCustomers.get(position);
            TextView NameTV = (TextView) convertView.findViewById(R.id.NameTV);
            TextView valueTV = (TextView) convertView.findViewById(R.id.valueTV);
            NameTV.setText(customer.getName());
            valueTV.setText(customer.getValue());

            return convertView;
        }
    }
}
