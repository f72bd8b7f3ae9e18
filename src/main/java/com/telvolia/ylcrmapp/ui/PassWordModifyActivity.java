/*
 * Lets a signed-in user change their password: the new one is checked locally, then sent with the
 * old one to a remote SOAP ChangePassword call. Both passwords are AES-encrypted with the
 * application's key and IV. On success the stored password is cleared and the user is sent back to
 * login.
 */
package com.telvolia.ylcrmapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylcrmapp.util.AESProvider;
import com.telvolia.ylcrmapp.util.Tools;
import com.telvolia.ylpmapp.R;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class PassWordModifyActivity extends BaseActivity {
    private EditText oldPWET, newPWET, confirmNewPWET;
    private Button submit;
    private String oldPW, newPW;
    private static final int TYPE_CHANGEPASSWORD = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passwordmodify);
        ((TextView) findViewById(R.id.txtTitle)).setText("密码修改");
        findViewById(R.id.navBack).setOnClickListener(this);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        oldPWET = (EditText) findViewById(R.id.oldPWET);
        newPWET = (EditText) findViewById(R.id.newPWET);
        confirmNewPWET = (EditText) findViewById(R.id.confirmNewPWET);
        // When the caller passes SimplePWD as true, the user is told on arrival that the current
        // password is too simple.
        boolean issimplepwd = getIntent().getBooleanExtra("SimplePWD", false);
        if (issimplepwd) {
            showToast("密码过于简单请修改");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                onBackPressed();
                break;
            case R.id.submit:
                modifyPassWord();
                break;
        }
    }

    /**
     * The rules are checked in order and only the first failure is shown: the old password is
     * present, the new one is present and at least 6 characters after trimming, it matches the
     * confirmation, and it passes Tools.CheckPassWordStrong. For example, "abc12" fails on length
     * before any strength check runs.
     */
    private void modifyPassWord() {
        oldPW = oldPWET.getText().toString().trim();
        newPW = newPWET.getText().toString().trim();
        String confirmPW = confirmNewPWET.getText().toString().trim();
        if (TextUtils.isEmpty(oldPW)) {
            Toast.makeText(this, "请输入原密码!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newPW)) {
            Toast.makeText(this, "请输入新密码!", Toast.LENGTH_SHORT).show();
        } else if (newPW.length() < 6) {
            Toast.makeText(this, "密码长度需大于等于6!", Toast.LENGTH_SHORT).show();
        } else if (!newPW.equals(confirmPW)) {
            Toast.makeText(this, "两次输入的新密码不符!", Toast.LENGTH_SHORT).show();
        } else if (!Tools.CheckPassWordStrong(newPW)) {
            Toast.makeText(this, "密码设置过于简单!", Toast.LENGTH_SHORT).show();
        } else {
            showProgress(null, getString(R.string.loading_data), null, null, true);
            sendRequest(this, TYPE_CHANGEPASSWORD, 0);
        }
    }

    @Override
    public RemoteProcessCall getRequestContent(int type) {
        // The base class may supply the request itself. The local ChangePassword call is built
        // only when it returns null.
        RemoteProcessCall remoteProcessCall = super.getRequestContent(type);
        if (remoteProcessCall != null) {
            return remoteProcessCall;
        }
        switch (type) {
            case TYPE_CHANGEPASSWORD:
                remoteProcessCall = new RemoteProcessCall();
                remoteProcessCall.REMOTE = "https://crm.example/CRMAPPIF4/UserLogin.asmx";
                remoteProcessCall.Method = "ChangePassword";
                Map<String, Object> Params = new HashMap<>();
                Params.put("AuthKey", AuthKey);

                // Both the old and new values are encrypted separately with the same key and IV
                // before they are sent.
                String encryptOPassword = AESProvider.encrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, oldPW);
                String encryptNPassword = AESProvider.encrypt(mcApplication.AESKeys.AESKey, mcApplication.AESKeys.AESIV, newPW);
                Params.put("OldPassword", encryptOPassword);

                Params.put("NewPassword", encryptNPassword);
                remoteProcessCall.Params = Params;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public boolean parseResponse(int type, Object response) {
        // The progress dialog is removed first so it closes whatever the result.
        removeDialog(DIALOG_PROGRESS);
        if (super.parseResponse(type, response)) {
            return true;
        }

        SoapObject soapObject = (SoapObject) response;
        switch (type) {
            case TYPE_CHANGEPASSWORD:
                int resultCode = Integer.parseInt(soapObject.getProperty("ChangePasswordResult").toString());
                switch (resultCode) {
                    case RESPONSE_OK:
                        // The saved password is cleared under the "Password" key before returning
                        // to login, so the next sign-in needs the new password entered by hand.
                        util.setStringValue("Password", "");
                        Toast.makeText(this, "密码修改成功!", Toast.LENGTH_SHORT).show();
                        toLogin();
                        break;
                    case RESPONSE_SESSION_INVALID:
                        showError("错误", "用户SESSION非法，需重新登录");
                        toLogin();
                        break;
                    // On other result codes no message is shown and the screen stays open.
                    case RESPONSE_MODIFYPW_FAIL:
                        showError("错误", "密码修改失败");
                        break;
                }
                break;
        }
        return true;
    }

}
