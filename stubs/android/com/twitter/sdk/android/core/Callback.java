/*
 * Stand-in for Twitter login's callback (a sign-in service, not rebuilt). It is also a retrofit2
 * callback: a successful response becomes success(), anything else failure().
 */
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Callback<T> implements retrofit2.Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            success(new Result<>(response.body()));
        } else {
            failure(new TwitterException("HTTP " + response.code() + " " + response.message()));
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        failure(new TwitterException(t.getMessage()));
    }
}
