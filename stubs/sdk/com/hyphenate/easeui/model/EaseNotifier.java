/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui.model;

import android.content.Context;
import android.os.Vibrator;

import com.hyphenate.chat.EMMessage;

/**
 * Tells the user of a new message: the device vibrates briefly. The stand-in ships no sounds, so it plays no tone.
 */
public class EaseNotifier {
    private static final long VIBRATE_MILLIS = 200;

    private final Context context;

    public EaseNotifier(Context context) {
        this.context = context;
    }

    public void vibrateAndPlayTone(EMMessage message) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates on every received message, with no minimum gap between alerts such as EaseUI's
        // notifier keeps.
        if (vibrator != null && message.direct() == EMMessage.Direct.RECEIVE) {
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }
}
