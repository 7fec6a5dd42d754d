/*
 * Stand-in for a Google Play services call's status (a sign-in service, not rebuilt).
 */
package com.google.android.gms.common.api;

public class Status implements Result {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "Status{success=" + success + "}";
    }
}
