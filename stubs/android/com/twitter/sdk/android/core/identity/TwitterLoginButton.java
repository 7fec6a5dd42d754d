/*
 * Stand-in for Twitter login's button (a sign-in service, not rebuilt): a click starts the
 * stand-in sign-in activity for result from the button's activity; the result, handed to
 * onActivityResult, makes the signed-in session the active one and reaches the callback.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import standin.SignInActivity;

public class TwitterLoginButton extends Button {
    public static final int REQUEST_CODE = 9102;
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Twitter");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).startActivityForResult(SignInActivity.intent(getContext(), "twitter"), REQUEST_CODE);
            }
        });
    }

    public Callback<TwitterSession> getCallback() {
        return callback;
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a callback the result is dropped silently, and a click here starts sign-in
        // whether or not one is set; the real button checks for a callback when it is clicked.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra(SignInActivity.EXTRA_TOKEN), data.getStringExtra(SignInActivity.EXTRA_SECRET)),
                    Long.parseLong(data.getStringExtra(SignInActivity.EXTRA_ID)), data.getStringExtra(SignInActivity.EXTRA_NAME));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException("Twitter sign-in cancelled"));
        }
    }
}
