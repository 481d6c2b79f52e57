/*
 * Wraps the system vibrator service: vibrate starts an endless on/off pattern and cancel stops it.
 */
package com.dallavan.cloud.feedback;

import android.content.Context;
import android.os.Vibrator;

public class VibratorHelper {
    private Vibrator vibrator;

    public VibratorHelper(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate() {
        // The pattern waits 1000 ms, vibrates for 1000 ms, and repeat index 0 loops it until
        // cancel is called.
        vibrator.vibrate(new long[]{1000, 1000}, 0);
    }

    public void cancel() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

}
