/*
 * Stand-in for Adjust's configuration (ad attribution, not rebuilt).
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";
    private final String appToken;
    private final String environment;
    LogLevel logLevel = LogLevel.VERBOSE;

    /**
     * This stub ignores the context and keeps the token and environment unchecked, whereas
     * Adjust's config stores the context and validates both.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public String toString() {
        return "app " + appToken + " in " + environment + ", log " + logLevel;
    }
}
