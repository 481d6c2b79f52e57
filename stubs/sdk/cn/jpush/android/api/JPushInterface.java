/*
 * Stand-in for the JPush SDK's entry point (cn.jpush.android.api.JPushInterface). JPush is not
 * served by any registry reachable here, and push is a service that needs JPush's servers, so
 * this is a plain stand-in written from the app's callers (AppApplication, MainTabActivity,
 * PushReceiver), not from the SDK's source. init registers this install under a random id kept in
 * the app's preferences; a push message reaches the app as a broadcast to its PushReceiver with
 * the action and extras below, exactly as JPush would send it.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
    /** Broadcast when a notification has been shown. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** Broadcast when the user tapped a shown notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** Broadcast for a custom (silent) message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Title of a shown notification. */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    /** Text of a shown notification. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    /** The JSON payload the sender attached. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Registers this install: the first init gives it a registration id that later runs keep.
     */
    public static void init(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            // In this stub, init makes and stores the id at once, so getRegistrationID returns it
            // right after init. JPush gets the id from its servers instead, and returns an empty
            // id until that registration completes.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
        }
        if (debugMode) {
            Log.d(TAG, "registered, registrationId=" + id);
        }
    }

    /**
     * The id this install was registered under, or "" before init has registered it.
     */
    public static String getRegistrationID(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_REGISTRATION_ID, "");
    }
}
