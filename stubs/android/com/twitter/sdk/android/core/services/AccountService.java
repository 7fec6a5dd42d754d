/*
 * Stand-in for Twitter's account API (a sign-in service, not rebuilt): verifyCredentials answers
 * at once with the signed-in user.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.User;

import retrofit2.Call;
import retrofit2.mock.Calls;

public class AccountService {
    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return Calls.response(new User());
    }
}
