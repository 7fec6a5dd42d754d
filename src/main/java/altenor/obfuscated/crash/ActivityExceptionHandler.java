/*
 * Acts as an uncaught-exception handler bound to an Activity: it reports each throwable through
 * CrashReporter and then hands it to the handler it replaced.
 */
package altenor.obfuscated.crash;

import android.app.Activity;

import altenor.obfuscated.reporting.CrashReporter;

public class ActivityExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler;
    private final Activity activity;

    public ActivityExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    public void setPreviousHandler(Thread.UncaughtExceptionHandler h) {
        this.previousHandler = h;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        if ("release".equals("release")) {
            CrashReporter.report(ex);
        }
        // setPreviousHandler must have been called before an exception arrives, because the
        // previous handler is called unconditionally.
        previousHandler.uncaughtException(t, ex);
    }
}
