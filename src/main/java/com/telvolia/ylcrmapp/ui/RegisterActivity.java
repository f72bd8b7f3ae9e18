/*
 * Completes staff registration once a mobile number has been verified. The mobile, real name,
 * login name and email arrive as intent extras, and the password fields are checked locally. A
 * chain of SOAP calls then runs: username check, registration, login, and a fetch of the current
 * user's JSON. Each reply handler in parseResponse starts the next step with sendRequest, and
 * getRequestContent builds each call from the fields that register() captured. The chain ends by
 * opening the main tabs or by returning to the login screen.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.LoginUser;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.Tools;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class RegisterActivity extends BaseActivity {

    /**
     * Request type ids passed to sendRequest and handed back to getRequestContent and
     * parseResponse; at runtime they are used in the order 2, 0, 1, 3.
     */
    private static final int TYPE_USERREGISTER = 0;
    private static final int TYPE_LOGINEX = 1;
    private static final int TYPE_CHECKUSERNAME = 2;
    private static final int TYPE_GETMYMEMBERINFO = 3;
    private Button confirmRegister;
    private TextView registerPhoneTV;
    private EditText userPwdET;
    private EditText userEmailET;
    private EditText confirmUserPwdET;
    private TextView realNameET;
    private TextView loginNameET;
    /**
     * loginName, userPwd and userEmail are overwritten in register() and read later when each
     * request is built, so they must be set before the first sendRequest.
     */
    private String mobile;
    private String realName;
    private String loginName;
    private String userPwd;
    private String userEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // These extra keys match the ones RegisterCheckCodeActivity puts when the SMS code is
        // verified.
        mobile = getIntent().getStringExtra("Mobile");
        realName = getIntent().getStringExtra("RealName");
        loginName = getIntent().getStringExtra("LoginName");
        userEmail = getIntent().getStringExtra("Email");
        // finish() does not end this method, so initView still runs before the activity closes.
        if (TextUtils.isEmpty(mobile))
            finish();
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("注册");
        // The activity itself is the listener; onClick dispatches on the view id.
        findViewById(R.id.navBack).setOnClickListener(this);
        confirmRegister = (Button) findViewById(R.id.confirmRegister);
        confirmRegister.setOnClickListener(this);
        registerPhoneTV = (TextView) findViewById(R.id.registerPhone);
        registerPhoneTV.setText(mobile);
        realNameET = (TextView) findViewById(R.id.realName);
        realNameET.setText(realName);
        loginNameET = (TextView) findViewById(R.id.loginName);
        // register() reads this view's text back, so the shown login name is what gets checked and
        // registered.
        loginNameET.setText(loginName);
        userPwdET = (EditText) findViewById(R.id.userPwd);
        confirmUserPwdET = (EditText) findViewById(R.id.confirmUserPwd);
        userEmailET = (EditText) findViewById(R.id.userEmail);
        userEmailET.setText(userEmail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navBack:
                onBackPressed();
                break;
            case R.id.confirmRegister:
                register();
                break;
            default:
                break;
        }
    }

    /**
     * Rules are checked in order, and the first one that fails shows a toast and stops. Input is
     * trimmed first, so "  abc12 " becomes 5 characters and fails the six-character rule. Email is
     * optional: an empty value passes, and any other value must satisfy Tools.emailFormat.
     */
    private void register() {
        loginName = loginNameET.getText().toString().trim();
        userPwd = userPwdET.getText().toString().trim();
        String confirmUserPwd = confirmUserPwdET.getText().toString().trim();
        userEmail = userEmailET.getText().toString().trim();
        if (TextUtils.isEmpty(loginName)) {
            Toast.makeText(this, "请输入登陆用户名!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(userPwd)) {
            Toast.makeText(this, "请输入登陆密码!", Toast.LENGTH_SHORT).show();
        } else if (userPwd.length() < 6) {
            Toast.makeText(this, "请输入至少六位密码!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confirmUserPwd)) {
            Toast.makeText(this, "请输入确认密码!", Toast.LENGTH_SHORT).show();
        } else if (!userPwd.equals(confirmUserPwd)) {
            Toast.makeText(this, "密码不一致，请重新输入!", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(userEmail) && !Tools.emailFormat(userEmail)) {
            Toast.makeText(this, "邮箱格式不正确，请重新输入!", Toast.LENGTH_SHORT).show();
        } else {
            showProgress(null, getString(R.string.loading_data), null, null, true);
            // The chain starts with the username check, not with registration; registration is
            // sent only from the check's reply handler.
            sendRequest(this, TYPE_CHECKUSERNAME, 0);
        }
    }

    /**
     * @param type 不同的请求入口，标识不同的处理方法
     * @return 返回一个请求参数的实体类
     */
    public RemoteProcessCall getRequestContent(int type) {
        // The base class gets the first chance to build the call, and only a null from it reaches
        // the local switch. An unknown type returns null.
        RemoteProcessCall tmp = super.getRequestContent(type);
        if (tmp != null) {
            return tmp;
        }
        switch (type) {
            case TYPE_USERREGISTER:
                tmp = new RemoteProcessCall();
                tmp.REMOTE = "https://interface.crmapp.example/CRMAPPIF4/UserLogin.asmx";
                tmp.Method = "StaffRegister";
                {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("AuthKey", AnonymousAuthKey);
                    params.put("Mobile", mobile);
                    params.put("LoginName", loginName);
                    // The password is encrypted with the application-wide AES key and IV, the same
                    // way as for LoginEx below, so both calls send the same form.
                    String encryptPassword = AESProvider.encrypt(mcApplication.AESKeys.AESKey,
                            mcApplication.AESKeys.AESIV, userPwd);
                    params.put("Password", encryptPassword);
                    params.put("Email", userEmail);
                    tmp.Params = params;
                }
                break;
            case TYPE_LOGINEX:
                tmp = new RemoteProcessCall();
                tmp.REMOTE = "https://interface.crmapp.example/CRMAPPIF4/UserLogin.asmx";
                tmp.Method = "LoginEx";
                {
                    Map<String, Object> params = new HashMap<String, Object>();
                    // Logs in with the same loginName and userPwd that were just registered.
                    params.put("UserName", loginName);
                    String encryptPassword = AESProvider.encrypt(mcApplication.AESKeys.AESKey,
                            mcApplication.AESKeys.AESIV, userPwd);
                    params.put("EncryptPassword", encryptPassword);
                    params.put("DeviceCode", Tools.getDeviceId(this));
                    tmp.Params = params;
                }
                break;
            case TYPE_CHECKUSERNAME:
                tmp = new RemoteProcessCall();
                tmp.REMOTE = "https://interface.crmapp.example/CRMAPPIF4/UserLogin.asmx";
                tmp.Method = "CheckUsername";
                {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("username", loginName);
                    params.put("AuthKey", AnonymousAuthKey);
                    tmp.Params = params;
                }
                break;
            case TYPE_GETMYMEMBERINFO:
                tmp = new RemoteProcessCall();
                tmp.REMOTE = "https://interface.crmapp.example/CRMAPPIF4/UserLogin.asmx";
                tmp.Method = "Login_GetCurrentUserJson";
                {
                    Map<String, Object> params = new HashMap<String, Object>();
                    // Uses AuthKey rather than AnonymousAuthKey; the LoginEx reply handler sets
                    // AuthKey just before sending this request.
                    params.put("AuthKey", AuthKey);
                    tmp.Params = params;
                }
                break;
        }
        return tmp;
    }

    public boolean parseResponse(int requestType, Object response) {
        // The progress dialog is removed before any branch runs, and each branch that sends a
        // further request shows it again.
        removeDialog(DIALOG_PROGRESS);
        // Replies the base class handles (it returns true) stop here.
        if (super.parseResponse(requestType, response)) {
            return true;
        }
        SoapObject result = (SoapObject) response;

        switch (requestType) {
            case TYPE_USERREGISTER:
                // The result text is parsed as an int; codes not listed below show nothing and end
                // the chain.
                int registerResult = Integer.parseInt(result.getProperty("StaffRegisterResult").toString());
                switch (registerResult) {
                    case RESPONSE_R_CONNECT_FAIL:
                        showError("错误", "用户账户关联员工信息时失败");
                        break;
                    case RESPONSE_R_CREATE_LOGIN_FAIL:
                        showError("错误", "创建用户登录账户失败");
                        break;
                    case RESPONSE_R_LOGINNAME_E:
                        showError("错误", "用户名重复");
                        break;
                    case RESPONSE_OK:
                        Toast.makeText(this, "注册成功!", Toast.LENGTH_SHORT).show();
                        showProgress(null, getString(R.string.loading_data), null, null, true);
                        // After a successful registration the user is logged in at once with the
                        // stored credentials.
                        sendRequest(this, TYPE_LOGINEX, 0);
                        break;
                }
                break;
            case TYPE_LOGINEX:
                int loginExResult = Integer.parseInt(result.getProperty("LoginExResult").toString());
                switch (loginExResult) {
                    case RESPONSE_LOGIN_ERROR:
                        showError("错误", "用户名或密码错误");
                        // A failed login clears the stored Password and AuthKey through util.
                        util.setStringValue("Password", "");
                        util.setStringValue("AuthKey", "");
                        break;
                    case RESPONSE_LOGIN_FAIL:
                        showError("错误", "登录失败");
                        util.setStringValue("Password", "");
                        util.setStringValue("AuthKey", "");
                        break;
                    case RESPONSE_OK:
                        // The new AuthKey is kept in the field for the next request and also saved
                        // through util.
                        AuthKey = String.valueOf(result.getProperty("AuthKey"));
                        util.setStringValue("AuthKey", AuthKey);
                        showProgress(null, getString(R.string.loading_data), null, null, true);
                        sendRequest(this, TYPE_GETMYMEMBERINFO, 0);
                        break;
                }
                break;
            case TYPE_CHECKUSERNAME:
                String checkResult = result.getProperty("CheckUsernameResult").toString();
                // Registration proceeds only when the reply text equals "true" in any case. Any
                // other value is reported as a name already taken.
                if ("true".equalsIgnoreCase(checkResult)) {
                    showProgress(null, getString(R.string.loading_data), null, null, true);
                    sendRequest(this, TYPE_USERREGISTER, 0);
                } else {
                    showError("错误", "登陆名已注册，请重新填写");
                }
                break;
            case TYPE_GETMYMEMBERINFO:

                String registerUser = String.valueOf(result.getProperty("Login_GetCurrentUserJsonResult"));
                // String.valueOf turns a missing property into the text "null", so both that and
                // an empty string are rejected.
                if (TextUtils.isEmpty(registerUser) || "null".equals(registerUser)) {
                    showError("错误", "非法，请重新登录");
                } else {
                    Gson gson = new Gson();
                    Type type = new TypeToken<LoginUser>() {
                    }.getType();
                    LoginUser tmp = gson.fromJson(registerUser, type);
                    // Only account type 3 continues. Any other type goes back to LoginActivity,
                    // and both paths clear the stack above the target and finish this activity.
                    if (tmp.getAccountType() != 3) {
                        showToast("您不能登录此APP！");
                        Intent i = new Intent(this, LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } else {
                        // The parsed user is stored on the application object before
                        // MainTabActivity starts with extra show = 1.
                        mcApplication.loginUser = tmp;
                        Intent i = new Intent(this, MainTabActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("show", 1);
                        startActivity(i);
                        finish();
                    }
                }
                break;
        }
        // Every reply is reported as handled, including unmatched result codes.
        return true;
    }
}
