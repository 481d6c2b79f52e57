/*
 * Tests the inpatient bill screens opened from the inventory home route. It covers one day's fees
 * for the current stay, moving between days with the arrows and the date picker, and the list of
 * past stays with the fees of a chosen day. The class extends AppointTestSupport, which supplies
 * the server, clock, next and item helpers used throughout. A tall screen qualifier makes the
 * whole bill lay out. The last test edits the logged-in member's record on the server before the
 * home screen loads.
 */
package com.dallavan.inventory;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dallavan.appoint.AppointTestSupport;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.family.FamilyTestSupport;
import com.dallavan.inventory.activity.HistoryRecordsActivity;
import com.dallavan.inventory.activity.HistoryZyfyActivity;
import com.dallavan.inventory.activity.InventoryHomeActivity;
import com.dallavan.inventory.activity.ZyfyActivity;
import com.dallavan.testing.TestApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;

/** Inpatient bills (/inventory/InventoryHomeActivity): one day's bill of the stay, past stays and their days. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // the whole bill under its header
public class InventoryTest extends AppointTestSupport {

    private InventoryHomeActivity home() throws Exception {
        InventoryHomeActivity home = startRoute("/inventory/InventoryHomeActivity", InventoryHomeActivity.class);
        // The patient name fills in once the home data arrives; waiting for it stops taps from
        // running before that data is there.
        TestApi.await(() -> !text(home, R.id.name_tv).isEmpty());
        return home;
    }

    @Test
    public void yesterdaysBillTheArrowsAndThePicker() throws Exception {
        tap(clock, home(), R.id.this_record_layout);
        ZyfyActivity bill = next(ZyfyActivity.class);
        // The bill opens on the day before today, worked out here the same way.
        String yesterday = DateUtils.getYesterday(new Date());
        item(bill, R.id.day_cost_tv, "¥ 116.40");
        assertEquals(yesterday, text(bill, R.id.date_tv));
        assertEquals("骨科", text(bill, R.id.dept_tv));
        assertEquals("Z0562", text(bill, R.id.in_hosp_num_tv));
        item(bill, R.id.detail_name_tv, "普通病房床位费");   // the first category comes open
        // Tapping another category opens its own detail rows.
        tap(clock, item(bill, R.id.item_name_tv, "西药费"));
        item(bill, R.id.detail_name_tv, "塞来昔布胶囊");

        // The after arrow will not go past yesterday: a toast shows and the date does not change.
        bill.findViewById(R.id.after_iv).performClick();
        awaitToast("无法查询今天及以后的住院费用");
        assertEquals(yesterday, text(bill, R.id.date_tv));
        bill.findViewById(R.id.before_iv).performClick();
        // The before arrow steps back one day, from yesterday to the day before it.
        TestApi.await(() -> DateUtils.getYesterday(yesterday).equals(text(bill, R.id.date_tv)));

        bill.findViewById(R.id.date_tv).performClick();
        DatePickerDialog picker = (DatePickerDialog) awaitDialog();
        // The picker's latest selectable date is yesterday.
        assertEquals(yesterday, DateUtils.formatDate(new Date(picker.getDatePicker().getMaxDate()), DateUtils.dateFormat));
        // updateDate takes a 0-based month, so 2 means March and the date is 2024-03-03.
        picker.updateDate(2024, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        item(bill, R.id.dept_tv, "呼吸内科");   // a day of the past stay
        assertEquals("¥ 103.20", text(bill, R.id.day_cost_tv));

        bill.findViewById(R.id.date_tv).performClick();
        picker = (DatePickerDialog) awaitDialog();
        // Month 0 is January, so this is 2024-01-01, a day with no bill record, and the daily cost
        // is cleared.
        picker.updateDate(2024, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("未查询到住院费用记录");
        assertEquals("", text(bill, R.id.day_cost_tv));
    }

    @Test
    public void aPastStayAndTheFeesOfOneOfItsDays() throws Exception {
        tap(clock, home(), R.id.history_record_layout);
        HistoryRecordsActivity stays = next(HistoryRecordsActivity.class);
        // Both stays are listed; the second one is opened.
        item(stays, R.id.zyh_tv, "Z0562");
        tap(clock, item(stays, R.id.zyh_tv, "Z0318"));
        HistoryZyfyActivity stay = next(HistoryZyfyActivity.class);
        item(stay, R.id.item_name_tv, "2024-03-05");
        assertEquals("呼吸内科", text(stay, R.id.dept_tv));
        // The stay's total is shown as a plain number, without the ¥ format of the daily cost.
        assertEquals("516.0", text(stay, R.id.total_cost_tv));
        assertEquals("2024-03-01", text(stay, R.id.in_hosp_date_tv));
        tap(clock, item(stay, R.id.item_name_tv, "2024-03-02"));
        // A detail row shows its quantity with its unit, prefixed by x.
        assertEquals("x2支", ((TextView) item(stay, R.id.detail_name_tv, "注射用头孢呋辛钠").findViewById(R.id.number_tv)).getText().toString());
    }

    @Test
    public void anUncertifiedPatientIsAskedToChooseAnother() throws Exception {
        // The member record on the server is changed before the home screen loads it, so the
        // change applies from the start.
        FamilyTestSupport.member(server, "13800138000", "张伟").put("certificationValidityPeriod", "2");   // his cards unbound
        InventoryHomeActivity home = startRoute("/inventory/InventoryHomeActivity", InventoryHomeActivity.class);
        tap(clock, home, R.id.this_record_layout);
        // Opening the current stay then asks for a different patient instead of opening the bill.
        awaitToast("请选择就诊人");
    }
}
