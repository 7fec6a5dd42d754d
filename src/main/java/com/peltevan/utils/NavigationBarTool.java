/*
 * Two platform lookups: whether the API level is at least 14, and the navigation bar height in
 * pixels from the framework's dimension resource.
 */
package com.peltevan.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public class NavigationBarTool {

    public static boolean isHighThanOrEqual4point0() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * The framework's navigation bar height, 0 where it has none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the framework has no such resource, so the check falls back
        // to 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
