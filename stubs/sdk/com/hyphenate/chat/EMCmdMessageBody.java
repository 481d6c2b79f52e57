/*
 * Stand-in for the Hyphenate (EaseMob) chat SDK 3.x. The served SDK is Android-native code that
 * cannot load on a JVM, so the chat work is done in-process: login keeps the current user,
 * conversations are held in memory, sending puts the message into its conversation and tells the
 * message listeners. Written from the app's callers, not from the SDK's source.
 */
package com.hyphenate.chat;

/**
 * Body of a command message: an action name that is never shown to the user.
 */
public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
