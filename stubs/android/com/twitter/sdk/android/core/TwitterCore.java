/*
 * Stand-in for Twitter login's core (a sign-in service, not rebuilt).
 */
package com.twitter.sdk.android.core;

/**
 * Needs no Twitter.initialize first, unlike the SDK, which throws.
 */
public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient();
    }
}
