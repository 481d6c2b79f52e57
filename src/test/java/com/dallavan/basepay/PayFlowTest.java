/*
 * Exercises the pay flow through the pay screen of a cloud booking. Each test puts an unpaid
 * booking into the server store, opens the pay screen by route as the record list does, and waits
 * for the fee line. It then picks a pay method, confirms, and follows the failed or success page.
 * The returned booking JSONObject reflects the server's record, so its payStatus shows what the
 * server accepted: 1 before payment and 2 after it. The store's payTrades array holds the trades
 * that the server's pay check reads.
 */
package com.dallavan.basepay;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.activity.AppointPayActivity;
import com.dallavan.appoint.activity.AppointRecordActivity;
import com.dallavan.basepay.activity.PayFailedActivity;
import com.dallavan.basepay.activity.PaySuccessActivity;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.appoint.AppointTestSupport;
import com.dallavan.testing.TestApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.appoint.AppointTestSupport.booking;
import static com.dallavan.appoint.AppointTestSupport.item;
import static com.dallavan.appoint.AppointTestSupport.next;
import static com.dallavan.appoint.AppointTestSupport.open;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The pay flow (BasePayActivity) through the registration fee of a cloud booking: SDK, server check, result pages. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest extends AppointTestSupport {

    /** The pay screen of an unpaid cloud booking of the doctor, as the record list opens it. */
    private AppointPayActivity payScreen(JSONObject booking) throws InterruptedException {
        // Only the name and an empty mobile are set; every other FamilyVo field keeps its default.
        FamilyVo patient = new FamilyVo();
        patient.realname = "张伟";
        patient.mobile = "";
        AppointPayActivity pay = open(ARouter.getInstance().build("/appoint/AppointPayActivity").withBoolean("isCloud", true)
                .withString("hisOrderNumber", booking.getString("hisOrderNumber")).withParcelable("familyVo", patient),
                AppointPayActivity.class);
        // Waits until the detail line starts with the booking's fee, so the booking has loaded
        // before any tap.
        TestApi.await(() -> text(pay, R.id.detail_tv).startsWith("挂号费：" + booking.getString("regFee")));
        return pay;
    }

    private JSONObject unpaid(String doctorCode, String fee) {
        // payBefore lies ten minutes ahead, so the booking is still payable. The order number is
        // built from the doctor code, so each test's booking is distinct.
        return booking(server, "13800138000", 1, "orderStatus", 1, "payStatus", 1, "isEvaluable", 0, "doctorCode", doctorCode,
                "regFee", fee, "hisOrderNumber", "HIS2024060100" + doctorCode, "payBefore", System.currentTimeMillis() + 600_000);
    }

    @Test
    public void unpaidSdkAnswerThenARefusedCheckThenAPaidRetry() throws Exception {
        JSONObject booking = unpaid("D1001", "30.00");
        AppointPayActivity pay = payScreen(booking);
        tap(clock, pay, R.id.confirm_tv);
        // Confirming without a pay method only shows a toast and starts nothing.
        awaitToast("请选择支付方式");
        item(pay, R.id.pay_item_tv, "微信支付").performClick();
        tap(clock, pay, R.id.confirm_tv);
        awaitToast("支付失败");   // the SDK stand-in answers unpaid
        // After an unpaid SDK answer the pay screen stays open and the booking stays unpaid.
        assertFalse(pay.isFinishing());
        assertEquals(1, booking.getIntValue("payStatus"));

        // Posting the success event makes the screen ask the server, which still reports the order
        // unpaid, so the failed page opens.
        EventBus.getDefault().post(new Event("WechatPaySuccessEvent"));   // a result that the server does not confirm
        awaitToast("订单未支付");
        PayFailedActivity failed = next(PayFailedActivity.class);
        assertEquals(1, booking.getIntValue("payStatus"));
        // Clears earlier toasts so the next awaitToast can only match the toast from the retry.
        ShadowToast.reset();
        tap(clock, failed, R.id.retry_tv);
        awaitToast("订单未支付");

        JSONArray trades = server.store().data().getJSONArray("payTrades");
        // The trade stored the fee of "30.00" as "30.0", so the amount is held as a number.
        assertEquals("30.0", trades.getJSONObject(0).getString("amount"));
        // Marking the trade as paid in the store makes the next server check succeed.
        trades.getJSONObject(0).put("paid", true);   // the platform got the money later
        tap(clock, failed, R.id.retry_tv);
        awaitToast("支付成功");
        Intent success = awaitStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success page learns through this extra that it was opened from an appointment
        // payment.
        assertTrue(success.getBooleanExtra("isFromAppointPay", false));
        assertEquals(2, booking.getIntValue("payStatus"));
    }

    @Test
    public void aZeroAmountIsPaidWithoutTheSdk() throws Exception {
        JSONObject booking = unpaid("D3002", "0.00");
        AppointPayActivity pay = payScreen(booking);
        item(pay, R.id.pay_item_tv, "支付宝支付").performClick();
        tap(clock, pay, R.id.confirm_tv);
        PaySuccessActivity success = next(PaySuccessActivity.class);
        assertEquals(2, booking.getIntValue("payStatus"));
        // A zero fee completes without creating any trade, so the store has no payTrades array.
        assertTrue(server.store().data().getJSONArray("payTrades") == null);
        assertEquals("查看预约记录", text(success, R.id.btn));
        tap(clock, success, R.id.btn);
        Intent records = awaitStartedActivity();
        assertEquals(AppointRecordActivity.class.getName(), records.getComponent().getClassName());
        // The success button opens the appointment record list with isCloud set.
        assertTrue(records.getBooleanExtra("isCloud", false));
    }
}
