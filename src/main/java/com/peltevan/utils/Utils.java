package com.peltevan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Utils {

    private static final String NAME = "mtsdk_values";
    private static final String DEVICE_UUID = "device_uuid";
    private static final String GUID = "guid_";

    /** The application context the id was last asked with, for getDeviceId(). */
    private static Context mContext;

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void saveValue(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * 32 lowercase hex digits of the MD5 of the text's UTF-8 bytes.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            HandleException.printException(e);
            return "";
        }
    }

    /**
     * The device's ANDROID_ID, or where it is not set a random id kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        mContext = context.getApplicationContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = getValue(context, DEVICE_UUID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                saveValue(context, DEVICE_UUID, id);
            }
        }
        return id;
    }

    public static String getDeviceId() {
        return mContext == null ? "" : getDeviceId(mContext);
    }

    /**
     * The guest account id of this device for the channel, made on first use.
     */
    public static String getGuid(Context context, String channel) {
        String guid = getValue(context, GUID + channel);
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            saveValue(context, GUID + channel, guid);
        }
        return guid;
    }

    /**
     * Keeps the account of the last login (MTUserInfo's saved "acc") as the channel's guest id,
     * so the next guest login comes back to it.
     */
    public static void saveGuid(Context context, String channel) {
        saveValue(context, GUID + channel, getValue(context, "acc"));
    }

    public static void clearGuid(Context context, String channel) {
        preferences(context).edit().remove(GUID + channel).apply();
    }

    /**
     * The text of an asset, or "" when it can't be read.
     */
    public static String readSDKConfig(Context context, String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    public static String long2String(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isEmailFormart(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
