/*
 * Stand-in for Adjust's log levels (ad attribution, not rebuilt).
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, SUPRESS
}
