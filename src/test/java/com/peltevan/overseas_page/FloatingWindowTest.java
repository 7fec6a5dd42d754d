/*
 * Robolectric tests of the floating button that GLPSDK shows over the game once a player has
 * logged in, each run against a fresh SdkHost set up through GLPSDK. The tests find the button,
 * its bar and the close area by resource id in any window the app shows. They drive the button
 * with clicks and with hand-made MotionEvents, and they step the main looper so that posted
 * animations, timers and screen starts run. They check when the button appears and hides, where
 * the bar's user button leads for a guest and for an account, the snap to the nearer side, the
 * bar's closing scale, and a dialog left with Back.
 */
package com.peltevan.overseas_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.SdkHost;
import com.peltevan.overseas_page.utils.SDKFloatingWindowUtil;
import com.peltevan.overseas_page.view.activity.MTPUsercenterRootActivity;
import com.peltevan.utils.ResUtil;
import com.peltevan.view.util.MTPDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The floating button GLPSDK puts over the game once the player is logged in. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        // Going through GLPSDK rather than MTSDK brings in the screens, the floating button among
        // them. This call also consumes the onInit answer, so each test's first next() reads the
        // answer after it.
        host.initWithScreens();
    }

    private void guestLogin() {
        GLPSDK.getInstance().guestLogin(host.activity());
        assertTrue(host.next().startsWith("onLogin 0 "));
    }

    /**
     * This is null when no shown window holds the button, so assertNull here means the button is
     * hidden.
     */
    private View button() {
        return SdkHost.shown(ResUtil.getId("iv_float"));
    }

    /** Taps the button and then the user button of the bar it opens. */
    private void openBarAndTapUser() {
        button().performClick();
        // The bar opened by the click is a shown window, and the first child of this slot is its
        // user button.
        ViewGroup slot = (ViewGroup) SdkHost.shown(ResUtil.getId("lin_placeholder_1"));
        slot.getChildAt(0).performClick();
        // Running the posted work lets a started activity or a dialog exist before the caller
        // checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shownAfterLoginAndHiddenOnPauseAndLogout() {
        assertNull(button());
        guestLogin();
        assertNotNull(button());
        // Pausing the game's activity hides the button, and resuming brings it back.
        host.game.pause();
        assertNull(button());
        host.game.resume();
        assertNotNull(button());

        GLPSDK.getInstance().startUserCenter(host.activity());
        // The user centre has to be built as an activity before its logout button is shown and can
        // be clicked.
        host.started(MTPUsercenterRootActivity.class);
        SdkHost.shown(ResUtil.getId("logout_submit")).performClick();
        assertEquals("onLogout", host.next());
        assertNull(button());
    }

    @Test
    public void itsBarOpensTheUserCentre() {
        guestLogin();
        MTSDK.getInstance().getInheritCode(host.activity());
        // The inherit code is the answer's text after its fixed prefix. Logging in with it gives a
        // login that is not a guest login, unlike the upgrade-dialog test.
        String code = host.next().substring("onInheritCode 0 ".length());
        GLPSDK.getInstance().logout(host.activity());
        host.next();
        MTSDK.getInstance().inheriLogin(host.activity(), code);
        assertTrue(host.next().startsWith("onLogin 0 "));
        openBarAndTapUser();
        host.started(MTPUsercenterRootActivity.class);
    }

    @Test
    public void aGuestGetsTheUpgradeDialogInstead() {
        guestLogin();
        openBarAndTapUser();
        assertEquals(ResUtil.getStringToString("tips_dialog_account_upgrade"),
                ((TextView) SdkHost.shown(ResUtil.getId("tv_content"))).getText().toString());
        // A guest's tap shows only the dialog and starts no activity.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void destroyingItTakesItsWindowsAndItsTimerAway() {
        guestLogin();
        // The window's root view is kept so that it can still be checked after the button has
        // gone.
        View window = button().getRootView();
        SDKFloatingWindowUtil.getInstance().destoryFloatWindow();
        assertNull(button());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of looper time let any pending timer fire. An alpha still at 1.0 shows that
        // nothing changed the removed window.
        assertEquals(1.0f, window.getAlpha(), 0f);
    }

    @Test
    public void theBarOnTheLeftShrinksAsItCloses() {
        guestLogin();
        View button = button();
        View bar = button.getRootView().findViewById(ResUtil.getId("rel_button_box"));
        // a tap at the left side opens the bar there, a second one closes it
        for (int i = 0; i < 2; i++) {
            long time = SystemClock.uptimeMillis();
            // The coordinates are relative to the button, near its left edge, and the up comes 50
            // ms after the down.
            button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Animation> played = shadowOf(bar).getAnimations();
        // The bar's most recent animation is the one started by the second, closing tap.
        Animation closing = played.get(played.size() - 1);
        Transformation start = new Transformation();
        closing.getTransformation(closing.getStartTime(), start);
        float[] matrix = new float[9];
        start.getMatrix().getValues(matrix);
        // The scale at the animation's start time is 1, so the bar starts at full height and
        // shrinks from there.
        assertEquals(1f, matrix[Matrix.MSCALE_Y], 0.01f);
    }

    @Test
    public void aDialogWithoutConfirmLeftWithBackConfirmsNothing() {
        MTPDialog dialog = new MTPDialog(host.activity(), "Saved", null, true, false);
        AtomicInteger confirms = new AtomicInteger();
        dialog.setClickListener(confirms::incrementAndGet);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.onBackPressed();
        // Three seconds of looper time cover any delayed work that follows Back, and the listener
        // must not have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, confirms.get());
    }

    @Test
    public void draggingSnapsItToTheNearerSide() {
        guestLogin();
        View button = button();
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) button.getRootView().getLayoutParams();
        long time = SystemClock.uptimeMillis();
        int width = host.activity().getResources().getDisplayMetrics().widthPixels;
        // The drag starts 10 px from the right edge and ends at a third of the width, which is
        // nearer the left side.
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width - 10, 200, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, width / 3, 150, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, width / 3, 150, 0));
        // Right after the release the window is not yet at x 0, because the snap moves it over
        // several looper steps that until() runs.
        assertTrue(window.x > 0);
        host.until("the button at the left side", () -> window.x == 0);
    }

    @Test
    public void aDragShowsTheCloseAreaAndADropOnItHidesTheButton() {
        guestLogin();
        View button = button();
        assertNull(SdkHost.shown(ResUtil.getId("iv_float_close")));
        long time = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 300, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 200, 200, 0));
        // A 100 px move counts as a drag, and idling lets the close area's window appear.
        shadowOf(Looper.getMainLooper()).idle();
        View close = SdkHost.shown(ResUtil.getId("iv_float_close"));
        assertNotNull(close);
        int[] at = new int[2];
        close.getLocationOnScreen(at);
        // The drop point is the close view's centre on screen, taken from its location plus half
        // its size.
        int x = at[0] + close.getWidth() / 2;
        int y = at[1] + close.getHeight() / 2;
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_MOVE, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(button());
        assertNull(SdkHost.shown(ResUtil.getId("iv_float_close")));
    }
}
