/*
 * Switches the app's resource locale from a short language code and records the choice in shared
 * preferences.
 */
package com.peltevan.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.SPUtil;

import java.util.Locale;

public class LanguageUtil {

    public static void setLanguage(String setting) {
        Resources resources = MTCache.getInstance().mApplicationContext.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // The first call saves the system locale so that LANGUAGE_DEFAULT can restore it later.
        if (MTCache.getInstance().locale == null) {
            MTCache.getInstance().locale = config.locale;
        }
        setlanguage(config, setting);
        resources.updateConfiguration(config, dm);
    }

    /**
     * language must not be null, since equals is called on it. A code that matches none of the
     * branches leaves the locale unchanged but is still saved. For example, ja-jp on a fresh
     * install sets JAPANESE and stores ja-jp as language_setting. Because default_language is
     * still empty, ja-jp is stored there too.
     */
    private static void setlanguage(Configuration config, String language) {
        if (language.equals("en-us")) {
            config.locale = Locale.ENGLISH;
        }
        if (language.equals("zh-cn")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }
        if (language.equals("ja-jp")) {
            config.locale = Locale.JAPANESE;
        }
        if (language.equals("zh-hk")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        }
        if (language.equals("ko-kr")) {
            config.locale = Locale.KOREAN;
        }
        if (language.equals("LANGUAGE_DEFAULT")) {
            config.locale = MTCache.getInstance().locale;
        }

        SPUtil.getInstance().putString("language_setting", language);

        String defaultLanguage = SPUtil.getInstance().getString("default_language", "");

        if (TextUtils.isEmpty(defaultLanguage)) {
            SPUtil.getInstance().putString("default_language", language);
        }
        SPUtil.getInstance().putString("language_setting", language);
    }

}
