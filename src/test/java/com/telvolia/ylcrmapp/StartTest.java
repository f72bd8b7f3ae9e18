/*
 * Covers the app from launch to leaving it: the key exchange and anonymous session on start, login
 * checks, auto-login from a saved password, the home page notice and unread count, the five tab
 * buttons, logout, exit, and the two ways an expired session sends the user back to login.
 * Assertions read the app's MCSPreferences through prefs and ask the server which auth keys it
 * still knows. Each session change is therefore checked on both the client and the server side.
 * Tests whose steps close the app wrap those steps in expectExit.
 */
package com.telvolia.ylcrmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvolia.ylcrmapp.ui.LoginActivity;
import com.telvolia.ylcrmapp.ui.LoginORegisterActivity;
import com.telvolia.ylcrmapp.ui.MainInfoActivity;
import com.telvolia.ylcrmapp.ui.MainTabActivity;
import com.telvolia.ylcrmapp.ui.MemberManagerActivity;
import com.telvolia.ylcrmapp.ui.MyPerformanceActivity;
import com.telvolia.ylcrmapp.ui.NT_NoticeListBaseHttpActivity;
import com.telvolia.ylcrmapp.ui.PassWordModifyActivity;
import com.telvolia.ylcrmapp.ui.ReciprocalServiceActivity;
import com.telvolia.ylcrmapp.util.SharePreferenceUtil;
import com.telvolia.ylpmapp.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up, login, auto-login, the home page, the tabs, logout, exit, the poll and refused sessions. */
public class StartTest extends AppTest {
    private SharePreferenceUtil prefs() {
        // A fresh helper over the preferences file the app writes, so each read returns the value
        // saved at that moment.
        return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "MCSPreferences");
    }

    @Test
    public void startExchangesKeysOpensAnAnonymousSessionAndShowsTheChooser() {
        launch();
        LoginORegisterActivity chooser = next(LoginORegisterActivity.class);
        MCApplication app = (MCApplication) chooser.getApplication();
        assertNotNull(app.AESKeys.AESKey);
        assertTrue(server.knows(BaseActivity.AnonymousAuthKey));
        // The app must keep the version the server reported during start-up.
        assertEquals(server.store().apkVersion, app.serverVersion);
    }

    @Test
    public void loginRefusesMissingFieldsAndAWrongPasswordThenReachesTheHomeTab() {
        launch();
        click(next(LoginORegisterActivity.class), R.id.mainLogin);
        LoginActivity login = next(LoginActivity.class);
        // The checks run in order: empty user name, empty password, then a wrong password, each
        // with its own message.
        click(login, R.id.login);
        waitForToast("请先输入用户名");
        type(login, R.id.user_name, "zhangsan");
        click(login, R.id.login);
        waitForToast("请输入密码");
        type(login, R.id.user_pwd, "wrong1");
        click(login, R.id.login);
        waitForAlert("用户名或密码错误");
        type(login, R.id.user_pwd, "abc123");
        click(login, R.id.login);
        MainTabActivity tabs = next(MainTabActivity.class);
        Activity home = tab(tabs, "tab0");
        waitFor("greeting", () -> "张三，您好！".equals(text(home, R.id.userName)));
        assertEquals("zhangsan", prefs().getStringValue("UserName"));
        // Logging in without keeping the password saves the user name but leaves the password
        // empty.
        assertEquals("", prefs().getStringValue("Password"));
    }

    @Test
    public void nextStartLogsInWithTheKeptPassword() {
        // Logs in keeping the password and waits for the home tab to load before relaunching.
        waitLoaded(tab(login("zhangsan", "abc123", true), "tab0"));
        assertEquals("abc123", prefs().getStringValue("Password"));
        launch();
        // The relaunch goes straight to the tabs with show set to 1, with no chooser on the way.
        MainTabActivity tabs = next(MainTabActivity.class);
        assertEquals(1, tabs.getIntent().getIntExtra("show", 0));
        waitFor("greeting", () -> "张三，您好！".equals(text(tab(tabs, "tab0"), R.id.userName)));
    }

    @Test
    public void homePageShowsTheBannerNoticeAndTheUnreadCountThatOpensTheNotices() {
        MainTabActivity tabs = login();
        Activity home = tab(tabs, "tab0");
        waitFor("unread count", () -> "您有2条通知未读！".equals(text(home, R.id.noticeMsg)));
        WebView banner = home.findViewById(R.id.topNoticeTV);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner is a WebView, so its notice text is checked in the data it last loaded with a
        // base URL.
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("春季新品已到店"));
        click(home, R.id.noticeMsg);
        Intent notices = nextIntent();
        assertEquals(MainTabActivity.class.getName(), notices.getComponent().getClassName());
        // The unread-count link reopens MainTabActivity with show 4 rather than starting a notice
        // screen itself.
        assertEquals(4, notices.getIntExtra("show", 0));
    }

    @Test
    public void theFiveTabsOpenTheirScreens() {
        MainTabActivity tabs = login();
        int[] buttons = { R.id.btnCustomerManager, R.id.btnReciprocal, R.id.btnNotice, R.id.btnMyPerformance, R.id.btnMain };
        Class<?>[] screens = { MemberManagerActivity.class, ReciprocalServiceActivity.class, NT_NoticeListBaseHttpActivity.class,
                MyPerformanceActivity.class, MainInfoActivity.class };
        // null skips the title check for MainInfoActivity.
        String[] titles = { "会员管理", "回访服务", "公告列表", "我的绩效", null };
        for (int i = 0; i < buttons.length; i++) {
            click(tabs, buttons[i]);
            Activity shown = tabs.getLocalActivityManager().getCurrentActivity();
            assertEquals(screens[i], shown.getClass());
            if (titles[i] != null)
                assertEquals(titles[i], text(shown, R.id.txtTitle));
        }
    }

    @Test
    public void logoutEndsTheSessionAndClosesTheApp() {
        MainTabActivity tabs = login();
        Activity home = tab(tabs, "tab0");
        String authKey = prefs().getStringValue("AuthKey");
        assertTrue(server.knows(authKey));
        // The never-true wait only gives the logout reply time to arrive before the app exits.
        expectExit(() -> {
            click(home, R.id.logoutBtn);
            waitFor("exit", () -> false);
        });
        // Logout must end the session on the server and clear the saved key.
        assertFalse(server.knows(authKey));
        assertEquals("", prefs().getStringValue("AuthKey"));
    }

    @Test
    public void exitAsksFirstAndKeepsTheSavedLogin() {
        MainTabActivity tabs = login("zhangsan", "abc123", true);
        Activity home = tab(tabs, "tab0");
        // The first back press shows the exit dialog, and its neutral button cancels it; the
        // second press is confirmed with the positive button.
        home.onBackPressed();
        assertEquals("确定退出吗？", text(dialogView(), R.id.neirong));
        clickInDialog(R.id.btnNeutral);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        home.onBackPressed();
        expectExit(() -> clickInDialog(R.id.btnPositive));
        assertEquals("", prefs().getStringValue("AuthKey"));
        // Exit clears the auth key yet keeps the saved password.
        assertEquals("abc123", prefs().getStringValue("Password"));
    }

    private View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Local text helper that takes a View root, as used for the dialog's decor view.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pollSendsTheUserToLoginWhenTheServiceForgotTheSession() {
        click(tab(login(), "tab0"), R.id.bt_changepassword);
        next(PassWordModifyActivity.class);
        server.expireSessions();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // With no running processes listed, the screen is then stopped and restarted; the next
        // screen must be login with LOGIN_REASON 1 and the key cleared.
        shadowOf(am).setProcesses(Collections.emptyList());
        controller.pause().stop();
        controller.restart().start().resume();
        LoginActivity login = next(LoginActivity.class);
        assertEquals(1, login.getIntent().getIntExtra("LOGIN_REASON", 0));
        assertEquals("登录超时，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getStringValue("AuthKey"));
    }

    @Test
    public void aRefusedSessionSendsTheUserBackToLogin() {
        MainTabActivity tabs = login();
        server.expireSessions();
        // Any request after expiry is refused; opening the notice tab is the one used here.
        click(tabs, R.id.btnNotice);
        next(LoginActivity.class);
        assertEquals("与服务器通信失败,请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeButtonAsksThenReturnsToTheHomeTab() {
        MainTabActivity tabs = login();
        click(tab(tabs, "tab0"), R.id.bt_changepassword);
        PassWordModifyActivity screen = next(PassWordModifyActivity.class);
        click(screen, R.id.toHomeBtn);
        AlertDialog ask = waitForAlert("确定回到首页?");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MainTabActivity back = next(MainTabActivity.class);
        // Returning home reopens the tabs with show 1 on MainInfoActivity and finishes the screen
        // that was left.
        assertEquals(1, back.getIntent().getIntExtra("show", 0));
        assertEquals(MainInfoActivity.class, back.getLocalActivityManager().getCurrentActivity().getClass());
        assertTrue(screen.isFinishing());
    }
}
