/*
 * Stand-in for Facebook login's result callback (a sign-in service, not rebuilt).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
