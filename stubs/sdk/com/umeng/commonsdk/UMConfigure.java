/*
 * Stand-in for the Umeng analytics SDK's UMConfigure. The served com.umeng.umsdk:common 9.8.9 lacks
 * MobclickAgent.openActivityDurationTrack and needs the umeng-asms library; older served versions start a sender that
 * reports to Umeng's servers, which this closed network must not reach. Analytics is a reporting service: plain stand-in.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    /**
     * Only the phone type; Umeng's UMConfigure also defines DEVICE_TYPE_BOX.
     */
    public static final int DEVICE_TYPE_PHONE = 1;

    /** Nothing is reported from here, so there is nothing to set up. */
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
