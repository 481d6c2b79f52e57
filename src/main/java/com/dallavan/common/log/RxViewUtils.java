/*
 * Wraps a click listener so a view forwards at most one click per 500 ms window: clicks at 0, 200
 * and 600 ms fire at 0 and 600. Disposing the returned handle stops listening.
 */
package com.dallavan.common.log;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RxViewUtils {

    /**
     * 0.5秒内的重复点击事件只会取第一次
     */
    public static Disposable throttledClicks(View view, View.OnClickListener clickListener) {

        return RxView.clicks(view)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(o -> clickListener.onClick(view));
    }
}
