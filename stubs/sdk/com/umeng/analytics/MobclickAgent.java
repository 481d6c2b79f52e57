/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (see UMConfigure's stand-in for why): it takes the app's calls and
 * reports nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType {
        /**
         * Only the normal scenario; Umeng's enum also has E_UM_GAME.
         */
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }

    /** The real SDK saves its pending reports before the app kills its own process; nothing is pending here. */
    public static void onKillProcess(Context context) {
    }
}
