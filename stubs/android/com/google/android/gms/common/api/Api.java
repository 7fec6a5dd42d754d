/*
 * Stand-in for a Google Play services API name (a sign-in service, not rebuilt).
 */
package com.google.android.gms.common.api;

public class Api<O> {
}
