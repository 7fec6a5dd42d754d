/*
 * Stand-in for Twitter's API client (a sign-in service, not rebuilt).
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {
    public AccountService getAccountService() {
        return new AccountService();
    }
}
