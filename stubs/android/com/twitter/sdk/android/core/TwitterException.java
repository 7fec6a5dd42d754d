/*
 * Stand-in for Twitter login's error (a sign-in service, not rebuilt).
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
