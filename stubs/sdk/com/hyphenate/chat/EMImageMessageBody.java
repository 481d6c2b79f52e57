/*
 * Stand-in for the Hyphenate (EaseMob) chat SDK 3.x. The served SDK is Android-native code that
 * cannot load on a JVM, so the chat work is done in-process: login keeps the current user,
 * conversations are held in memory, sending puts the message into its conversation and tells the
 * message listeners. Written from the app's callers, not from the SDK's source.
 */
package com.hyphenate.chat;

import java.io.File;

/**
 * Body of a picture message: the picture file and its thumbnail, held on this device.
 */
public class EMImageMessageBody extends EMMessageBody {
    private final File image;
    private final File thumbnail;

    public EMImageMessageBody(File image, File thumbnail) {
        this.image = image;
        this.thumbnail = thumbnail;
    }

    /** The picture's path on this device. */
    public String getLocalUrl() {
        return image.getAbsolutePath();
    }

    @Override
    public String toString() {
        return "image:" + image.getName() + ", thumbnail:" + thumbnail.getName();
    }
}
