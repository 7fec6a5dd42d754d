/*
 * Starts MainActivity with Robolectric and checks its bridge to Unity. Each SDK callback may
 * become a UnityPlayer message, recorded in UnityPlayer.sentMessages as object, method and
 * message, and tests compare those records. The file also checks that a refused init is retried
 * with the same values before the failure is forwarded, and that a pay left unfinished is reported
 * by CheckOrder after a restart. The device queries are checked against connectivity, telephony,
 * Wi-Fi and display state set through Robolectric shadows. sentMessages is static, so setUp clears
 * it before each test.
 */
package com.peltevan.senki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.peltevan.mtsdk.SdkHost;
import com.peltevan.presenter.model.user.OrderInfo;
import com.peltevan.utils.ResUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import mtp.peltevan.com.overseas.view.NoInterfacePassportActivity;

import standin.BuyActivity;

/**
 * MainActivity's own code, started as Android starts it: what Unity gets for each answer of the
 * SDK (and when it gets nothing), the init retries and their failure, and the device queries.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SdkHost host;
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        // Cleared before the activity is built, so messages sent during startup still count but
        // earlier tests' messages do not.
        UnityPlayer.sentMessages.clear();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What Unity got, one "object method message" each. */
    private static List<String> unity() {
        List<String> got = new ArrayList<>();
        for (String[] message : UnityPlayer.sentMessages) {
            // An empty message leaves a trailing space, as in "SdkPlatform SDK_OnLogout ".
            got.add(String.join(" ", message));
        }
        return got;
    }

    private void untilUnityGets(int count) {
        // Waits for at least count messages, not exactly, so callers still compare the whole list
        // afterwards.
        host.until(count + " messages to Unity", () -> UnityPlayer.sentMessages.size() >= count);
    }

    @Test
    public void initAnswersOne() {
        game.init(SdkHost.APP_ID, SdkHost.APP_KEY, "1.0.0");
        untilUnityGets(1);
        // A successful init reaches Unity as the message 1.
        assertEquals(List.of("SdkPlatform SDK_OnInit 1"), unity());
    }

    @Test
    public void aRefusedInitIsRetriedFourTimesWithTheSameValuesThenUnityGetsTheFailure() {
        // Only requests made after this point are counted, through the offset before, since the
        // server's request log may already hold others.
        int before = SdkHost.server.requests("mobile/Init").size();
        game.init(SdkHost.APP_ID, "a-key-the-server-does-not-know", "1.0.0");
        // One first try plus four retries gives five Init requests. settle then lets any further
        // work run, so a sixth request would show up.
        host.until("five inits", () -> SdkHost.server.requests("mobile/Init").size() == before + 5);
        host.settle();
        List<Map<String, String>> inits = SdkHost.server.requests("mobile/Init");
        assertEquals(before + 5, inits.size());
        for (Map<String, String> init : inits.subList(before, inits.size())) {
            assertEquals(SdkHost.APP_ID, init.get("pid"));
            assertEquals("1.0.0", init.get("app_version"));
        }
        // After the last refusal Unity gets SDK_OnInit once, with an empty message.
        assertEquals(List.of("SdkPlatform SDK_OnInit "), unity());
        // the retries are used up: a later failure is not retried
        game.onInit(-1, "net_error");
        host.settle();
        assertEquals(before + 5, SdkHost.server.requests("mobile/Init").size());
        assertEquals(List.of("SdkPlatform SDK_OnInit ", "SdkPlatform SDK_OnInit "), unity());
    }

    @Test
    public void onlyASuccessfulLoginOrInheritCodeReachesUnity() {
        // Codes -1 and 1 send nothing. Code 0 forwards the login key or the inherit code as the
        // message.
        game.onLogin(-1, null, "refused");
        game.onLogin(1, null, "other");
        game.onInheritCode(-1, null, "refused");
        assertEquals(List.of(), unity());
        game.onLogin(0, "lk-1", null);
        game.onInheritCode(0, "CODE2345", null);
        assertEquals(List.of("SdkPlatform SDK_OnLogin lk-1", "SdkPlatform SDK_OnGetInheritCode CODE2345"), unity());
    }

    @Test
    public void unityLogoutHidesTheFloatingButton() {
        game.init(SdkHost.APP_ID, SdkHost.APP_KEY, "1.0.0");
        untilUnityGets(1);
        game.guestLogin();
        untilUnityGets(2);
        assertNotNull(SdkHost.shown(ResUtil.getId("iv_float")));
        game.logout();
        untilUnityGets(3);
        assertEquals("SdkPlatform SDK_OnLogout ", unity().get(2));
        assertNull(SdkHost.shown(ResUtil.getId("iv_float")));
    }

    @Test
    public void logoutReachesUnityEmpty() {
        game.onLogout();
        assertEquals(List.of("SdkPlatform SDK_OnLogout "), unity());
    }

    @Test
    public void aBoughtOrderReachesUnityAsJsonAFailureOrCancelAsEmptyAndOtherCodesNot() throws Exception {
        OrderInfo order = new OrderInfo();
        order.orderid = "T-1";
        order.productId = "gems_60";
        order.timestamp = 1700000000000L;
        // Four answers but three messages: 0 sends the order as JSON, -1 and -2 send an empty
        // SDK_OnBuy, and 1 sends nothing.
        game.onBuy(0, order, null);
        game.onBuy(-1, null, "refused");
        game.onBuy(-2, null, null);
        game.onBuy(1, null, null);
        assertEquals(3, unity().size());
        JSONObject json = new JSONObject(UnityPlayer.sentMessages.get(0)[2]);
        assertEquals("T-1", json.getString("orderid"));
        assertEquals("gems_60", json.getString("productId"));
        assertEquals(1700000000000L, json.getLong("timestamp"));
        assertEquals(List.of("SdkPlatform SDK_OnBuy ", "SdkPlatform SDK_OnBuy "), unity().subList(1, 3));
    }

    /** Unity inits the SDK and logs in as a guest, and gets both answers. */
    private void initAndLogIn() {
        game.init(SdkHost.APP_ID, SdkHost.APP_KEY, "1.0.0");
        // Waits for one more than the current count, so it also works when messages from an
        // earlier round remain.
        untilUnityGets(UnityPlayer.sentMessages.size() + 1);
        game.guestLogin();
        untilUnityGets(UnityPlayer.sentMessages.size() + 1);
    }

    @Test
    public void checkOrderSendsAnUnfinishedPurchaseAsABuyAndNothingWithoutOne() throws Exception {
        initAndLogIn();
        // With no unfinished purchase, CheckOrder adds nothing: the count stays at the 2 from init
        // and login.
        game.CheckOrder();
        host.settle();
        assertEquals(2, unity().size());

        // the store took the payment, but the game stopped before the SDK finished the pay
        game.pay("s1", "gems_300", "300 gems", 3000, "T-6");
        // BuyActivity's static paid flag is set through reflection so host.buy acts as if the
        // store had already taken the payment. It is reset in finally because static state would
        // otherwise carry into later tests.
        Field paid = BuyActivity.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            host.buy(host.started(NoInterfacePassportActivity.class).get(), true);
        } finally {
            paid.set(null, false);
        }
        // A restart and a new MainActivity stand for the game starting again. sentMessages is not
        // cleared, so it holds 2 from the first login, none from the unfinished pay and 2 from the
        // second login. The recovered order is therefore message index 4.
        host.restart();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        initAndLogIn();
        game.CheckOrder();
        untilUnityGets(5);
        assertEquals("SDK_OnBuy", UnityPlayer.sentMessages.get(4)[1]);
        JSONObject order = new JSONObject(UnityPlayer.sentMessages.get(4)[2]);
        assertEquals("T-6", order.getString("orderid"));
        assertEquals("gems_300", order.getString("productId"));
    }

    @Test
    public void networkQueries() {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no active network, availability is false and the type query returns the string
        // "null".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(game.IsNetworkAvailable());
        assertEquals("null", game.GetCurrentNetType());

        // A Wi-Fi network that is disconnected counts as unavailable.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(game.IsNetworkAvailable());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(game.IsNetworkAvailable());
        assertEquals("wifi", game.GetCurrentNetType());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Mobile subtypes are named by generation: EDGE as 2g, HSDPA as 3g and LTE as 4g, while NR
        // gives an empty string.
        int[] types = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR};
        String[] names = {"2g", "3g", "4g", ""};
        for (int i = 0; i < types.length; i++) {
            shadowOf(telephony).setNetworkType(types[i]);
            assertEquals(names[i], game.GetCurrentNetType());
        }
    }

    @Test
    public void versionAndMacQueries() {
        // the manifest's versionName and versionCode
        assertEquals("1.0.0", game.GetAppVersion());
        assertEquals(1, game.GetAppVersionCode());
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        // The MAC address is read from the Wi-Fi connection info.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("3c:22:fb:10:20:30");
        assertEquals("3c:22:fb:10:20:30", game.GetMacAddress());
        assertEquals(Build.VERSION.RELEASE, game.GetOsVersion());
    }

    @Test
    public void simQueries() {
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("440101234567890");
        shadowOf(telephony).setSimCountryIso("jp");
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSimOperatorName("Docomo");
        shadowOf(telephony).setLine1Number("+81901234567");
        // While the SIM is absent, the IMSI and country come back empty even though values are
        // set. Those two queries depend on the ready state.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(TelephonyManager.SIM_STATE_ABSENT, game.GetSimState());
        assertFalse(game.IsSimReady());
        assertEquals("", game.GetIMSI());
        assertEquals("", game.GetSimCountry());

        // Once the SIM is ready, every value set above is returned unchanged.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(game.IsSimReady());
        assertEquals("440101234567890", game.GetIMSI());
        assertEquals("jp", game.GetSimCountry());
        assertEquals("356938035643809", game.GetIMEI());
        assertEquals("Docomo", game.GetSimOperatorName());
        assertEquals("+81901234567", game.GetPhoneNumber());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-mdpi")
    public void screenAndPhoneModelQueries() {
        // At mdpi one dp is one pixel, so the qualifiers give 400 by 700.
        assertEquals(400, game.GetDisplayWidth());
        assertEquals(700, game.GetDisplayHeight());
        String model = game.GetPhoneModel();
        // The model string is made of manufacturer, model, CPU name, core count and a clock in GHz
        // with two decimals, each followed by #. The regex accepts either a dot or a comma as the
        // decimal separator.
        assertTrue(model, model.startsWith(Build.MANUFACTURER + "#" + Build.MODEL + "#" + game.getCpuName() + "#"
                + Runtime.getRuntime().availableProcessors() + "#"));
        assertTrue(model, model.matches(".*#\\d+[.,]\\d\\d GHz#"));
    }
}
