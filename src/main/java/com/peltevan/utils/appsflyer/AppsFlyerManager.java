/*
 * Declares a public class in this package with no fields or methods.
 */
package com.peltevan.utils.appsflyer;

public class AppsFlyerManager {
}
