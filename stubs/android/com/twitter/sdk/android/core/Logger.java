/*
 * Stand-in for Twitter login's logger type (a sign-in service, not rebuilt).
 */
package com.twitter.sdk.android.core;

public interface Logger {
}
