/*
 * Provides the account screen tests with shared steps: swapping RxJava's computation scheduler for
 * a TestScheduler, typing into and reading views by id, tapping after a clock step, and deriving a
 * wrong SMS code. rxClock must run before a screen sets up its click streams, because operators
 * such as throttleFirst pick their scheduler when they are built.
 */
package com.dallavan.account;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the account and address tests share. The screens' click streams let one tap through per second
 * (throttleFirst on the computation scheduler) and the code button counts down on it: the tests drive that
 * scheduler's clock themselves.
 */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** Puts the computation scheduler under the test's clock; RxJavaPlugins.reset() in @After gives it back. */
    public static TestScheduler rxClock() {
        TestScheduler clock = new TestScheduler();
        // From here on, every Schedulers.computation() call returns this clock, so time moves only
        // when a test calls advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        return clock;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tap a second after the last one, so no throttle drops it. */
    public static void tap(TestScheduler clock, View view) {
        // Advancing first puts a full second between this tap and the one before it, so
        // throttleFirst lets it through.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        view.performClick();
        // Runs what the click queued on the main looper, so the screen's reaction has happened
        // when tap returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(TestScheduler clock, Activity activity, int id) {
        tap(clock, activity.findViewById(id));
    }

    /** A code of the same shape that is not the one sent. */
    public static String wrongCode(String code) {
        // Changes only the first digit and wraps 9 to 0, so "4821" gives "5821" and "9021" gives
        // "0021". The length and the other digits stay the same. The code must be non-empty.
        char first = code.charAt(0) == '9' ? '0' : (char) (code.charAt(0) + 1);
        return first + code.substring(1);
    }
}
