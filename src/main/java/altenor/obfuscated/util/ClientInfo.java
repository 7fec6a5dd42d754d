/*
 * Static helpers that describe the device, locale, network and clock for requests, and format
 * timestamps. getCommonParams gathers language, country, time zone, carrier and network type into
 * one map. getNowSeconds gives the current epoch time in seconds as a decimal string.
 * formatRelativeTime turns such a string into a today, yesterday, this-year or older label, using
 * string resources and the device's 12/24-hour setting.
 */
package altenor.obfuscated.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.teldevo.support.R;
import com.teldevo.support.Support;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class ClientInfo {
    public static String getDeviceId() {
        // After the fixed prefix, each Build field adds the last digit of its length; a
        // 12-character MODEL, for example, adds "2".
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;
        String serial;
        try {
            // SERIAL is read reflectively. The UUID's two halves are the hashCodes of the two
            // strings, so the same build fields and serial always give the same id.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            // If SERIAL cannot be read, the literal "serial" is hashed instead. Such devices then
            // differ only by their build-field digits.
            serial = "serial";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator name is returned only when the SIM is ready; otherwise the result is an
        // empty string.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return telephonyManager.getSimOperatorName();
        }
        return "";
    }

    public static String formatUtc(Date date) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);
        return df.format(date);
    }

    /**
     * Uses the same UTC pattern as formatUtc; the Calendar round trip leaves the parsed instant
     * unchanged.
     */
    public static Date parseUtc(String utc) throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTime(df.parse(utc));
        return calendar.getTime();
    }

    public static String getLanguageCode() {
        // The two-letter ISO language code, as in the locale's own tag; for example, "es" for
        // Spanish.
        return Locale.getDefault().getLanguage();
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only a connected or connecting Wi-Fi or mobile network is named. Any other type, or no
        // network, gives null, and getCommonParams then leaves "network" out.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wi-Fi";
        } else if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "Cellular";
        }
        return null;
    }

    public static String formatRelativeTime(String timestamp) {
        // timestamp is epoch seconds and may be fractional, as getNowSeconds produces;
        // "1700000000.5" becomes 1700000000500 ms.
        double seconds = Double.parseDouble(timestamp);
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcCalendar.setTimeInMillis((long) (seconds * 1000.0));
        // utcCalendar only carries the instant. localCalendar, in the default time zone, is what
        // gets compared and formatted.
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeInMillis(utcCalendar.getTimeInMillis());

        // today and yesterday are both local midnights, one day apart.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        yesterday.add(Calendar.DATE, -1);

        String timeFormat;
        Context context = Support.getContext();
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            timeFormat = context.getString(R.string.dk__timestamp_format_time_24hour);
        } else {
            timeFormat = context.getString(R.string.dk__timestamp_format_time_12hour);
        }
        SimpleDateFormat commonFormat;
        // A time after today's midnight uses the today format, and one after yesterday's midnight
        // uses the yesterday format. Otherwise the choice depends on whether the year matches the
        // current year.
        if (localCalendar.after(today)) {
            // The pattern is the day-part resource followed by the time resource, so together they
            // must form a valid SimpleDateFormat pattern.
            commonFormat = new SimpleDateFormat(context.getString(R.string.dk__timestamp_format_today) + timeFormat);
        } else if (localCalendar.after(yesterday)) {
            commonFormat = new SimpleDateFormat(context.getString(R.string.dk__timestamp_format_yesterday) + timeFormat);
        } else if (localCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            commonFormat = new SimpleDateFormat(context.getString(R.string.dk__timestamp_format_this_year) + timeFormat);
        } else {
            commonFormat = new SimpleDateFormat(context.getString(R.string.dk__timestamp_format_before_this_year) + timeFormat);
        }
        return commonFormat.format(localCalendar.getTime());
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public static String getLocaleTag() {
        return getLanguageCode() + "_" + getCountryCode();
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getNowSeconds() {
        long now = System.currentTimeMillis();
        double seconds = now / 1000D;
        // The English locale keeps the decimal separator a dot; for example, 1234567 ms gives
        // "1234.567".
        return String.format(Locale.ENGLISH,"%.3f", seconds);
    }

    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("language", ClientInfo.getLocaleTag());
        params.put("country", ClientInfo.getCountryCode());
        params.put("time_zone", ClientInfo.getTimeZoneId());
        // The carrier and network are read through Support.getContext().
        params.put("carrier", ClientInfo.getSimOperator(Support.getContext()));
        String network = ClientInfo.getNetworkType(Support.getContext());
        if (network != null) {
            params.put("network", network);
        }

        return params;
    }
}
