/*
 * Robolectric tests for the member screens, each reached from the tabs after logging in with the
 * seeded account. They fill forms and pickers as a user does, and wait for server replies by
 * watching counts, lists and loading dialogs. They compare the rows shown, and the records the
 * server stored, with the reset data. Some tests cut the service off by pointing HTTPS at a closed
 * port to check how failures are shown.
 */
package com.telvolia.ylcrmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.telvolia.ylcrmapp.component.DropDownDialog;
import com.telvolia.ylcrmapp.ui.AddMemberActivity;
import com.telvolia.ylcrmapp.ui.AddMemberCheckCodeActivity;
import com.telvolia.ylcrmapp.ui.ExchangeNoticeActivity;
import com.telvolia.ylcrmapp.ui.MainTabActivity;
import com.telvolia.ylcrmapp.ui.MemberInfoActivity;
import com.telvolia.ylcrmapp.ui.MemberQueryActivity;
import com.telvolia.ylcrmapp.ui.MemberRankingActivity;
import com.telvolia.ylcrmapp.ui.MemberStatisticActivity;
import com.telvolia.ylcrmapp.ui.MyInvitedClientActivity;
import com.telvolia.ylcrmapp.ui.MyMemberActivity;
import com.telvolia.ylcrmapp.ui.MyNAMemberActivity;
import com.telvolia.ylcrmapp.ui.MyNMemberActivity;
import com.telvolia.ylcrmapp.ui.MyRNMemberActivity;
import com.telvolia.ylcrmapp.ui.PassWordModifyActivity;
import com.telvolia.ylcrmapp.ui.Reciprocal526DetailActivity;
import com.telvolia.ylcrmapp.ui.ReciprocalNeedActivity;
import com.telvolia.ylcrmapp.ui.WillLostActivity;
import com.telvolia.ylpmapp.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Members: adding, lookup, search, the profile, the member lists, lapse alerts, invitations, exchange reminders and statistics. */
public class MemberTest extends AppTest {
    /**
     * Set by the helpers, and by addAMemberAfterTheSmsCheck, to the home tab of the current login.
     */
    private Activity home;

    private Activity membersTab() {
        MainTabActivity tabs = login();
        // The bottom button switches the tab host to tab2, whose screen is returned.
        click(tabs, R.id.btnCustomerManager);
        return tab(tabs, "tab2");
    }

    private MemberQueryActivity query() {
        home = tab(login(), "tab0");
        click(home, R.id.memberQueryBtn);
        return next(MemberQueryActivity.class);
    }

    @Test
    public void addAMemberAfterTheSmsCheck() {
        home = tab(login(), "tab0");
        click(home, R.id.addMemberBtn);
        AddMemberCheckCodeActivity check = next(AddMemberCheckCodeActivity.class);
        type(check, R.id.phoneNumET, "13900000001");
        click(check, R.id.getChecksumBtn);
        // The phone already belongs to a member. Declining the offer to show the profile keeps the
        // check screen open.
        waitForAlert("该手机号码已经注册为会员了，是否显示该会员的详细资料？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        type(check, R.id.phoneNumET, "13911112222");
        click(check, R.id.getChecksumBtn);
        waitForToast("已发送校验码，请查收短信!");
        String code = server.lastSms("13911112222");
        // Chooses a code certain to be wrong, the same way the registration test in AccountTest
        // does.
        type(check, R.id.checkCodeET, code.equals("000000") ? "111111" : "000000");
        click(check, R.id.nextBtn);
        waitForAlert("验证码错误");
        type(check, R.id.checkCodeET, code);
        click(check, R.id.nextBtn);
        AddMemberActivity form = next(AddMemberActivity.class);
        // The form carries the checked phone over from the previous screen.
        assertEquals("13911112222", text(form, R.id.customerPhone));
        click(form, R.id.confirmCommit);
        // The form checks its fields in a fixed order (name, baby's birthday, product, then
        // feeding mode) and stops at the first empty one.
        waitForToast("请输入顾客姓名!");
        type(form, R.id.customerName, "钱多多");
        click(form, R.id.confirmCommit);
        waitForToast("请输入顾客宝宝生日!");
        click(form, R.id.babyBirthday);
        pickDate(day(-100));
        click(form, R.id.confirmCommit);
        waitForToast("请选择注册产品!");
        click(form, R.id.registerProductSpinner);
        pickInDialog(1);
        // Row 1 of the product list shows this short name, and it is stored as product 2 below.
        assertEquals("爱宝二段", text(form, R.id.registerProductSpinner));
        click(form, R.id.confirmCommit);
        waitForToast("请选择喂养方式!");
        click(form, R.id.FeedModeSpinner);
        pickInDialog(0);
        click(form, R.id.familyRole);
        pickInDialog(1);
        // Waits for the form's areaData, which arrives in a reply, before the province picker is
        // touched.
        waitFor("the staff's region", () -> ReflectionHelpers.getField(form, "areaData") != null);
        // Each picker waits for the loading dialog to close before it is tapped, since the level
        // below is filled by a reply.
        pickWhenLoaded(form, R.id.provinceSpiner, 1);
        pickWhenLoaded(form, R.id.citySpiner, 0);
        pickWhenLoaded(form, R.id.areaSpiner, 0);
        click(form, R.id.confirmCommit);
        waitForAlert("恭喜您帮会员注册成功！");
        // The new member is the last record the server holds.
        JsonObject added = server.store().customers.get(server.store().customers.size() - 1);
        assertEquals("钱多多", added.get("RealName").getAsString());
        assertEquals("母亲", added.get("HomeRole").getAsString());
        assertEquals(2, added.get("CollectProduct").getAsInt());
        assertEquals("41", added.get("InfoSource").getAsString());
        assertEquals(310101, added.get("OfficialCity").getAsInt());
    }

    @Test
    public void lookUpAMemberByPhone() {
        MemberQueryActivity query = query();
        click(query, R.id.queryBtn);
        waitForToast("请输入手机号!");
        type(query, R.id.phoneNumET, "13988889999");
        click(query, R.id.queryBtn);
        // A phone with no member gives a toast and stays on the query screen, while a known phone
        // opens the profile.
        waitForToast("无会员信息!");
        type(query, R.id.phoneNumET, "13900000002");
        click(query, R.id.queryBtn);
        MemberInfoActivity info = next(MemberInfoActivity.class);
        assertEquals("李娜", text(info, R.id.customerName));
    }

    @Test
    public void searchMembersByConditions() {
        MemberQueryActivity query = query();
        // Searches by points range alone, and four seeded members fall within it.
        type(query, R.id.intefralFromET, "1000");
        type(query, R.id.intefralToET, "1500");
        click(query, R.id.advancedQueryBtn);
        MyMemberActivity list = next(MyMemberActivity.class);
        List<List<String>> rows = rowTexts(list, R.id.member_list);
        assertEquals(4, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("黄婷"));
    }

    @Test
    public void profileShowsPointsAndSavesAnEdit() {
        MemberQueryActivity query = query();
        type(query, R.id.phoneNumET, "13900000003");
        click(query, R.id.queryBtn);
        MemberInfoActivity info = next(MemberInfoActivity.class);
        // The balance arrives after the profile opens, so the test waits for it. The total is read
        // once the balance is there.
        waitFor("points", () -> "450".equals(text(info, R.id.balancePoints)));
        assertEquals("600", text(info, R.id.totalAddUpPoints));
        ((ToggleButton) info.findViewById(R.id.editCheckBox)).setChecked(true);
        // Turning on edit mode and blanking the name checks that saving still validates the name.
        type(info, R.id.customerName, "");
        click(info, R.id.confirmCommit);
        waitForToast("请输入顾客姓名!");
        type(info, R.id.customerName, "刘洋洋");
        type(info, R.id.familyAddr, "光明路8号");
        // The area picker needs the member's area list, which is fetched after the screen opens.
        waitFor("the member's areas", () -> ReflectionHelpers.getField(info, "areaData") != null);
        click(info, R.id.areaSpiner);
        pickInDialog(0);
        click(info, R.id.confirmCommit);
        waitForToast("会员资料修改成功!");
        // Record 2 is the member the edit saved, now with area row 0 stored as city 110101.
        JsonObject saved = server.store().customers.get(2);
        assertEquals("刘洋洋", saved.get("RealName").getAsString());
        assertEquals("光明路8号", saved.get("Address").getAsString());
        assertEquals(110101, saved.get("OfficialCity").getAsInt());
    }

    @Test
    public void myMembersRefuseAnEndBeforeTheStartAndPageByLastPurchase() {
        click(membersTab(), R.id.mymemberBtn);
        MyMemberActivity list = next(MyMemberActivity.class);
        click(list, R.id.endDataBtn);
        // An end date 400 days back lies before the start, so the search refuses it with a toast.
        pickDate(day(-400));
        click(list, R.id.searchBtn);
        waitForToast("结束日期大于开始，请重新输入");
        click(list, R.id.endDataBtn);
        pickDate(day(0));
        click(list, R.id.searchBtn);
        // The first page holds 10 rows, while the count shows 11 members in all.
        waitFor("first page", () -> rowTexts(list, R.id.member_list).size() == 10);
        assertEquals("（11）", text(list, R.id.myMemberCount));
        assertTrue(rowTexts(list, R.id.member_list).get(0).contains("王芳"));
        // Scrolling to the end asks for the next page.
        scrollToEnd(list, R.id.member_list);
        // While the page loads, its footer row opens nothing.
        ((ListView) list.findViewById(R.id.member_list)).performItemClick(null, 10, 0);
        // The second page adds the eleventh member below the first ten.
        waitFor("second page", () -> rowTexts(list, R.id.member_list).size() == 11
                && rowTexts(list, R.id.member_list).get(10).contains("胡月"));
    }

    private List<List<String>> search(Class<? extends Activity> screen, int button) {
        // Opens the list from the members tab and searches with its default filters. It then waits
        // for the count, which is filled once the reply arrives.
        click(membersTab(), button);
        Activity list = next(screen);
        click(list, R.id.searchBtn);
        waitFor("members", () -> !text(list, R.id.myMemberCount).isEmpty());
        return rowTexts(list, R.id.member_list);
    }

    @Test
    public void registeredMembersWhoNeverBought() {
        List<List<String>> rows = search(MyRNMemberActivity.class, R.id.myrnmemberBtn);
        assertEquals(3, rows.size());
        assertTrue(rows.stream().anyMatch(r -> r.contains("陈静")));
    }

    @Test
    public void membersWithAFirstPurchaseOnly() {
        List<List<String>> rows = search(MyNMemberActivity.class, R.id.mynmemberBtn);
        assertEquals(4, rows.size());
        assertTrue(rows.stream().anyMatch(r -> r.contains("杨丽")));
    }

    @Test
    public void newMembersWhoCameBack() {
        List<List<String>> rows = search(MyNAMemberActivity.class, R.id.mynamemberBtn);
        assertEquals(7, rows.size());
        // The member listed first on the my-members page is not among the returning new members.
        assertTrue(rows.stream().noneMatch(r -> r.contains("王芳")));
    }

    @Test
    public void membersRankedByPoints() {
        List<List<String>> rows = search(MemberRankingActivity.class, R.id.memberRankingBtn);
        // Only the order of the first two rows is checked.
        assertTrue(rows.toString(), rows.get(0).contains("胡月"));
        assertTrue(rows.toString(), rows.get(1).contains("朱红"));
    }

    @Test
    public void membersAboutToLapseFromTheVisitsTab() {
        MainTabActivity tabs = login();
        click(tabs, R.id.btnReciprocal);
        // tab3 is the visits tab, opened by btnReciprocal.
        click(tab(tabs, "tab3"), R.id.willLostBtn);
        WillLostActivity list = next(WillLostActivity.class);
        click(list, R.id.searchBtn);
        waitFor("members", () -> !text(list, R.id.myMemberCount).isEmpty());
        assertEquals("（5）", text(list, R.id.myMemberCount));
        // Opened for a cached list that isn't stored, the search still lists them.
        WillLostActivity uncached = open(WillLostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WillLostActivity.class).putExtra("getLocal", true));
        click(uncached, R.id.searchBtn);
        waitFor("members", () -> "（5）".equals(text(uncached, R.id.myMemberCount)));
    }

    @Test
    public void thePollAlertsToMembersAboutToLapseAndOpensTheirList() {
        // Leaves the app on the password screen, whose controller the test then cycles.
        click(tab(login(), "tab0"), R.id.bt_changepassword);
        next(PassWordModifyActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The activity manager is made to report no running processes before the poll runs.
        shadowOf(am).setProcesses(Collections.emptyList());
        // A poll that fails while the service is unreachable leaves the app running.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            // Cycling the screen through stop and restart is what sets off the poll in this test.
            controller.pause().stop();
            controller.restart().start().resume();
            // The condition is never true, so this just runs the looper for two seconds while the
            // poll fails.
            waitFor("the failed poll", () -> false, 2000);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // With HTTPS restored, a second cycle lets the poll reach the server and find five members
        // about to lapse.
        controller.pause().stop();
        controller.restart().start().resume();
        // The neutral button opens the list the poll found, marked to be read from the cache.
        waitForAlert("您有5个会员即将流失！").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        WillLostActivity list = next(WillLostActivity.class);
        assertTrue(list.getIntent().getBooleanExtra("getLocal", false));
        // The five rows come from the cache without any search being pressed.
        waitFor("cached list", () -> rowTexts(list, R.id.member_list).size() == 5);
    }

    @Test
    public void invitedMembers() {
        MainTabActivity tabs = login();
        click(tabs, R.id.btnReciprocal);
        click(tab(tabs, "tab3"), R.id.needReturnVisitBtn);
        ReciprocalNeedActivity visits = next(ReciprocalNeedActivity.class);
        // Two visits are due, and row 1 opens the privilege visit form.
        waitFor("visits", () -> rowTexts(visits, R.id.reciprocalneed_list).size() == 2);
        clickRow(visits, R.id.reciprocalneed_list, 1);
        Reciprocal526DetailActivity privilege = next(Reciprocal526DetailActivity.class);
        ((RadioButton) privilege.findViewById(R.id.yesNormal)).setChecked(true);
        click(privilege, R.id.tv_UseReason);
        // The reason list arrives in a reply, so the test waits until the drop-down dialog is the
        // one shown.
        waitFor("use reasons", () -> ShadowDialog.getLatestDialog() instanceof DropDownDialog);
        pickInDialog(0);
        type(privilege, R.id.disposeContent, "已邀请参加双倍积分");
        click(privilege, R.id.commitBtn);
        waitForToast("已完成回访!");
        click(tab(tabs, "tab3"), R.id.MyInvitedClientBtn);
        MyInvitedClientActivity list = next(MyInvitedClientActivity.class);
        waitFor("invited", () -> rowTexts(list, R.id.member_list).size() == 3);
        assertTrue(rowTexts(list, R.id.member_list).get(1).contains("已兑换"));
        assertTrue(rowTexts(list, R.id.member_list).get(2).containsAll(List.of("李娜", "13900000002", "未兑换")));
        // Tapping a row opens that member's profile, passing the phone as customerphoneNum.
        clickRow(list, R.id.member_list, 0);
        assertEquals("13900000001", next(MemberInfoActivity.class).getIntent().getStringExtra("customerphoneNum"));
    }

    @Test
    public void exchangeRemindersByPointsRangeAndErrorsShowTheirMessage() {
        MainTabActivity tabs = login();
        click(tabs, R.id.btnReciprocal);
        click(tab(tabs, "tab3"), R.id.exchangeNoticeBtn);
        ExchangeNoticeActivity list = next(ExchangeNoticeActivity.class);
        click(list, R.id.pointScopeBtn);
        // Row 6 of the picker is the 1001–1500 band, as the button's new label shows.
        pickInDialog(6);
        assertEquals("1001-1500", text(list, R.id.pointScopeBtn));
        click(list, R.id.searchBtn);
        waitFor("members", () -> !text(list, R.id.myMemberCount).isEmpty());
        assertEquals(4, rowTexts(list, R.id.member_list).size());
        // The service unreachable while the screen asks: the error shows its message, not the range picker.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            // With HTTPS sent to a closed port, the same search fails and shows an error alert
            // instead.
            click(list, R.id.searchBtn);
            waitForAlert("网络不畅");
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void memberStatisticsForAPeriod() {
        login();
        // Opened directly after login, without going through a tab.
        MemberStatisticActivity stats = open(MemberStatisticActivity.class, new Intent(RuntimeEnvironment.getApplication(), MemberStatisticActivity.class));
        click(stats, R.id.searchBtn);
        // The statistics list has four rows of figures, the first being the total member count.
        waitFor("statistics", () -> rowTexts(stats, R.id.member_list).size() == 4);
        assertEquals(Arrays.asList("会员总数", "14"), rowTexts(stats, R.id.member_list).get(0));
    }
}
