/*
 * Writes SDK diagnostics to Android's log under one fixed tag, and only while the isDebug flag is
 * set. The two log methods and the two logd methods do the writing. The other methods record SDK
 * calls, activity lifecycle events and init, login, pay and network results by building a message
 * and passing it to log(value). With isDebug false, every method returns without formatting
 * anything.
 */
package com.peltevan.storage.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.mtsdk.model.MtSetting;

public class LogUtil {

    /**
     * A global switch, public and mutable, read on every call. Setting it to true turns on all
     * output at once.
     */
    public static boolean isDebug = false;
    private static final String TAG = "MTSDK_LOG";

    /**
     * Writes at info level. The caller's tag only goes into the message text, because every entry
     * uses TAG.
     */
    public static void log(String tag, String value) {
        if (isDebug)
            Log.i(TAG, "tag:" + tag + ",Value:" + value);
    }

    /**
     * Writes at error level even though the message is informational. All the event helpers below
     * go through this overload, so their entries appear at error level.
     */
    public static void log(String value) {
        if (isDebug)
            Log.e(TAG, "Value:" + value);
    }

    /**
     * Writes at debug level, with "DebugValue:" placed directly after the tag text.
     */
    public static void logd(String tag, String value) {
        if (isDebug)
            Log.d(TAG, "tag:" + tag + "DebugValue:" + value);
    }

    public static void logd(String value) {
        if (isDebug)
            Log.d(TAG, "DebugValue:" + value);
    }

    /**
     * When debugging is on, setting must be non-null, because toString is called on it. Callback
     * and context are only concatenated or asked for their class.
     */
    public static void logInitUse(Activity context, MtSetting setting, MTSDKCallback callback) {

        if (isDebug) {
            log("MTSDK-INIT--------CALL");
            log("MTSDK-INIT--------setting. " + setting.toString());
            log("MTSDK-INIT--------callback. " + callback);
            log("MTSDK-INIT--------context. " + context.getClass());
        }
    }

    public static void login(Activity context) {
        if (isDebug) {
            log("MTSDK-login--------activity" + context);
        }
    }

    /**
     * When debugging is on, payInfo must be non-null, because toString is called on it.
     */
    public static void startPay(Activity context, MtPayInfo payInfo) {
        if (isDebug) {
            log("MTSDK-startPay--------MtPayInfo" + payInfo.toString());
            log("MTSDK-startPay--------activity" + context);
        }
    }

    public static void logout(Activity context) {
        if (isDebug) {
            log("MTSDK-logout--------activity" + context);
        }
    }

    public static void onResume(Activity context) {
        if (isDebug) {
            log("MTSDK-onResume--------activity" + context);
        }
    }

    public static void onPause(Activity context) {
        if (isDebug) {
            log("MTSDK-onPause--------activity" + context);
        }
    }

    public static void onCreate(Activity context) {
        if (isDebug) {
            log("MTSDK-onCreate--------activity" + context);
        }
    }

    public static void onStart(Activity context) {
        if (isDebug) {
            log("MTSDK-onStart--------activity" + context);
        }
    }

    public static void onStop(Activity context) {
        if (isDebug) {
            log("MTSDK-onStop--------activity" + context);
        }
    }

    public static void onRestart(Activity context) {
        if (isDebug) {
            log("MTSDK-onRestart--------activity" + context);
        }
    }

    /**
     * The Intent is accepted but not logged. Only the codes and the activity are written.
     */
    public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (isDebug) {
            log("MTSDK-onActivityResult--------activity" + context + ",---requestCode:" + requestCode + ",---resultCode:" + resultCode);
        }
    }

    public static void onDestroy(Activity context) {
        if (isDebug) {
            log("MTSDK-onDestroy--------activity" + context);
        }
    }

    public static void initResult(int result) {
        if (isDebug) {
            log("MTSDK-initResult--------result:" + result);
        }
    }

    public static void initFail(String errorInfo) {
        if (isDebug) {
            log("MTSDK-initError--------,errorInfo:" + errorInfo);
        }
    }

    public static void loginResult(int result) {
        if (isDebug) {
            log("MTSDK-loginResult--------result:" + result);
        }
    }

    public static void payResult(int result) {
        if (isDebug) {
            log("MTSDK-payResult--------result:" + result);
        }
    }

    /**
     * The tag and the full response text are joined into one entry, so large responses give long
     * log lines.
     */
    public static void netResult(String tag, String response) {
        if (isDebug) {
            log("MTSDK-netResult--------" + tag + ":" + response);
        }
    }

}
