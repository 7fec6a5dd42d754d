/*
 * Stand-in for Facebook login's error (a sign-in service, not rebuilt).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
