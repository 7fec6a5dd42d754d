/*
 * Stand-in for a Google Play services call's result (a sign-in service, not rebuilt).
 */
package com.google.android.gms.common.api;

public interface Result {
}
