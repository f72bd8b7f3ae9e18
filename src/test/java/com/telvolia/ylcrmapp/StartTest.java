package com.telvolia.ylcrmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telvolia.ylcrmapp.ui.LoginORegisterActivity;
import com.telvolia.ylcrmapp.ui.MainInfoActivity;
import com.telvolia.ylcrmapp.ui.MainTabActivity;
import com.telvolia.ylpmapp.R;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startExchangesKeysOpensAnAnonymousSessionAndShowsTheChooser() {
        launch();
        LoginORegisterActivity chooser = next(LoginORegisterActivity.class);
        MCApplication app = (MCApplication) chooser.getApplication();
        assertNotNull(app.AESKeys);
        assertEquals(server.store().apkVersion, app.serverVersion);
    }

    @Test
    public void loginReachesTheHomeTab() {
        MainTabActivity tabs = login();
        MainInfoActivity home = (MainInfoActivity) tabs.getLocalActivityManager().getActivity("tab0");
        waitFor("greeting", () -> "张三，您好！".equals(text(home, R.id.userName)));
    }
}
