/*
 * Stand-in for Twitter login's set-up (a sign-in service, not rebuilt): it only logs the call.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    public static void initialize(TwitterConfig config) {
        Log.d("Twitter", "initialize");
    }
}
