/*
 * Stand-in for Facebook login's access token (a sign-in service, not rebuilt): the current one is
 * set when a sign-in through LoginManager succeeds and cleared by LoginManager.logOut().
 */
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
