/*
 * Exercises the outpatient bill screen. It covers ticking bills per card and paying them online,
 * the paid tab with its date and state filters, the certification offer, the reload after
 * certification, the cloud instructions page, and switching to a patient without bills. The
 * default time zone is set to Asia/Shanghai before each test and restored afterwards, so dates the
 * screen derives match its today filter. Bills are ticked on their department row and paid through
 * PayOnLineActivity with the pay SDK told to answer paid.
 */
package com.dallavan.pay;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.appoint.AppointTestSupport;
import com.dallavan.baselib.event.Event;
import com.dallavan.basepay.activity.PaySuccessActivity;
import com.dallavan.common.model.BaseCardVo;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.family.FamilyTestSupport;
import com.dallavan.family.activity.CertificateActivity;
import com.dallavan.family.activity.ChangeFamilyActivity;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.pay.activity.PayHomeActivity;
import com.dallavan.pay.activity.PayInstructionActivity;
import com.dallavan.pay.activity.PayOnLineActivity;
import com.dallavan.pay.fragment.PayedFragment;
import com.dallavan.pay.fragment.ToPayFragment;
import com.dallavan.testing.TestApi;
import com.healthpay.payment.hpaysdk.HPayApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.TimeZone;

import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.account.AccountTestSupport.text;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.nextScreen;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static com.dallavan.order.OrderActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Outpatient bills (/pay/PayHomeActivity): clinic bills per card paid online, paid invoices, the cloud instructions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")   // every bill on the screen
public class PayHomeTest extends AppointTestSupport {

    /**
     * Captured when the test instance is built, before hospitalZone replaces it, so phoneZone can
     * restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void hospitalZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));   // the phone's zone is the hospital's
    }

    @After
    public void phoneZone() {
        TimeZone.setDefault(zone);
    }

    /** The bill of this department ticked on the to-pay tab, and online payment opened for the ticked bills. */
    private PayOnLineActivity payOnline(PayHomeActivity home, String dept) throws InterruptedException {
        // Only the tick is clicked here. Any bills ticked earlier stay ticked and are paid
        // together.
        item(home, R.id.dept_tv, dept).findViewById(R.id.select_iv).performClick();
        tap(clock, home, R.id.confirm_tv);
        return next(PayOnLineActivity.class);
    }

    @Test
    public void tickedClinicBillsPaidOnlineMoveToThePaidTab() throws Exception {
        PayHomeActivity home = startRoute("/pay/PayHomeActivity", PayHomeActivity.class);
        // Without isCloud the screen opens in clinic mode.
        assertEquals("诊间支付", text(home, R.id.title_tv));
        TestApi.await(() -> text(home, R.id.name_tv).equals("张伟"));
        // Waiting for an item row proves that the first visit's first category is expanded by
        // default.
        item(home, R.id.item_tv, "奥美拉唑肠溶胶囊  20mg*14粒");   // the first visit's first category shown open
        // The card list is visible because this patient has two cards.
        assertEquals(View.VISIBLE, home.findViewById(R.id.card_rv).getVisibility());   // two cards
        // Switching to the second card shows its bill. Switching back lets the lab-fee category be
        // expanded below.
        item(home, R.id.title_tv, "A33010012345").performClick();
        item(home, R.id.dept_tv, "普外科");
        item(home, R.id.title_tv, "2100012345").performClick();
        item(home, R.id.item_name_tv, "检验费").findViewById(R.id.item_layout).performClick();
        item(home, R.id.item_tv, "血常规  ");
        // Ticks a bill on the first card. payOnline then ticks a second one, so both are paid in
        // one payment.
        item(home, R.id.dept_tv, "心血管内科").findViewById(R.id.select_iv).performClick();

        PayOnLineActivity pay = payOnline(home, "消化内科");
        assertEquals("¥ 220.00", text(home, R.id.amount_tv));
        // Both ticked bills' ids reach the pay screen joined by a comma, and the total of 220.00
        // covers both.
        assertEquals("SF202406010001,SF202406010002", pay.getIntent().getStringExtra("identificationNumber"));
        HPayApi.setAnswerPaid(true);
        TestApi.await(() -> text(pay, R.id.price_tv).equals("¥ 220.00"));
        item(pay, R.id.pay_item_tv, "微信支付").performClick();
        tap(clock, pay, R.id.confirm_tv);
        PaySuccessActivity success = next(PaySuccessActivity.class);
        assertEquals("查看详情", text(success, R.id.btn));

        // Only the first card's bills were paid, so the other card's bill still shows.
        item(home, R.id.dept_tv, "普外科");   // the other card's bill is left
        tap(clock, success, R.id.btn);
        ViewPager tabs = home.findViewById(R.id.viewpager);
        // The success button switches the pay home to the paid tab at index 1.
        TestApi.await(() -> tabs.getCurrentItem() == 1);
        View paid = page(home, PayedFragment.class);
        // The new invoice number is assigned by the server, so it is read from the first bill
        // budget in the store.
        String invoice = server.store().data().getJSONArray("billBudgets").getJSONObject(0).getString("invoiceNumber");
        item(paid, R.id.receipt_num_tv, invoice);
        RecyclerView.Adapter<?> rows = ((RecyclerView) paid.findViewById(R.id.recyclerview)).getAdapter();
        assertEquals(3 + 6, rows.getItemCount());   // two seeded invoices and the new one with their cost lines
        tap(clock, paid.findViewById(R.id.today_tv));
        // The today filter leaves the new invoice with its 3 cost lines.
        TestApi.await(() -> rows.getItemCount() == 1 + 3);
        tap(clock, paid.findViewById(R.id.un_executed_tv));
        // Header rows and cost lines are counted together here as well.
        TestApi.await(() -> rows.getItemCount() == 2 + 2 + 3);
        item(paid, R.id.receipt_num_tv, "FP202405200001");
        // The invoice's barcode icon opens a dialog that shows the invoice number.
        tap(clock, item(paid, R.id.receipt_num_tv, invoice).findViewById(R.id.qr_code_iv));
        Dialog barcode = dialogWith(R.id.qr_code_tv);
        assertEquals(invoice, ((TextView) barcode.findViewById(R.id.qr_code_tv)).getText().toString());
    }

    @Test
    public void nothingTickedIsRefusedAndAnUnpaidAnswerKeepsTheBill() throws Exception {
        PayHomeActivity home = startRoute("/pay/PayHomeActivity", PayHomeActivity.class);
        item(home, R.id.dept_tv, "消化内科");
        // Confirming with nothing ticked is refused by a toast and starts no screen.
        tap(clock, home, R.id.confirm_tv);
        awaitToast("请选择支付项目");
        assertNull(nextScreen());

        PayOnLineActivity pay = payOnline(home, "消化内科");
        TestApi.await(() -> text(pay, R.id.price_tv).equals("¥ 70.00"));
        item(pay, R.id.pay_item_tv, "支付宝支付").performClick();
        // HPayApi was not told to answer paid in this test, so the payment fails and no success
        // screen follows.
        tap(clock, pay, R.id.confirm_tv);
        awaitToast("支付失败");   // the SDK stand-in answers unpaid
        assertNull(nextScreen());
    }

    @Test
    public void anUncertifiedPatientIsOfferedCertificationOrAnotherPatientChosen() throws Exception {
        // The card identifies a family member who is not certified.
        BaseCardVo card = new BaseCardVo();   // a push or banner names the patient by card
        card.cardtype = "1";
        card.idcard = "330106196003030027";
        PayHomeActivity home = open(ARouter.getInstance().build("/pay/PayHomeActivity")
                .withParcelable("baseCardVo", card), PayHomeActivity.class);
        Dialog offer = awaitDialog("确定");
        assertEquals("就诊人李秀英还未认证，现在去认证吗？", ShellTestSupport.message(offer));
        // Confirming the offer starts certification for that member.
        ShellTestSupport.tap(offer, true);
        Intent certify = awaitStartedActivity();
        assertEquals(CertificateActivity.class.getName(), certify.getComponent().getClassName());
        assertEquals("李秀英", certify.<FamilyVo>getParcelableExtra("familyVo").realname);
        assertNotNull(home.findViewById(R.id.view_stub));   // no tabs

        // Picking a certified patient instead loads that patient's bills into the screen.
        tap(clock, home, R.id.change_family_layout);   // another patient chosen instead
        ChangeFamilyActivity change = next(ChangeFamilyActivity.class);
        tap(clock, FamilyTestSupport.row(change, R.id.name_tv, "张伟"));
        item(home, R.id.dept_tv, "消化内科");
        assertEquals("张伟", text(home, R.id.name_tv));
    }

    @Test
    public void aCertificationElsewhereReloadsThePatientIntoTheShownTabs() throws Exception {
        PayHomeActivity home = startRoute("/pay/PayHomeActivity", PayHomeActivity.class);
        item(home, R.id.dept_tv, "消化内科");   // 张伟 is certified: the tabs show his bills
        // The count taken before the event shows that the event causes one more bill request.
        int loads = Collections.frequency(server.answered(), "auth/listPayment");
        EventBus.getDefault().post(new Event("CertificateSuccessEvent", true));   // as CertificateActivity posts it
        TestApi.await(() -> Collections.frequency(server.answered(), "auth/listPayment") > loads);
        item(home, R.id.dept_tv, "消化内科");
        assertEquals("张伟", text(home, R.id.name_tv));
    }

    @Test
    public void theCloudPaymentInstructionsNavigateToTheHospitalAndCallIt() throws Exception {
        ShellTestSupport.locatedWithTheMapApp();
        // CALL_PHONE is granted so that the tel link leads to a call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);

        PayHomeActivity home = open(ARouter.getInstance().build("/pay/PayHomeActivity").withBoolean("isCloud", true),
                PayHomeActivity.class);
        assertEquals("云支付", text(home, R.id.title_tv));
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        tap(clock, toolbar.getMenu().findItem(R.id.item_common).getActionView());
        PayInstructionActivity page = next(PayInstructionActivity.class);
        WebView web = page.findViewById(R.id.webView);
        // The instructions page loads the server's paytip page.
        assertEquals(server.baseUrl() + "/app/#/paytip", shadowOf(web).getLastLoadedUrl());

        WebViewClient links = shadowOf(web).getWebViewClient();
        assertTrue(links.shouldOverrideUrlLoading(web, "app://map?latitude=30.259&longitude=120.170&hosName=示例医院"));
        ShellTestSupport.tap(awaitDialog("确定"), true);
        Intent navigation = nextScreen();
        assertEquals("com.baidu.BaiduMap", navigation.getPackage());
        assertTrue(navigation.getDataString().contains("destination=latlng:30.259,120.170"));
        assertTrue(links.shouldOverrideUrlLoading(web, "tel://057188888888"));
        ShellTestSupport.tap(awaitDialog(), true);
        Intent call = nextScreen();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("057188888888", call.getDataString());
        // Other links from the server are left for the web view to load.
        assertFalse(links.shouldOverrideUrlLoading(web, server.baseUrl() + "/app/#/paytip/more"));
    }

    @Test
    public void aPatientWithoutBillsShowsNoneOfThePreviousPatientsCards() throws Exception {
        // putAll copies the second seeded paid invoice, and only the card number is changed. The
        // copy is added before the screen opens so the paid tab loads it.
        JSONObject invoice = new JSONObject(true);   // 张伟's paid invoices on both his cards
        invoice.putAll(server.store().data().getJSONArray("paidInvoices").getJSONObject(1));
        invoice.put("patientMedicalCardNumber", "A33010012345");
        server.store().data().getJSONArray("paidInvoices").add(invoice);
        PayHomeActivity home = startRoute("/pay/PayHomeActivity", PayHomeActivity.class);
        View toPay = page(home, ToPayFragment.class);
        item(toPay, R.id.title_tv, "A33010012345");
        // Ticks a bill so the to-pay total is not zero before the patient is switched.
        item(toPay, R.id.dept_tv, "消化内科").findViewById(R.id.select_iv).performClick();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        View paid = page(home, PayedFragment.class);
        item(paid, R.id.title_tv, "A33010012345");

        tap(clock, home, R.id.change_family_layout);
        tap(clock, FamilyTestSupport.row(next(ChangeFamilyActivity.class), R.id.name_tv, "张小雨"));
        // Both tabs must drop the previous patient's cards and show the empty view.
        for (View tab : new View[]{toPay, paid}) {
            item(tab, com.dallavan.baselib.R.id.base_empty_title_tv, "暂无数据");
            assertEquals(View.GONE, tab.findViewById(R.id.card_rv).getVisibility());
        }
        assertEquals("¥ 0.00", ((TextView) toPay.findViewById(R.id.amount_tv)).getText().toString());   // none of 张伟's bills left to pay for her
    }
}
