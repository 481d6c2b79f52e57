/*
 * Stand-in for the Zoom meeting SDK that the YSX SDK wraps (neither is served here); written from its only caller,
 * com/chinamobile/ysx/YSXSdk.java, not from the SDK. Logs in to the meeting platform: the YSX account service
 * has already checked the user, so a login with an e-mail and password succeeds and ZoomSDK counts as logged in.
 */
package com.zipow.videobox.ptapp;

import android.text.TextUtils;

import us.zoom.sdk.ZoomSDK;

public class PTApp {
    private static final PTApp INSTANCE = new PTApp();

    public static PTApp getInstance() {
        return INSTANCE;
    }

    public boolean isWebSignedOn() {
        return ZoomSDK.getInstance().isLoggedIn();
    }

    /** 0 when logged in; 1 without an e-mail or password. */
    public int loginZoom(String email, String password, boolean remember) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return 1;
        }
        ZoomSDK.getInstance().setLoggedIn(true);
        return 0;
    }
}
