package com.peltevan.mtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.peltevan.overseas_page.NGLPSDK;
import com.peltevan.storage.MTCache;
import com.peltevan.utils.ResUtil;

import java.util.List;
import java.util.function.BiConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Google, Facebook and Twitter login and binding through MTSDK as the game calls it, unbinding and
 * email binding through NGLPSDK as the user centre calls it, against the passport stand-in. The test plays Android's part for the headless activity the SDK starts and for the
 * provider's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {
    private SdkHost host;
    private MTSDK sdk;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        host.init();
        sdk = MTSDK.getInstance();
        sdk.initBind(host);
    }

    private String lk(String answer) {
        assertTrue(answer, answer.startsWith("onLogin 0 "));
        return answer.substring("onLogin 0 ".length());
    }

    /**
     * The provider's login makes an account on its first sign-in and closes the headless
     * activity; the next run's login of that type is an auto login into the same account.
     */
    private void loginThenAutoLogin(BiConsumer<MTSDK, Activity> login, String userInfo) throws Exception {
        login.accept(sdk, host.activity());
        Activity passport = host.signIn(true);
        String lk = lk(host.next());
        assertTrue(passport.isFinishing());
        assertEquals(userInfo, sdk.getUserInfo().toString());
        String uid = sdk.getUid();

        host.restart();
        host.init();
        login.accept(MTSDK.getInstance(), host.activity());
        assertNotEquals(lk, lk(host.next()));
        assertNull(shadowOf(host.activity()).getNextStartedActivity());
        assertEquals(uid, MTSDK.getInstance().getUid());
    }

    @Test
    public void googleLogin() throws Exception {
        loginThenAutoLogin(MTSDK::googleLogin, "google=true,facebook=false,twitter=false");
    }

    @Test
    public void facebookLogin() throws Exception {
        loginThenAutoLogin(MTSDK::facebookLogin, "google=false,facebook=true,twitter=false");
    }

    @Test
    public void twitterLogin() throws Exception {
        loginThenAutoLogin(MTSDK::twitterLogin, "google=false,facebook=false,twitter=true");
    }

    @Test
    public void cancelledSignInsFailTheLogin() {
        sdk.googleLogin(host.activity());
        assertTrue(host.signIn(false).isFinishing());
        assertEquals("onLogin -1 Google sign-in failed or was cancelled.", host.next());
        sdk.facebookLogin(host.activity());
        host.signIn(false);
        assertEquals("onLogin -1 Facebook login was cancelled.", host.next());
        sdk.twitterLogin(host.activity());
        host.signIn(false);
        assertEquals("onLogin -1 Twitter sign-in cancelled", host.next());
        assertNull(sdk.getUserInfo());
    }

    /**
     * Binding the provider to the guest account sets its flag and answers onBind(0); the server
     * keeps it, so the provider's login reaches the same account.
     */
    private void bindThenLogin(BiConsumer<MTSDK, Activity> bind, BiConsumer<MTSDK, Activity> login, String userInfo) {
        sdk.guestLogin(host.activity());
        host.next();
        String uid = sdk.getUid();
        bind.accept(sdk, host.activity());
        host.signIn(true);
        assertEquals("onBind 0 null", host.next());
        assertEquals(userInfo, sdk.getUserInfo().toString());

        sdk.logout(host.activity());
        host.next();
        login.accept(sdk, host.activity());
        host.signIn(true);
        lk(host.next());
        assertEquals(uid, sdk.getUid());
        assertEquals(userInfo, sdk.getUserInfo().toString());
    }

    @Test
    public void bindGoogle() {
        bindThenLogin(MTSDK::bindGoogle, MTSDK::googleLogin, "google=true,facebook=false,twitter=false");
    }

    @Test
    public void bindFacebook() {
        bindThenLogin(MTSDK::bindFacebook, MTSDK::facebookLogin, "google=false,facebook=true,twitter=false");
    }

    @Test
    public void bindTwitter() {
        bindThenLogin(MTSDK::bindTwitter, MTSDK::twitterLogin, "google=false,facebook=false,twitter=true");
    }

    @Test
    public void bindChecks() {
        // Not logged in: nothing starts, nothing is answered.
        sdk.bindGoogle(host.activity());
        assertNull(shadowOf(host.activity()).getNextStartedActivity());
        host.settle();
        assertEquals(1, host.calls.size());

        // A Google account that has an account of its own can't be bound to another.
        sdk.googleLogin(host.activity());
        host.signIn(true);
        host.next();
        sdk.logout(host.activity());
        host.next();
        sdk.guestLogin(host.activity());
        host.next();
        sdk.bindGoogle(host.activity());
        host.signIn(true);
        assertEquals("onBind -1 this Google account is already bound to another account", host.next());
        assertEquals("google=false,facebook=false,twitter=false", sdk.getUserInfo().toString());
    }

    @Test
    public void aBindReplyWithNoBodyFailsAsANetError() throws Exception {
        sdk.guestLogin(host.activity());
        host.next();
        host.noContent();
        sdk.bindGoogle(host.activity());
        host.signIn(true);
        assertEquals("onBind -1 " + ResUtil.getStringToString("net_error"), host.next());
    }

    @Test
    public void unBindAcc() {
        sdk.guestLogin(host.activity());
        host.next();
        String uid = sdk.getUid();
        sdk.bindGoogle(host.activity());
        host.signIn(true);
        host.next();

        NGLPSDK.getInstance().unBindAcc(host.activity(), 7);
        host.until("the unbind", () -> MTCache.getInstance().mtUserInfo.getGoogle() == 0);
        // The server dropped it too: the Google login makes an account of its own.
        sdk.logout(host.activity());
        host.next();
        sdk.googleLogin(host.activity());
        host.signIn(true);
        lk(host.next());
        assertNotEquals(uid, sdk.getUid());
    }

    @Test
    public void bindAndUnbindEmail() throws Exception {
        String email = "player" + System.nanoTime() + "@mail.example";
        sdk.guestLogin(host.activity());
        host.next();
        NGLPSDK.getInstance().getBindCode(host.activity(), email);
        host.until("the bind code", () -> SdkHost.server.outbox(email).size() == 1);
        String code = SdkHost.server.outbox(email).get(0);
        NGLPSDK.getInstance().bindEmail(host.activity(), email, code.equals("000000") ? "000001" : "000000");
        assertEquals("onBind -1 wrong code", host.next());
        NGLPSDK.getInstance().bindEmail(host.activity(), email, code);
        assertEquals("onBind 0 null", host.next());
        assertEquals(1, MTCache.getInstance().mtUserInfo.getEmail());

        // The server keeps it: the next run's login has it.
        host.restart();
        host.init();
        MTSDK.getInstance().autoLogin(host.activity());
        lk(host.next());
        assertEquals(email, MTCache.getInstance().mtUserInfo.getBindemail());

        NGLPSDK.getInstance().getUnBindCode(host.activity(), email);
        host.until("the unbind code", () -> SdkHost.server.outbox(email).size() == 2);
        List<String> codes = SdkHost.server.outbox(email);
        NGLPSDK.getInstance().unBindEmail(host.activity(), email, codes.get(1));
        host.until("the unbind", () -> MTCache.getInstance().mtUserInfo.getEmail() == 0);
    }
}
