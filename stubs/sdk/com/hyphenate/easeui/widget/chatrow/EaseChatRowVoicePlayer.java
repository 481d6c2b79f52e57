/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.media.MediaPlayer;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.IOException;

/**
 * Plays one voice message at a time through the platform's media player.
 */
public class EaseChatRowVoicePlayer {
    private static EaseChatRowVoicePlayer instance;

    private MediaPlayer mediaPlayer;
    private String playingId;

    private EaseChatRowVoicePlayer() {
    }

    /** The one player (the stand-in's player needs no context). */
    public static synchronized EaseChatRowVoicePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new EaseChatRowVoicePlayer();
        }
        return instance;
    }

    /** The id of the message playing, or null. */
    public String getCurrentPlayingId() {
        return playingId;
    }

    /** Stops what plays and plays the message's recording; a recording that can't be read is not played. */
    public void play(EMMessage message) {
        stop();
        // Plays on the player's default stream; EaseUI's player also picks speaker or earpiece by
        // the user's setting, and its play takes a completion listener.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(((EMVoiceMessageBody) message.getBody()).getLocalUrl());
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            return;
        }
        player.setOnCompletionListener(mp -> stop());
        player.start();
        mediaPlayer = player;
        playingId = message.getMsgId();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingId = null;
    }
}
