/*
 * Robolectric tests that walk the account screens from the launcher, each starting from the reset
 * server data that AppTest sets up. They drive views by id, wait on toasts, alerts and started
 * screens, and check both what the screens show and what the server stored.
 */
package com.telvolia.ylcrmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.telvolia.ylcrmapp.ui.AboutActivity;
import com.telvolia.ylcrmapp.ui.LoginActivity;
import com.telvolia.ylcrmapp.ui.LoginORegisterActivity;
import com.telvolia.ylcrmapp.ui.MainTabActivity;
import com.telvolia.ylcrmapp.ui.MoreActivity;
import com.telvolia.ylcrmapp.ui.PassWordModifyActivity;
import com.telvolia.ylcrmapp.ui.RegisterActivity;
import com.telvolia.ylcrmapp.ui.RegisterCheckCodeActivity;
import com.telvolia.ylcrmapp.ui.ResetPWActivity;
import com.telvolia.ylcrmapp.ui.ResetPWGetCheckCodeActivity;
import com.telvolia.ylpmapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check, registration, password reset and change, the hotline and About. */
public class AccountTest extends AppTest {
    /**
     * The splash starts the login-or-register chooser by itself, and every test here begins from
     * that chooser.
     */
    private LoginORegisterActivity chooser() {
        launch();
        return next(LoginORegisterActivity.class);
    }

    @Test
    public void updateCheckSaysNoneThenDownloadsANewerPackageThatFailsTheSignatureCheck() {
        LoginORegisterActivity chooser = chooser();
        click(chooser, R.id.mainCheckUpdate);
        waitForToast("无新版本发布!");
        // Raising the offered version makes the next check find an update.
        server.store().apkVersion = 2;
        click(chooser, R.id.mainCheckUpdate);
        AlertDialog prompt = waitForAlert("发现新版本,请更新后使用.");
        // The update prompt can't be dismissed with back, so the user must take the update.
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The downloaded package fails the signature check, and the failure is reported in an
        // alert.
        waitForAlert("安装包校验失败");
        // The updating notice closes and the update is offered again; so it is when the package isn't there.
        AlertDialog again = waitForAlert("发现新版本,请更新后使用.");
        // A new dialog instance is shown, not the first one left open.
        assertNotSame(prompt, again);
        server.store().apkUrl = "http://files.example/MClub/update/missing.apk";
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // With the download missing, the prompt comes back again and no downloading notice is left
        // showing.
        assertNotSame(again, waitForAlert("发现新版本,请更新后使用."));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d instanceof AlertDialog
                && "新版本正在下载请稍等进行安装".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithTheNewAccount() {
        click(chooser(), R.id.mainRegister);
        RegisterCheckCodeActivity step1 = next(RegisterCheckCodeActivity.class);
        click(step1, R.id.getChecksumBtn);
        // Validation runs in order, the name first and then the phone, before any SMS is sent.
        waitForToast("请先输入用户名!");
        type(step1, R.id.userNameET, "李四");
        click(step1, R.id.getChecksumBtn);
        waitForToast("请先输入手机号!");
        type(step1, R.id.phoneNumET, "13800000002");
        click(step1, R.id.getChecksumBtn);
        waitForToast("短信已发送，请查收!");
        click(step1, R.id.nextBtn);
        waitForToast("请先输入验证码!");
        String code = server.lastSms("13800000002");
        // Picks a code sure to differ from the real one: "111111" when the sent code is "000000",
        // otherwise "000000".
        type(step1, R.id.checksumET, code.equals("000000") ? "111111" : "000000");
        click(step1, R.id.nextBtn);
        waitForAlert("验证码校验失败");
        type(step1, R.id.checksumET, code);
        click(step1, R.id.nextBtn);
        RegisterActivity step2 = next(RegisterActivity.class);
        // The second step arrives with the login name already filled in from the first.
        assertEquals("lisi", text(step2, R.id.loginName));
        // At five characters, the password is refused for length before the confirmation is
        // compared.
        type(step2, R.id.userPwd, "abc12");
        click(step2, R.id.confirmRegister);
        waitForToast("请输入至少六位密码!");
        type(step2, R.id.userPwd, "lisi2026");
        type(step2, R.id.confirmUserPwd, "lisi2027");
        click(step2, R.id.confirmRegister);
        waitForToast("密码不一致，请重新输入!");
        type(step2, R.id.confirmUserPwd, "lisi2026");
        click(step2, R.id.confirmRegister);
        // A successful registration logs straight in, without a separate login.
        MainTabActivity tabs = next(MainTabActivity.class);
        waitFor("greeting", () -> "李四，您好！".equals(text(tab(tabs, "tab0"), R.id.userName)));
        JsonObject lisi = server.store().find(server.store().users, "UserName", "lisi");
        assertEquals(702, lisi.get("StaffID").getAsInt());
        assertEquals("lisi@shop.example", lisi.get("Email").getAsString());
        // Lets the home tab's request finish before the app is launched again for the second
        // login.
        waitLoaded(tab(tabs, "tab0"));

        // A fresh launch with the new credentials shows that the account works for a normal login.
        MainTabActivity again = login("lisi", "lisi2026", false);
        waitFor("greeting", () -> "李四，您好！".equals(text(tab(again, "tab0"), R.id.userName)));
    }

    @Test
    public void resetAForgottenPasswordBySmsThenLogInWithIt() {
        click(chooser(), R.id.mainForgetPasswd);
        ResetPWGetCheckCodeActivity step1 = next(ResetPWGetCheckCodeActivity.class);
        click(step1, R.id.getChecksumBtn);
        waitForToast("请输入手机号!");
        type(step1, R.id.phoneNumET, "13800000001");
        click(step1, R.id.getChecksumBtn);
        // Asking for a code with a phone moves straight to the reset form. The code is read back
        // from the server's SMS log.
        ResetPWActivity step2 = next(ResetPWActivity.class);
        type(step2, R.id.verifyCode, server.lastSms("13800000001"));
        type(step2, R.id.userPwd, "123456");
        type(step2, R.id.confirmUserPwd, "123456");
        click(step2, R.id.confirmReset);
        // "123456" is refused for having no letters, while "new2026pw" passes.
        waitForToast("密码设置过于简单!");
        type(step2, R.id.userPwd, "new2026pw");
        type(step2, R.id.confirmUserPwd, "new2026pw");
        click(step2, R.id.confirmReset);
        // The confirmation names the account that owns the phone, and its button leads to the
        // login screen.
        waitForAlert("zhangsan，您已经重置密码").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class);
        MainTabActivity tabs = login("zhangsan", "new2026pw", false);
        waitFor("greeting", () -> "张三，您好！".equals(text(tab(tabs, "tab0"), R.id.userName)));
    }

    @Test
    public void changePasswordRefusesAWrongOldOneThenSendsTheUserToLogin() {
        click(tab(login(), "tab0"), R.id.bt_changepassword);
        PassWordModifyActivity screen = next(PassWordModifyActivity.class);
        // login() uses the password abc123, so abc999 is the wrong old one.
        type(screen, R.id.oldPWET, "abc999");
        type(screen, R.id.newPWET, "xyz2026");
        type(screen, R.id.confirmNewPWET, "xyz2026");
        click(screen, R.id.submit);
        waitForAlert("密码修改失败");
        type(screen, R.id.oldPWET, "abc123");
        click(screen, R.id.submit);
        // A successful change sends the user back to log in, so the success toast is the latest
        // one shown.
        next(LoginActivity.class);
        assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
        // The first seeded user is the one logged in, and its stored password is now the new one.
        assertEquals("xyz2026", server.store().users.get(0).get("Password").getAsString());
    }

    @Test
    public void aWeakKeptPasswordForcesTheChange() {
        // Seeds a digits-only password so that the kept login trips the strength check.
        server.store().users.get(0).addProperty("Password", "123456");
        // keep is true here. login() still waits for the tabs, and the forced change screen
        // follows them.
        login("zhangsan", "123456", true);
        next(PassWordModifyActivity.class);
        assertEquals("密码过于简单请修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hotlineStartsTheDialer() {
        click(chooser(), R.id.contactBtn);
        // Robolectric records the intent instead of starting a dialer, so the test reads its
        // action and data.
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void moreOpensAboutWithTheAppsNameAndVersion() {
        login();
        // MoreActivity is opened directly rather than through a tab.
        MoreActivity more = open(MoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
        click(more, R.id.aboutBtn);
        AboutActivity about = next(AboutActivity.class);
        assertTrue(text(about, R.id.app_name_ver_info_tv).contains("示例会员客户端"));
        assertTrue(text(about, R.id.app_name_ver_info_tv).contains("1.0"));
    }
}
