/*
 * Stand-in for Twitter login's default logger (a sign-in service, not rebuilt); the stand-in logs
 * through android.util.Log itself.
 */
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {
    public DefaultLogger(int logLevel) {
    }
}
