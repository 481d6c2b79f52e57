/*
 * Runs a 60-second countdown on a get-code button with RxJava. start() subscribes to a one-second
 * interval; each tick disables and recolors the button and shows the seconds left. reset()
 * restores the clickable state and original colors when the stream completes or fails, and
 * cancel() calls it when it stops the stream early. The subscription is tied to the activity's
 * lifecycle and kept in countDownDisposable so that cancel() can stop it.
 */
package com.dallavan.common.log;

import android.support.v4.content.ContextCompat;

import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.baselib.view.round.RoundViewDelegate;
import com.dallavan.common.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class CountDownButtonHelper {

    private RxAppCompatActivity activity;
    /**
     * Set in onSubscribe, so it stays null until start() has run; cancel() relies on that null
     * check.
     */
    private Disposable countDownDisposable;
    //倒计时按钮
    private RoundTextView button;
    private RoundViewDelegate delegate;

    public CountDownButtonHelper(RxAppCompatActivity activity, RoundTextView button) {
        this.activity = activity;
        this.button = button;
        this.delegate= this.button.getDelegate();
    }

    public void start() {
        // interval emits 0, 1, 2, … one second apart, starting after the first second. take(61)
        // keeps 0..60, and map turns them into 60 down to 0, so the last tick shows 0s about 61
        // seconds after start.
        Observable
                .interval(1, TimeUnit.SECONDS)
                .take(61)
                .map(count -> 60 - count)
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> {

                    // Runs before the subscriber's onNext for every tick, so the "60s" written
                    // here is at once replaced by the real count in showTick.
                    button.setClickable(false);
                    button.setText(formatSeconds(60L));
                    button.setTextColor(ContextCompat.getColor(activity, R.color.deep_orange));
                    delegate.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_orange));
                })
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        countDownDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        showTick(aLong);
                    }

                    private void showTick(Long aLong) {
                        button.setText(formatSeconds(aLong));
                        LogUtils.debug("TAG","============"+aLong);
                    }

                    @Override
                    public void onError(Throwable e) {
                        reset();
                    }

                    @Override
                    public void onComplete() {
                        // Fires after the 0 tick has been shown, putting the button back into its
                        // clickable state.
                        reset();
                    }
                });
    }

    private void reset() {
        button.setClickable(true);
        button.setText("获取验证码");
        button.setTextColor(ContextCompat.getColor(activity, R.color.white));
        delegate.setBackgroundColor(ContextCompat.getColor(activity, R.color.deep_orange));
    }

    private static String formatSeconds(Long currentSeconds) {
        return currentSeconds + "s";
    }


    public void cancel(){
        // Acts only if start() has subscribed. After dispose, onComplete never fires, so the reset
        // has to be done here.
        if(countDownDisposable!=null){
            countDownDisposable.dispose();
            reset();
        }
    }
}
