/*
 * Stand-in for Twitter login's configuration (a sign-in service, not rebuilt); the stand-in needs
 * none of it.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder logger(Logger logger) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig();
        }
    }
}
