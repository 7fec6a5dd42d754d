/*
 * Stand-in for Adjust (ad attribution, not rebuilt): each call is logged (unless the log level is
 * SUPRESS), and the token of each tracked event is kept in order in trackedEvents for the tests.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    private static final String TAG = "Adjust";
    public static final List<String> trackedEvents = new CopyOnWriteArrayList<>();
    private static LogLevel logLevel = LogLevel.VERBOSE;

    public static void onCreate(AdjustConfig config) {
        logLevel = config.logLevel;
        log("onCreate " + config);
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event.eventToken);
        log("trackEvent " + event);
    }

    public static void onResume() {
        log("onResume");
    }

    public static void onPause() {
        log("onPause");
    }

    private static void log(String message) {
        if (logLevel != LogLevel.SUPRESS) {
            Log.i(TAG, message);
        }
    }
}
