package com.peltevan.utils;

import android.content.Context;

/**
 * Looks resource ids up by name in the app package, so the SDK's code needs no R class. The text
 * of a string is read through the stored application context, whose Resources the in-app language
 * switch updates.
 */
public class ResUtil {

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(String name) {
        return getIdentifier(mContext, name, "id");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(String name) {
        return getIdentifier(mContext, name, "layout");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawable(String name) {
        return getIdentifier(mContext, name, "drawable");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getString(String name) {
        return getIdentifier(mContext, name, "string");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyle(String name) {
        return getIdentifier(mContext, name, "style");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static String getStringToString(String name) {
        return mContext.getResources().getString(getString(name));
    }
}
