/*
 * Start screen that sends the user to login, registration or password reset, opens the dialer, and
 * runs a version check through the BaseActivity request hooks. On creation it asks for an update
 * link whenever the application's serverVersion is greater than localVersion.
 */
package com.telvolia.ylcrmapp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.telvolia.ylcrmapp.BaseActivity;
import com.telvolia.ylcrmapp.http.RemoteProcessCall;
import com.telvolia.ylpmapp.R;

public class LoginORegisterActivity extends BaseActivity {

    private Button mainLogin;
    private Button mainRegister;
    private Button mainForgetPasswd;
    private ImageButton contactBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginorregister);
        initView();
        if (mcApplication.serverVersion > mcApplication.localVersion)
            getUpdateLink();
    }

    private void initView() {
        mainLogin = (Button) findViewById(R.id.mainLogin);
        mainRegister = (Button) findViewById(R.id.mainRegister);
        mainForgetPasswd = (Button) findViewById(R.id.mainForgetPasswd);
        contactBtn = (ImageButton) findViewById(R.id.contactBtn);
        findViewById(R.id.mainCheckUpdate).setOnClickListener(this);
        mainLogin.setOnClickListener(this);
        mainRegister.setOnClickListener(this);
        mainForgetPasswd.setOnClickListener(this);
        contactBtn.setOnClickListener(this);
    }

    /**
     * No requests of its own are added, so every id, TYPE_GETRMAPKVERSION included, is built by
     * BaseActivity.
     */
    @Override
    public RemoteProcessCall getRequestContent(int id_request) {
        return super.getRequestContent(id_request);
    }

    @Override
    public boolean parseResponse(int id_request, Object response) {
        // The dialog is closed before the base class handles any reply, and true is returned
        // whatever that handling did.
        removeDialog(DIALOG_PROGRESS);
        super.parseResponse(id_request, response);
        return true;
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, then this switch handles the screen's own
        // buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mainLogin:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.mainRegister:
                startActivity(new Intent(this, RegisterCheckCodeActivity.class));
                break;
            case R.id.mainForgetPasswd:
                startActivity(new Intent(this, ResetPWGetCheckCodeActivity.class));
                break;
            case R.id.mainCheckUpdate:
                checkversion();
                break;
            case R.id.contactBtn:
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
                startActivity(intent);
                break;
            case R.id.navBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Shows the loading dialog and sends the version request; parseResponse closes the dialog when
     * the reply arrives.
     */
    public void checkversion() {
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(LoginORegisterActivity.this, TYPE_GETRMAPKVERSION, 0);
    }

    @Override
    public void onBackPressed() {
        exit();
    }
}
