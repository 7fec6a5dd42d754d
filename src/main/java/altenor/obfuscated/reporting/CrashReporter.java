/*
 * Reports a crash of a support screen or of the chat service's connection thread. The report is
 * stored as a metric ("sdk.crash" with the stack trace), which MetricsUploadTask sends on the next
 * start.
 */
package altenor.obfuscated.reporting;

import android.util.Log;

import altenor.obfuscated.db.MetricStore;
import altenor.obfuscated.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter {
    public static void report(Throwable throwable) {
        String stackTrace = Log.getStackTraceString(throwable);
        DebugLog.logError(stackTrace);
        try {
            MetricStore.getInstance().record(new JSONObject().put("name", "sdk.crash").put("stack", stackTrace));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
