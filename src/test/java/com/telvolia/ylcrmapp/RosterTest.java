/*
 * Drives the roster, customer-entry, purchase-confirmation and love-card screens through their
 * widgets after a login, then checks what reached server.store(). fromManifest logs in before
 * opening a screen, and checked walks the dock screen's SMS check so the customer tests start on
 * the add-or-update form with a verified number. Each test types and clicks widgets by id and
 * waits for the expected toast, alert or next screen before the following step. The steps
 * therefore run strictly in the order shown, and each later step relies on what the earlier
 * replies left behind.
 */
package com.telvolia.ylcrmapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.telvolia.ylcrmapp.ui.AddOrUpdateCustomerActivity;
import com.telvolia.ylcrmapp.ui.ConfirmBuyProductActivity;
import com.telvolia.ylcrmapp.ui.DockOperateActivity;
import com.telvolia.ylcrmapp.ui.GuideInputCheckCodeActivity;
import com.telvolia.ylcrmapp.ui.LoveCardExchangeActivity;
import com.telvolia.ylcrmapp.ui.MainTabActivity;
import com.telvolia.ylcrmapp.ui.NewCustomerInputActivity;
import com.telvolia.ylpmapp.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The roster chain: roster entries, new customers, purchase confirmation and love cards. */
public class RosterTest extends AppTest {
    /**
     * Logs in first, so every screen opened this way starts from a logged-in app; the intent names
     * the class directly instead of reaching it through another screen.
     */
    private <T extends Activity> T fromManifest(Class<T> screen) {
        login();
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void addARosterEntryWithAVipCode() {
        NewCustomerInputActivity form = fromManifest(NewCustomerInputActivity.class);
        type(form, R.id.customerName, "孙丽");
        click(form, R.id.familyRole);
        pickInDialog(1);
        click(form, R.id.babyBirthday);
        pickDate(day(-60));
        type(form, R.id.familyMobil, "13977776666");
        type(form, R.id.vipCode, "VIP8001");
        // The confirmation differs on purpose, so the first submit must stop at the local mismatch
        // toast before anything is sent.
        type(form, R.id.confirmVIPCode, "VIP8009");
        click(form, R.id.confirmCommit);
        waitForToast("VIP编码不一致，请重新输入!");
        // Matching but unknown codes pass the local check and are refused by the server with an
        // alert.
        type(form, R.id.vipCode, "VIP9999");
        type(form, R.id.confirmVIPCode, "VIP9999");
        click(form, R.id.confirmCommit);
        waitForAlert("VIP编码无效");
        type(form, R.id.vipCode, "VIP8001");
        type(form, R.id.confirmVIPCode, "VIP8001");
        // The product is picked only now; the dialog entry at index 2 is what the store later
        // holds as Product 3.
        click(form, R.id.productList);
        pickInDialog(2);
        click(form, R.id.confirmCommit);
        waitForToast("增加名单成功!");
        // Reads the first roster entry, so the test relies on the store's roster holding no
        // earlier entry.
        JsonObject entry = server.store().roster.get(0);
        assertEquals("13977776666", entry.get("TeleNum").getAsString());
        assertEquals("40", entry.get("InfoSource").getAsString());
        assertEquals(3, entry.get("Product").getAsInt());
    }

    private AddOrUpdateCustomerActivity checked(String mobile) {
        DockOperateActivity dock = fromManifest(DockOperateActivity.class);
        // The inline customer-entry block must start hidden before the guided path is taken.
        assertEquals(View.GONE, dock.findViewById(R.id.inputCustomerLL).getVisibility());
        click(dock, R.id.guideInputBtn);
        GuideInputCheckCodeActivity check = next(GuideInputCheckCodeActivity.class);
        type(check, R.id.phoneNumET, mobile);
        click(check, R.id.getChecksumBtn);
        waitForToast("已发送校验码，请查收短信!");
        // The code is read from what the server sent to this number, which is why the send toast
        // is awaited first.
        type(check, R.id.checkCodeET, server.lastSms(mobile));
        click(check, R.id.nextBtn);
        return next(AddOrUpdateCustomerActivity.class);
    }

    @Test
    public void enterANewCustomerAfterAnSmsCheck() {
        AddOrUpdateCustomerActivity form = checked("13966665555");
        // The VIP code block turning visible marks the form as entering a new customer.
        waitFor("new customer form", () -> form.findViewById(R.id.vipCodeLL).getVisibility() == View.VISIBLE);
        type(form, R.id.customerName, "周敏");
        click(form, R.id.familyRole);
        pickInDialog(1);
        click(form, R.id.babyBirthday);
        pickDate(day(-90));
        type(form, R.id.vipCode, "VIP9999");
        type(form, R.id.confirmVIPCode, "VIP9999");
        // Here the unknown code is tried before the mismatch, the reverse of the roster test, so
        // both checks are exercised in either order.
        click(form, R.id.confirmCommit);
        waitForAlert("VIP编码无效");
        type(form, R.id.vipCode, "VIP8002");
        type(form, R.id.confirmVIPCode, "VIP8003");
        click(form, R.id.confirmCommit);
        waitForToast("VIP编码不一致，请重新输入!");
        // Only the confirmation is corrected; vipCode still holds VIP8002, which then reaches the
        // confirmation screen.
        type(form, R.id.confirmVIPCode, "VIP8002");
        click(form, R.id.confirmCommit);
        ConfirmBuyProductActivity confirm = next(ConfirmBuyProductActivity.class);
        // The new customer is looked up by mobile, and its stored ID must be the customerID extra
        // the next screen received.
        JsonObject added = server.store().find(server.store().customers, "Mobile", "13966665555");
        assertEquals("周敏", added.get("RealName").getAsString());
        assertEquals(added.get("ID").getAsString(), confirm.getIntent().getStringExtra("customerID"));
        assertEquals("VIP8002", text(confirm, R.id.doctorCode));
    }

    @Test
    public void updateAnExistingCustomerAfterAnSmsCheck() {
        AddOrUpdateCustomerActivity form = checked("13900000005");
        // The form fills in the stored name once the lookup answers; waiting on it puts the test
        // on the update path for customer 1005.
        waitFor("existing customer", () -> "杨丽".equals(text(form, R.id.customerName)));
        type(form, R.id.customerName, "杨丽丽");
        click(form, R.id.confirmCommit);
        waitForToast("会员资料修改成功!");
        assertEquals("杨丽丽", server.store().find(server.store().customers, "ID", "1005").get("RealName").getAsString());
        click(form, R.id.confirmBuy);
        next(ConfirmBuyProductActivity.class);
    }

    @Test
    public void confirmAPurchaseByPointsCodeAndByBarcode() throws Exception {
        AddOrUpdateCustomerActivity form = checked("13900000005");
        waitFor("existing customer", () -> "杨丽".equals(text(form, R.id.customerName)));
        click(form, R.id.confirmBuy);
        ConfirmBuyProductActivity confirm = next(ConfirmBuyProductActivity.class);
        // Pressing buy with no product code must stop at a toast.
        click(confirm, R.id.buyBtn);
        waitForToast("请输入产品编码!");
        click(confirm, R.id.scanProductCode);
        scan(confirm, "PC10005");
        type(confirm, R.id.doctorCode, "VIP8003");
        type(confirm, R.id.confirmCode, "VIP8003");
        click(confirm, R.id.buyBtn);
        next(LoveCardExchangeActivity.class);
        assertEquals(755, server.store().find(server.store().customers, "ID", "1005").get("CurrentPoints").getAsInt());

        ((RadioButton) confirm.findViewById(R.id.barProduct)).setChecked(true);
        type(confirm, R.id.productCode, "6901234567002");
        click(confirm, R.id.buyBtn);
        // This barcode is refused with an alert; the next one is accepted and again leads to the
        // love-card screen.
        waitForAlert("该条形码无效或已经被积过分，请更换条形码再试！");
        type(confirm, R.id.productCode, "6901234567001");
        click(confirm, R.id.buyBtn);
        waitForToast("成功确认新客户");
        next(LoveCardExchangeActivity.class);
    }

    @Test
    public void exchangeALoveCard() {
        login();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LoveCardExchangeActivity.class);
        // The screen takes its customer from the customerID extra, and the stored coupon must name
        // that same customer.
        i.putExtra("customerID", "1005");
        LoveCardExchangeActivity screen = open(LoveCardExchangeActivity.class, i);
        click(screen, R.id.exchangeBtn);
        waitForToast("请输入爱心卡编码!");
        type(screen, R.id.lovecardCode, "LC30002");
        click(screen, R.id.exchangeBtn);
        // The neutral button closes the alert, so the next attempts run on the same screen.
        waitForAlert("优惠券已兑换").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        type(screen, R.id.lovecardCode, "LC30001");
        type(screen, R.id.giftCode, "GC99999");
        click(screen, R.id.exchangeBtn);
        waitForAlert("优惠券兑换失败");
        type(screen, R.id.giftCode, "GC20002");
        click(screen, R.id.exchangeBtn);
        next(MainTabActivity.class);
        // coupons.get(0) relies on this exchange producing the first coupon in the store.
        assertEquals(1005, server.store().coupons.get(0).get("Customer").getAsInt());
        assertEquals("GC20002", server.store().coupons.get(0).get("GiftCode").getAsString());
    }
}
