/*
 * Stand-in for the Hyphenate (EaseMob) chat SDK 3.x. The served SDK is Android-native code that
 * cannot load on a JVM, so the chat work is done in-process: login keeps the current user,
 * conversations are held in memory, sending puts the message into its conversation and tells the
 * message listeners. Written from the app's callers, not from the SDK's source.
 */
package com.hyphenate;

/**
 * Told when the client connects (login) and disconnects (logout), with the reason code.
 */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
