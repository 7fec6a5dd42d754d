/*
 * Drives a guest login through GLPSDK on an SdkHost and checks what is on screen in order. A
 * loading view is shown while the login is pending, and it is gone once the host reports a
 * successful onLogin. A welcome view then replaces it and disappears after the main looper is
 * idled for one second.
 */
package com.peltevan.overseas_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.peltevan.mtsdk.SdkHost;
import com.peltevan.utils.ResUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loading view while a login runs, and the welcome view when it has gone through. */
@RunWith(RobolectricTestRunner.class)
public class LoadingAndWelcomeTest {

    /**
     * Looks the view up through SdkHost.shown by resource id and returns its text, or null when no
     * view with that id is shown, so a removed view can be checked with assertNull.
     */
    private static String shownText(String id) {
        TextView view = (TextView) SdkHost.shown(ResUtil.getId(id));
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void loadingWhileTheLoginRunsThenTheWelcomeForASecond() throws Exception {
        SdkHost host = new SdkHost();
        host.initWithScreens();
        GLPSDK.getInstance().guestLogin(host.activity());
        // Checked before host.next(), so the pending state is seen before the login's answer is
        // taken.
        assertEquals("Loading.", shownText("loading"));
        assertTrue(host.next().startsWith("onLogin 0 "));
        assertNull(shownText("loading"));
        assertEquals("Guest joined the game", shownText("toast_text"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shownText("toast_text"));
    }
}
