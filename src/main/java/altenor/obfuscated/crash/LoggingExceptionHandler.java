/*
 * Acts as an uncaught-exception handler that reports each throwable through CrashReporter and
 * forwards it to no other handler.
 */
package altenor.obfuscated.crash;

import altenor.obfuscated.reporting.CrashReporter;

public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        if ("release".equals("release")) {
            CrashReporter.report(ex);
        }
    }
}
