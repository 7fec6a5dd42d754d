package com.peltevan.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** The in-app language switch shows in the texts the SDK reads by name (and its Accept-Language). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResUtilTest {

    @Test
    public void getStringToStringFollowsTheLanguageSwitch() {
        ResUtil.init(RuntimeEnvironment.getApplication());
        assertEquals("en-us", ResUtil.getStringToString("accept_language"));

        // what LanguageUtil.setLanguage("ja-jp") does to the application's resources
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        Configuration config = resources.getConfiguration();
        config.locale = Locale.JAPANESE;
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        assertEquals("ja-jp", ResUtil.getStringToString("accept_language"));
    }
}
