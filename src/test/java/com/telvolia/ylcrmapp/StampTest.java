/*
 * Drives the stamp screens reached from the home tab: finding a member's redeemable gifts by
 * mobile number, redeeming in the shop with a scanned product code or by express through the city
 * dialog, the purchase and collection records, and the rule list. The find helpers open the gift
 * screen from a given home activity and search, so a test can first do other work on that same
 * home tab. Results are read from the list rows and from server.store().stampCollections and
 * customers.
 */
package com.telvolia.ylcrmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvolia.ylcrmapp.component.Dialog_City;
import com.telvolia.ylcrmapp.ui.IntefralRechargeActivity;
import com.telvolia.ylcrmapp.ui.Stamp_GetGiftActivity;
import com.telvolia.ylcrmapp.ui.Stamp_GetMemberJoinInfoActivity;
import com.telvolia.ylcrmapp.ui.Stamp_RuleListActivity;
import com.telvolia.ylpmapp.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Stamp campaigns: redeemable gifts, redemption in the shop and by express, purchase and collection records, rules. */
public class StampTest extends AppTest {
    private Stamp_GetGiftActivity find(String mobile) {
        // Logs in and starts the search from the tab0 activity.
        return find(tab(login(), "tab0"), mobile);
    }

    /**
     * Takes the home activity so a test that already used it can search without a new login.
     */
    private Stamp_GetGiftActivity find(Activity home, String mobile) {
        click(home, R.id.bt_Stamp);
        Stamp_GetGiftActivity screen = next(Stamp_GetGiftActivity.class);
        type(screen, R.id.ev_searchTele, mobile);
        click(screen, R.id.bt_Find);
        return screen;
    }

    @Test
    public void findAMembersRedeemableGifts() {
        Stamp_GetGiftActivity screen = find("13988889999");
        waitForToast("未能找到会员信息");
        // An unknown number must leave the purchase-records button hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.bt_buyproduct).getVisibility());
        type(screen, R.id.ev_searchTele, "13900000001");
        click(screen, R.id.bt_Find);
        waitForToast("该会员当前没有可兑换的赠品。");
        type(screen, R.id.ev_searchTele, "13900000006");
        click(screen, R.id.bt_Find);
        waitFor("gifts", () -> rowTexts(screen, R.id.lv_gift).size() == 2);
        // The in-shop row has one text fewer than the express row, which also shows a points cost.
        assertEquals(List.of("试用装", "门店领取", "可兑换2个"), rowTexts(screen, R.id.lv_gift).get(0));
        assertEquals(List.of("婴儿背带", "快递寄送", "消耗100积分", "可兑换1个"), rowTexts(screen, R.id.lv_gift).get(1));
    }

    @Test
    public void redeemInTheShopWithAScannedProductCode() throws Exception {
        Stamp_GetGiftActivity screen = find("13900000002");
        waitFor("gifts", () -> rowTexts(screen, R.id.lv_gift).size() == 1);
        clickRow(screen, R.id.lv_gift, 0);
        scan(screen, "PC10003");
        // The neutral button is the one that confirms the redemption here.
        waitForAlert("产品码为PC10003是否确认兑换").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitForAlert("已消耗0积分,成功兑换爱宝试用装 400g一个，请给您身边的消费者发放吧");
        JsonObject record = server.store().stampCollections.get(server.store().stampCollections.size() - 1);
        assertEquals("PC10003", record.get("ProductCode").getAsString());
        // After the only gift is redeemed, the member has nothing left to redeem.
        waitForToast("该会员当前没有可兑换的赠品。");
    }

    @Test
    public void redeemByExpressWithTheDeliveryAddress() {
        Stamp_GetGiftActivity screen = find("13900000006");
        waitFor("gifts", () -> rowTexts(screen, R.id.lv_gift).size() == 2);
        clickRow(screen, R.id.lv_gift, 1);
        // Clicking the express gift opens the city dialog, read here as the latest dialog shown.
        Dialog_City city = (Dialog_City) ShadowDialog.getLatestDialog();
        View form = city.getWindow().getDecorView();
        // OK before the region has loaded asks for the whole address.
        form.findViewById(R.id.btn_OK).performClick();
        assertEquals("请填写完整的收货人信息！", ShadowToast.getTextOfLatestToast());
        // Each poll lays the form out again before reading the area spinner's count; two areas
        // mean the region has loaded.
        waitFor("areas", () -> {
            layOut(form);
            return ((Spinner) form.findViewById(R.id.areaSpiner)).getCount() == 2;
        });
        // A loaded region alone is not enough; OK still refuses until address, recipient and phone
        // are typed.
        form.findViewById(R.id.btn_OK).performClick();
        assertEquals("请填写完整的收货人信息！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.detailAddress, "建国路88号");
        type(form, R.id.deliveryPerson, "赵敏");
        type(form, R.id.phoneNum, "13900000006");
        form.findViewById(R.id.btn_OK).performClick();
        waitForAlert("已消耗100积分,成功兑换爱宝婴儿背带一个，请给您身边的消费者发放吧");
        JsonObject record = server.store().stampCollections.get(server.store().stampCollections.size() - 1);
        assertEquals("建国路88号", record.get("Address").getAsString());
        // The test selects no region, so the stored city comes from the spinners' selection as
        // loaded.
        assertEquals(110101, record.get("OfficialCity").getAsInt());
        assertEquals(800, server.store().find(server.store().customers, "ID", "1006").get("CurrentPoints").getAsInt());
    }

    /**
     * Sets text on a view found under any root view, such as the city dialog's decor view, which
     * is not an activity.
     */
    private void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    @Test
    public void aMembersPurchasesThatEarnedStamps() {
        Activity home = tab(login(), "tab0");
        click(home, R.id.intefralRechargeBtn);
        IntefralRechargeActivity recharge = next(IntefralRechargeActivity.class);
        type(recharge, R.id.phoneNum, "13900000002");
        click(recharge, R.id.queryBtn);
        // A non-empty balance shows the member lookup has answered before the product code is
        // entered.
        waitFor("member", () -> !text(recharge, R.id.balancePoints).isEmpty());
        type(recharge, R.id.productCode, "PC10003");
        click(recharge, R.id.rechargeBtn);
        // The recharge adds a purchase, which then heads the records dated day(0).
        waitForAlert("本次充值新增积分:28分,成功充值产品数量:1");
        // Searches from the same home activity rather than logging in again.
        Stamp_GetGiftActivity screen = find(home, "13900000002");
        waitFor("member", () -> screen.findViewById(R.id.bt_buyproduct).getVisibility() == View.VISIBLE);
        click(screen, R.id.bt_buyproduct);
        Stamp_GetMemberJoinInfoActivity records = next(Stamp_GetMemberJoinInfoActivity.class);
        waitFor("purchases", () -> rowTexts(records, R.id.lv_List).size() == 5);
        assertEquals(List.of("爱宝二段", "来源:积分充值", day(0)), rowTexts(records, R.id.lv_List).get(0));
    }

    @Test
    public void collectionRecordsShowTheRedemption() {
        Stamp_GetGiftActivity screen = find("13900000006");
        waitFor("gifts", () -> rowTexts(screen, R.id.lv_gift).size() == 2);
        // bt_getgift opens the collection records instead of redeeming.
        click(screen, R.id.bt_getgift);
        Stamp_GetMemberJoinInfoActivity records = next(Stamp_GetMemberJoinInfoActivity.class);
        waitFor("records", () -> rowTexts(records, R.id.lv_List).size() == 1);
        assertTrue(rowTexts(records, R.id.lv_List).get(0).containsAll(List.of("爱宝试用装 400g", "领取1个", "获取渠道:门店领取")));
    }

    @Test
    public void theCurrentRules() {
        login();
        Stamp_RuleListActivity rules = open(Stamp_RuleListActivity.class, new Intent(RuntimeEnvironment.getApplication(), Stamp_RuleListActivity.class));
        waitFor("rules", () -> rowTexts(rules, R.id.lv_FeebieRule).size() == 1);
        ListView list = rules.findViewById(R.id.lv_FeebieRule);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // The row lists the campaign name and the dates day(60) and day(-30), then each product
        // with its stamp count.
        assertEquals(List.of("集印花换好礼", day(60), day(-30), "爱宝婴儿配方奶粉一段 900g", "集1印花", "爱宝较大婴儿配方奶粉二段 900g",
                "集1印花", "爱宝试用装 400g", "需3印花", "爱宝婴儿背带", "需5印花"), rowTexts(rules, R.id.lv_FeebieRule).get(0));
        rows(rules, R.id.lv_FeebieRule).get(0).findViewById(R.id.ll_contenct).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // Clicking the row's content opens a detail dialog whose second text holds the rule
        // description.
        assertTrue(texts(detail.getWindow().getDecorView()).get(1).contains("每购买一罐爱宝奶粉集一个印花"));
    }
}
