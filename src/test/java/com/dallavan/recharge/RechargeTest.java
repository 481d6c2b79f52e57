/*
 * Robolectric tests of the card account screens against the seeded test server, with the tall
 * screen qualifier keeping the pay types in view. The account helper opens the account query,
 * picks one of the patient's two cards in the dialog it raises, and waits for the balance. A
 * recharge goes through HPayApi set to answer paid, and the new balance shows both on the recharge
 * screen and on the account screen still behind it. The second test enters through the recharge
 * home route and follows the records into a transaction's detail and barcode.
 */
package com.dallavan.recharge;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.appoint.AppointTestSupport;
import com.dallavan.recharge.activity.AccountQueryActivity;
import com.dallavan.recharge.activity.RechargeActivity;
import com.dallavan.recharge.activity.RechargeRecordActivity;
import com.dallavan.recharge.activity.RecordDetailActivity;
import com.dallavan.testing.TestApi;
import com.healthpay.payment.hpaysdk.HPayApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.account.AccountTestSupport.type;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Card account (/recharge/AccountQueryActivity): balance and transactions by month, recharge, records and a detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // the pay types under the balance and the amount
public class RechargeTest extends AppointTestSupport {

    /** The account of the logged-in patient's card picked in the dialog his two cards bring up. */
    private AccountQueryActivity account() throws Exception {
        // The seeded patient has two cards, so the screen raises a card dialog first; item
        // searches that dialog's window for the card number row.
        AccountQueryActivity account = startRoute("/recharge/AccountQueryActivity", AccountQueryActivity.class);
        tap(clock, item(dialogWith(com.dallavan.common.R.id.card_num_tv).getWindow().getDecorView(),
                com.dallavan.common.R.id.card_num_tv, "2100012345"));
        // The balance only loads after the card is picked, so it is polled.
        TestApi.await(() -> "126.50".equals(text(account, R.id.balance_tv)));
        return account;
    }

    @Test
    public void aPaidRechargeRaisesTheAccountsBalance() throws Exception {
        AccountQueryActivity account = account();
        // Finds the month header; item is used only to check it exists.
        item(account, R.id.month_tv, "2024年05月");
        // The May transaction is spending, so its amount shows with a minus sign.
        assertEquals("-28.50", ((TextView) item(account, R.id.time_tv, "05-10 10:20").findViewById(R.id.account_tv)).getText().toString());
        tap(clock, account, R.id.recharge_tv);
        RechargeActivity recharge = next(RechargeActivity.class);
        TestApi.await(() -> "¥ 126.50".equals(text(recharge, R.id.balance_tv)));

        HPayApi.setAnswerPaid(true);
        type(recharge, R.id.amount_edt, "12.345");   // finer than a fen: refused before anything is paid
        item(recharge, com.dallavan.basepay.R.id.pay_item_tv, "支付宝支付").performClick();
        tap(clock, recharge, com.dallavan.basepay.R.id.confirm_tv);
        // The refusal arrives as a toast and the balance is left as it was.
        awaitToast("支付参数错误");
        // Retyping the amount keeps the pay type picked above, so confirm can be tapped again
        // directly.
        type(recharge, R.id.amount_edt, "100");
        tap(clock, recharge, com.dallavan.basepay.R.id.confirm_tv);
        // 126.50 + 100 = 226.50, and the account screen behind the recharge screen refreshes too.
        TestApi.await(() -> "226.50".equals(text(account, R.id.balance_tv)));
        TestApi.await(() -> "¥ 226.50".equals(text(recharge, R.id.balance_tv)));
        tap(clock, item(account, R.id.item_name_tv, "账户充值"));   // the newest transaction, listed first
        RecordDetailActivity detail = next(RecordDetailActivity.class);
        assertEquals("支付宝", text(detail, R.id.pay_type_tv));
        assertEquals("¥ 100.00", text(detail, R.id.cost_tv));
    }

    @Test
    public void rechargeFromHomeTheRecordsAndATransactionsBarcode() throws Exception {
        // The recharge home route opens RechargeActivity itself, which then asks for a patient.
        RechargeActivity recharge = startRoute("/recharge/RechargeHomeActivity", RechargeActivity.class);
        // The card label is matched with the trailing space it carries.
        pickPatient(clock, "张小雨", "一卡通-2100012346 ");
        TestApi.await(() -> "¥ 20.00".equals(text(recharge, R.id.balance_tv)));
        assertEquals("¥ 35.00", text(recharge, R.id.unpaid_amount_tv));
        // To pay is what the balance leaves of the unpaid amount: 35.00 − 20.00 = 15.00.
        assertEquals("¥ 15.00", text(recharge, R.id.to_pay_amount_tv));
        tap(clock, recharge, com.dallavan.basepay.R.id.confirm_tv);
        // Confirming with no amount is refused before any payment starts.
        awaitToast("请输入充值金额");

        tap(clock, recharge, R.id.account_list_tv);
        RechargeRecordActivity records = next(RechargeRecordActivity.class);
        tap(clock, item(records, R.id.item_name_tv, "账户充值"));
        RecordDetailActivity detail = next(RecordDetailActivity.class);
        assertEquals("T2024030215300000002", text(detail, R.id.trade_number_tv));
        assertEquals("2100012346", text(detail, R.id.mzhm_tv));
        // The transaction's QR code is drawn into a bitmap drawable that holds a real bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap());
    }
}
