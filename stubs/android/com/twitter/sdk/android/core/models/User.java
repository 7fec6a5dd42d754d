/*
 * Stand-in for Twitter's user (a sign-in service, not rebuilt). The stand-in's accounts have no
 * profile image.
 */
package com.twitter.sdk.android.core.models;

public class User {
    public String profileImageUrlHttps;
}
