/*
 * Stand-in for the Hyphenate (EaseMob) chat SDK 3.x. The served SDK is Android-native code that
 * cannot load on a JVM, so the chat work is done in-process: login keeps the current user,
 * conversations are held in memory, sending puts the message into its conversation and tells the
 * message listeners. Written from the app's callers, not from the SDK's source.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.util.EMLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat client: who is logged in, the connection listeners and the chat manager. Callbacks
 * are made at once on the calling thread.
 */
public class EMClient {
    /** Error code for a login with an empty user name. */
    private static final int INVALID_USER_NAME = 101;
    /** Error code for a login with an empty password. */
    private static final int INVALID_PASSWORD = 102;
    /** Error code for a login while a user is logged in. */
    private static final int USER_ALREADY_LOGIN = 200;
    /** Disconnect reason given to connection listeners when the user logged out. */
    private static final int USER_NOT_LOGIN = 201;

    private static final EMClient instance = new EMClient();

    private Context appContext;
    private EMOptions options;
    private String currentUser;
    private EMChatManager chatManager = new EMChatManager();
    private final CopyOnWriteArrayList<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Starts the client for an application. Another application object means a new process, so
     * the client starts again empty: nobody logged in, no conversations, no listeners.
     */
    public void init(Context context, EMOptions options) {
        Context application = context.getApplicationContext();
        if (application != appContext) {
            appContext = application;
            currentUser = null;
            chatManager = new EMChatManager();
            connectionListeners.clear();
        }
        this.options = options;
    }

    public void setDebugMode(boolean debugMode) {
        EMLog.debugMode = debugMode;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** The logged-in user's name, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    /**
     * Logs the user in: they become the current user and the connection listeners are told the
     * client is connected.
     */
    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.isEmpty()) {
            callback.onError(INVALID_USER_NAME, "user name is empty");
            return;
        }
        if (password == null || password.isEmpty()) {
            callback.onError(INVALID_PASSWORD, "password is empty");
            return;
        }
        if (currentUser != null) {
            callback.onError(USER_ALREADY_LOGIN, "user " + currentUser + " is already logged in");
            return;
        }
        // Any non-empty password is accepted and the callbacks run at once on the calling thread;
        // the SDK checks the credentials with its server and answers asynchronously.
        currentUser = userName;
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
        callback.onSuccess();
    }

    /**
     * Logs the current user out: their conversations are dropped and the connection listeners are
     * told the client is disconnected. There is no push token in this stand-in, so unbindToken
     * changes nothing.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        chatManager.clear();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(USER_NOT_LOGIN);
        }
        callback.onSuccess();
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
