/*
 * Stand-in for the Hyphenate (EaseMob) chat SDK 3.x. The served SDK is Android-native code that
 * cannot load on a JVM, so the chat work is done in-process: login keeps the current user,
 * conversations are held in memory, sending puts the message into its conversation and tells the
 * message listeners. Written from the app's callers, not from the SDK's source.
 */
package com.hyphenate.chat;

import java.io.File;

/**
 * Body of a voice message: the recording on this device and its length in seconds.
 */
public class EMVoiceMessageBody extends EMMessageBody {
    private final File voice;
    private final int length;

    public EMVoiceMessageBody(File voice, int length) {
        this.voice = voice;
        this.length = length;
    }

    /** The recording's path on this device. */
    public String getLocalUrl() {
        return voice.getAbsolutePath();
    }

    public int getLength() {
        return length;
    }

    @Override
    public String toString() {
        return "voice:" + voice.getName() + "," + length + "s";
    }
}
