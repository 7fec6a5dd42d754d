package com.peltevan.senki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevan.mtsdk.SdkHost;
import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.utils.ResUtil;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import helpdesk.HelpdeskServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part (Unity is not on this machine), with Robolectric as the Android host: starts
 * the stand-in servers, starts MainActivity as Android would, then calls it as Unity does, waits
 * for each answer as Unity would and prints what Unity gets and each screen that opens. Not a
 * test: the README's command runs it, with the values Unity passes as -Dunity.* properties (their
 * defaults are in pom.xml; an empty unity.inheritCode means the code GetInheriCode returned).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private static final String APP_ID = System.getProperty("unity.appId");
    private static final String APP_KEY = System.getProperty("unity.appKey");
    private static final String VERSION = System.getProperty("unity.version");
    private static final String PRODUCT = System.getProperty("unity.product");
    private static final String PRICE = System.getProperty("unity.price");
    private static final String TRADE_NO = System.getProperty("unity.tradeNo");
    private static final String INHERIT_CODE = System.getProperty("unity.inheritCode");

    private SdkHost host;
    private MainActivity game;
    private int read;

    public static void main(String[] args) {
        run(UnityExample.class);
    }

    /** Runs the example's Robolectric-run class (Robolectric is the Android host) and exits with its outcome. */
    public static void run(Class<?> example) {
        Result result = new JUnitCore().run(example);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Before the app starts: the helpdesk stand-in, and the passport stand-in knows the game. */
    @BeforeClass
    public static void startServers() throws Exception {
        System.setProperty("altenor.webapi_base",
                new HelpdeskServer("YOUR_ALTENOR_TOKEN", "YOUR_ALTENOR_SECRET", "YOUR_ALTENOR_APP_ID").start());
        SdkHost.server.addApp(APP_ID, APP_KEY);
    }

    @Test
    public void playUnity() throws Exception {
        host = new SdkHost();
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        game = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("Android started " + game.getClass().getName() + "; the passport stand-in is at "
                + SdkHost.server.url() + ", the helpdesk's at " + System.getProperty("altenor.webapi_base"));

        unity("init(" + APP_ID + ", " + APP_KEY + ", " + VERSION + ")");
        game.init(APP_ID, APP_KEY, VERSION);
        answer();
        unity("guestLogin()");
        game.guestLogin();
        answer();
        unity("GetInheriCode()");
        game.GetInheriCode();
        String returned = answer();
        String code = INHERIT_CODE.isEmpty() ? returned : INHERIT_CODE;
        unity("bindGoogle() (the player signs in at Google's stand-in)");
        game.bindGoogle();
        host.signIn(true);
        nothing();
        server("mobile/BindGoogle");
        logout();
        unity("inheriLogin(" + code + ")");
        game.inheriLogin(code);
        answer();
        logout();
        unity("thirdLogin() (the player taps the guest button)");
        game.thirdLogin();
        screen().findViewById(ResUtil.getId("guest_login")).performClick();
        answer();
        logout();
        unity("googleLogin() (the player signs in at Google's stand-in)");
        game.googleLogin();
        host.signIn(true);
        answer();
        unity("startUserCenter()");
        game.startUserCenter();
        screen().finish();
        logout();
        unity("facebookLogin() (the player signs in at Facebook's stand-in)");
        game.facebookLogin();
        host.signIn(true);
        answer();
        logout();
        unity("twitterLogin() (the player signs in at Twitter's stand-in)");
        game.twitterLogin();
        host.signIn(true);
        answer();
        unity("pay(s1, " + PRODUCT + ", " + PRODUCT + ", " + PRICE + ", " + TRADE_NO + ") (the store stand-in answers unpaid)");
        System.out.println("returns " + game.pay("s1", PRODUCT, PRODUCT, Integer.parseInt(PRICE), TRADE_NO));
        Activity buy = host.buy(screen(), false);
        System.out.println("screen " + buy.getClass().getName() + " (the store's buy screen) opens");
        System.out.println("it ends the purchase "
                + (shadowOf(buy).getResultCode() == Activity.RESULT_OK ? "paid" : "cancelled (unpaid)"));
        answer();
        server("mobile/rechargenew");
        unity("CheckOrder()");
        game.CheckOrder();
        nothing();
        unity("startTalk()");
        game.startTalk();
        screen();
        unity("objectToJsonStr(pay info, true)");
        System.out.println("returns " + game.objectToJsonStr(MtPayInfo.Builder().setServerName("s1").setProductId(PRODUCT)
                .setProductName(PRODUCT).setPrice(Integer.parseInt(PRICE)).setCurrency("CNY").setTradeNo(TRADE_NO), true));
        for (String query : new String[]{"GetDisplayWidth", "GetDisplayHeight", "GetPhoneModel", "GetCpuArchitecture",
                "GetOsVersion", "GetAppVersion", "GetAppVersionCode", "IsNetworkAvailable", "GetCurrentNetType",
                "GetMacAddress", "GetSimState", "IsSimReady", "GetIMSI", "GetIMEI", "GetSimCountry",
                "GetSimOperatorName", "GetPhoneNumber"}) {
            unity(query + "()");
            System.out.println("returns " + MainActivity.class.getMethod(query).invoke(game));
        }
    }

    private static void unity(String call) {
        System.out.println();
        System.out.println("Unity calls " + call);
    }

    private void logout() throws InterruptedException {
        unity("logout()");
        game.logout();
        answer();
    }

    /** Waits, as Unity would, for the next message to the game (UnityPlayer prints it) and returns its text. */
    private String answer() throws InterruptedException {
        return answer(10000);
    }

    /** Lets the app run a while, and says so when no message came. */
    private void nothing() throws InterruptedException {
        answer(300);
    }

    /** Idles the main looper in short steps until the next message to the game comes or the time is up. */
    private String answer(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (UnityPlayer.sentMessages.size() == read && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        if (UnityPlayer.sentMessages.size() == read) {
            System.out.println("(no message to Unity)");
            return null;
        }
        return UnityPlayer.sentMessages.get(read++)[2];
    }

    /** What the passport stand-in last answered on this path. */
    private static void server(String path) {
        List<Map<String, String>> requests = SdkHost.server.requests(path);
        System.out.println("the stand-in answered " + path + ": " + requests.get(requests.size() - 1).get("reply"));
    }

    /** Opens the screen the app started, as Android would, and prints its activity and the texts it shows. */
    private Activity screen() throws Exception {
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen " + type.getName() + " opens");
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("it shows " + texts(screen));
        return screen;
    }

    /** The texts the screen shows, in order. */
    public static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<>();
        texts(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
