/*
 * Shows short or long toasts with the application context.
 */
package com.dallavan.baselib.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dallavan.baselib.application.BaseApplication;

/**
 * Toast 提示; 可在任意线程调用, 非主线程时转到主线程显示.
 */
public class ToastUtils {

    public static void showLongToast(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void showShortToast(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    private static void show(String message, int duration) {
        // Toasts must be made on the main thread; from any other thread the same call is posted to
        // the main looper, so the method returns before the toast appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.getContext(), message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(BaseApplication.getContext(), message, duration).show());
        }
    }
}
