/*
 * Gates debug and error logging behind a static flag that starts off. Until setEnabled(true) is
 * called, both log methods do nothing, and all output uses one fixed tag.
 */
package altenor.obfuscated.util;

import android.util.Log;

public class DebugLog {

    private static boolean enabled = false;

    public static void logError(String message) {
        if (enabled) {
            Log.e("AlteNor", message);
        }
    }

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void logDebug(String message) {
        if (enabled) {
            Log.d("AlteNor", message);
        }
    }
}
