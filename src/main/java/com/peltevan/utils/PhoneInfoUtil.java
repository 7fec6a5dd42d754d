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
    /**
     * True only when this app's own process is listed with foreground importance.
     */
    public boolean isTopActivity(){
        boolean isActivityShow = false;
        ActivityManager __am =(ActivityManager)mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> __list = __am.getRunningAppProcesses();
        // A null or empty process list yields false.
        if(__list != null && __list.size() != 0){
            for(ActivityManager.RunningAppProcessInfo __process : __list){
                LogUtil.logd("PhoneInfoUtil", "isActivityShow1:" + Integer.toString(__process.importance));
                LogUtil.logd("PhoneInfoUtil", "isActivityShow2:" + __process.processName);
                if(__process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && __process.processName.equals(mContext.getPackageName())) {
                    isActivityShow = true;
                    break;
                }
            }
        }

        return isActivityShow;
    }
}
