/*
 * Tells whether this app's own process is currently in the foreground, using the running-process
 * list from ActivityManager.
 */
package com.peltevan.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.peltevan.storage.util.LogUtil;

import java.util.List;

public class PhoneInfoUtil {
    private Context mContext;
    public PhoneInfoUtil(Context context){
        mContext = context;
    }
    public boolean isTopActivity(){
        boolean isActivityShow = false;
        ActivityManager activityManager =(ActivityManager)mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null or empty process list leaves the result false.
        if(processes != null && processes.size() != 0){
            for(ActivityManager.RunningAppProcessInfo process : processes){
                LogUtil.logd("PhoneInfoUtil", "isActivityShow1:" + Integer.toString(process.importance));
                LogUtil.logd("PhoneInfoUtil", "isActivityShow2:" + process.processName);
                // A single entry must meet both conditions: foreground importance and a process
                // name equal to the package name. The loop stops at the first entry that matches.
                if(process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.processName.equals(mContext.getPackageName())) {
                    isActivityShow = true;
                    break;
                }
            }
        }

        return isActivityShow;
    }
}
