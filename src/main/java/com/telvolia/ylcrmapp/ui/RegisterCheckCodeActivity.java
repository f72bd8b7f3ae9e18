/*
 * Runs the first registration step. The user enters a name and mobile number and requests an SMS
 * code, then enters the code and verifies it. On success, RegisterActivity opens with the login
 * name, mobile, real name and email. The send reply supplies a VerifyID, which the verify request
 * sends back, so a send must succeed before verification can. A flag reset by a Timer allows only
 * one send request per 60 seconds.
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
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class RegisterCheckCodeActivity extends BaseActivity {

    /**
     * Request type ids routed through sendRequest to getRequestContent and parseResponse.
     */
    private static final int TYPE_CHECKMOBILE = 0;
    private static final int TYPE_SENDVERIFYCODE = 1;
    private static final int TYPE_VERIFYCODE = 2;
    private Button navBack;
    private Button getChecksumBtn;
    private Button nextBtn;
    private EditText userNameET;
    private EditText phoneNumET;
    private EditText checksumET;
    private String userName;
    private String phoneNum;
    private String checkCode;

    /**
     * Cleared after a successful send and set back to true 60000 ms later by a TimerTask.
     */
    private boolean canGetCheckCode = true;
    /**
     * Holds the positive id from the last successful send, or 0 before any send. It is passed as
     * VerifyID in the verify call.
     */
    private int VerifyID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registercheckcode);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("注册-获取校验码");
        navBack = (Button) findViewById(R.id.navBack);
        navBack.setOnClickListener(this);
        navBack.setVisibility(View.VISIBLE);
        userNameET = (EditText) findViewById(R.id.userNameET);
        phoneNumET = (EditText) findViewById(R.id.phoneNumET);
        checksumET = (EditText) findViewById(R.id.checksumET);
        getChecksumBtn = (Button) findViewById(R.id.getChecksumBtn);
        getChecksumBtn.setOnClickListener(this);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getChecksumBtn:
                // While the flag is false, a tap only shows a toast and no request is sent.
                if (canGetCheckCode)
                    getCheckCode();
                else
                    Toast.makeText(this, "一分钟之内只能获取一次验证码!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.nextBtn:
                verifyCode();
                break;
            case R.id.navBack:
                onBackPressed();
                break;
        }
    }

    /**
     * userName and phoneNum are captured only here. The verify call reuses the phoneNum from the
     * last send, so editing the phone field afterwards does not change what is verified.
     */
    private void getCheckCode() {
        userName = userNameET.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "请先输入用户名!", Toast.LENGTH_SHORT).show();
        } else {
            phoneNum = phoneNumET.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNum)) {
                Toast.makeText(this, "请先输入手机号!", Toast.LENGTH_SHORT).show();
            } else {
                showProgress(null, getString(R.string.loading_data), null, null, true);
                sendRequest(this, TYPE_SENDVERIFYCODE, 0);
            }
        }
    }

    /**
     * Only the code text is read here; the mobile and VerifyID come from the earlier send step.
     */
    private void verifyCode() {
        checkCode = checksumET.getText().toString().trim();
        if (TextUtils.isEmpty(checkCode)) {
            Toast.makeText(this, "请先输入验证码!", Toast.LENGTH_SHORT).show();
        } else {
            showProgress(null, getString(R.string.loading_data), null, null, true);
            sendRequest(this, TYPE_VERIFYCODE, 0);
        }
    }

    /**
     * @param type 不同的请求入口，标识不同的处理方法
     * @return 返回一个请求参数的实体类
     */
    public RemoteProcessCall getRequestContent(int type) {
        // The base class builds the call first, and the local switch runs only when it returns
        // null.
        RemoteProcessCall tmp = super.getRequestContent(type);
        if (tmp != null) {
            return tmp;
        }
        switch (type) {
            case TYPE_SENDVERIFYCODE:
                tmp = new RemoteProcessCall();
                tmp.REMOTE = "https://interface.crmapp.example/CRMAPPIF4/UserLogin.asmx";
                tmp.Method = "StaffRegister_SendVerifyCode";
                {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("AuthKey", AnonymousAuthKey);
                    params.put("StaffName", userName);
                    params.put("Mobile", phoneNum);
                    tmp.Params = params;
                }
                break;
            case TYPE_VERIFYCODE:
                tmp = new RemoteProcessCall();
                tmp.REMOTE = "https://interface.crmapp.example/CRMAPPIF4/UserLogin.asmx";
                tmp.Method = "StaffRegister_CheckVerifyCode";
                {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("AuthKey", AnonymousAuthKey);
                    params.put("Mobile", phoneNum);
                    // VerifyID goes in as an int; it is 0 if no send has succeeded.
                    params.put("VerifyID", VerifyID);
                    params.put("Code", checkCode);
                    tmp.Params = params;
                }
                break;
        }
        return tmp;
    }

    @Override
    public boolean parseResponse(int requestType, Object response) {
        // The dialog is dismissed before any branch, and failed replies leave only the error
        // dialog.
        removeDialog(DIALOG_PROGRESS);
        if (super.parseResponse(requestType, response)) {
            return true;
        }
        SoapObject result = (SoapObject) response;

        switch (requestType) {
            case TYPE_SENDVERIFYCODE:
                int sendResult = Integer.parseInt(result.getProperty("StaffRegister_SendVerifyCodeResult")
                        .toString());
                // A positive result is the verification id. For example, a reply of 123 sets
                // VerifyID to 123 and locks the send button for 60 s. Zero and negative values
                // fall to the code switch below.
                if (sendResult > 0) {
                    VerifyID = sendResult;
                    canGetCheckCode = false;
                    Timer timer = new Timer();
                    // The task runs on the Timer's own thread after 60000 ms and only resets the
                    // flag.
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            canGetCheckCode = true;
                        }
                    }, 60000);
                    Toast.makeText(this, "短信已发送，请查收!", Toast.LENGTH_SHORT).show();
                } else {
                    switch (sendResult) {
                        case RESPONSE_PHONENUM_MALFORMED:
                            showError("错误", "手机号码格式错误");
                            break;
                        case RESPONSE_SENDSMS_EMPTYCLASS:
                            showError("错误", "短信模板内容为空");
                            break;
                        case RESPONSE_SENDSMS_NOCLASS:
                            showError("错误", "无验证码模板");
                            break;
                        case RESPONSE_SENDSMS_SENDFIAL:
                            showError("错误", "短信发送失败");
                            break;
                        case RESPONSE_R_OBTAINSTAFFMSGFAIL:
                            showError("错误", "获取员工信息失败");
                            break;
                        case RESPONSE_R_SMSSENDFAIL:
                            showError("错误", "短信验证码发送失败");
                            break;
                        case RESPONSE_R_NAMEMOBILEMATE:
                            showError("错误", "员工姓名与手机号码不匹配");
                            break;
                        case RESPONSE_R_MANYSTAFFMSG:
                            showError("错误", "有多个该手机号码的员工信息");
                            break;
                        case RESPONSE_R_NOSTAFFMSG:
                            showError("错误", "无该手机号码的员工信息");
                            break;
                        case RESPONSE_R_MOBILE_REGISTERED:
                            showError("错误", "手机号码已注册");
                            break;
                        // When the code equals RESPONSE_OK, the reply's AuthKey replaces
                        // AnonymousAuthKey, which later requests put in their parameters.
                        case RESPONSE_OK:
                            AnonymousAuthKey = String.valueOf(result.getProperty("AuthKey"));
                            break;
                    }
                }
                break;
            case TYPE_VERIFYCODE:
                int checkResult = Integer.parseInt(result.getProperty("StaffRegister_CheckVerifyCodeResult")
                        .toString());
                // Result codes not listed here show no message.
                switch (checkResult) {
                    case RESPONSE_OK:
                        String LoginName = String.valueOf(result.getProperty("LoginName"));
                        String Email = String.valueOf(result.getProperty("Email"));
                        Intent thisIntent = new Intent(this, RegisterActivity.class);
                        thisIntent.putExtra("LoginName", LoginName);
                        thisIntent.putExtra("Mobile", phoneNum);
                        thisIntent.putExtra("RealName", userName);
                        // An empty Email element comes back as the text "anyType{}". That value is
                        // sent as an empty string so RegisterActivity's email field starts blank.
                        if (!"anyType{}".equalsIgnoreCase(Email))
                            thisIntent.putExtra("Email", Email);
                        else
                            thisIntent.putExtra("Email", "");
                        // This activity is not finished, so going back from RegisterActivity
                        // returns here.
                        startActivity(thisIntent);
                        break;
                    case RESPONSE_R_CHECKCODEFIAL:
                        showError("错误", "验证码校验失败");
                        break;
                }
                break;
        }
        // Every reply is reported as handled once the base class has declined it.
        return true;
    }
}
