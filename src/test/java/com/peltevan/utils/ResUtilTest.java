package com.peltevan.utils;

import static org.junit.Assert.assertEquals;

import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app language switch shows in the texts the SDK reads by name (and its Accept-Language). */
@RunWith(RobolectricTestRunner.class)
public class ResUtilTest {

    @Test
    public void getStringToStringFollowsTheLanguageSwitch() {
        MTCache.getInstance().clear();
        MTCache.getInstance().init(RuntimeEnvironment.getApplication());
        SPUtil.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("en-us", ResUtil.getStringToString("accept_language"));

        LanguageUtil.setLanguage("ja-jp");
        assertEquals("ja-jp", ResUtil.getStringToString("accept_language"));

        LanguageUtil.setLanguage("LANGUAGE_DEFAULT");
        assertEquals("en-us", ResUtil.getStringToString("accept_language"));
    }
}
