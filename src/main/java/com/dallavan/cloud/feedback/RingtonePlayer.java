/*
 * Plays the device's default alarm sound through a single Ringtone looked up at construction; stop
 * halts it only if it is currently playing.
 */
package com.dallavan.cloud.feedback;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class RingtonePlayer {

    private Ringtone ringtone;

    public RingtonePlayer(Context context) {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        ringtone = RingtoneManager.getRingtone(context, alert);
    }

    public void play() {
        ringtone.play();
    }

    public void stop() {
        if (ringtone.isPlaying())
            ringtone.stop();
    }
}
