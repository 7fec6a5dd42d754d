/*
 * Extends the auto-login contract with a finish call and calls that start Facebook, Twitter or
 * Google login.
 */
package com.peltevan.view.passport;

public interface ThirdLoginView extends AutoLoginView {
    void onFinish();
    void facebookLogin();
    void twitterLogin();
    void googleLogin();
}
