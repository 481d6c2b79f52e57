package com.dallavan.sign;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dallavan.baselib.event.Event;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.hlwyy.pub.activity.MainTabActivity;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.sign.activity.GhdActivity;
import com.dallavan.sign.activity.SignHomeActivity;
import com.dallavan.testing.TestApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.launch;
import static com.dallavan.hlwyy.pub.ShellTestSupport.lostRoute;
import static com.dallavan.hlwyy.pub.ShellTestSupport.message;
import static com.dallavan.hlwyy.pub.ShellTestSupport.nextScreen;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-in and numbers (/sign/SignHomeActivity, Home menu): today's registrations, the registration form, sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignHomeActivityTest {

    private HospitalApiServer server;
    private TestScheduler clock;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));   // the hospital's zone, the seed's birth dates are in it
        server = TestApi.restart();
        clock = rxClock();
        TestApi.login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
        TimeZone.setDefault(zone);
    }

    private SignHomeActivity openFromHome() throws InterruptedException {
        MainTabActivity main = startRoute("/app/MainTabActivity", MainTabActivity.class);
        ((ViewGroup) main.findViewById(com.dallavan.hlwyy.pub.R.id.flow_layout)).getChildAt(1).performClick();
        return launch(awaitStartedActivity(), SignHomeActivity.class);
    }

    /** The list's row of this doctor, once the list shows it with this pay status. */
    private static View row(SignHomeActivity sign, String doctor, String payStatus) throws InterruptedException {
        AtomicReference<View> found = new AtomicReference<>();
        TestApi.await(() -> {
            RecyclerView list = sign.findViewById(R.id.recyclerview);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (doctor.equals(text(row, R.id.doc_tv)) && payStatus.equals(text(row, R.id.pay_status_tv))) {
                    found.set(row);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private JSONObject registration(String hisOrderNumber) {
        JSONArray registrations = server.store().account("13800138000").getJSONArray("registrations");
        for (int i = 0; i < registrations.size(); i++) {
            if (registrations.getJSONObject(i).getString("hisOrderNumber").equals(hisOrderNumber)) {
                return registrations.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void todaysRegistrationsLeadToTheFormAndToSignIn() throws Exception {
        SignHomeActivity sign = openFromHome();
        View paid = row(sign, "李芳", "已支付");
        View unpaid = row(sign, "王建国", "未支付");
        assertEquals(2, ((RecyclerView) sign.findViewById(R.id.recyclerview)).getChildCount());   // not the one in two days
        assertEquals("张小雨(2100012346)", text(paid, R.id.name_tv));
        assertTrue(text(paid, R.id.time_tv).endsWith("  14:00-14:30"));
        assertEquals(View.GONE, paid.findViewById(R.id.sign_tv).getVisibility());
        assertEquals(View.GONE, unpaid.findViewById(R.id.ghd_tv).getVisibility());

        tap(clock, paid.findViewById(R.id.ghd_tv));
        View form = launch(awaitStartedActivity(), GhdActivity.class).findViewById(android.R.id.content);
        TestApi.await(() -> "张小雨".equals(text(form, R.id.name_tv)));
        assertEquals("女", text(form, R.id.sex_tv));
        assertEquals("2100012346", text(form, R.id.number_tv));
        assertEquals("已支付", text(form, R.id.pay_status_tv));
        assertEquals("儿科门诊", text(form, R.id.dept_tv));
        assertEquals("14:00-14:30", text(form, R.id.time_tv));
        assertEquals("12", text(form, R.id.jzxh_tv));
        assertEquals("门诊楼3楼C区", text(form, R.id.address_tv));
        assertNotNull(((BitmapDrawable) ((ImageView) form.findViewById(R.id.qr_code_iv)).getDrawable()).getBitmap());

        tap(clock, unpaid.findViewById(R.id.sign_tv));
        awaitToast(lostRoute("/appoint/AppointPayActivity"));
        tap(clock, unpaid.findViewById(R.id.queue_tv));
        awaitToast(lostRoute("/queue/QueueHomeActivity"));
    }

    @Test
    public void theListIsReloadedAfterASignInOrARecharge() throws Exception {
        SignHomeActivity sign = openFromHome();
        row(sign, "王建国", "未支付");

        synchronized (server.store()) {
            registration("GH0000000101").put("payStatus", 2);
        }
        EventBus.getDefault().post(new Event("SignSuccessEvent"));
        assertEquals(View.VISIBLE, row(sign, "王建国", "已支付").findViewById(R.id.ghd_tv).getVisibility());

        synchronized (server.store()) {
            registration("GH0000000101").put("orderStatus", 2);
            registration("GH0000000102").put("orderStatus", 2);
        }
        EventBus.getDefault().post(new Event("RechargeSuccessEvent"));
        TestApi.await(() -> sign.findViewById(com.dallavan.baselib.R.id.base_empty_title_tv) != null);
    }

    @Test
    public void withoutACardNumberSignInShowsTheMessage() throws Exception {
        synchronized (server.store()) {
            server.store().account("13800138000").getJSONArray("family").getJSONObject(0).put("outpatientCardNo", "");
        }
        SignHomeActivity sign = openFromHome();
        View unpaid = row(sign, "王建国", "未支付");
        assertEquals("张伟(未办卡)", text(unpaid, R.id.name_tv));

        tap(clock, unpaid.findViewById(R.id.sign_tv));
        assertEquals("未办卡，无法签到取号", message(awaitDialog()));
        assertNull(nextScreen());
    }
}
