/*
 * Tests the shop's product range, the sales-volume report form with its number pad, the report
 * list, correcting and deleting a report, and the performance summary, all reached from the
 * performance tab. performanceTab logs in and keeps that tab's activity in the performance field,
 * which form and the tests click on later, so it must run first. form also covers the first visit,
 * when the app diverts to the range screen before the report form can be used. submitted builds on
 * both to leave one filed report with 8 of the second row's product. Results are checked in
 * server.store().salesVolumes, mostly through lastReport.
 */
package com.telvolia.ylcrmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.telvolia.ylcrmapp.component.NumberPickerDialog;
import com.telvolia.ylcrmapp.ui.CM_ManageProductActivity;
import com.telvolia.ylcrmapp.ui.CM_SaleVolumeActivity;
import com.telvolia.ylcrmapp.ui.CM_SaleVolumeDetailActivity;
import com.telvolia.ylcrmapp.ui.MainTabActivity;
import com.telvolia.ylcrmapp.ui.MyPerformanceDetailActivity;
import com.telvolia.ylpmapp.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop's product range, sales reports and the performance summary. */
public class SalesTest extends AppTest {
    /**
     * Set by performanceTab and read by every helper that clicks the tab's buttons; it is null
     * until then.
     */
    private Activity performance;

    private void performanceTab() {
        MainTabActivity tabs = login();
        click(tabs, R.id.btnMyPerformance);
        performance = tab(tabs, "tab6");
    }

    /** The report form; the first time the app sends the user to set the shop's range, which keeps every product. */
    private CM_SaleVolumeDetailActivity form(boolean first) {
        click(performance, R.id.bt_sellout);
        if (first) {
            // On the first visit the report form opens, shows the range toast and hands over to
            // the range screen, so both screens are taken in that order.
            next(CM_SaleVolumeDetailActivity.class);
            waitForToast("请先设置本店经营产品");
            CM_ManageProductActivity range = next(CM_ManageProductActivity.class);
            // Six rows is the full product list; waiting for it lets the range screen finish
            // before the report button is pressed again.
            waitFor("range saved", () -> rowTexts(range, R.id.lv_productdetail).size() == 6);
            click(performance, R.id.bt_sellout);
        }
        return next(CM_SaleVolumeDetailActivity.class);
    }

    private void enter(Activity form, int row, String number) {
        // Waits until the list has more rows than the index, so row 1 needs at least two rows.
        waitFor("products", () -> rows(form, R.id.lv_SaleVolume).size() > row);
        rows(form, R.id.lv_SaleVolume).get(row).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        assertTrue(pad instanceof NumberPickerDialog);
        // Each character is mapped to its button by ch - '0', so number must hold digits only: "8"
        // presses btn_8, "13" presses btn_1 then btn_3, and any other character falls outside the
        // array and throws.
        for (char ch : number.toCharArray())
            pad.findViewById(new int[] { R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
                    R.id.btn_7, R.id.btn_8, R.id.btn_9 }[ch - '0']).performClick();
        pad.findViewById(R.id.ok).performClick();
    }

    private void submitted() {
        performanceTab();
        CM_SaleVolumeDetailActivity form = form(true);
        enter(form, 1, "8");
        click(form, R.id.bt_Submit);
        waitForToast("提报成功");
    }

    private JsonObject lastReport() {
        // The newest report is the last list element; on an empty list get(-1) throws.
        return server.store().salesVolumes.get(server.store().salesVolumes.size() - 1);
    }

    @Test
    public void setTheShopsProductRange() {
        performanceTab();
        click(performance, R.id.btn_runpdtlist);
        CM_ManageProductActivity range = next(CM_ManageProductActivity.class);
        waitFor("all products", () -> rowTexts(range, R.id.lv_productdetail).size() == 6);
        assertTrue(((CheckBox) rows(range, R.id.lv_productdetail).get(5).findViewById(R.id.cbx_check)).isChecked());
        click(range, R.id.funBtn);
        // The wait needs both the activity's dialog with id 2 to be gone and all six rows back, so
        // the row clicked next belongs to the edit list.
        waitFor("edit list", () -> org.robolectric.Shadows.shadowOf(range).getDialogById(2) == null
                && rowTexts(range, R.id.lv_productdetail).size() == 6);
        // Clicking the sixth row's check area clears the product that was shown checked above.
        rows(range, R.id.lv_productdetail).get(5).findViewById(R.id.ll_check).performClick();
        click(range, R.id.bt_Submit);
        waitForToast("操作成功");
        // form(false) skips the first-visit detour because a range now exists.
        CM_SaleVolumeDetailActivity form = form(false);
        waitFor("products", () -> rowTexts(form, R.id.lv_SaleVolume).size() == 4);
        assertTrue(rowTexts(form, R.id.lv_SaleVolume).stream().noneMatch(r -> r.toString().contains("贝乐米粉")));
    }

    @Test
    public void submitTodaysReportWithTheNumberPad() {
        performanceTab();
        CM_SaleVolumeDetailActivity form = form(true);
        waitFor("products", () -> rowTexts(form, R.id.lv_SaleVolume).size() == 6);
        click(form, R.id.bt_Submit);
        // Submitting with no quantity entered must stop at a toast.
        waitForToast("请录入填报数量");
        enter(form, 1, "8");
        // The 8 entered shows in the row as 1箱2罐.
        assertEquals(List.of("    爱宝一段", "1箱2罐"), rowTexts(form, R.id.lv_SaleVolume).get(1));
        click(form, R.id.bt_Submit);
        waitForToast("提报成功");
        assertTrue(form.isFinishing());
        // Row 1 becomes the first product line, product 1 with quantity 8, so rows left empty are
        // not part of the report.
        JsonObject line = lastReport().getAsJsonArray("Products").get(0).getAsJsonObject();
        assertEquals(1, line.get("Product").getAsInt());
        assertEquals(8, line.get("Quantity").getAsInt());
        assertEquals(501, lastReport().get("Supplier").getAsInt());
    }

    @Test
    public void theReportShowsInTheList() {
        submitted();
        // Reopening after a submit brings up the filed report, whose funBtn leads to the report
        // list.
        CM_SaleVolumeDetailActivity report = form(false);
        click(report, R.id.funBtn);
        CM_SaleVolumeActivity list = next(CM_SaleVolumeActivity.class);
        waitFor("reports", () -> rowTexts(list, R.id.sales_list).size() == 2);
        assertEquals(lastReport().get("VolumeID").getAsString(), rowTexts(list, R.id.sales_list).get(0).get(0));
        assertTrue(rowTexts(list, R.id.sales_list).get(1).contains("801"));
    }

    @Test
    public void correctASubmittedReport() {
        submitted();
        CM_SaleVolumeDetailActivity report = form(false);
        // Waiting for bt_update and all six rows means the filed report has loaded before a row is
        // changed.
        waitFor("the report", () -> report.findViewById(R.id.bt_update).getVisibility() == View.VISIBLE
                && rowTexts(report, R.id.lv_SaleVolume).size() == 6);
        assertEquals(List.of("    爱宝一段", "1箱2罐"), rowTexts(report, R.id.lv_SaleVolume).get(1));
        enter(report, 2, "13");
        click(report, R.id.bt_update);
        next(CM_SaleVolumeActivity.class);
        // The toast is read after the list screen opens, since the update moves straight on to the
        // list.
        assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
        // Adding 13 to row 2 leaves two product lines: the earlier 8 and the new 13.
        assertEquals(2, lastReport().getAsJsonArray("Products").size());
        assertEquals(13, lastReport().getAsJsonArray("Products").get(1).getAsJsonObject().get("Quantity").getAsInt());
    }

    @Test
    public void deleteAReport() {
        submitted();
        int before = server.store().salesVolumes.size();
        CM_SaleVolumeDetailActivity report = form(false);
        waitFor("the report", () -> report.findViewById(R.id.bt_del).getVisibility() == View.VISIBLE);
        click(report, R.id.bt_del);
        // The positive button confirms the deletion.
        waitForAlert("确认删除吗？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(CM_SaleVolumeActivity.class);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(before - 1, server.store().salesVolumes.size());
    }

    @Test
    public void performanceSummary() {
        submitted();
        click(performance, R.id.memberStatisticBtn);
        MyPerformanceDetailActivity summary = next(MyPerformanceDetailActivity.class);
        waitFor("summary", () -> rowTexts(summary, R.id.performance_list).size() == 5);
        // The 8 on the fifth row is the quantity submitted() filed.
        assertEquals(List.of("本月提报销量", "8"), rowTexts(summary, R.id.performance_list).get(4));
    }
}
