/*
 * Lets a user redeem a love card code, with an optional gift code, for the customer whose id
 * arrives in the customerID extra. A tap on the exchange button reads and checks the fields.
 * sendRequest then leads to getRequestContent building the CustomerExchangeCouponWithGift call.
 * parseResponse turns its result code into an error dialog or, on success, a toast and a return to
 * MainTabActivity.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylpmapp.R;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class LoveCardExchangeActivity extends BaseActivity {

    /**
     * Taken from the launching intent and sent as-is; it is null when the extra is missing.
     */
    private String customerID;
    private Button exchangeBtn;
    /**
     * Set from the field in exchangeLoveCard just before the request, and read by
     * getRequestContent when the call is built.
     */
    private String lovecardCode;
    private EditText lovecardCodeEV;//        <ConponCode>优惠券编码</ConponCode>(必填)
    private EditText giftCodeET;
    private String giftCode;
//        <GiftCode>赠品编码</> (选填)
    private static final int TYPE_LOVECARD_EXCHANGE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lovecardexchange);
        initView();

    }


    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("爱心卡兑换");
        this.customerID = getIntent().getStringExtra("customerID");
        findViewById(R.id.navBack).setOnClickListener(this);
        exchangeBtn = (Button) findViewById(R.id.exchangeBtn);
        exchangeBtn.setOnClickListener(this);
        lovecardCodeEV = (EditText) findViewById(R.id.lovecardCode);
        giftCodeET = (EditText) findViewById(R.id.giftCode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.exchangeBtn:
                exchangeLoveCard();
                break;
            case R.id.navBack:
                onBackPressed();
                break;
        }
    }

    /**
     * After the normal back handling ends this screen, MainTabActivity is brought forward with
     * CLEAR_TOP, which drops anything above it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(this, MainTabActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Only the card code is required. An empty gift code is still sent, as an empty string.
     */
    private void exchangeLoveCard() {
        lovecardCode = lovecardCodeEV.getText().toString().trim();
        giftCode = giftCodeET.getText().toString().trim();
        if (TextUtils.isEmpty(this.lovecardCode))
            Toast.makeText(this, "请输入爱心卡编码!", Toast.LENGTH_SHORT).show();
        else {
            showProgress(null, getString(R.string.loading_data), null, null, true);
            sendRequest(LoveCardExchangeActivity.this, TYPE_LOVECARD_EXCHANGE, 0);
        }
    }

    @Override
    public RemoteProcessCall getRequestContent(int id_request) {
        RemoteProcessCall remoteProcessCall = super.getRequestContent(id_request);
        if (remoteProcessCall == null)
            switch (id_request) {
                case TYPE_LOVECARD_EXCHANGE:
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/CustomerService.asmx";
                    remoteProcessCall.Method = "CustomerExchangeCouponWithGift";
                    Map<String, Object> Params1 = new HashMap<String, Object>();
                    Params1.put("AuthKey", AuthKey);
                    Params1.put("CustomerID", this.customerID);
                    // The key is spelled ConponCode as written; changing the spelling changes the
                    // parameter name the service receives.
                    Params1.put("ConponCode", this.lovecardCode);
                    Params1.put("GiftCode", this.giftCode);
                    remoteProcessCall.Params = Params1;
                    break;
            }
        return remoteProcessCall;
    }

    @Override
    public boolean parseResponse(int id_request, Object response) {
        // The dialog closes first for every reply. When the base class has handled the reply, the
        // empty statement leaves nothing more to do.
        removeDialog(DIALOG_PROGRESS);
        if (super.parseResponse(id_request, response))
            ;
        else {
            int Result;
            SoapObject soapObject = (SoapObject) response;
            switch (id_request) {
                case TYPE_LOVECARD_EXCHANGE:
                    // Each known failure code shows its own error dialog and keeps the user on
                    // this screen. A code not listed shows nothing.
                    Result = Integer.parseInt(soapObject.getProperty("CustomerExchangeCouponWithGiftResult").toString());
                    switch (Result) {
                        // An invalid session shows the error and then sends the user to log in
                        // again through toLogin().
                        case RESPONSE_SESSION_INVALID:
                            showError("错误", "用户SESSION非法，需重新登录");
                            toLogin();
                            break;
                        case RESPONSE_EXCHANGE_FAIL:
                            showError("错误", "优惠券兑换失败");
                            break;
                        case RESPONSE_COUPON_NOFIT:
                            showError("错误", "不符合兑换优惠券的条件");
                            break;
                        case RESPONSE_COUPON_PHONE_INVALIDE:
                            showError("错误", "手机号码无效");
                            break;
                        case -1555:
                            showError("错误", "该客户已达到允许的最大活动参加次数");
                            break;
                        case RESPONSE_COUPON_EXCHANGED:
                            showError("错误", "优惠券已兑换");
                            break;
                        case -1553:
                            showError("错误", "优惠券非本人使用");
                            break;
                        case -1552:
                            showError("错误", "优惠券已过期");
                            break;
                        case -1551:
                            showError("错误", "优惠券编码不存在");
                            break;
                        // Success shows a long toast and returns to MainTabActivity with
                        // CLEAR_TOP. This screen does not call finish() here; CLEAR_TOP removes it
                        // only when it sits above an existing MainTabActivity.
                        case RESPONSE_OK:
                            Toast toast = Toast.makeText(this, "爱心卡兑换成功！", Toast.LENGTH_LONG);
                            toast.show();
                            Intent i = new Intent(this, MainTabActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            break;
                    }
                    break;
            }
        }
        return true;
    }
}
