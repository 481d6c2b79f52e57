/*
 * Checks whether the top activity of the foreground task matches a given name, using
 * ActivityManager's list of running tasks.
 */
package com.dallavan.common.log;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.dallavan.baselib.application.BaseApplication;

import java.util.List;

public class ActivityUtils {

    /**
     * 判断判断当前activity是否为栈顶
     */
    public static boolean isTopActivity(String cmdName){

        ActivityManager manager=(ActivityManager) BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        String cmpNameTemp = null;
        if(runningTaskInfo != null){
            // Only one task is requested. Its top activity's short class name, relative to the
            // package, is what cmdName is matched against.
            cmpNameTemp=(runningTaskInfo.get(0).topActivity).getShortClassName().toString();
        }

        if(TextUtils.isEmpty(cmpNameTemp)){
             return false;
        }else {
            // This is a substring match, so "Main" is true for ".MainActivity"; a null or empty
            // name above gives false.
            return cmpNameTemp.contains(cmdName);
        }
    }
}
