/*
 * Drives the visit screens of the logged-in app under Robolectric and checks both what they show
 * (list rows, toasts, alerts) and what the server stored afterwards. Each test reaches its screen
 * through fromVisits and waiting, through a member's page or through an explicit intent. It then
 * presses commit again after each missing field, so every validation toast is seen in its order
 * before that field is filled. Stored visits are read through visit or as the last entry of the
 * services list. In these asserts DisposeState 1 marks an open visit, 3 a completed one and 4 a
 * cancelled one.
 */
package com.telvolia.ylcrmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.telvolia.ylcrmapp.ui.AddReciprocalActivity;
import com.telvolia.ylcrmapp.ui.CustomerReciprocalServiceActivity;
import com.telvolia.ylcrmapp.ui.MainTabActivity;
import com.telvolia.ylcrmapp.ui.Reciprocal526DetailActivity;
import com.telvolia.ylcrmapp.ui.ReciprocalAlreadyActivity;
import com.telvolia.ylcrmapp.ui.ReciprocalDetailActivity;
import com.telvolia.ylcrmapp.ui.ReciprocalNeedActivity;
import com.telvolia.ylcrmapp.ui.ReciprocalNewActivity;
import com.telvolia.ylcrmapp.ui.ReciprocalNewOrderActivity;
import com.telvolia.ylpmapp.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Visits: the waiting and done lists, a member's visits, completing, cancelling, privilege visits, the bank and booking. */
public class VisitTest extends AppTest {
    /**
     * Set by fromVisits and kept after it returns, so a test such as bankQuota can press another
     * button on the same visits tab; it is null until fromVisits has run.
     */
    private Activity visitsTab;

    /**
     * Every call starts from a fresh login. It opens the visits tab through btnReciprocal and the
     * tab named tab3, presses button there, and returns the screen of the expected class that this
     * press started.
     */
    private <T extends Activity> T fromVisits(int button, Class<T> screen) {
        MainTabActivity tabs = login();
        click(tabs, R.id.btnReciprocal);
        visitsTab = tab(tabs, "tab3");
        click(visitsTab, button);
        return next(screen);
    }

    /**
     * Finds a stored visit by ID; the number is passed as its decimal text, e.g. 3001 as "3001".
     */
    private JsonObject visit(int id) {
        return server.store().find(server.store().services, "ID", String.valueOf(id));
    }

    /**
     * Opens the waiting list and, once its two rows have loaded, the row at position. Row 0 is the
     * ordinary visit stored as 3001 and row 1 the privilege visit 3002, as the asserts on
     * visit(...) below show.
     */
    private <T extends Activity> T waiting(int position, Class<T> screen) {
        ReciprocalNeedActivity list = fromVisits(R.id.needReturnVisitBtn, ReciprocalNeedActivity.class);
        // Rows arrive asynchronously; clicking before both exist would find no row at that
        // position.
        waitFor("visits", () -> rowTexts(list, R.id.reciprocalneed_list).size() == 2);
        clickRow(list, R.id.reciprocalneed_list, position);
        return next(screen);
    }

    @Test
    public void visitsWaitingForMe() {
        ReciprocalNeedActivity list = fromVisits(R.id.needReturnVisitBtn, ReciprocalNeedActivity.class);
        waitFor("visits", () -> rowTexts(list, R.id.reciprocalneed_list).size() == 2);
        assertTrue(rowTexts(list, R.id.reciprocalneed_list).get(0).containsAll(List.of("王芳", "新客首次回访", "13900000001")));
        assertTrue(rowTexts(list, R.id.reciprocalneed_list).get(1).contains("特权回访邀请"));
    }

    @Test
    public void doublePointsVisitsWaitingForMe() {
        // The second waiting button gives a different list: a single row, the double-points visit
        // of another member.
        ReciprocalNeedActivity list = fromVisits(R.id.needReturnVisitBtn2, ReciprocalNeedActivity.class);
        waitFor("visits", () -> rowTexts(list, R.id.reciprocalneed_list).size() == 1);
        assertTrue(rowTexts(list, R.id.reciprocalneed_list).get(0).containsAll(List.of("刘洋", "双倍积分回访")));
    }

    @Test
    public void doneVisitsByDatesWithinAMonth() {
        ReciprocalAlreadyActivity list = fromVisits(R.id.alreadyReturnVisitBtn, ReciprocalAlreadyActivity.class);
        // An end date of 30 days back, with no start chosen yet, is refused by search with the
        // date-order toast.
        click(list, R.id.endDataBtn);
        pickDate(day(-30));
        click(list, R.id.searchBtn);
        waitForToast("结束日期大于开始，请重新输入");
        click(list, R.id.endDataBtn);
        // With the end today and the start 45 days back, the span exceeds a month, so the range
        // toast comes instead of a search.
        pickDate(day(0));
        click(list, R.id.startDataBtn);
        pickDate(day(-45));
        click(list, R.id.searchBtn);
        waitForToast("筛选时间范围最长不得超过1个月");
        // With the start 7 days back, the window day(-7) to day(0) holds the visit completed at
        // day(-5), so exactly one row is expected.
        click(list, R.id.startDataBtn);
        pickDate(day(-7));
        click(list, R.id.searchBtn);
        waitFor("done visits", () -> rowTexts(list, R.id.reciprocalalready_list).size() == 1);
        assertTrue(rowTexts(list, R.id.reciprocalalready_list).get(0).containsAll(List.of("王芳", "购买后回访", day(-5))));
    }

    @Test
    public void aMembersVisits() {
        // This member has two visits: the open one is listed first, and the completed one, dated 5
        // days ago, second.
        click(member("13900000001"), R.id.reciprocalServiceBtn);
        CustomerReciprocalServiceActivity visits = next(CustomerReciprocalServiceActivity.class);
        waitFor("visits", () -> rowTexts(visits, R.id.order_list).size() == 2);
        assertTrue(rowTexts(visits, R.id.order_list).get(0).contains("待回访"));
        assertTrue(rowTexts(visits, R.id.order_list).get(1).containsAll(List.of("已回访", day(-5))));
    }

    private void check(Activity a, int id) {
        ((RadioButton) a.findViewById(id)).setChecked(true);
    }

    @Test
    public void completeAVisitAfterEachRefusalOfItsForm() {
        ReciprocalDetailActivity detail = waiting(0, ReciprocalDetailActivity.class);
        // The detail first shows the member's last completed visit, dated 5 days ago; waiting for
        // its topic makes sure the screen has loaded before commit is pressed.
        waitFor("last visit", () -> "购买后回访".equals(text(detail, R.id.tv_VisitTopic)));
        assertEquals(day(-5), text(detail, R.id.tv_VisitDate));
        click(detail, R.id.commitBtn);
        waitForToast("请选择是否正常使用");
        // Checking yes asks for a use reason; switching to no asks for an unuse reason instead, so
        // the not-used path is the one completed here.
        check(detail, R.id.yesNormal);
        click(detail, R.id.commitBtn);
        waitForToast("请选择使用原因");
        check(detail, R.id.noNormal);
        click(detail, R.id.commitBtn);
        waitForToast("请选择未使用原因");
        click(detail, R.id.unUseReason);
        // Position 1 of the reason dialog is asserted below as the stored UnUseReasonName, and
        // position 0 of the brand dialog as CurUseBrandName.
        pickInDialog(1);
        click(detail, R.id.commitBtn);
        waitForToast("请选择当前使用品牌");
        click(detail, R.id.curUseBrand);
        pickInDialog(0);
        click(detail, R.id.commitBtn);
        waitForToast("请填写回访内容");
        type(detail, R.id.disposeContent, "觉得价格偏高，已改用品牌甲");
        click(detail, R.id.commitBtn);
        waitForToast("已完成回访!");
        // The answers land on visit 3001, the row opened at position 0.
        JsonObject done = visit(3001);
        assertEquals(3, done.get("DisposeState").getAsInt());
        assertEquals("价格原因", done.get("UnUseReasonName").getAsString());
        assertEquals("品牌甲", done.get("CurUseBrandName").getAsString());
    }

    @Test
    public void cancelAVisit() {
        ReciprocalDetailActivity detail = waiting(0, ReciprocalDetailActivity.class);
        waitFor("cancel button", () -> detail.findViewById(R.id.cancelBtn).getVisibility() == View.VISIBLE);
        click(detail, R.id.cancelBtn);
        // Only the positive button of the confirm alert sends the cancel; after it the stored
        // state is 4.
        waitForAlert("确定取消回访吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("回访取消成功!");
        assertEquals(4, visit(3001).get("DisposeState").getAsInt());
    }

    @Test
    public void privilegeVisitWithoutPrivilegeGoesToTheBank() {
        Reciprocal526DetailActivity detail = waiting(1, Reciprocal526DetailActivity.class);
        // The privilege visit's member last had a visit 40 days ago, which the detail shows above
        // the form.
        waitFor("last visit", () -> "常规回访".equals(text(detail, R.id.tv_VisitTopic)));
        assertEquals(day(-40), text(detail, R.id.tv_VisitDate));
        click(detail, R.id.commitBtn);
        waitForToast("请选择是否发送特权");
        // Here noNormal answers the privilege question with no, which leads to the unuse reason
        // and then to the remaining quantity.
        check(detail, R.id.noNormal);
        click(detail, R.id.commitBtn);
        waitForToast("请选择未使用原因");
        click(detail, R.id.noprivilegespinner);
        pickInDialog(0);
        click(detail, R.id.commitBtn);
        waitForToast("请填写剩余听数");
        type(detail, R.id.et_RemainQuantity, "2");
        type(detail, R.id.disposeContent, "家里还有两听");
        // A member the bank already holds: the add fails and the visit stays open.
        JsonObject held = new JsonObject();
        // ClientID 1002 is the member of visit 3002, so this entry makes the bank add a duplicate.
        held.addProperty("ClientID", 1002);
        server.store().bank.add(held);
        click(detail, R.id.commitBtn);
        waitForToast("该客户已在我的银行中");
        assertEquals(1, visit(3002).get("DisposeState").getAsInt());
        // The same object is removed; bank.get(0) below reads the first entry, so the retry's
        // entry is expected to be the only one.
        server.store().bank.remove(held);
        click(detail, R.id.commitBtn);
        waitForToast("已完成回访!");
        assertEquals(3, visit(3002).get("DisposeState").getAsInt());
        JsonObject banked = server.store().bank.get(0);
        assertEquals(1002, banked.get("ClientID").getAsInt());
        // Reason is the number sent for the reason picked at position 0 of the dialog.
        assertEquals(1, banked.get("Reason").getAsInt());
        // Opened without a visit, the screen closes (a closing screen is not started).
        assertTrue(org.robolectric.Robolectric.buildActivity(Reciprocal526DetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), Reciprocal526DetailActivity.class)).create().get().isFinishing());
    }

    @Test
    public void bankQuota() {
        // The returned list screen is not needed; only visitsTab, set by fromVisits, is used to
        // reach the bank button.
        fromVisits(R.id.needReturnVisitBtn, ReciprocalNeedActivity.class);
        click(visitsTab, R.id.myBankBtn);
        // The alert text carries the bank quota, 5 before any bank add in this test.
        waitForAlert("当前节约名额余额:5");
    }

    @Test
    public void bookAVisitForAMember() {
        click(member("13900000001"), R.id.reciprocalServiceBtn);
        CustomerReciprocalServiceActivity visits = next(CustomerReciprocalServiceActivity.class);
        click(visits, R.id.AddReciprocalBtn);
        AddReciprocalActivity form = next(AddReciprocalActivity.class);
        click(form, R.id.commitBtn);
        waitForToast("请输入回访日期");
        click(form, R.id.preCompleteDate);
        // Yesterday is refused because the date must be today or later; 3 days ahead is accepted
        // and stored as PreCompleteDate.
        pickDate(day(-1));
        click(form, R.id.commitBtn);
        waitForToast("回访日期应大于或等于当天");
        click(form, R.id.preCompleteDate);
        pickDate(day(3));
        click(form, R.id.commitBtn);
        waitForToast("请选择回访主题");
        click(form, R.id.classify);
        // Position 1 of the topic dialog is stored as Classify 102, asserted below.
        pickInDialog(1);
        click(form, R.id.commitBtn);
        waitForToast("请填写回访要点");
        type(form, R.id.topic, "了解二段奶粉使用情况");
        click(form, R.id.commitBtn);
        waitForToast("新增预约成功!");
        // The booking is read as the last stored service because a new service is appended to the
        // list.
        JsonObject booked = server.store().services.get(server.store().services.size() - 1);
        assertEquals(day(3), booked.get("PreCompleteDate").getAsString());
        assertEquals(102, booked.get("Classify").getAsInt());
    }

    @Test
    public void recordAFinishedVisitByPhone() {
        login();
        // The screen is opened directly with an explicit intent after login, not through a menu
        // button.
        ReciprocalNewActivity screen = open(ReciprocalNewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReciprocalNewActivity.class));
        click(screen, R.id.queryBtn);
        waitForToast("请输入手机号!");
        type(screen, R.id.phoneNumET, "13900000001");
        click(screen, R.id.queryBtn);
        waitFor("member", () -> screen.findViewById(R.id.contentLL).getVisibility() == View.VISIBLE);
        // A number with no member leaves no member's form open.
        type(screen, R.id.phoneNumET, "13900009999");
        click(screen, R.id.queryBtn);
        waitLoaded(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.contentLL).getVisibility());
        type(screen, R.id.phoneNumET, "13900000002");
        click(screen, R.id.queryBtn);
        waitFor("member", () -> screen.findViewById(R.id.contentLL).getVisibility() == View.VISIBLE);
        // 13900000002 belongs to the member stored as CustomerID 1002, which is asserted on the
        // new visit below.
        assertEquals("李娜", text(screen, R.id.memberName));
        click(screen, R.id.commitBtn);
        waitForToast("请选择回访主题");
        click(screen, R.id.classify);
        pickInDialog(0);
        click(screen, R.id.commitBtn);
        waitForToast("请填写回访内容");
        type(screen, R.id.disposeContent, "宝宝喝得很好");
        click(screen, R.id.commitBtn);
        waitForToast("回访成功!");
        JsonObject done = server.store().services.get(server.store().services.size() - 1);
        // A visit recorded here is stored already completed, with DisposeState 3, and is never
        // open.
        assertEquals(3, done.get("DisposeState").getAsInt());
        assertEquals(1002, done.get("CustomerID").getAsInt());
    }

    @Test
    public void bookAVisitByPhone() {
        login();
        ReciprocalNewOrderActivity screen = open(ReciprocalNewOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReciprocalNewOrderActivity.class));
        // Commit before any query is refused with the query-first toast.
        click(screen, R.id.commitBtn);
        waitForToast("请先查询会员");
        type(screen, R.id.phoneNumET, "13900000001");
        click(screen, R.id.queryBtn);
        waitFor("member", () -> screen.findViewById(R.id.contentLL).getVisibility() == View.VISIBLE);
        // A number with no member leaves no member to book for.
        type(screen, R.id.phoneNumET, "13900009999");
        click(screen, R.id.queryBtn);
        waitLoaded(screen);
        // The unknown number drops the member found before, so commit is refused again with the
        // same toast.
        click(screen, R.id.commitBtn);
        waitForToast("请先查询会员");
        type(screen, R.id.phoneNumET, "13900000003");
        click(screen, R.id.queryBtn);
        waitFor("member", () -> screen.findViewById(R.id.contentLL).getVisibility() == View.VISIBLE);
        click(screen, R.id.preCompleteDate);
        pickDate(day(2));
        click(screen, R.id.classify);
        pickInDialog(0);
        type(screen, R.id.topic, "提醒按时购买");
        click(screen, R.id.commitBtn);
        waitForToast("新增预约成功!");
        JsonObject booked = server.store().services.get(server.store().services.size() - 1);
        // 13900000003 is the member stored as CustomerID 1003; Topic keeps the typed text.
        assertEquals(1003, booked.get("CustomerID").getAsInt());
        assertEquals("提醒按时购买", booked.get("Topic").getAsString());
    }
}
