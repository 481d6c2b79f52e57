/*
 * Stand-in for the Zoom meeting SDK that the YSX SDK wraps (neither is served here); written from its only caller,
 * com/chinamobile/ysx/YSXSdk.java, not from the SDK. The SDK is a video service run by other machines: this plain stand-in
 * renders and sends nothing. It keeps what it is given (keys, domain, locale) and its state: initialize needs an app
 * key and secret (else error 1) and reports its result to the listener at once; logged in is set by PTApp.loginZoom
 * and cleared by logoutZoom, each told to the authentication listeners. It links no cloud drive (those setters
 * answer false).
 */
package us.zoom.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZoomSDK {
    private static ZoomSDK instance;

    private final List<ZoomSDKAuthenticationListener> authenticationListeners = new CopyOnWriteArrayList<>();
    private boolean initialized;
    private boolean loggedIn;
    private String domain;
    private String verifiedAppKey;
    private String verifiedAppSecret;
    private Locale locale;

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    public void initialize(Context context, String appKey, String appSecret, String domain, boolean enableLog,
                           ZoomSDKInitializeListener listener) {
        // Context and enableLog go unused, and the keys are only checked for being non-empty,
        // where the SDK verifies them with its web domain.
        int error = TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) ? 1 : 0;
        Log.i("ZoomSDK", "initialize appKey=" + appKey + " domain=" + domain + " -> " + error);
        if (error == 0) {
            initialized = true;
            this.domain = domain;
            verifiedAppKey = appKey;
            verifiedAppSecret = appSecret;
        }
        listener.onZoomSDKInitializeResult(error, 0);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void addAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        authenticationListeners.add(listener);
    }

    public void removeAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        authenticationListeners.remove(listener);
    }

    public boolean isDeviceSupported(Context context) {
        // Always true; the SDK checks the device before use.
        return true;
    }

    public void verifyApp(String appKey, String appSecret, boolean enableLog) {
        // Only stores the pair: no verification and no callback, and isInitialized is left
        // unchanged.
        verifiedAppKey = appKey;
        verifiedAppSecret = appSecret;
    }

    /** Stand-in only: PTApp.loginZoom reports its login here. */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        Log.i("ZoomSDK", loggedIn ? "logged in" : "logged out");
        for (ZoomSDKAuthenticationListener listener : authenticationListeners) {
            if (loggedIn) {
                listener.onZoomSDKLoginResult(0);
            } else {
                listener.onZoomSDKLogoutResult(0);
            }
        }
    }

    public boolean logoutZoom() {
        setLoggedIn(false);
        return true;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** 0 while a login is kept, else 1 (nothing to log in with). */
    public int tryAutoLoginZoom() {
        return loggedIn ? 0 : 1;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDomain() {
        return domain;
    }

    public void setSdkLocale(Context context, Locale locale) {
        this.locale = locale;
    }

    public Locale getSdkLocale(Context context) {
        return locale != null ? locale : context.getResources().getConfiguration().locale;
    }

    public boolean setDropBoxAppKeyPair(Context context, String key, String secret) {
        return false;
    }

    public boolean setOneDriveClientId(Context context, String clientId) {
        return false;
    }

    public boolean setBoxAppKeyPair(Context context, String key, String secret) {
        return false;
    }

    public boolean setGoogleDriveInfo(Context context, String customerId, String customerSecret) {
        return false;
    }

    public String getPreferenceKeyLastVerifiedAppSecret() {
        return verifiedAppSecret;
    }

    public String getPreferenceKeyLastVerifiedAppKey() {
        return verifiedAppKey;
    }

    public String getPreferenceKeyIsAppVerified() {
        return String.valueOf(verifiedAppKey != null);
    }
}
