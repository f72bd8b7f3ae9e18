/*
 * Lists the members the signed-in user has invited under the points privilege scheme and opens a
 * member's details on tap. The list is requested as soon as the screen is created; the base class
 * takes the call built by getRequestContent and returns the reply to parseResponse. That reply is
 * decrypted, parsed into CouponClientJoinInfo objects kept in myCustomers, and flattened by
 * BindList into maps for a SimpleAdapter. The item click handler indexes myCustomers directly,
 * relying on BindList keeping the same order.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.CouponClientJoinInfo;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/*
 * 我的积分特权会员
 */
public class MyInvitedClientActivity extends BaseActivity {

    private static final String TAG = MyInvitedClientActivity.class.getSimpleName();

    /**
     * Request type for the invited-client list, matched in getRequestContent and parseResponse.
     */
    private static final int TYPE_GETMYMEMBER = 1;
    //列表
    private ListView member_list;
    //会员数据
    List<CouponClientJoinInfo> myCustomers;

    /**
     * Sends the request immediately, so the list loads with no user action.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myinvitedclientlist);

        TextView titleTV = (TextView) this.findViewById(R.id.txtTitle);
        titleTV.setText("我的积分特权会员");

        findViewById(R.id.navBack).setOnClickListener(this);

        member_list = (ListView) this.findViewById(R.id.member_list);

        // The progress dialog stays up until parseResponse removes it.
        showProgress(null, getString(R.string.loading_data), null, null, true);
        //加载我的会员列表
        sendRequest(this, TYPE_GETMYMEMBER, 0);

        findViewById(R.id.navBack).setOnClickListener(this);

        // Rows appear only after BindList has run on a non-empty list, so a click always finds
        // myCustomers filled.
        member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent thisIntent = new Intent(MyInvitedClientActivity.this, MemberInfoActivity.class);
                // The clicked row's mobile number is the only key passed to MemberInfoActivity.
                thisIntent.putExtra("customerphoneNum", myCustomers.get(position).getMobile());
                thisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(thisIntent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the call only when the base class supplies none for this type, sending just the
     * AuthKey.
     */
    @Override
    public RemoteProcessCall getRequestContent(int type) {
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall == null) {
            switch (type) {
                case TYPE_GETMYMEMBER:
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "https://crm.example/CRMAPPIF4/CustomerService.asmx";
                    remoteProcessCall.Method = "GetMyInvitedClientListJson";
                    Map<String, Object> Params = new HashMap<String, Object>();
                    Params.put("AuthKey", this.AuthKey);
                    remoteProcessCall.Params = Params;
                    break;
            }
        }
        return remoteProcessCall;
    }

    /**
     * Always returns true; the progress dialog is removed first so it closes even when the base
     * class consumes the reply.
     */
    @Override
    public boolean parseResponse(int type, Object response) {
        removeDialog(DIALOG_PROGRESS);
        if (!super.parseResponse(type, response)) {
            SoapObject obj = (SoapObject) response;
            // Reads the first property by index rather than by name.
            String customerStr = String.valueOf(obj.getProperty(0));

            // A missing or empty payload is treated as an invalid session.
            if (TextUtils.isEmpty(customerStr)) {
                showError("错误", "非法，请重新登录");
            } else {
                if (type == TYPE_GETMYMEMBER) {
                    // Decrypted with the application's AES key and IV before JSON parsing.
                    customerStr = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, customerStr);
                    Gson gson = new Gson();
                    Type type1 = new TypeToken<ArrayList<CouponClientJoinInfo>>() {
                    }.getType();
                    // Kept in the field because the item click handler looks up rows by position
                    // in this list.
                    myCustomers = gson.fromJson(customerStr, type1);
                    // An empty list leaves the ListView without an adapter, so nothing is shown
                    // beyond the toast.
                    if (myCustomers.size() == 0) {
                        Toast.makeText(this, "没有您的会员信息！", Toast.LENGTH_LONG).show();
                    } else {
                        BindList(myCustomers);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Turns each member into a map keyed by the same strings used in the from array below,
     * preserving list order so positions match myCustomers.
     */
    private void BindList(List<CouponClientJoinInfo> customers) {

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (CouponClientJoinInfo m : customers) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("memberNameTV", m.getClientName());
            map.put("MobileTV", m.getMobile());
            map.put("InviteDateTV", m.getInviteDate());
            map.put("UsageEndDateTV", m.getUsageEndDate());
            map.put("ExchangeStateNameTV", m.getExchangeStateName());
            map.put("ExchangeDateTV", m.getExchangeDate());
            list.add(map);
        }

        // SimpleAdapter binds from-keys to view ids by array position, so the two arrays must stay
        // the same length and in the same order.
        SimpleAdapter adapter = new SimpleAdapter(this,
                list,
                R.layout.myinvitedclient_item,
                new String[]{"memberNameTV",
                        "MobileTV",
                        "InviteDateTV",
                        "UsageEndDateTV",
                        "ExchangeStateNameTV",
                        "ExchangeDateTV"},
                new int[]{R.id.memberNameTV,
                        R.id.MobileTV,
                        R.id.InviteDateTV,
                        R.id.UsageEndDateTV,
                        R.id.ExchangeStateNameTV,
                        R.id.ExchangeDateTV});
        // Setting a new adapter replaces any earlier rows rather than appending to them.
        member_list.setAdapter(adapter);
    }
}
