/*
 * Drives the patient-picking screen under Robolectric with a logged-in account and checks both
 * outcomes of tapping a member row. The test registers itself on the default EventBus before the
 * screen starts. Its onEventBus subscriber stores any FamilyVo posted under the name
 * ChangeFamilyEvent in the shared picked reference, and the tests read that reference. A member
 * with two cards must have a card chosen before the pick is posted and the screen finishes. An
 * uncertified member instead gets a certification offer that opens CertificateActivity and posts
 * nothing.
 */
package com.dallavan.family.activity;

import android.app.Dialog;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.dallavan.baselib.event.Event;
import com.dallavan.common.model.FamilyVo;
import com.dallavan.family.R;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.testing.TestApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static com.dallavan.account.AccountTestSupport.rxClock;
import static com.dallavan.account.AccountTestSupport.tap;
import static com.dallavan.family.FamilyTestSupport.row;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitDialog;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitStartedActivity;
import static com.dallavan.hlwyy.pub.ShellTestSupport.awaitToast;
import static com.dallavan.hlwyy.pub.ShellTestSupport.message;
import static com.dallavan.hlwyy.pub.ShellTestSupport.startRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Choosing the patient and card for another screen (/family/ChangeFamilyActivity): the pick goes back on EventBus. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ChangeFamilyActivityTest {

    /**
     * TestScheduler returned by rxClock in setUp; the card tap goes through tap with it.
     */
    private TestScheduler clock;
    private ChangeFamilyActivity change;
    /** Stands for the screen that asked for a patient. */
    private final AtomicReference<FamilyVo> picked = new AtomicReference<>();

    @Subscribe
    public void onEventBus(Event event) {
        // Matching on the name first keeps other events on the bus from overwriting the captured
        // pick, and calling equals on the literal also copes with a null name.
        if ("ChangeFamilyEvent".equals(event.name)) {
            picked.set((FamilyVo) event.data);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestApi.restart();
        clock = rxClock();
        TestApi.login("13800138000", "123456");
        // Registration has to come before startRoute so that nothing the screen posts is missed;
        // tearDown unregisters so a finished test instance gets no later events.
        EventBus.getDefault().register(this);
        change = startRoute("/family/ChangeFamilyActivity", ChangeFamilyActivity.class);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ShellTestSupport.closeScreens();
        // Undoes the scheduler hooks that rxClock installed, so the next test starts from RxJava's
        // defaults.
        RxJavaPlugins.reset();
        Glide.tearDown();
    }

    @Test
    public void pickACardForTheCaller() throws Exception {
        row(change, R.id.name_tv, "张伟").performClick();
        awaitToast("请选择就诊卡");   // two cards: the card is to be picked
        tap(clock, row(change, R.id.card_info_tv, "社保（医保）卡-A33010012345 "));
        // The event may be posted after the tap returns, so the test polls the reference instead
        // of reading it at once.
        TestApi.await(() -> picked.get() != null);
        assertEquals("张伟", picked.get().realname);
        assertEquals("502", picked.get().patientBusCardId);
        assertEquals("A33010012345", picked.get().cardNumber);
        // Posting the pick and closing go together: the caller gets its answer and this screen
        // finishes.
        assertTrue(change.isFinishing());
    }

    @Test
    public void anUncertifiedMemberIsOfferedCertification() throws Exception {
        row(change, R.id.name_tv, "李秀英").performClick();
        Dialog offer = awaitDialog("确定");
        assertEquals("就诊人李秀英还未认证，现在去认证吗？", message(offer));
        ShellTestSupport.tap(offer, true);
        Intent certificate = awaitStartedActivity();
        assertEquals(CertificateActivity.class.getName(), certificate.getComponent().getClassName());
        assertEquals("李秀英", ((FamilyVo) certificate.getParcelableExtra("familyVo")).realname);
        // Going to certification posts no pick, so the reference is still null.
        assertNull(picked.get());
    }
}
