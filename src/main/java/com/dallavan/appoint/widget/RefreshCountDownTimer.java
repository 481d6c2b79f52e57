/*
 * Counts down with Android's CountDownTimer. On each tick it logs the seconds left and, if a
 * TextView was set, shows them as （MM分SS秒）. When the time runs out it calls the refresh listener
 * once. Both targets are set through chained setters and either may stay null.
 */
package com.dallavan.appoint.widget;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.dallavan.common.log.LogUtils;

public class RefreshCountDownTimer extends CountDownTimer {

    private TextView countdownTextView;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    public RefreshCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public RefreshCountDownTimer setCountdownText(TextView countdownTextView) {
        this.countdownTextView = countdownTextView;
        return this;
    }

    public RefreshCountDownTimer setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        if (millisUntilFinished / 1000 < 10) {
            LogUtils.debug("TAG", "剩余0" + (millisUntilFinished / 1000) + "秒");
        } else {
            LogUtils.debug("TAG", "剩余" + (millisUntilFinished / 1000) + "秒");
        }

        if (countdownTextView != null) {
            // Whole seconds are split into minutes and seconds, and each part is padded to two
            // digits; e.g. 125000 ms gives 125 s, which is 2 minutes and 5 seconds, shown as
            // （02分05秒）. Minutes of 10 or more print unpadded.
            countdownTextView.setText("（" + ((millisUntilFinished / 1000 / 60 < 10) ? "0" + (millisUntilFinished / 1000 / 60) : (millisUntilFinished / 1000 / 60)) + "分" + (((millisUntilFinished / 1000) % 60) < 10 ? "0" + (millisUntilFinished / 1000) % 60 : (millisUntilFinished / 1000) % 60) + "秒）");
        }
    }

    @Override
    public void onFinish() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }
}
