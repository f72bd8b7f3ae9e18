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

    @Override
    public RemoteProcessCall getRequestContent(int id_request) {
        RemoteProcessCall remoteProcessCall = super.getRequestContent(id_request);
        return remoteProcessCall;
    }

    @Override
    public boolean parseResponse(int id_request, Object response) {
        removeDialog(2);
        if (super.parseResponse(id_request, response))
            ;
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mainLogin:
                Intent thisIntent1 = new Intent(this, LoginActivity.class);
                startActivity(thisIntent1);
                break;
            case R.id.mainRegister:
                Intent thisIntent3 = new Intent(this, RegisterCheckCodeActivity.class);
                startActivity(thisIntent3);
                break;
            case R.id.mainForgetPasswd:
                Intent thisIntent4 = new Intent(this, ResetPWGetCheckCodeActivity.class);
                startActivity(thisIntent4);
                break;
            case R.id.mainCheckUpdate:
                checkversion();
                break;
            case R.id.contactBtn:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
                startActivity(intent);
                break;
            case R.id.navBack:
                onBackPressed();
                break;
        }
    }

    public void checkversion() {
        showProgress(null, getString(R.string.loading_data), null, null, true);
        sendRequest(LoginORegisterActivity.this, -1, 0);
    }

    @Override
    public void onBackPressed() {
        exit();
    }
}
