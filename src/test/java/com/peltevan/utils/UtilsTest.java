package com.peltevan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Guest login sends the device's guest id of the channel; the login reply's key is the device id. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theGuestIdIsKeptPerChannelUntilCleared() {
        String guid = Utils.getGuid(context, "google_play");

        assertEquals(guid, Utils.getGuid(context, "google_play"));
        assertNotEquals(guid, Utils.getGuid(context, "other_store"));

        Utils.saveValue(context, "acc", "inherited-account");
        Utils.saveGuid(context, "google_play");
        assertEquals("inherited-account", Utils.getGuid(context, "google_play"));

        Utils.clearGuid(context, "google_play");
        String fresh = Utils.getGuid(context, "google_play");
        assertNotEquals("inherited-account", fresh);
        assertEquals(fresh, Utils.getGuid(context, "google_play"));
    }

    @Test
    public void theDeviceIdIsStableWithOrWithoutAContextAndFollowsAndroidId() {
        String id = Utils.getDeviceId(context);

        assertEquals(id, Utils.getDeviceId(context));
        assertEquals(id, Utils.getDeviceId());

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "second-device");
        assertEquals("second-device", Utils.getDeviceId(context));
        assertEquals("second-device", Utils.getDeviceId());
    }
}
