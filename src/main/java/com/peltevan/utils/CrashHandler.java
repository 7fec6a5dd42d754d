/*
 * A singleton that init installs as the default uncaught-exception handler while keeping the one
 * installed before it. A crash is logged first and then passed on, so the earlier handler's usual
 * crash path still runs.
 */
package com.peltevan.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "MTSDK_CRASH";
    private static final CrashHandler mInstance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static CrashHandler getInstance() {
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        // Without this check, a second init would store this object as the previous handler, and
        // uncaughtException would then call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // mContext is set by init, the only path that installs this handler.
        Log.e(TAG, "uncaught in " + thread.getName() + " of " + mContext.getPackageName(), ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
