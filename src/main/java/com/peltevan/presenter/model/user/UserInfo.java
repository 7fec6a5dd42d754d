/*
 * Immutable record of three binding flags set once in the constructor.
 */
package com.peltevan.presenter.model.user;

/**
 * Which third-party accounts the logged-in user has bound.
 */
public class UserInfo {
    public final boolean google;
    public final boolean facebook;
    public final boolean twitter;

    public UserInfo(boolean google, boolean facebook, boolean twitter) {
        this.google = google;
        this.facebook = facebook;
        this.twitter = twitter;
    }

    @Override
    public String toString() {
        // For example, "google=true,facebook=false,twitter=false".
        return "google=" + google + ",facebook=" + facebook + ",twitter=" + twitter;
    }
}
