/*
 * Performance menu that opens a member statistics screen, a product management screen, or a sales
 * volume screen chosen by the server's submit rules. The sell-out button requests the rule list,
 * and parseResponse decrypts it and looks for the rule whose submit day is today's day of month. A
 * matching rule opens the detail screen with that rule and type 3; otherwise the general sales
 * volume screen opens. Back navigation and the unmatched click branch always return to
 * MainTabActivity.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.SalesVolumeSubmitRule;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MyPerformanceActivity extends BaseActivity {

    private Button memberStatisticBtn;
    /**
     * Request type shared between sendRequest, getRequestContent and parseResponse.
     */
    private final int TYPE_GETSALESVOLUME3SUBMITRULELISTJSON = 2;
    private static final String TAG = "MyPerformanceActivity";
    private SalesVolumeSubmitRule rule;
    private ArrayList<SalesVolumeSubmitRule> rulelist = new ArrayList<SalesVolumeSubmitRule>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myperformance);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so returning to this screen without an AuthKey sends the user to
        // login.
        if (TextUtils.isEmpty(AuthKey)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            toLogin();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("我的绩效");
        findViewById(R.id.navBack).setOnClickListener(this);
        memberStatisticBtn = (Button) findViewById(R.id.memberStatisticBtn);
        memberStatisticBtn.setOnClickListener(this);
        findViewById(R.id.bt_sellout).setOnClickListener(this);
        findViewById(R.id.btn_runpdtlist).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other clicked id, including navBack, falls to the default branch and goes back.
        switch (v.getId()) {
            case R.id.memberStatisticBtn: {
                startActivity(new Intent(this,MyPerformanceDetailActivity.class));
            }
            break;
            case R.id.bt_sellout:
                showProgress(null, getString(R.string.loading_data), null, null, true);
                sendRequest(this, TYPE_GETSALESVOLUME3SUBMITRULELISTJSON, 0);
                break;
            case R.id.btn_runpdtlist:
                openActivity(CM_ManageProductActivity.class);
                break;
            default:
                onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainTabActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("show", 1);
        startActivity(i);
    }

    @Override
    public RemoteProcessCall getRequestContent(int type) {
        // Every locally built request carries AuthKey; Method is set only for the rule-list type.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall == null) {
            remoteProcessCall = new RemoteProcessCall();
            remoteProcessCall.REMOTE = "https://crm.example/CRMAPPIF4/CustomerService.asmx";
            Map<String, Object> Params = new HashMap<String, Object>();
            Params.put("AuthKey", AuthKey);
            switch (type) {
                case TYPE_GETSALESVOLUME3SUBMITRULELISTJSON:
                    remoteProcessCall.Method = "GetSalesVolume3SubmitRuleListJson";
                    break;
            }
            remoteProcessCall.Params = Params;
        }
        return remoteProcessCall;
    }

    @Override
    public boolean parseResponse(int type, Object response) {
        removeDialog(DIALOG_PROGRESS);
        if (!super.parseResponse(type, response)) {
            SoapObject soapObject = (SoapObject) response;
            Gson gson = new Gson();
            // The encrypted payload is taken as the response's first property and decrypted before
            // the request type is even checked.
            String Aesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, soapObject.getProperty(0).toString());
            switch (type) {
                case TYPE_GETSALESVOLUME3SUBMITRULELISTJSON: {

                    // Any exception while parsing or searching is caught, and then no screen
                    // opens.
                    try {
                        Type type1 = new TypeToken<ArrayList<SalesVolumeSubmitRule>>() {
                        }.getType();
                        rulelist = gson.fromJson(Aesvalue, type1);
                        Calendar c = Calendar.getInstance();
                        // Find the submit rule for today's day of month
                        for (SalesVolumeSubmitRule m : rulelist) {
                            // Calendar.DATE is the day of month (1 to 31). On the 5th, for
                            // example, the first rule whose submit day is 5 is chosen.
                            if (m.getSubmitDay() == c.get(Calendar.DATE)) {
                                rule = m;
                                break;
                            }
                        }
                        if (rule == null) {
                            openActivity(CM_SaleVolumeActivity.class);
                        } else {
                            Bundle bundle = new Bundle();
                            // The detail screen receives type 3 together with the matched rule.
                            bundle.putInt("Type", 3);
                            bundle.putSerializable("Rule", rule);
                            openActivity(CM_SaleVolumeDetailActivity.class, bundle);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            }
        }
        return true;
    }
}
