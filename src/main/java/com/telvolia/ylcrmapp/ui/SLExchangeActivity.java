/*
 * Runs a three-step exchange screen: look up a member by mobile number, request a verification
 * code for that member, then confirm the exchange with the entered code. onClick resets or hides
 * parts of the form, shows a progress dialog and calls sendRequest with a request type.
 * getRequestContent builds the SOAP call for that type, and parseResponse handles the reply. State
 * passes between steps through fields: member comes from the decrypted lookup reply and supplies
 * CustomerID to the later calls, and VerifyID from the code reply is sent back with the
 * confirmation.
 */
package com.telvolia.ylcrmapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.Customer;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.Tools;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class SLExchangeActivity extends BaseActivity {

    /**
     * Request type codes are passed to sendRequest and switched on in both getRequestContent and
     * parseResponse, so they must stay distinct.
     */
    private final int TYPE_SLEXCHANGE_SENDVERIFYCODE = 1;// 获取验证码
    private final int TYPE_SLEXCHANGE_CONFIRM = 2;// 金领确认
    private final int TYPE_FINDMEMBERBYTELENUM = 3;// 查询会员
    private EditText ev_searchTele;
    private EditText tv_VerifyCode;
    private TextView tv_promotorname;
    private LinearLayout ll_SL;
    /**
     * Only the lookup response assigns this, and the code and confirm requests read its ID, so
     * those requests need a prior successful lookup.
     */
    private Customer member;
    /**
     * Holds the result of the code request: a positive value means a code was issued, and it is
     * sent back unchanged in the confirm call.
     */
    private int VerifyID;
    private Button bt_SL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slexchange);
        initView();
    }

    /**
     * All four clickable views use this activity as their listener, so onClick dispatches on the
     * view id.
     */
    private void initView() {
        ev_searchTele = (EditText) findViewById(R.id.ev_searchTele);
        tv_VerifyCode = (EditText) findViewById(R.id.tv_VerifyCode);
        tv_promotorname = (TextView) findViewById(R.id.tv_promotorname);
        ll_SL = (LinearLayout) findViewById(R.id.ll_SL);
        findViewById(R.id.bt_Find).setOnClickListener(this);
        findViewById(R.id.bt_getVerify).setOnClickListener(this);
        bt_SL = (Button) findViewById(R.id.bt_SL);
        bt_SL.setOnClickListener(this);
        findViewById(R.id.navBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                onBackPressed();
                break;
            case R.id.bt_Find:
                // A new search clears the previous member's name and code and hides the exchange
                // section until a lookup succeeds; an empty number sends no request.
                ll_SL.setVisibility(View.GONE);
                tv_promotorname.setText("");
                tv_VerifyCode.setText("");
                if (!TextUtils.isEmpty(ev_searchTele.getText())) {
                    showProgress(null,
                            getString(R.string.loading_data), null, null, true);
                    sendRequest(SLExchangeActivity.this, TYPE_FINDMEMBERBYTELENUM, 0);
                }
                break;
            case R.id.bt_getVerify:
                // Hiding the confirm button here forces a fresh code reply before confirming;
                // parseResponse shows it again only for a positive VerifyID.
                bt_SL.setVisibility(View.GONE);
                showProgress(null,
                        getString(R.string.loading_data), null, null, true);
                sendRequest(SLExchangeActivity.this, TYPE_SLEXCHANGE_SENDVERIFYCODE, 0);
                break;
            case R.id.bt_SL:
                // An empty code blocks the request and flags the field instead.
                if (TextUtils.isEmpty(tv_VerifyCode.getText())) {
                    tv_VerifyCode.setError("请输入验证码!");
                } else {
                    showProgress(null,
                            getString(R.string.loading_data), null, null, true);
                    sendRequest(SLExchangeActivity.this, TYPE_SLEXCHANGE_CONFIRM, 0);
                }
                break;
        }
    }

    @Override
    public RemoteProcessCall getRequestContent(int type) {
        // A non-null item from the base class is returned as is; only otherwise is the call built
        // here.
        RemoteProcessCall item = super.getRequestContent(type);
        if (item == null) {
            item = new RemoteProcessCall();
            item.REMOTE = "https://interface.example/CRMAPPIF4/CustomerService.asmx";
            Map<String, Object> Params = new HashMap<String, Object>();
            // AuthKey goes with every request, and each type then adds its own parameters.
            Params.put("AuthKey", AuthKey);
            switch (type) {
                case TYPE_SLEXCHANGE_SENDVERIFYCODE:
                    item.Method = "SLExchange_SendVerifyCode";
                    Params.put("CustomerID", member.getID());

                    break;
                case TYPE_FINDMEMBERBYTELENUM:// 查会员信息
                    item.Method = "GetCustomerByMobileJson";
                    // The mobile number is trimmed here, while the messages in parseResponse use
                    // the untrimmed field text.
                    Params.put("Mobile", ev_searchTele.getText().toString().trim());
                    break;
                case TYPE_SLEXCHANGE_CONFIRM:
                    item.Method = "SLExchange_Confirm";
                    Params.put("CustomerID", member.getID());
                    Params.put("GiftCode", "");
                    Params.put("VerifyID", VerifyID);
                    Params.put("VerifyCode", tv_VerifyCode.getText().toString());
                    break;
            }
            item.Params = Params;
        }
        return item;
    }

    @Override
    public boolean parseResponse(int type, Object response) {
        // The dialog is removed first so it closes on every path that follows.
        removeDialog(DIALOG_PROGRESS);
        // When the base class returns true, handling ends for the code and confirm types, but the
        // lookup type is still parsed here.
        if (super.parseResponse(type, response) && type != TYPE_FINDMEMBERBYTELENUM) {
            return true;
        }
        SoapObject obj = (SoapObject) response;
        Gson mGson = new Gson();
        switch (type) {
            case TYPE_SLEXCHANGE_SENDVERIFYCODE:
                // The first property holds the result as an integer string; parseInt throws if it
                // is not numeric.
                VerifyID = Integer.parseInt(obj.getProperty(0).toString());
                if (VerifyID > 0) {
                    bt_SL.setVisibility(View.VISIBLE);
                } else {
                    String message = "";
                    // Known negative codes map to specific messages; any other non-positive value,
                    // zero included, gets the generic failure text.
                    switch (VerifyID) {
                        case -1701:
                            message = "会员无效";
                            break;
                        case -1702:
                            message = "无资格领取新客礼包";
                            break;
                        case -1703:
                            message = "已申领过新客礼包";
                            break;
                        default:
                            message = "验证码获取失败";
                            break;
                    }
                    Tools.ShowmessageDialog(SLExchangeActivity.this, message);
                }

                break;
            case TYPE_SLEXCHANGE_CONFIRM:
                // A negative result picks a failure message; zero or positive keeps the success
                // text and clears the form.
                int ResultID = Integer.parseInt(obj.getProperty(0).toString());
                String slmessage = "恭喜您替" + ev_searchTele.getText().toString() + "成功申领金领冠珍护新客礼包一份，现可给消费者发放新客礼包，谢谢。";
                if (ResultID < 0) {
                    switch (ResultID) {
                        case -1707:
                        case -1706:
                            slmessage = "对不起,您替" + ev_searchTele.getText().toString() + "申领的金领冠珍护新客礼包失败，请不要给消费者发放新客礼包，谢谢。";
                            break;
                        // The code-error constant comes from BaseActivity and gets its own
                        // message; -1706, -1707 and all other negatives share the generic failure
                        // text.
                        case RESPONSE_CHECKCODE_CODEERROE:
                            slmessage = "对不起,短信验证码错误,您替" + ev_searchTele.getText().toString()
                                    + "申领的金领冠珍护新客礼包失败，请不要给消费者发放新客礼包，谢谢。";
                            break;
                        default:
                            slmessage = "对不起,您替" + ev_searchTele.getText().toString() + "申领的金领冠珍护新客礼包失败，请不要给消费者发放新客礼包，谢谢。";
                            break;
                    }
                } else {
                    // On success the exchange section is hidden and the code and name are cleared,
                    // so the next exchange starts with a new lookup.
                    ll_SL.setVisibility(View.GONE);
                    tv_VerifyCode.setText("");
                    tv_promotorname.setText("");
                }
                Tools.ShowmessageDialog(SLExchangeActivity.this, slmessage);
                break;
            case TYPE_FINDMEMBERBYTELENUM:
                Type mType = new TypeToken<Customer>() {
                }.getType();
                // The reply is AES-decrypted with the application's key and IV, then parsed as
                // Customer JSON.
                String Aesvalue = AESProvider.decrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, obj.getProperty(0).toString());
                member = mGson.fromJson(Aesvalue, mType);
                // A null result means the number has no registered account; member is overwritten
                // with null and the exchange section stays hidden.
                if (member != null) {
                    tv_promotorname.setText("会员姓名:" + member.getRealName());
                    ll_SL.setVisibility(View.VISIBLE);
                } else {
                    removeDialog(DIALOG_PROGRESS);
                    Tools.ShowmessageDialog(SLExchangeActivity.this,
                            "您好，" + ev_searchTele.getText().toString() + "尚未进行注册，请先替消费者注册，再申领金领冠珍护新客礼包，谢谢。");
                }
                break;
        }
        // Every type handled in this method ends by returning true.
        return true;
    }
}
