/*
 * Robolectric tests that drive the inpatient deposit screen against the seeded test server. Each
 * test starts the route and picks a patient in the family chooser the screen opens, then waits for
 * the balance to load before acting. The paid path sets HPayApi to answer paid, pays, waits for
 * the new balance, then opens the records screen to find the new entry. The second test probes the
 * refusals: a missing or zero amount, a patient with no stay, and an uncertified patient. The
 * clock, next and item helpers come from AppointTestSupport.
 */
package com.dallavan.prepay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.appoint.AppointTestSupport;
import com.dallavan.family.FamilyTestSupport;
import com.dallavan.family.activity.ChangeFamilyActivity;
import com.dallavan.prepay.activity.PrePayRecordActivity;
import com.dallavan.prepay.activity.PrepayHomeActivity;
import com.dallavan.testing.TestApi;
import com.healthpay.payment.hpaysdk.HPayApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.account.AccountTestSupport.type;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.message;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;

/** Inpatient deposit (/prepay/PrepayHomeActivity): the current stay's balance, paying a deposit, its records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // the pay types under the balance and the amount
public class PrepayTest extends AppointTestSupport {

    /** The deposit screen with the patient picked in the chooser it opens. */
    private PrepayHomeActivity prepay(String patient) throws Exception {
        // The deposit screen opens the family chooser on start, so the patient has to be picked
        // there before any balance is queried; next returns that chooser activity.
        PrepayHomeActivity prepay = startRoute("/prepay/PrepayHomeActivity", PrepayHomeActivity.class);
        ChangeFamilyActivity change = next(ChangeFamilyActivity.class);
        tap(clock, FamilyTestSupport.row(change, com.dallavan.family.R.id.name_tv, patient));
        return prepay;
    }

    @Test
    public void aPaidDepositShowsTheNewBalanceAndItsRecord() throws Exception {
        PrepayHomeActivity prepay = prepay("张伟");
        // Polls rather than asserts because the balance arrives asynchronously after the pick:
        // 2500.00 − 4 × 116.40 = 2500.00 − 465.60 = 2034.40.
        TestApi.await(() -> "¥ 2034.40".equals(text(prepay, R.id.prepay_amount_tv)));   // 2500.00 paid, 4 days of 116.40
        assertEquals("Z0562", text(prepay, R.id.zyh_02_tv));
        // Consumption is the other half of the same sum, 4 × 116.40 = 465.60.
        assertEquals("¥ 465.60", text(prepay, R.id.consumption_amount_tv));

        // Set before confirming so the payment comes back paid and the screen goes on to refresh
        // the balance.
        HPayApi.setAnswerPaid(true);
        type(prepay, R.id.amount_edt, "300");
        // A pay type has to be chosen before confirm; item finds the pay row whose text reads the
        // given label.
        item(prepay, com.dallavan.basepay.R.id.pay_item_tv, "微信支付").performClick();
        tap(clock, prepay, com.dallavan.basepay.R.id.confirm_tv);
        // The 300 paid is added to the earlier balance: 2034.40 + 300 = 2334.40.
        TestApi.await(() -> "¥ 2334.40".equals(text(prepay, R.id.prepay_amount_tv)));

        tap(clock, prepay, R.id.view_record_tv);
        PrePayRecordActivity records = next(PrePayRecordActivity.class);
        View newest = item(records, R.id.amount_tv, "¥ 300.00");
        // The record shows the short pay type name, not the label of the pay row picked.
        assertEquals("微信", ((TextView) newest.findViewById(R.id.pay_type_tv)).getText().toString());
        assertEquals(4, ((ViewGroup) newest.getParent()).getChildCount());   // the seeded two, the new one, the load-more row
    }

    @Test
    public void noAmountAPatientNotInHospitalAndAnUncertifiedOne() throws Exception {
        PrepayHomeActivity prepay = prepay("张伟");
        TestApi.await(() -> "¥ 2034.40".equals(text(prepay, R.id.prepay_amount_tv)));
        // An empty amount is refused with a toast before any payment starts.
        tap(clock, prepay, com.dallavan.basepay.R.id.confirm_tv);
        awaitToast("请输入充值金额");
        // Cleared so the next awaitToast can only be satisfied by the toast the zero amount
        // raises, not by the earlier one.
        ShadowToast.reset();
        // Zero is refused with the same message as an empty amount.
        type(prepay, R.id.amount_edt, "0");
        tap(clock, prepay, com.dallavan.basepay.R.id.confirm_tv);
        awaitToast("请输入充值金额");

        tap(clock, prepay, R.id.change_family_layout);
        ChangeFamilyActivity change = next(ChangeFamilyActivity.class);
        tap(clock, FamilyTestSupport.row(change, com.dallavan.family.R.id.name_tv, "张小雨"));
        // A patient without a current stay gets a toast, and the stay number from the previous
        // patient is cleared.
        awaitToast("未查询到住院信息");
        assertEquals("", text(prepay, R.id.zyh_02_tv));
        // Records link is hidden but keeps its space, since there is no stay to list records for.
        assertEquals(View.INVISIBLE, prepay.findViewById(R.id.view_record_tv).getVisibility());

        tap(clock, prepay, R.id.change_family_layout);
        change = next(ChangeFamilyActivity.class);
        tap(clock, FamilyTestSupport.row(change, com.dallavan.family.R.id.name_tv, "李秀英"));
        // An uncertified patient is not queried; a dialog names the patient and offers to certify.
        assertEquals("就诊人李秀英还未认证，现在去认证吗？", message(awaitDialog("确定")));
    }
}
