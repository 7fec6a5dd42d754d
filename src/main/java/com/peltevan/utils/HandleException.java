package com.peltevan.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class HandleException {

    private static final String TAG = "MTSDK_EXCEPTION";

    public static void printException(Exception e) {
        Log.e(TAG, "exception", e);
    }

    /**
     * Shows the text in a toast on the activity's UI thread; a missing or closing activity gets
     * nothing.
     */
    public static void showWrong(final Activity activity, final String wrong) {
        Log.e(TAG, "wrong: " + wrong);
        if (getActivityDestoryed(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean getActivityDestoryed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
