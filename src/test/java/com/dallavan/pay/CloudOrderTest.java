/*
 * Opens the pay home in cloud mode, ticks the cloud bill and confirms it to reach the order
 * confirmation. It then completes the order by express delivery or pickup and pays online.
 * confirmation() also checks the bill's prescription link before ticking, and it waits for the
 * decoction price line, which marks the confirmation as loaded. The decoction question comes on
 * the confirm that follows setting the delivery way and address, and the amount grows with the
 * express cost and the decoction.
 */
package com.dallavan.pay;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.address.activity.AddressManageActivity;
import com.dallavan.address.model.AddressVo;
import com.dallavan.appoint.AppointTestSupport;
import com.dallavan.archives.activity.PrescriptionActivity;
import com.dallavan.basepay.activity.PaySuccessActivity;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.order.activity.OrderActivity;
import com.dallavan.pay.activity.ConfirmPayActivity;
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
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cloud bills: the original prescription, the order confirmed by express or pickup (ConfirmPayActivity), paid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // the whole confirmation on the screen
public class CloudOrderTest extends AppointTestSupport {

    /** The cloud bill of the logged-in patient, ticked and confirmed: the order confirmation it opens. */
    private ConfirmPayActivity confirmation() throws InterruptedException {
        // isCloud switches the pay home to cloud bills.
        PayHomeActivity home = open(ARouter.getInstance().build("/pay/PayHomeActivity").withBoolean("isCloud", true),
                PayHomeActivity.class);
        View bill = item(home, R.id.dept_tv, "内科");
        // The prescription button starts PrescriptionActivity for the bill's visit, flagged
        // isFromPay. The test inspects only the intent and stays on the pay home.
        bill.findViewById(R.id.original_prescription_rtv).performClick();
        Intent prescription = awaitStartedActivity();
        assertEquals(PrescriptionActivity.class.getName(), prescription.getComponent().getClassName());
        assertEquals("MZ202406020001", prescription.getStringExtra("emergencyNumber"));
        assertTrue(prescription.getBooleanExtra("isFromPay", false));

        bill.findViewById(R.id.select_iv).performClick();
        tap(clock, home, R.id.confirm_tv);
        ConfirmPayActivity confirm = next(ConfirmPayActivity.class);
        // The confirmation has loaded once the decoction price line reads 3.00 per dose times 7
        // doses, which is 21.00.
        TestApi.await(() -> "（¥3.00/帖x7帖=¥21.00）".equals(textOf(confirm, R.id.boil_drug_price_tv)));
        return confirm;
    }

    private static String textOf(ConfirmPayActivity confirm, int id) {
        TextView view = confirm.findViewById(id);
        // Returns null while the view is missing, so the await can poll before the view exists.
        return view == null ? null : view.getText().toString();
    }

    private void takeDrugsBy(ConfirmPayActivity confirm, String way) throws InterruptedException {
        tap(clock, confirm, R.id.send_type_layout);
        // The delivery way is picked from a list dialog, and dialogWith waits for the dialog that
        // holds the picker items.
        ViewGroup ways = dialogWith(com.dallavan.baselib.R.id.base_list_picker_items)
                .findViewById(com.dallavan.baselib.R.id.base_list_picker_items);
        for (int i = 0; i < ways.getChildCount(); i++) {
            View choice = ways.getChildAt(i);
            // Clicks each TextView whose text equals the way and skips children that are not text.
            if (choice instanceof TextView && way.contentEquals(((TextView) choice).getText())) {
                choice.performClick();
            }
        }
        assertEquals(way, text(confirm, R.id.send_type_tv));
    }

    private PayOnLineActivity payOnline(ConfirmPayActivity confirm, String amount) throws InterruptedException {
        tap(clock, confirm, R.id.confirm_tv);
        PayOnLineActivity pay = next(PayOnLineActivity.class);
        TestApi.await(() -> text(pay, R.id.price_tv).equals(amount));
        item(pay, R.id.pay_item_tv, "微信支付").performClick();
        // Set before confirming, so the SDK reports the payment as paid.
        HPayApi.setAnswerPaid(true);
        tap(clock, pay, R.id.confirm_tv);
        return pay;
    }

    @Test
    public void aCloudOrderSentByExpressToAPickedAddressWithDecoctionIsPaid() throws Exception {
        ConfirmPayActivity confirm = confirmation();
        // 53.80 is the amount before any express cost or decoction.
        assertEquals("¥ 53.80", text(confirm, R.id.amount_tv));
        takeDrugsBy(confirm, "送药上门");
        tap(clock, confirm, R.id.confirm_tv);
        // Express delivery without an address is refused with a toast.
        awaitToast("请选择收货地址");
        tap(clock, confirm, R.id.select_express_address_layout);
        AddressManageActivity addresses = next(AddressManageActivity.class);
        tap(clock, item(addresses, R.id.name_tv, "张伟"));
        // Picking the address returns to the confirmation, which prices express at 8.00: 53.80 +
        // 8.00 = 61.80.
        TestApi.await(() -> "¥ 8.00".equals(textOf(confirm, R.id.express_cost_tv)));
        assertEquals("浙江省杭州市西湖区文三路100号3幢201室", text(confirm, R.id.address_tv));
        assertEquals("¥ 61.80", text(confirm, R.id.amount_tv));

        tap(clock, confirm, R.id.confirm_tv);   // first asked whether the herbs are to be decocted
        Dialog boil = dialogWith(R.id.boil_iv);
        boil.findViewById(R.id.boil_iv).performClick();
        boil.findViewById(R.id.confirm_tv).performClick();
        // Decoction adds the 21.00 from the price line: 61.80 + 21.00 = 82.80.
        assertEquals("¥ 82.80", text(confirm, R.id.amount_tv));
        PayOnLineActivity pay = payOnline(confirm, "¥ 82.80");
        // The pay screen's intent carries sendType 2 for express, boilSign "1" for decoction and
        // the picked address.
        assertEquals(2, pay.getIntent().getIntExtra("sendType", 0));
        assertEquals("1", pay.getIntent().getStringExtra("boilSign"));
        assertEquals("文三路100号3幢201室", pay.getIntent().<AddressVo>getParcelableExtra("addressVo").detailedAddress);

        PaySuccessActivity success = next(PaySuccessActivity.class);
        // The confirmation finishes itself once the payment succeeds.
        TestApi.await(confirm::isFinishing);
        tap(clock, success, R.id.btn);   // 查看订单
        Intent started = awaitStartedActivity();
        // The success button opens the orders screen for the patient who paid.
        assertEquals(OrderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("张伟", started.<FamilyVo>getParcelableExtra("familyVo").realname);
    }

    @Test
    public void pickupListsTheBillsPharmacyAndNavigatesThere() throws Exception {
        ShellTestSupport.locatedWithTheMapApp();
        ConfirmPayActivity confirm = confirmation();
        tap(clock, confirm, R.id.confirm_tv);
        // Confirming before a delivery way is chosen is refused.
        awaitToast("请选择发药方式");
        takeDrugsBy(confirm, "到院自取");
        // Pickup lists the bill's pharmacy together with a navigation button.
        View pharmacy = item(confirm, R.id.address_tv, "示例市解放路88号门诊楼2楼 中药房");
        tap(clock, pharmacy.findViewById(R.id.navigation_rtv));
        Intent navigation = nextScreen();
        assertEquals("com.baidu.BaiduMap", navigation.getPackage());
        assertTrue(navigation.getDataString().contains("destination=latlng:30.261,120.172"));

        tap(clock, confirm, R.id.confirm_tv);
        Dialog boil = dialogWith(R.id.un_boil_iv);
        boil.findViewById(R.id.un_boil_iv).performClick();
        boil.findViewById(R.id.confirm_tv).performClick();
        PayOnLineActivity pay = payOnline(confirm, "¥ 53.80");   // no decoction asked a second time
        // boilSign is "0" when decoction is declined. The amount stays 53.80 because pickup adds
        // no express cost.
        assertEquals("0", pay.getIntent().getStringExtra("boilSign"));
        next(PaySuccessActivity.class);
    }
}
