/*
 * Drives MTSDK through init, guest, auto and inherit-code logins and through logout, checking each
 * answer as a string such as "onLogin 0 " followed by the lk. Several tests restart the host
 * partway to show what carries over between runs: the uid is kept while the returned lk changes.
 * Other tests make the server refuse or send an empty reply and check that the server's message,
 * or the net_error string, reaches the game. The statistics tests wait for the expected posts to
 * show up among the server's recorded requests.
 */
package com.peltevan.mtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.presenter.model.user.UserInfo;
import com.peltevan.storage.MTCache;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.Utils;

import java.util.Map;

import mtp.peltevan.com.overseas.storge.OverSeasCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The passport jobs through MTSDK as the game calls it, against the passport stand-in. The app is
 * the manifest's PeltevanApplication, which starts the support library a login tells the user to.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportTest {
    private SdkHost host;
    private MTSDK sdk;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        // Taken once here; tests that restart the host call MTSDK.getInstance() again afterwards
        // instead of using this field.
        sdk = MTSDK.getInstance();
    }

    private String lk(String answer) {
        // Fails with the whole answer as the message when the login did not succeed; for "onLogin
        // 0 abc" it returns "abc".
        assertTrue(answer, answer.startsWith("onLogin 0 "));
        return answer.substring("onLogin 0 ".length());
    }

    @Test
    public void init() {
        // A successful init answers with code 0 and a null message.
        assertEquals("onInit 0 null", host.init());
    }

    @Test
    public void guestLoginKeepsTheAccountOfTheDevice() throws Exception {
        host.init();
        sdk.guestLogin(host.activity());
        String lk = lk(host.next());
        String uid = sdk.getUid();
        UserInfo userInfo = sdk.getUserInfo();
        // A guest account starts with no Google, Facebook or Twitter login linked.
        assertFalse(userInfo.google || userInfo.facebook || userInfo.twitter);

        // After the restart the same device logs in as guest again: the answer carries a new lk
        // but the same uid.
        host.restart();
        host.init();
        MTSDK.getInstance().guestLogin(host.activity());
        assertNotEquals(lk, lk(host.next()));
        assertEquals(uid, MTSDK.getInstance().getUid());
    }

    @Test
    public void logoutThenLoginAgain() {
        host.init();
        sdk.guestLogin(host.activity());
        host.next();
        sdk.logout(host.activity());
        assertEquals("onLogout", host.next());
        // Logout clears the user info, and a later guest login succeeds again.
        assertNull(sdk.getUserInfo());
        sdk.guestLogin(host.activity());
        lk(host.next());
    }

    @Test
    public void inheritCodeLogsAnotherDeviceIntoTheAccount() throws Exception {
        host.init();
        sdk.guestLogin(host.activity());
        host.next();
        String uid = sdk.getUid();
        // The code comes from the logged-in session and is the rest of the answer after
        // "onInheritCode 0 ".
        sdk.getInheritCode(host.activity());
        String answer = host.next();
        assertTrue(answer, answer.startsWith("onInheritCode 0 "));
        String code = answer.substring("onInheritCode 0 ".length());

        // Another device: its own id, no guest account of its own yet.
        host.restart();
        // A different ANDROID_ID and a cleared guid for the channel give the restarted host the
        // identity of another device.
        Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "other-device");
        Utils.clearGuid(host.app, MtConfig.mtAppChannel);
        host.init();
        sdk = MTSDK.getInstance();
        sdk.inheriLogin(host.activity(), code);
        lk(host.next());
        // Logging in with the code gives the first device's uid.
        assertEquals(uid, sdk.getUid());

        // The device now keeps that account for its guest logins.
        sdk.logout(host.activity());
        host.next();
        sdk.guestLogin(host.activity());
        host.next();
        // A plain guest login on the second device, after logout, also gives that uid.
        assertEquals(uid, sdk.getUid());
    }

    @Test
    public void aRefusedInheritCodeGivesTheServersReason() {
        host.init();
        sdk.guestLogin(host.activity());
        host.next();
        // the session has ended on the server
        MTCache.getInstance().mtUserInfo.setLk("a-token-the-server-never-gave");
        sdk.getInheritCode(host.activity());
        // The answer carries -1 and the server's own message.
        assertEquals("onInheritCode -1 not logged in", host.next());
    }

    @Test
    public void autoLoginWithTheSavedToken() throws Exception {
        host.init();
        sdk.guestLogin(host.activity());
        String lk = lk(host.next());
        String uid = sdk.getUid();

        host.restart();
        host.init();
        // autoLogin uses the token saved by the earlier run and answers with a new lk for the same
        // uid.
        MTSDK.getInstance().autoLogin(host.activity());
        assertNotEquals(lk, lk(host.next()));
        assertEquals(uid, MTSDK.getInstance().getUid());
    }

    @Test
    public void refusedAutoLoginLeavesLoginOpen() {
        host.init();
        // With an unknown saved token autoLogin fails with the expiry message, and the guest login
        // that follows still succeeds.
        OverSeasCache.getInstance().saveLoginToken("a-token-the-server-never-gave");
        sdk.autoLogin(host.activity());
        assertEquals("onLogin -1 the login has expired, please log in again", host.next());
        sdk.guestLogin(host.activity());
        lk(host.next());
    }

    @Test
    public void statisticsReachTheServer() {
        host.init();
        String deviceId = Utils.getDeviceId(host.app);
        // Waits until some DeviceCollect post carries this device's id and got a reply starting
        // with code 0.
        host.until("the device info", () -> SdkHost.server.requests("mobile/DeviceCollect").stream()
                .anyMatch(post -> deviceId.equals(post.get("deviceid")) && post.get("reply").startsWith("{\"code\":0")));

        sdk.guestLogin(host.activity());
        host.next();
        String uid = sdk.getUid();
        // The location record comes after login; pausing and then resuming the game activity must
        // add offline and then online records for the same uid.
        host.until("the location", () -> played("location", uid));
        host.game.pause();
        host.until("offline", () -> played("offline", uid));
        host.game.resume();
        host.until("online", () -> played("online", uid));
    }

    @Test
    public void theDeviceInfoIsSentAlsoWhenThePlayerDeniesThePhonePermission() {
        // With the permission denied, init starts a permission request, which the test answers
        // itself further down.
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        String deviceId = Utils.getDeviceId(host.app);
        // Counts the earlier DeviceCollect posts, so that only posts after this point are checked.
        int before = SdkHost.server.requests("mobile/DeviceCollect").size();
        host.init();
        // the SDK asks for the permission and waits for the answer
        ShadowActivity.IntentForResult request = shadowOf(host.activity()).getNextStartedActivityForResult();
        host.settle();
        // Nothing is posted while the permission answer is pending.
        assertEquals(before, SdkHost.server.requests("mobile/DeviceCollect").size());
        // Answers the request as the system would, with READ_PHONE_STATE denied; the device info
        // must then be posted all the same.
        shadowOf(host.activity()).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        host.until("the device info", () -> SdkHost.server.requests("mobile/DeviceCollect").stream().skip(before)
                .anyMatch(post -> deviceId.equals(post.get("deviceid"))));
    }

    /** Whether the server accepted a play record of the type for the user. */
    private static boolean played(String type, String uid) {
        // Each InfoCollect post holds a JSON array in its json field; only the first record is
        // read, and it counts when type and uuid match and the reply starts with code 0.
        for (Map<String, String> post : SdkHost.server.requests("mobile/InfoCollect")) {
            try {
                JSONObject record = new JSONArray(post.get("json")).getJSONObject(0);
                if (type.equals(record.getString("type")) && uid.equals(record.getString("uuid"))
                        && post.get("reply").startsWith("{\"code\":0")) {
                    return true;
                }
            } catch (JSONException e) {
                // A post whose json is not the expected array fails the test instead of being
                // skipped.
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    @Test
    public void initRefused() throws Exception {
        // Without a key the SDK refuses by itself.
        assertTrue(host.init(SdkHost.APP_ID, "").startsWith("onInit -1 "));
        host.restart();
        // The server refuses an app it doesn't know, with its reason; the game's retry goes
        // through once it knows it.
        assertEquals("onInit -1 unknown app id 2002", host.init("2002", "key-2002"));
        // Once the app is registered on the server, the same init succeeds after the earlier
        // refusal.
        SdkHost.server.addApp("2002", "key-2002");
        assertEquals("onInit 0 null", host.init("2002", "key-2002"));
    }

    @Test
    public void aReplyWithNoBodyFailsInitAndLoginAsANetError() throws Exception {
        host.noContent();
        // With an empty reply body, init and, further down, guest login each fail with the
        // localized net_error text.
        assertEquals("onInit -1 " + ResUtil.getStringToString("net_error"), host.init());
        host.restart();
        host.init();
        host.noContent();
        MTSDK.getInstance().guestLogin(host.activity());
        assertEquals("onLogin -1 " + ResUtil.getStringToString("net_error"), host.next());
    }

    @Test
    public void loginAndInheritCodeChecks() {
        int logins = SdkHost.server.requests("mobile/loginx").size();
        int codes = SdkHost.server.requests("mobile/inheritCode").size();
        sdk.guestLogin(host.activity());
        host.settle();
        // Before init, a guest login records no call.
        assertTrue(host.calls.isEmpty());

        host.init();
        // An inherit-code request before any login and a second guest login while the first is
        // running are both made here; only the first guest login succeeds.
        sdk.getInheritCode(host.activity());
        sdk.guestLogin(host.activity());
        sdk.guestLogin(host.activity());
        lk(host.next());
        host.settle();
        // Two calls are recorded in all; one login request reaches the server and no inherit-code
        // request does.
        assertEquals(2, host.calls.size());
        assertEquals(logins + 1, SdkHost.server.requests("mobile/loginx").size());
        assertEquals(codes, SdkHost.server.requests("mobile/inheritCode").size());
    }

    @Test
    public void wrongInheritCodeGivesTheServersReason() {
        host.init();
        sdk.inheriLogin(host.activity(), "NOSUCHCODE234567");
        // An unknown code fails the login with the server's message, which names the code.
        assertEquals("onLogin -1 no account has the inherit code NOSUCHCODE234567", host.next());
    }
}
