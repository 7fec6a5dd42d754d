/*
 * Stand-in for Facebook login (a sign-in service, not rebuilt): a sign-in starts the stand-in
 * sign-in activity for result; its result, handed on by a CallbackManager, sets the current
 * AccessToken and Profile and reaches the callback registered for that manager.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

import standin.SignInActivity;

public class LoginManager {
    public static final int REQUEST_CODE = 9101;
    private static final LoginManager instance = new LoginManager();
    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d("LoginManager", "logInWithReadPermissions " + permissions);
        activity.startActivityForResult(SignInActivity.intent(activity, "facebook"), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        // Any result other than RESULT_OK with data counts as a cancel in this stub, so onError is
        // never called, whereas Facebook's login reports failures through onError.
        if (resultCode == Activity.RESULT_OK && data != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra(SignInActivity.EXTRA_TOKEN)));
            Profile.setCurrentProfile(new Profile(data.getStringExtra(SignInActivity.EXTRA_ID),
                    data.getStringExtra(SignInActivity.EXTRA_NAME)));
            if (callback != null) {
                callback.onSuccess(new LoginResult());
            }
        } else if (callback != null) {
            callback.onCancel();
        }
        return true;
    }
}
