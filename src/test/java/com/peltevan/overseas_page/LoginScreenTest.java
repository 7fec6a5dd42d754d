/*
 * Exercises the login screen that GLPSDK.thirdLogin opens for a player with no saved login. Each
 * test starts LoginActivity through SdkHost, taps one of its buttons and reads the reported
 * callback from host.next(), whose lines begin with the callback name and code. Code 0 is a
 * successful login, and every successful path here also finishes the activity. setUp asserts the
 * init answer before any login is tried, so a later login never runs on an SDK that failed to
 * start.
 */
package com.peltevan.overseas_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.SdkHost;
import com.peltevan.overseas_page.view.activity.LoginActivity;
import com.peltevan.storage.util.SPUtil;
import com.peltevan.utils.ResUtil;

import mtp.peltevan.com.overseas.storge.OverSeasCache;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The login screen as GLPSDK opens it for a player with no saved login. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private SdkHost host;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        // A failed init stops each test here rather than at a confusing later step.
        assertEquals("onInit 0 null", host.initWithScreens());
    }

    @Test
    public void guestButtonLogsInAndClosesWithTheWelcome() {
        GLPSDK.getInstance().thirdLogin(host.activity());
        ActivityController<LoginActivity> login = host.started(LoginActivity.class);
        login.get().findViewById(ResUtil.getId("guest_login")).performClick();
        assertTrue(host.next().startsWith("onLogin 0 "));
        assertTrue(login.get().isFinishing());
        TextView welcome = (TextView) SdkHost.shown(ResUtil.getId("toast_text"));
        assertEquals("Guest joined the game", welcome.getText().toString());
    }

    @Test
    public void theWelcomeGoesAwayWhenTheGameClosesWithinASecond() {
        GLPSDK.getInstance().thirdLogin(host.activity());
        host.started(LoginActivity.class).get().findViewById(ResUtil.getId("guest_login")).performClick();
        assertTrue(host.next().startsWith("onLogin 0 "));
        // the game's activity, which shows the welcome, ends; Android closes the windows it left
        IBinder token = host.activity().getWindow().getAttributes().token;
        host.game.pause().stop().destroy();
        // Mimics Android closing what the destroyed activity left. The one-second idle then runs
        // the welcome's timed removal against a window that is already gone, and the view must
        // still end up not shown.
        WindowManagerGlobal.getInstance().closeAll(token, "Activity", "Activity");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(SdkHost.shown(ResUtil.getId("toast_text")));
    }

    @Test
    public void aRefusedAutoLoginFallsBackToTheLoginScreen() {
        // a saved Google login whose session the server no longer knows
        SPUtil.getInstance().putBoolean("is_login", true);
        // Together with is_login, the saved login type and token make up the session that
        // thirdLogin tries to resume instead of opening the screen.
        OverSeasCache.getInstance().saveLastLoginType(1);
        OverSeasCache.getInstance().saveLoginToken("a-token-the-server-never-gave");
        GLPSDK.getInstance().thirdLogin(host.activity());
        // The refused resume is answered with -1 first, and only then is LoginActivity started, so
        // started() has to come after this next().
        assertTrue(host.next().startsWith("onLogin -1 "));
        ActivityController<LoginActivity> login = host.started(LoginActivity.class);
        login.get().findViewById(ResUtil.getId("guest_login")).performClick();
        assertTrue(host.next().startsWith("onLogin 0 "));
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void googleButtonLogsInThroughTheSignIn() {
        GLPSDK.getInstance().thirdLogin(host.activity());
        ActivityController<LoginActivity> login = host.started(LoginActivity.class);
        login.get().findViewById(ResUtil.getId("google_login")).performClick();
        // Completes the pending provider sign-in from the host side; true makes it succeed.
        host.signIn(true);
        assertTrue(host.next().startsWith("onLogin 0 "));
        assertTrue(login.get().isFinishing());
        // Only the provider used for this login is marked as bound in the user info.
        assertEquals("google=true,facebook=false,twitter=false", MTSDK.getInstance().getUserInfo().toString());
    }

    @Test
    public void inheritPageChecksTheCodeAndLogsInWithIt() {
        MTSDK sdk = MTSDK.getInstance();
        // Creates a guest account, fetches its inherit code and logs out. The code then belongs to
        // an account that is no longer logged in, and uid is kept to prove the inherit login
        // returns to it.
        GLPSDK.getInstance().guestLogin(host.activity());
        host.next();
        String uid = sdk.getUid();
        sdk.getInheritCode(host.activity());
        // Strips the fixed prefix so only the code remains.
        String code = host.next().substring("onInheritCode 0 ".length());
        GLPSDK.getInstance().logout(host.activity());
        assertEquals("onLogout", host.next());

        GLPSDK.getInstance().thirdLogin(host.activity());
        LoginActivity login = host.started(LoginActivity.class).get();
        login.findViewById(ResUtil.getId("inherit_login")).performClick();
        // The inherit page appears only after the main looper runs the work the click posted, so
        // its views are looked up after idle().
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) SdkHost.shown(ResUtil.getId("input_inherit"));
        View submit = SdkHost.shown(ResUtil.getId("login_submit"));
        TextView error = (TextView) SdkHost.shown(ResUtil.getId("inherit_error"));
        // Empty input is reported as inherit_empty.
        submit.performClick();
        assertEquals(ResUtil.getStringToString("inherit_empty"), error.getText().toString());
        // A code with its first two characters dropped is non-empty but wrong, so it gets
        // inherit_error instead.
        input.setText(code.substring(2));
        submit.performClick();
        assertEquals(ResUtil.getStringToString("inherit_error"), error.getText().toString());

        // back returns to the login buttons, and the inherit button opens the page again
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The input and submit references from the first opening are used again after reopening,
        // so this relies on the page showing the same views each time.
        assertNull(SdkHost.shown(ResUtil.getId("login_submit")));
        login.findViewById(ResUtil.getId("inherit_login")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        input.setText(code);
        submit.performClick();
        assertTrue(host.next().startsWith("onLogin 0 "));
        // Logging in with the code restores the uid of the account that made it.
        assertEquals(uid, sdk.getUid());
        assertTrue(login.isFinishing());
    }
}
