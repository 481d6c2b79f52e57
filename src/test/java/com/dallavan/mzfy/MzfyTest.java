/*
 * Pays one clinic bill online so that the outpatient expense list gains a row dated today, then
 * checks that list and two expense details against the test server's data. The checks depend on
 * the state the payment leaves behind: the paid bill comes back as today's expense at the same
 * amount, and its detail lists the paid item. Screens are reached with startRoute and next from
 * the support base class, and taps advance the shared clock.
 */
package com.dallavan.mzfy;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.appoint.AppointTestSupport;
import com.dallavan.basepay.activity.PaySuccessActivity;
import com.dallavan.mzfy.activity.MzfyDetailActivity;
import com.dallavan.mzfy.activity.MzfyHomeActivity;
import com.dallavan.pay.activity.PayHomeActivity;
import com.dallavan.pay.activity.PayOnLineActivity;
import com.dallavan.testing.TestApi;
import com.healthpay.payment.hpaysdk.HPayApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;

/** Outpatient expenses (/mzfy/MzfyHomeActivity) of the logged-in patient and one expense's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // every expense on the screen
public class MzfyTest extends AppointTestSupport {

    @Test
    public void thePatientsExpensesAndTheDetailOfOne() throws Exception {
        // Ticking the department's bill and confirming opens online payment. Paying it is what
        // creates today's expense, which is checked further down.
        PayHomeActivity bills = startRoute("/pay/PayHomeActivity", PayHomeActivity.class);   // a bill paid online today
        item(bills, R.id.dept_tv, "消化内科").findViewById(R.id.select_iv).performClick();
        tap(clock, bills, R.id.confirm_tv);
        PayOnLineActivity pay = next(PayOnLineActivity.class);
        TestApi.await(() -> text(pay, R.id.price_tv).equals("¥ 70.00"));
        item(pay, R.id.pay_item_tv, "支付宝支付").performClick();
        // This must be set before confirming. Without it the pay SDK answers unpaid and no success
        // page follows.
        HPayApi.setAnswerPaid(true);
        tap(clock, pay, R.id.confirm_tv);
        next(PaySuccessActivity.class);

        // The expense list is opened only after the success page, so its first load already
        // includes the new payment.
        MzfyHomeActivity home = startRoute("/mzfy/MzfyHomeActivity", MzfyHomeActivity.class);
        TestApi.await(() -> "张伟".equals(text(home, R.id.name_tv)));
        // day(0, ...) gives the row's date text for the row created by the payment above, and its
        // 70.00 amount matches what was paid.
        View paid = item(home, R.id.date_tv, day(0, "yyyy-MM-dd"));   // among them
        assertEquals("¥ 70.00", ((TextView) paid.findViewById(R.id.amount_tv)).getText().toString());
        TextView refunded = (TextView) item(home, R.id.date_tv, "2024-03-15").findViewById(R.id.status_tv);
        assertEquals("已退费", refunded.getText().toString());
        // Tapping a seeded expense row opens that expense's detail, and next waits for the detail
        // screen.
        tap(clock, item(home, R.id.date_tv, "2024-04-22"));

        MzfyDetailActivity detail = next(MzfyDetailActivity.class);
        // item waits for the department row, so the assertions below run only after the detail's
        // data has loaded.
        item(detail, R.id.dept_tv, "消化内科");
        assertEquals("陈磊", text(detail, R.id.doc_tv));
        assertEquals("医保", text(detail, R.id.nature_rtv));
        assertEquals("FP202404220101", text(detail, R.id.invoice_num_tv));
        assertEquals("¥ 45.00", text(detail, R.id.total_cost_tv));
        // The settlement layout holds one child per settlement entry. Two entries are expected,
        // and the first one's value is 31.50.
        ViewGroup settlement = detail.findViewById(R.id.flow_layout);
        assertEquals(2, settlement.getChildCount());
        assertEquals("31.50", ((TextView) settlement.getChildAt(0).findViewById(R.id.value_tv)).getText().toString());
        assertEquals("2盒", ((TextView) item(detail, R.id.name_tv, "奥美拉唑肠溶胶囊").findViewById(R.id.count_tv)).getText().toString());

        // The list screen is still open, so the test returns to it and opens the detail of the
        // expense it just paid.
        tap(clock, item(home, R.id.date_tv, day(0, "yyyy-MM-dd")));
        MzfyDetailActivity paidDetail = next(MzfyDetailActivity.class);
        item(paidDetail, R.id.name_tv, "血常规");
        assertEquals("¥ 70.00", text(paidDetail, R.id.total_cost_tv));
    }
}
