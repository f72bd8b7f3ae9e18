/*
 * Covers the points workflows from the home and member screens: top-up with typed and scanned
 * codes, gift exchange, the mall, the cart and orders, returns, code-status checks and the
 * new-customer pack. Small helpers chain the navigation: fromHome and member open a screen, query
 * fills in a mobile number, mall, gift and cart walk deeper into the exchange flow, and order
 * opens an order's detail. SMS codes are read back from server.lastSms. Points, stock and order
 * state are checked both on screen and in server.store(), so each expected number follows from the
 * member's starting balance and the values of the codes or gifts used.
 */
package com.telvolia.ylcrmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.telvolia.ylcrmapp.ui.AssociatorIntegralDetailActivity;
import com.telvolia.ylcrmapp.ui.ExchangeOrderDetailActivity;
import com.telvolia.ylcrmapp.ui.ExchangeOrderListActivity;
import com.telvolia.ylcrmapp.ui.IntefralExchangeDetailActivity;
import com.telvolia.ylcrmapp.ui.IntefralExchangeDirActivity;
import com.telvolia.ylcrmapp.ui.IntefralExchangeListActivity;
import com.telvolia.ylcrmapp.ui.IntefralExchangeNActivity;
import com.telvolia.ylcrmapp.ui.IntefralRechargeActivity;
import com.telvolia.ylcrmapp.ui.MainTabActivity;
import com.telvolia.ylcrmapp.ui.MemberInfoActivity;
import com.telvolia.ylcrmapp.ui.MyShopCartActivity;
import com.telvolia.ylcrmapp.ui.OrderAddAddressActivity;
import com.telvolia.ylcrmapp.ui.OrderModifyAddressActivity;
import com.telvolia.ylcrmapp.ui.QueryProductCodeStatusActivity;
import com.telvolia.ylcrmapp.ui.RetunProductActivity;
import com.telvolia.ylcrmapp.ui.SLExchangeActivity;
import com.telvolia.ylpmapp.R;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Points top-up and history, gift exchange, the mall, the cart, orders, returns, code status and the scanner. */
public class PointsTest extends AppTest {
    /**
     * Logs in, presses a button on the home tab (tab0) and returns the activity that the press
     * starts, typed as screen.
     */
    private <T extends Activity> T fromHome(int button, Class<T> screen) {
        click(tab(login(), "tab0"), button);
        return next(screen);
    }

    private void query(Activity screen, String mobile) {
        type(screen, R.id.phoneNum, mobile);
        click(screen, R.id.queryBtn);
    }

    /**
     * Looks the customer up by its ID field in the store. The ID is passed as a string because
     * that is how find compares it.
     */
    private JsonObject customer(int id) {
        return server.store().find(server.store().customers, "ID", String.valueOf(id));
    }

    @Test
    public void topUpWithScannedAndTypedCodes() throws Exception {
        IntefralRechargeActivity screen = fromHome(R.id.intefralRechargeBtn, IntefralRechargeActivity.class);
        // The order of steps here tests the guards first: querying with no number, then recharging
        // before any query, then an unknown number, before a known member is loaded.
        click(screen, R.id.queryBtn);
        waitForToast("请输入手机号!");
        click(screen, R.id.rechargeBtn);
        waitForToast("请先进行查询！");
        query(screen, "13988889999");
        waitForToast("无会员信息!");
        query(screen, "13900000001");
        waitFor("balance", () -> "150".equals(text(screen, R.id.balancePoints)));
        click(screen, R.id.rechargeBtn);
        waitForToast("请先输入积分码！");
        click(screen, R.id.scanProductCode);
        // Two scanned codes give two pending rows before anything is submitted. The typed code
        // PC10005 is then sent along with them as a third product.
        scan(screen, "PC10001", "PC10002");
        assertEquals(2, rowTexts(screen, R.id.listpointresults).size());
        type(screen, R.id.productCode, "PC10005");
        click(screen, R.id.rechargeBtn);
        // Worked total: 30 + 30 + 5 = 65 new points across 3 products, which takes the balance
        // from 150 to 215 on screen and in the store.
        waitForAlert("本次充值新增积分:65分,成功充值产品数量:3");
        assertEquals(List.of(List.of("PC10001", "积分结果：成功积分30"), List.of("PC10002", "积分结果：成功积分30"),
                List.of("PC10005", "积分结果：成功积分5")), rowTexts(screen, R.id.listpointresults));
        assertEquals("215", text(screen, R.id.balancePoints));
        assertEquals(215, customer(1001).get("CurrentPoints").getAsInt());
        // Resubmitting an already used code fails validation. The result list is replaced by that
        // single row, showing the code as already used.
        type(screen, R.id.productCode, "PC10001");
        click(screen, R.id.rechargeBtn);
        waitForToast("产品积分码验证失败！");
        assertEquals(List.of(List.of("PC10001", "积分结果：积分码已使用")), rowTexts(screen, R.id.listpointresults));
        click(screen, R.id.extraFunBtn);
        click(screen, R.id.intefralDetailBtn);
        // Going from the history screen back to top-up opens a fresh recharge screen, which still
        // shows 215, so the new balance is kept across screens.
        click(next(AssociatorIntegralDetailActivity.class), R.id.intefralRechargeBtn);
        assertEquals("215", text(next(IntefralRechargeActivity.class), R.id.balancePoints));
    }

    @Test
    public void exchangeAGiftOnTheSpotWithAnSmsCode() {
        IntefralExchangeNActivity screen = fromHome(R.id.intefralExchangeBtn, IntefralExchangeNActivity.class);
        query(screen, "13900000010");
        // Only gifts the member can afford are listed. With a balance of 1500 there are four.
        waitFor("gifts within the balance", () -> rowTexts(screen, R.id.intefralexchangelist_list).size() == 4);
        assertEquals("1500", text(screen, R.id.balancePoints));
        click(screen, R.id.verifyCodeBtn);
        waitForToast("请先输入物流码");
        type(screen, R.id.productCode, "GC20003");
        click(screen, R.id.verifyCodeBtn);
        // GC20003 is a code already used for a top-up or an exchange, so it is refused with an
        // alert before any SMS code is sent.
        waitForAlert("物流码已被充值或兑换");
        type(screen, R.id.productCode, "GC20001");
        click(screen, R.id.verifyCodeBtn);
        waitForToast("已发送校验码，请查收短信!");
        click(screen, R.id.rechargeBtn);
        waitForToast("请先输入验证码");
        type(screen, R.id.verifyCode, server.lastSms("13900000010"));
        click(screen, R.id.rechargeBtn);
        // The gift redeemed with GC20001 costs 200 points: 1500 − 200 = 1300, both in the toast
        // and in the stored CurrentPoints.
        waitForToast("兑换成功，剩余积分：1300");
        assertEquals(1300, customer(1010).get("CurrentPoints").getAsInt());
        // A member whose balance reaches no gift is offered none.
        query(screen, "13900000001");
        waitFor("member", () -> text(screen, R.id.balancePoints).equals("150"));
        // Waiting for the load to finish is needed here, because an empty list would otherwise
        // pass before the reply arrives.
        waitLoaded(screen);
        assertEquals(0, rowTexts(screen, R.id.intefralexchangelist_list).size());
    }

    /**
     * Queries the member and waits until a balance is shown. funBtn only makes sense once a member
     * is loaded, and it opens the mall's catalogue list.
     */
    private IntefralExchangeDirActivity mall(String mobile) {
        IntefralExchangeNActivity screen = fromHome(R.id.intefralExchangeBtn, IntefralExchangeNActivity.class);
        query(screen, mobile);
        waitFor("member", () -> !text(screen, R.id.balancePoints).isEmpty());
        click(screen, R.id.funBtn);
        return next(IntefralExchangeDirActivity.class);
    }

    /**
     * Opens catalogue row catalogue and gift row gift. Each list must hold exactly 2 rows, and the
     * detail is returned only once its stock line has loaded.
     */
    private IntefralExchangeDetailActivity gift(IntefralExchangeDirActivity mall, int catalogue, int gift) {
        waitFor("catalogues", () -> rowTexts(mall, R.id.order_list).size() == 2);
        clickRow(mall, R.id.order_list, catalogue);
        IntefralExchangeListActivity gifts = next(IntefralExchangeListActivity.class);
        waitFor("gifts", () -> rowTexts(gifts, R.id.intefralexchangelist_list).size() == 2);
        clickRow(gifts, R.id.intefralexchangelist_list, gift);
        IntefralExchangeDetailActivity detail = next(IntefralExchangeDetailActivity.class);
        waitFor("stock", () -> text(detail, R.id.interfralexchangeDetail_number).startsWith("库存:"));
        return detail;
    }

    /**
     * Puts the first gift of the first catalogue into the member's cart and returns the cart
     * screen. The toast must show before the cart activity is taken.
     */
    private MyShopCartActivity cart(String mobile) {
        IntefralExchangeDetailActivity detail = gift(mall(mobile), 0, 0);
        click(detail, R.id.interfralexchangeDetail_buy);
        waitForToast("已加入购物车!");
        return next(MyShopCartActivity.class);
    }

    @Test
    public void browseTheMallCataloguesWithImagesAndTheirGifts() {
        IntefralExchangeDirActivity mall = mall("13900000010");
        waitFor("catalogues", () -> rowTexts(mall, R.id.order_list).size() == 2);
        assertEquals(List.of("母婴用品", "宝宝日常用品"), rowTexts(mall, R.id.order_list).get(0));
        waitFor("images", () -> ((ImageView) rows(mall, R.id.order_list).get(1)
                .findViewById(R.id.giftcatalogslist_image)).getDrawable() != null);
        clickRow(mall, R.id.order_list, 1);
        IntefralExchangeListActivity gifts = next(IntefralExchangeListActivity.class);
        waitFor("gifts", () -> rowTexts(gifts, R.id.intefralexchangelist_list).size() == 2);
        assertEquals(List.of("保温杯", "兑换积分：800"), rowTexts(gifts, R.id.intefralexchangelist_list).get(0));
        // Opened without a gift, the detail screen closes (a closing screen is not started).
        assertTrue(org.robolectric.Robolectric.buildActivity(IntefralExchangeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntefralExchangeDetailActivity.class)).create().get().isFinishing());
    }

    @Test
    public void viewAGiftWithItsStockAndPutItInTheCart() {
        IntefralExchangeDetailActivity detail = gift(mall("13900000010"), 0, 1);
        assertEquals("儿童餐具", text(detail, R.id.interfralexchangeDetail_name));
        assertEquals("库存:5", text(detail, R.id.interfralexchangeDetail_number));
        click(detail, R.id.interfralexchangeDetail_buy);
        waitForToast("已加入购物车!");
        MyShopCartActivity cart = next(MyShopCartActivity.class);
        waitFor("cart", () -> rowTexts(cart, R.id.myshopcart_list).size() == 1);
        assertTrue(rowTexts(cart, R.id.myshopcart_list).get(0).contains("儿童餐具"));
    }

    @Test
    public void cartChangesQuantitiesDeletesAndRefusesTooFewPoints() {
        MyShopCartActivity cart = cart("13900000001");
        // The cart gift costs 200 per unit. Member 1001 holds only 150, so paying is refused.
        waitFor("total", () -> "订单总结分：200".equals(text(cart, R.id.myshopcart_cartallPoint)));
        click(cart, R.id.myshopcart_payoff);
        waitForToast("您的积分余额不足!");
        View row = rows(cart, R.id.myshopcart_list).get(0);
        row.findViewById(R.id.btnPlus).performClick();
        // Plus raises the quantity to 2, for a total of 2 × 200 = 400. The total updates at once,
        // with no server round trip to wait for.
        assertEquals("订单总结分：400", text(cart, R.id.myshopcart_cartallPoint));
        row.findViewById(R.id.btnMinus).performClick();
        row.findViewById(R.id.btnMinus).performClick();
        // The first minus brings the quantity back to 1. The second minus is refused at that
        // minimum with a toast, and the total stays at 200.
        assertEquals("数字到达最小值", ShadowToast.getTextOfLatestToast());
        assertEquals("订单总结分：200", text(cart, R.id.myshopcart_cartallPoint));
        row.findViewById(R.id.deleteGiftBtn).performClick();
        waitForToast("删除成功");
        waitFor("empty cart", () -> rowTexts(cart, R.id.myshopcart_list).isEmpty());
    }

    @Test
    public void orderWithADeliveryAddressAndAnSmsCode() {
        MyShopCartActivity cart = cart("13900000010");
        waitFor("cart", () -> rowTexts(cart, R.id.myshopcart_list).size() == 1);
        // One press of plus makes two units, so the order below totals 400 points.
        rows(cart, R.id.myshopcart_list).get(0).findViewById(R.id.btnPlus).performClick();
        click(cart, R.id.myshopcart_payoff);
        OrderAddAddressActivity order = next(OrderAddAddressActivity.class);
        click(order, R.id.commitExchangeBtn);
        waitForToast("请输入收货城市!");
        // Province, city and area are picked in that order, because each spinner is filled only
        // after the one above it is chosen; hence each pick waits for its list to load.
        pickWhenLoaded(order, R.id.provinceSpiner, 0);
        pickWhenLoaded(order, R.id.citySpiner, 0);
        pickWhenLoaded(order, R.id.areaSpiner, 1);
        type(order, R.id.detailAddress, "朝阳路1号");
        type(order, R.id.phoneNum, "13900000010");
        type(order, R.id.deliveryPerson, "徐蕾");
        click(order, R.id.getChecksumBtn);
        waitForToast("已发送校验码，请查收短信!");
        type(order, R.id.checkCodeET, server.lastSms("13900000010"));
        click(order, R.id.commitExchangeBtn);
        ExchangeOrderListActivity orders = next(ExchangeOrderListActivity.class);
        assertEquals("订单提交成功!", ShadowToast.getTextOfLatestToast());
        // The newest order is the last one in the store. Its city field holds the area code chosen
        // from the spinners.
        JsonObject placed = server.store().orders.get(server.store().orders.size() - 1);
        assertEquals(400, placed.get("TotalPoints").getAsInt());
        assertEquals(110105, placed.get("OfficialCity").getAsInt());
        // Member 1010 starts at 1500; 1500 − 400 = 1100. Two units of gift 0 were ordered, which
        // leaves a stock of 8.
        assertEquals(1100, customer(1010).get("CurrentPoints").getAsInt());
        assertEquals(8, server.store().gifts.get(0).get("Stock").getAsInt());
        waitFor("order list", () -> rowTexts(orders, R.id.order_list).size() == 1);
    }

    @Test
    public void pointsHistoryShowsTheTopUp() {
        MemberInfoActivity info = member("13900000001");
        click(info, R.id.intefralRechargeBtn);
        IntefralRechargeActivity recharge = next(IntefralRechargeActivity.class);
        type(recharge, R.id.productCode, "PC10003");
        click(recharge, R.id.rechargeBtn);
        // PC10003 is worth 28 points, and this top-up is what the history screen later lists
        // first.
        waitForAlert("本次充值新增积分:28分,成功充值产品数量:1");
        click(recharge, R.id.extraFunBtn);
        click(recharge, R.id.returnProductBtn);
        RetunProductActivity returns = next(RetunProductActivity.class);
        click(returns, R.id.extraFunBtn);
        click(returns, R.id.intefralDetailBtn);
        // Half points show with a point where the device writes decimals with a comma.
        server.store().find(server.store().pointsChanges, "ProductCode", "PC10004").addProperty("Points", 30.5);
        Locale locale = Locale.getDefault();
        // The German locale stays in force only while the history screen is created and its rows
        // first load. The finally block restores the default even if the wait fails, so later
        // tests are not affected.
        Locale.setDefault(Locale.GERMANY);
        AssociatorIntegralDetailActivity history;
        try {
            history = next(AssociatorIntegralDetailActivity.class);
            waitFor("history", () -> rowTexts(history, R.id.integralDetailList).size() == 2);
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(rowTexts(history, R.id.integralDetailList).get(0).contains("PC10003"));
        assertTrue(rowTexts(history, R.id.integralDetailList).get(1).contains("PC10004"));
        assertTrue(rowTexts(history, R.id.integralDetailList).get(1).contains("30.5"));
        click(history, R.id.endDataBtn);
        // An end date 400 days back falls before the default start date, so the search is refused.
        pickDate(day(-400));
        click(history, R.id.searchBtn);
        waitForToast("结束日期大于开始，请重新输入");
        // A range with no records empties the list.
        click(history, R.id.startDataBtn);
        // Moving the start to 500 days back makes the range valid but older than every record, so
        // the reloaded list is empty.
        pickDate(day(-500));
        click(history, R.id.searchBtn);
        waitLoaded(history);
        assertEquals(0, rowTexts(history, R.id.integralDetailList).size());
    }

    @Test
    public void takeBackASoldProduct() {
        RetunProductActivity screen = fromHome(R.id.returnProductBtn, RetunProductActivity.class);
        query(screen, "13900000001");
        waitFor("balance", () -> "150".equals(text(screen, R.id.balancePoints)));
        click(screen, R.id.salesReturnBtn);
        waitForToast("请先输入物流码");
        type(screen, R.id.salesProductCode, "PC10004");
        click(screen, R.id.salesReturnBtn);
        waitForToast("退货成功！");
        // Returning PC10004 takes back its 30 points: 150 − 30 = 120. A second return of the same
        // code is refused, because no record remains for this member.
        assertEquals("120", text(screen, R.id.balancePoints));
        type(screen, R.id.salesProductCode, "PC10004");
        click(screen, R.id.salesReturnBtn);
        waitForToast("该物流码没有该会员的积分记录");
    }

    @Test
    public void takeBackAnExchangedGift() throws Exception {
        RetunProductActivity screen = fromHome(R.id.returnProductBtn, RetunProductActivity.class);
        query(screen, "13900000003");
        waitFor("balance", () -> "450".equals(text(screen, R.id.balancePoints)));
        click(screen, R.id.scanExchangeCode);
        // Scanning fills the exchange-code field. Returning the exchanged gift gives back 200
        // points: 450 + 200 = 650.
        scan(screen, "GC20003");
        assertEquals("GC20003", text(screen, R.id.exchangeProductCode));
        click(screen, R.id.exchangeReturnBtn);
        waitForToast("退货成功！");
        assertEquals("650", text(screen, R.id.balancePoints));
        // A number with no member leaves no member to book a return against.
        query(screen, "13900009999");
        // An unknown number loads no member. The test waits for that reply so the return below
        // meets the query-first guard and not a request still in flight.
        waitLoaded(screen);
        click(screen, R.id.exchangeReturnBtn);
        waitForToast("请先进行查询");
    }

    @Test
    public void codeStatusOfAValidAUsedAndAnUnknownCode() {
        QueryProductCodeStatusActivity screen = fromHome(R.id.verifyproductBtn, QueryProductCodeStatusActivity.class);
        click(screen, R.id.rechargeBtn);
        waitForToast("请输入物流码");
        String[][] cases = { { "PC10001", "该产品可以积分" }, { "PC10004", "该产品物流码已失效" }, { "XX99999", "该产品物流码无效" } };
        // Each case types a code, submits it and waits for its status text. c is captured by the
        // lambda, which is allowed because the loop variable is effectively final.
        for (String[] c : cases) {
            type(screen, R.id.productCode, c[0]);
            click(screen, R.id.rechargeBtn);
            waitFor(c[1], () -> c[1].equals(text(screen, R.id.tv_codeState)));
        }
    }

    @Test
    public void aScannedCodeFillsTheCallersFieldAndStartsTheQuery() throws Exception {
        QueryProductCodeStatusActivity screen = fromHome(R.id.verifyproductBtn, QueryProductCodeStatusActivity.class);
        click(screen, R.id.scanProductCode);
        // The scan result goes into the code field, and the query runs without a button press;
        // waiting for the status proves that.
        scan(screen, "PC10002");
        assertEquals("PC10002", text(screen, R.id.productCode));
        waitFor("status", () -> "该产品可以积分".equals(text(screen, R.id.tv_codeState)));
    }

    @Test
    public void claimTheNewCustomerPackWithAnSmsCode() {
        MainTabActivity tabs = login();
        click(tabs, R.id.btnCustomerManager);
        click(tab(tabs, "tab2"), R.id.memberSLBtn);
        SLExchangeActivity screen = next(SLExchangeActivity.class);
        type(screen, R.id.ev_searchTele, "13900000002");
        click(screen, R.id.bt_Find);
        waitFor("member", () -> "会员姓名:李娜".equals(text(screen, R.id.tv_promotorname)));
        // The first member is not eligible, so no code is sent. The second gets an SMS and the
        // claim button appears, and once the pack is claimed a new request is refused.
        click(screen, R.id.bt_getVerify);
        waitForAlert("无资格领取新客礼包");
        type(screen, R.id.ev_searchTele, "13900000004");
        click(screen, R.id.bt_Find);
        waitFor("member", () -> "会员姓名:陈静".equals(text(screen, R.id.tv_promotorname)));
        click(screen, R.id.bt_getVerify);
        waitFor("claim button", () -> screen.findViewById(R.id.bt_SL).getVisibility() == View.VISIBLE);
        type(screen, R.id.tv_VerifyCode, server.lastSms("13900000004"));
        click(screen, R.id.bt_SL);
        waitForAlert("恭喜您替13900000004成功申领金领冠珍护新客礼包一份，现可给消费者发放新客礼包，谢谢。");
        click(screen, R.id.bt_getVerify);
        waitForAlert("已申领过新客礼包");
    }

    /**
     * Opens the member's order list, which must hold two orders, and opens the order at position.
     */
    private ExchangeOrderDetailActivity order(String mobile, int position) {
        MemberInfoActivity info = member(mobile);
        click(info, R.id.exchangeOrderBtn);
        ExchangeOrderListActivity orders = next(ExchangeOrderListActivity.class);
        waitFor("orders", () -> rowTexts(orders, R.id.order_list).size() == 2);
        clickRow(orders, R.id.order_list, position);
        return next(ExchangeOrderDetailActivity.class);
    }

    @Test
    public void listAMembersOrdersAndOpenOne() {
        ExchangeOrderDetailActivity detail = order("13900000003", 1);
        assertEquals("刘洋", text(detail, R.id.consigneeTV));
        assertEquals(List.of("毛绒玩具", "300", "1"), rowTexts(detail, R.id.productList).get(0));
        assertEquals(2, rowTexts(detail, R.id.historyList).size());
        // The order at list position 1 shows no cancel button.
        assertEquals(View.GONE, detail.findViewById(R.id.cancleOrderBtn).getVisibility());
    }

    @Test
    public void cancelAnOrderGivesThePointsBack() {
        // List position 0 is store order 1, which is why the checks below read orders.get(1).
        ExchangeOrderDetailActivity detail = order("13900000003", 0);
        click(detail, R.id.cancleOrderBtn);
        // The cancel request is sent only after the confirmation alert's positive button is
        // pressed. The screen then returns to member info with a toast.
        waitForAlert("确认取消订单吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(MemberInfoActivity.class);
        assertEquals("取消订单成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("已取消", server.store().orders.get(1).get("StateName").getAsString());
        // Cancelling refunds the order's points to member 1003, whose stored balance becomes 650.
        assertEquals(650, customer(1003).get("CurrentPoints").getAsInt());
    }

    @Test
    public void changeAnOrdersAddressWithAnSmsCode() {
        ExchangeOrderDetailActivity detail = order("13900000003", 0);
        click(detail, R.id.modifyAddrBtn);
        OrderModifyAddressActivity screen = next(OrderModifyAddressActivity.class);
        // The saved region is loaded into the spinners asynchronously, so the test waits for the
        // area before checking that the street field is filled in.
        waitFor("region", () -> "朝阳区".equals(text(screen, R.id.areaSpiner)));
        assertEquals("幸福路3号", text(screen, R.id.detailAddress));
        type(screen, R.id.detailAddress, "光明路9号");
        click(screen, R.id.getChecksumBtn);
        waitForToast("已发送校验码，请查收短信!");
        type(screen, R.id.checkCodeET, server.lastSms("13900000003"));
        click(screen, R.id.commitAddress);
        waitForToast("地址修改成功!");
        assertEquals("光明路9号", server.store().orders.get(1).get("Address").getAsString());
    }
}
