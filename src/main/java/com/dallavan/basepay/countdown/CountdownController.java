/*
 * Shows a countdown of seconds as zero-padded minutes and seconds in two TextViews, updated on the
 * main thread. An optional finish listener is called once zero has been shown. The views and
 * listener are set through chained setters before start, and cancel disposes the running timer.
 */
package com.dallavan.basepay.countdown;

import android.widget.TextView;

import com.dallavan.common.log.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class CountdownController {
    private TextView minuteView;
    private TextView secondView;
    private OnFinishListener onFinishListener;
    private Disposable disposable;

    public CountdownController setMinuteView(TextView minuteView) {
        this.minuteView = minuteView;
        return this;
    }

    public CountdownController setSecondView(TextView secondView) {
        this.secondView = secondView;
        return this;
    }

    public CountdownController setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
        return this;
    }

    /**
     * minuteView and secondView must be set first, because every tick writes to both without null
     * checks. For example, start(125) emits 126 values, the first one immediately; 125 shows "02"
     * and "05", and after 0 shows "00" and "00" onComplete runs.
     */
    public void start(long countdownSeconds) {
        // Emits countdownSeconds, countdownSeconds - 1, ..., 0 once per second
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(countdownSeconds + 1)
                .map(aLong -> countdownSeconds - aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so cancel can dispose the timer later; each call to start
                        // overwrites it.
                        CountdownController.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        updateTime(aLong);
                    }

                    public void updateTime(Long second) {
                        minuteView.setText(padTime(second / 60));
                        secondView.setText(padTime(second % 60));
                        LogUtils.debug("TAG","============" + second);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    // Runs only after the 0 tick and not after cancel, because disposing stops all
                    // further callbacks.
                    @Override
                    public void onComplete() {
                        if (onFinishListener != null) {
                            onFinishListener.onFinish();
                        }
                    }
                });
    }

    /**
     * Pads single digits only: 7 becomes "07" and 42 stays "42". A minute count above 99, such as
     * 6000 seconds giving 100, prints in full.
     */
    private String padTime(long time) {
        if (time < 10) {
            return "0" + time;
        } else {
            return time + "";
        }
    }

    public void cancel() {
        // Before start nothing has been subscribed, so cancel does nothing.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
