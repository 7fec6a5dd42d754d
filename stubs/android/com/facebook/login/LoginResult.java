/*
 * Stand-in for Facebook login's result (a sign-in service, not rebuilt): the callers read the
 * signed-in account from AccessToken and Profile.
 */
package com.facebook.login;

public class LoginResult {
}
