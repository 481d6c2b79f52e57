/*
 * Base class for the appointment, pay and evaluation tests. Before each test it restarts the
 * server, installs the clock and logs in; after each test it closes screens and resets RxJava, the
 * pay SDK's answer and Glide. The static helpers wait for a list row or a dialog to appear and
 * launch the next screen from the last started intent. They also format schedule days in the
 * hospital's time zone, walk the patient pick, and add bookings to the store by copying a seeded
 * booking with some fields changed.
 */
package com.dallavan.appoint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dallavan.account.AccountTestSupport;
import com.dallavan.family.FamilyTestSupport;
import com.dallavan.family.activity.ChangeFamilyActivity;
import com.dallavan.hlwyy.pub.ShellTestSupport;
import com.dallavan.server.HospitalApiServer;
import com.dallavan.testing.TestApi;
import com.healthpay.payment.hpaysdk.HPayApi;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * What the appointment, pay and evaluation tests share: a fresh API stand-in with 13800138000 logged in, the click
 * throttle's clock, rows of lists, dialogs, the patient pick, seeded bookings.
 */
public abstract class AppointTestSupport {

    protected HospitalApiServer server;
    protected TestScheduler clock;

    @Before
    public void setUp() throws Exception {
        server = TestApi.restart();
        clock = AccountTestSupport.rxClock();
        // Every subclass test starts logged in as this account.
        TestApi.login("13800138000", "123456");
    }

    @After
    public void tearDown() {
        ShellTestSupport.closeScreens();
        RxJavaPlugins.reset();
        // Puts the pay SDK back to not answering paid, so a test that set it does not pay the next
        // test's orders.
        HPayApi.setAnswerPaid(false);
        Glide.tearDown();
    }

    /** The list row (or, outside lists, the view) under root whose view textId reads text, once it shows. */
    public static View item(View root, int textId, String text) throws InterruptedException {
        AtomicReference<View> found = new AtomicReference<>();
        TestApi.await(() -> {
            // Searches the whole tree afresh on each check, so views inflated later are found too.
            found.set(find(root, textId, text));
            return found.get() != null;
        });
        View view = found.get();
        // Climbs until it reaches either a direct child of a RecyclerView or the top of the tree,
        // where the parent is no longer a View.
        while (view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        // A match inside a list gives its row, and callers that must click the text call
        // findViewById on the row again. A match outside any list gives back the matched view
        // rather than the tree's root.
        return view.getParent() instanceof RecyclerView ? view : found.get();
    }

    public static View item(Activity activity, int textId, String text) throws InterruptedException {
        return item(activity.getWindow().getDecorView(), textId, text);
    }

    private static View find(View view, int id, String text) {
        // The view must match all three tests: same id, a TextView, and the same text.
        if (view.getId() == id && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order, so the first match wins; a view that is not a ViewGroup runs
        // the loop zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The showing dialog that holds a view of this id. */
    public static Dialog dialogWith(int id) throws InterruptedException {
        AtomicReference<Dialog> found = new AtomicReference<>();
        TestApi.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only showing dialogs count; if several showing dialogs hold the id, the last one
                // listed is kept.
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    found.set(dialog);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** Opens a screen by its route with extras, as its callers do. */
    public static <T extends Activity> T open(Postcard route, Class<T> type) throws InterruptedException {
        // Navigation records the intent; launch then builds the screen of the expected class from
        // it.
        route.navigation();
        return ShellTestSupport.launch(ShellTestSupport.awaitStartedActivity(), type);
    }

    public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // Builds the screen from the last intent started, as an activity of the given class.
        Intent started = ShellTestSupport.awaitStartedActivity();
        return ShellTestSupport.launch(started, type);
    }

    /** Day offset of the 7-day schedule cycle as the hospital counts it, in the pattern. */
    public static String day(int offset, String pattern) {
        // Shanghai time is used so that the day offset matches the hospital's calendar whatever
        // the test machine's zone; near midnight UTC, day(1, "dd") can differ from the local date.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Without this the formatter would print in the default zone, even though the calendar was
        // moved in Shanghai time.
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /** The patient pick in the /family/ChangeFamilyActivity the screen opened: a member's row, then his card. */
    public static void pickPatient(TestScheduler clock, String name, String card) throws InterruptedException {
        ChangeFamilyActivity change = next(ChangeFamilyActivity.class);
        // The member row is tapped first; his cards are then listed, and the one whose label
        // matches is tapped.
        AccountTestSupport.tap(clock, FamilyTestSupport.row(change, com.dallavan.family.R.id.name_tv, name));
        AccountTestSupport.tap(clock, FamilyTestSupport.row(change, com.dallavan.family.R.id.card_info_tv, card));
    }

    /**
     * Adds a booking to the account, made from its seeded booking index with changed fields (pairs of name, value);
     * a cloud booking left unpaid gets payBefore ms to pay.
     */
    public static JSONObject booking(HospitalApiServer server, String mobile, int seeded, Object... fields) {
        // Holds the store's monitor for the whole copy and append.
        synchronized (server.store()) {
            // An ordered copy, so the seeded booking itself is left unchanged.
            JSONObject booking = new JSONObject(true);
            booking.putAll(server.store().account(mobile).getJSONArray("appointments").getJSONObject(seeded));
            // Fields come in name and value pairs; an odd count throws at the last name, and a
            // name that is not a String fails the cast. For example, ("orderStatus", 1,
            // "payStatus", 1) makes two puts.
            for (int i = 0; i < fields.length; i += 2) {
                booking.put((String) fields[i], fields[i + 1]);
            }
            // Appended after the seeded bookings, so with two seeded the first booking added is
            // read at index 2.
            server.store().account(mobile).getJSONArray("appointments").add(booking);
            return booking;
        }
    }
}
