/*
 * Implements press-back-twice-to-exit. A first press shows a hint, and a second press within two
 * seconds notifies the analytics agent and finishes the activity.
 */
package com.dallavan.common.log;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class ExitUtils {

    private static long startTime=0;
    private static long lastBackPressTime;

    /**
     * 判断时间间隔成功退出
     */
    public static void exitApp(Activity activity) {
        long currentTime = System.currentTimeMillis();
        // lastBackPressTime starts at 0, so the first press always shows the hint; presses at
        // 10000 and 11500 ms exit.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(activity.getApplication(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
        } else {
            MobclickAgent.onKillProcess(activity);
            activity.finish();
        }
    }

}
