/*
 * Drives the login screen: it checks the typed user name and password, then runs a chain of remote
 * calls through the BaseActivity hooks, where sendRequest with a request id leads to
 * getRequestContent building that call and parseResponse handling its reply. When the application
 * holds no AES key yet, a new RSA key pair is made and its public part sent with
 * ApplyAESEncryptKey. The reply's encrypted AES key and IV are decrypted into
 * mcApplication.AESKeys, and only then is LoginEx sent with the AES-encrypted password. A
 * successful LoginEx saves the AuthKey, then Login_GetCurrentUserJson fetches the user record, and
 * only account type 3 goes on to MainTabActivity.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.model.LoginUser;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.RSAProvider;
import com.telvolia.ylcrmapp.util.Tools;
import com.telvolia.ylpmapp.R;

import java.lang.reflect.Type;
import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class LoginActivity extends BaseActivity {
    private Button funBtn;
    private EditText etUsername, etPassword;
    private CheckBox cbKeepPWD, cbshowpwd;
    private Button btnLogin, btnRegister, btnResetPW;
    /**
     * Captured in login() and read again when requests are built and when a successful reply saves
     * them, so both must be set before any request is sent.
     */
    private String userName, password;
    /**
     * Key pair made in initRSA(): its modulus and exponent go to the server, and its private key
     * later decrypts the returned AES key and IV in decryptKey.
     */
    private RSAProvider.RSAKeys RSAKeys;
    /**
     * Request ids passed to sendRequest and switched on in getRequestContent and parseResponse;
     * each must stay distinct so replies reach the right branch.
     */
    private final static int TYPE_LOGIN = 0;
    private final static int TYPE_GETMEMBERINFO = 1;
    private final static int TYPE_LOGINEX = 2;
    private final static int TYPE_APPLYAESENCRYPTKEY = 3;
    private String TAG = LoginActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initView();
        // An extra LOGIN_REASON of 1 marks a return after a timed-out session and shows a toast
        // asking for a new login; a missing extra reads as -1 and shows nothing.
        if (getIntent().getIntExtra("LOGIN_REASON", -1) == 1)
            Toast.makeText(LoginActivity.this, "登录超时，请重新登录", Toast.LENGTH_SHORT).show();
    }

    /**
     * Makes a fresh RSA key pair and asks the server for an AES key. If key generation throws, the
     * stack trace is printed and the request is still sent.
     */
    private void initRSA() {
        try {
            RSAKeys = RSAProvider.initKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This dialog is closed in parseResponse when the ApplyAESEncryptKey reply arrives.
        showProgress(null, getString(R.string.loading_data), null, null, false);
        sendRequest(LoginActivity.this, TYPE_APPLYAESENCRYPTKEY, 0);
    }

    private void initView() {
        ((TextView) findViewById(R.id.txtTitle)).setText("用户登录");
        funBtn = (Button) findViewById(R.id.funBtn);
        funBtn.setText("注册");
        findViewById(R.id.rightFunLL).setVisibility(View.VISIBLE);
        funBtn.setOnClickListener(this);
        findViewById(R.id.navBack).setOnClickListener(this);

        etUsername = (EditText) findViewById(R.id.user_name);
        etPassword = (EditText) findViewById(R.id.user_pwd);
        cbKeepPWD = (CheckBox) findViewById(R.id.cb_keepPwd);
        cbshowpwd = (CheckBox) findViewById(R.id.cb_showPwd);

        btnLogin = (Button) findViewById(R.id.login);
        btnRegister = (Button) findViewById(R.id.register);
        btnResetPW = (Button) findViewById(R.id.btnResetPW);

        // Pre-fills the user name saved by the last successful login. The password field is left
        // empty even when a password was stored.
        etUsername.setText(util.getStringValue("UserName"));

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnResetPW.setOnClickListener(this);
        cbshowpwd.setOnCheckedChangeListener(changlistener);

    }

    /**
     * Switches the password field between plain and masked input. The id check keeps it from
     * acting if it is attached to some other button.
     */
    public CompoundButton.OnCheckedChangeListener changlistener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.cb_showPwd) {
                if (isChecked) {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }


        }
    };

    @Override
    public void onClick(View v) {
        // The title-bar funBtn and the register button both open registration.
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.funBtn:
            case R.id.register:
                toRegister();
                break;
            case R.id.btnResetPW:
                startActivity(new Intent(this, ResetPWGetCheckCodeActivity.class));
                break;
            case R.id.navBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the app through exit() rather than returning to an earlier screen.
        exit();
    }

    private void toRegister() {
        startActivity(new Intent(this, RegisterCheckCodeActivity.class));
    }

    /**
     * Both fields are trimmed, so input of only spaces counts as empty and a password is sent
     * without its leading or trailing spaces.
     */
    private void login() {
        userName = etUsername.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            showToast("请先输入用户名");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else {
            // The dialog stays up across the key exchange and login calls. It is closed on each
            // failure, or when the member info reply arrives.
            showProgress(null, "正在登录，请稍等...", null, null, true);
            // Fetch the AES key first if none has been negotiated yet
            if (mcApplication.AESKeys == null)
                initRSA();
            else
                sendRequest(LoginActivity.this, TYPE_LOGINEX, 0);
        }
    }

    /**
     * Builds the SOAP call for a request id. The base class gets the first chance, and only when
     * it returns null are this screen's four ids handled, so an unknown id still yields null.
     */
    @Override
    public RemoteProcessCall getRequestContent(int id_request) {
        RemoteProcessCall remoteProcessCall = super.getRequestContent(id_request);
        if (remoteProcessCall == null)
            switch (id_request) {
                case TYPE_LOGIN:
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/UserLogin.asmx";
                    remoteProcessCall.Method = "Login";
                    Map<String, Object> Params1 = new HashMap<String, Object>();
                    Params1.put("UserName", userName);
                    Params1.put("Password", password);
                    Params1.put("DeviceCode", Tools.getDeviceId(this));
                    remoteProcessCall.Params = Params1;
                    break;
                case TYPE_GETMEMBERINFO:
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/UserLogin.asmx";
                    remoteProcessCall.Method = "Login_GetCurrentUserJson";
                    Map<String, Object> Params2 = new HashMap<String, Object>();
                    Params2.put("AuthKey", AuthKey);
                    remoteProcessCall.Params = Params2;
                    break;
                case TYPE_LOGINEX:
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/UserLogin.asmx";
                    remoteProcessCall.Method = "LoginEx";
                    Map<String, Object> Params3 = new HashMap<String, Object>();
                    Params3.put("UserName", userName);
                    // The password is AES-encrypted with the negotiated key and IV, so this case
                    // needs mcApplication.AESKeys to be filled first by decryptKey.
                    String encryptPassword = AESProvider.encrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, password);
                    Params3.put("EncryptPassword", encryptPassword);
                    Params3.put("DeviceCode", Tools.getDeviceId(this));
                    remoteProcessCall.Params = Params3;
                    break;
                case TYPE_APPLYAESENCRYPTKEY:
                    remoteProcessCall = new RemoteProcessCall();
                    remoteProcessCall.REMOTE = "https://interface.crmservice.example/CRMAPPIF4/UserLogin.asmx";
                    remoteProcessCall.Method = "ApplyAESEncryptKey";
                    Map<String, Object> Params0 = new HashMap<String, Object>();
                    // Only the public modulus and exponent are sent; the private key stays in
                    // RSAKeys for decryptKey.
                    Params0.put("Modulus", RSAKeys.Modulus);
                    Params0.put("Exponent", RSAKeys.Exponent);
                    Params0.put("DeviceCode", Tools.getDeviceId(this));
                    remoteProcessCall.Params = Params0;
                    break;
            }
        return remoteProcessCall;
    }

    /**
     * When the base class handles the reply (returns true), only the progress dialog is closed.
     * Otherwise the reply is cast to SoapObject and dispatched by request id. The method always
     * returns true.
     */
    @Override
    public boolean parseResponse(int id_request, Object response) {
        if (super.parseResponse(id_request, response))
            removeDialog(DIALOG_PROGRESS);
        else {
            int LoginResult;
            SoapObject soapObject = (SoapObject) response;
            switch (id_request) {
                case TYPE_LOGIN:
                    // The result code is parsed from the property's text, so a value that is not a
                    // number throws NumberFormatException.
                    LoginResult = Integer.parseInt(soapObject.getProperty("LoginResult").toString());
                    switch (LoginResult) {
                        case RESPONSE_OK:
                            AuthKey = String.valueOf(soapObject.getProperty("AuthKey"));
                            util.setStringValue("UserName", userName);
                            util.setStringValue("AuthKey", AuthKey);
                            // The password is stored only while the keep-password box is checked.
                            // Otherwise an empty value overwrites any earlier one.
                            if (cbKeepPWD.isChecked())
                                util.setStringValue("Password", password);
                            else util.setStringValue("Password", "");
                            mcApplication.getNewMsg(false);
                            // The progress dialog is left open here; the member info reply closes
                            // it.
                            sendRequest(LoginActivity.this, TYPE_GETMEMBERINFO, 0);
                            break;
                        case RESPONSE_LOGIN_FAIL:
                            removeDialog(DIALOG_PROGRESS);
                            showError("错误", "用户名或密码错误");
                            util.setStringValue("Password", "");
                            util.setStringValue("AuthKey", "");
                            break;
                        case -1002:
                            removeDialog(DIALOG_PROGRESS);
                            showError("错误", "未能获取到对称加密密钥，请重试");
                            util.setStringValue("Password", "");
                            util.setStringValue("AuthKey", "");
                            break;
                        case RESPONSE_LOGIN_ERROR:
                            removeDialog(DIALOG_PROGRESS);
                            showError("错误", "登录失败");
                            util.setStringValue("Password", "");
                            util.setStringValue("AuthKey", "");
                            break;
                        default:
                            removeDialog(DIALOG_PROGRESS);
                            break;
                    }
                    break;
                case TYPE_GETMEMBERINFO:
                    removeDialog(DIALOG_PROGRESS);
                    String registerUser = String.valueOf(soapObject.getProperty("Login_GetCurrentUserJsonResult"));
                    // String.valueOf turns a null property into the text "null", so both that and
                    // an empty string count as no user.
                    if (TextUtils.isEmpty(registerUser) || "null".equals(registerUser)) {
                        showError("错误", "非法，请重新登录");
                        break;
                    }
                    Gson gson = new Gson();
                    Type type = new TypeToken<LoginUser>() {
                    }.getType();
                    LoginUser member = gson.fromJson(registerUser, type);
                    // Only account type 3 may enter. Any other type gets an error, and the user
                    // stays on this screen.
                    if (member.getAccountType() != 3) {
                        showError("错误", "系统未维护您的信息,您不能登录此APP！");
                        break;
                    }

                    mcApplication.loginUser = member;
                    Intent i = new Intent(this, MainTabActivity.class);
                    // CLEAR_TOP removes activities above an existing MainTabActivity, and finish()
                    // drops this screen so back does not return to it.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("show", 1);
                    // SimplePWD is true when the typed password fails Tools.CheckPassWordStrong.
                    // It is read again from the field, trimmed the same way as in login().
                    i.putExtra("SimplePWD", !Tools.CheckPassWordStrong(etPassword.getText().toString().trim()));
                    startActivity(i);
                    finish();
                    break;
                case TYPE_LOGINEX:
                    // Success and failure are handled as in the Login branch. The extra codes
                    // -1002, -1003 and -1004 show toasts only and leave the stored password and
                    // AuthKey as they were.
                    LoginResult = Integer.parseInt(soapObject.getProperty("LoginExResult").toString());
                    switch (LoginResult) {
                        case RESPONSE_OK:
                            AuthKey = String.valueOf(soapObject.getProperty("AuthKey"));
                            util.setStringValue("UserName", userName);
                            util.setStringValue("AuthKey", AuthKey);
                            if (cbKeepPWD.isChecked())
                                util.setStringValue("Password", password);
                            else util.setStringValue("Password", "");
                            mcApplication.getNewMsg(false);
                            sendRequest(LoginActivity.this, TYPE_GETMEMBERINFO, 0);
                            break;
                        case RESPONSE_LOGIN_FAIL:
                            removeDialog(DIALOG_PROGRESS);
                            showError("错误", "用户名或密码错误");
                            util.setStringValue("Password", "");
                            util.setStringValue("AuthKey", "");
                            break;
                        case -1002:
                            removeDialog(DIALOG_PROGRESS);
                            showToast("未能获取到对称加密密钥,请退出后重新登录 ");
                            break;
                        case -1003:
                            removeDialog(DIALOG_PROGRESS);
                            showToast("设备号未在可登录的列表中登记 ");
                            break;
                        case -1004:
                            removeDialog(DIALOG_PROGRESS);
                            showToast("当前用户不允许从该设备号登录 ");
                            break;
                        case RESPONSE_LOGIN_ERROR:
                            removeDialog(DIALOG_PROGRESS);
                            showError("错误", "登录失败");
                            util.setStringValue("Password", "");
                            util.setStringValue("AuthKey", "");
                            break;
                        default:
                            removeDialog(DIALOG_PROGRESS);
                            break;
                    }
                    break;
                case TYPE_APPLYAESENCRYPTKEY:
                    // The dialog is closed before the result is checked. Only RESPONSE_OK goes on
                    // to decrypt the key and send LoginEx; a failure is only logged, and any other
                    // code does nothing.
                    removeDialog(DIALOG_PROGRESS);
                    int ApplyAESEncryptKeyResult = Integer.parseInt(soapObject.getProperty("ApplyAESEncryptKeyResult").toString());
                    switch (ApplyAESEncryptKeyResult) {

                        case RESPONSE_OK:
                            decryptKey(soapObject);
                            sendRequest(LoginActivity.this, TYPE_LOGINEX, 0);
                            break;
                        case RESPONSE_LOGIN_FAIL:
                            Log.d(TAG, "anonymity login fail");
                            break;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Decrypts the RSA-encrypted AES key and IV in the reply with this screen's private key, and
     * stores them in the shared application object. Later logins reuse that object instead of
     * running a new exchange. An exception is printed and not rethrown, and the caller still sends
     * LoginEx afterward.
     */
    private void decryptKey(SoapObject soapObject) {
        String CryptAESKey = soapObject.getProperty("CryptAESKey").toString();
        String CryptAESIV = soapObject.getProperty("CryptAESIV").toString();

        try {
            PrivateKey privateKey = RSAProvider.getPrivateKey(RSAKeys.RSAPrivateKey);
            // A new AESKeys object replaces any earlier one before decryption starts.
            mcApplication.AESKeys = new AESProvider.AESKeys();
            mcApplication.AESKeys.AESKey = RSAProvider.decryptByPrivateKey(privateKey, CryptAESKey);
            mcApplication.AESKeys.AESIV = RSAProvider.decryptByPrivateKey(privateKey, CryptAESIV);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
