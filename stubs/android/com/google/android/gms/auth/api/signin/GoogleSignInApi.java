/*
 * Stand-in for Google sign-in (a sign-in service, not rebuilt): its sign-in intent starts the
 * stand-in sign-in activity, and the data that activity returns holds the signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import standin.SignInActivity;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return SignInActivity.intent(client.getContext(), "google");
    }

    /** A cancelled sign-in returns no data, so no account. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(SignInActivity.EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(SignInActivity.EXTRA_ID),
                data.getStringExtra(SignInActivity.EXTRA_NAME), data.getStringExtra(SignInActivity.EXTRA_TOKEN)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(true));
    }
}
