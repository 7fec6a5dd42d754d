/*
 * Stand-in for Twitter login's session store (a sign-in service, not rebuilt): it keeps the
 * session of the last sign-in.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }
}
