/*
 * Stand-in for Facebook login's user profile (a sign-in service, not rebuilt): the current one is
 * set when a sign-in through LoginManager succeeds and cleared by LoginManager.logOut().
 */
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The stand-in's accounts have no picture. */
    public Uri getProfilePictureUri(int width, int height) {
        return Uri.EMPTY;
    }
}
