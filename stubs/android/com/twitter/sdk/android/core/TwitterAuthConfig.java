/*
 * Stand-in for Twitter login's app credentials (a sign-in service, not rebuilt); the stand-in
 * signs in without them.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
