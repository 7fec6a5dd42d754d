/*
 * Reads device facts from Build, the telephony, wifi, connectivity and activity services and the
 * network interfaces, turning each into a String. The IP, telephony, MAC and network-state getters
 * catch any exception, such as a SecurityException when a permission is missing, and return "".
 * getPhoneInfoToString joins several of these into one space-separated line. The only state is the
 * stored screen size.
 */
package com.peltevan.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts for the statistics, as text; "" where a permission or the value is missing.
 */
public class SystemUtil {

    /** "width*height" of the screen, kept by getMetrics(activity). */
    private static String mMetrics = "";

    /**
     * Turns a null Build field or service value into "", so joined text never contains "null".
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Fills a fresh MemoryInfo on each call, so the total and available figures come from separate
     * queries; both are in bytes.
     */
    private static ActivityManager.MemoryInfo memory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** The first IPv4 address of this device that isn't the loopback one. */
    public static String getIpAddressString() {
        try {
            // When there are no interfaces, a null enumeration makes Collections.list throw, and
            // the catch turns that into "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            HandleException.printException(e);
        }
        return "";
    }

    public static String getIMEI(Context context) {
        try {
            // The catch covers a SecurityException when the phone-state permission is missing, as
            // well as a null telephony service.
            return orEmpty(telephony(context).getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSubscriberId(Context context) {
        try {
            return orEmpty(telephony(context).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLine1Number(Context context) {
        try {
            return orEmpty(telephony(context).getLine1Number());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSimSerialNumber(Context context) {
        try {
            return orEmpty(telephony(context).getSimSerialNumber());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAdresseMAC(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A null wifi service or connection info throws here and ends up as "".
            return orEmpty(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        return orEmpty(Build.VERSION.RELEASE);
    }

    public static String getDeviceBrand() {
        return orEmpty(Build.BRAND);
    }

    public static String getSystemModel() {
        return orEmpty(Build.MODEL);
    }

    public static String getCpuName() {
        return orEmpty(Build.HARDWARE);
    }

    public static String getLanguage(Context context) {
        // Returns a BCP 47 tag such as "en-US"; unlike the getters above, it isn't wrapped in a
        // try.
        return context.getResources().getConfiguration().locale.toLanguageTag();
    }

    public static String getNetworkState(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Returns "" when there is no active network, and otherwise the type name, such as
            // "WIFI" or "MOBILE".
            return info == null ? "" : orEmpty(info.getTypeName());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTotalMemory(Context context) {
        // The byte count as decimal text, such as "3940000000".
        return String.valueOf(memory(context).totalMem);
    }

    public static String getAvailMemory(Context context) {
        return String.valueOf(memory(context).availMem);
    }

    /**
     * Measures and keeps the screen size of the activity; with null it gives the kept size.
     */
    public static String getMetrics(Activity activity) {
        if (activity != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Pixels in the activity's current orientation, so a rotation swaps the two numbers,
            // as in "1080*1920" against "1920*1080".
            mMetrics = dm.widthPixels + "*" + dm.heightPixels;
        }
        return mMetrics;
    }

    public static String getPhoneInfoToString(Activity activity) {
        // Gives a line such as "brand model Android 11 hardware 1080*1920 en-US"; calling
        // getMetrics here also updates the stored size.
        return getDeviceBrand() + " " + getSystemModel() + " Android " + getSystemVersion()
                + " " + getCpuName() + " " + getMetrics(activity) + " " + getLanguage(activity);
    }
}
