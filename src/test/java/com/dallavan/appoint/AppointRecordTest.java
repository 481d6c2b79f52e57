/*
 * Tests the appointment records screen on top of AppointTestSupport, which supplies a fresh
 * server, the clock and a logged-in account. Each test first adds a booking to the store with
 * booking(), then opens the records screen from the main tabs or by its route. The tests then
 * check the tabs and the row actions: cancelling with a reason, paying, opening the details and
 * booking again. A cancel or a payment expiry is checked in the stored booking object itself, as
 * the server changes it.
 */
package com.dallavan.appoint;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.activity.AppointPayActivity;
import com.dallavan.appoint.activity.AppointRecordActivity;
import com.dallavan.appoint.activity.CancelAppointActivity;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.common.model.DocVo;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.testing.TestApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.appoint.AppointTestSupport.booking;
import static com.dallavan.appoint.AppointTestSupport.item;
import static com.dallavan.appoint.AppointTestSupport.next;
import static com.dallavan.appoint.AppointTestSupport.open;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My appointments (/appoint/AppointRecordActivity): the waiting and all tabs, cancel, pay, book again. */
@RunWith(RobolectricTestRunner.class)
public class AppointRecordTest extends AppointTestSupport {

    /**
     * Reads the text of a view inside one row.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void cancelAWaitingBookingWithAReason() throws Exception {
        // The object returned is the one added to the store, so the checks after cancelling read
        // the fields the server updated.
        JSONObject waiting = booking(server, "13800138000", 0, "orderStatus", 1, "payStatus", 1, "hisOrderNumber", "HIS202406010001");
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        ((ViewGroup) main.findViewById(com.dallavan.hlwyy.pub.R.id.tabLayout)).getChildAt(2).performClick();
        // This entry sits in the main tabs' third tab, selected on the line above by clicking the
        // tab at index 2.
        tap(clock, main, com.dallavan.hlwyy.pub.R.id.record_appoint_layout);
        AppointRecordActivity records = next(AppointRecordActivity.class);
        View row = item(records, R.id.doc_tv, "刘明");   // the waiting tab holds only the waiting booking
        // The row's parent is the RecyclerView, and that list holds exactly one row.
        assertEquals(1, ((ViewGroup) row.getParent()).getChildCount());
        // Book again is offered only for bookings that are no longer waiting.
        assertEquals(View.GONE, row.findViewById(R.id.appoint_again_tv).getVisibility());
        tap(clock, row.findViewById(R.id.cancel_appoint_tv));

        CancelAppointActivity cancel = next(CancelAppointActivity.class);
        assertEquals("张伟(2100012345)", text(cancel, R.id.name_tv));
        tap(clock, cancel, R.id.submit_tv);
        // A cancel without a chosen reason is refused before any dialog opens.
        awaitToast("请选择取消原因");
        item(cancel, R.id.reason_tv, "病情好转，无需就诊").performClick();
        tap(clock, cancel, R.id.submit_tv);
        // The cancel goes through only after the confirm dialog is accepted.
        ShellTestSupport.tap(awaitDialog("确定"), true);
        awaitToast("取消预约成功");
        assertEquals(2, waiting.getIntValue("orderStatus"));
        // The chosen reason is stored with the cancelled booking.
        assertEquals("病情好转，无需就诊", waiting.getString("refundReason"));

        // With its one booking cancelled, the waiting tab shows the empty view.
        TestApi.await(() -> records.findViewById(com.dallavan.baselib.R.id.base_empty_title_tv) != null);
        ((ViewPager) records.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Page 1 of the ViewPager, the all tab, still lists the cancelled booking.
        View cancelled = item(records, R.id.status_tv, "已取消");
        assertEquals("刘明", rowText(cancelled, R.id.doc_tv));
        tap(clock, cancelled.findViewById(R.id.appoint_again_tv));
        // Book again starts a screen carrying the same doctor.
        assertEquals("D1101", ((DocVo) awaitStartedActivity().getParcelableExtra("docVo")).doctorCode);
    }

    @Test
    public void anUnpaidCloudBookingCountsDownAndOpensItsPayment() throws Exception {
        // Copied from seeded booking 1 and left unpaid, with payBefore set ten minutes (600000 ms)
        // ahead.
        booking(server, "13800138000", 1, "orderStatus", 1, "payStatus", 1, "isEvaluable", 0, "hisOrderNumber", "HIS202406010002",
                "payBefore", System.currentTimeMillis() + 600_000);
        AppointRecordActivity records = open(ARouter.getInstance().build("/appoint/AppointRecordActivity")
                .withBoolean("isCloud", true), AppointRecordActivity.class);
        View row = item(records, R.id.pay_status_tv, "待支付");
        // Up to a few seconds may pass before the row is read, so any time from 09:50 to 10:00 is
        // accepted; the failure message shows the actual text.
        assertTrue(rowText(row, R.id.timer_tv), rowText(row, R.id.timer_tv).matches("（(09分5\\d|10分00)秒）"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.cancel_appoint_tv).getVisibility());
        tap(clock, row.findViewById(R.id.pay_tv));
        Intent pay = awaitStartedActivity();
        assertEquals(AppointPayActivity.class.getName(), pay.getComponent().getClassName());
        // Pay hands the booking's HIS order number to the pay screen.
        assertEquals("HIS202406010002", pay.getStringExtra("hisOrderNumber"));

        // Tapping the row itself opens the detail screen with the whole record.
        tap(clock, row);
        assertEquals("HIS202406010002", ((AppointRecordVo) awaitStartedActivity()
                .getParcelableExtra("appointRecordVo")).hisOrderNumber);
        // Index 2 is the booking this test added after the two seeded ones; setting payBefore to 0
        // makes its deadline already past.
        server.store().account("13800138000").getJSONArray("appointments").getJSONObject(2).put("payBefore", 0L);
        ((ViewPager) records.findViewById(R.id.viewpager)).setCurrentItem(1);
        View lapsed = item(records, R.id.status_tv, "已失效");   // the time ran out: the number is free again
        // Besides its status, the lapsed row shows a pay-timeout label.
        assertEquals("支付超时", rowText(lapsed, R.id.pay_status_tv));
    }
}
