package com.peltevan.mtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.google.gson.Gson;
import com.peltevan.mtsdk.core.interfaces.MTSDKBindCallback;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtSetting;
import com.peltevan.overseas_page.GLPSDK;
import com.peltevan.overseas_page.NGLPSDK;
import com.peltevan.overseas_page.utils.LoadingUtil;
import com.peltevan.overseas_page.utils.SDKFloatingWindowUtil;
import com.peltevan.overseas_page.utils.ToastFloatingWindow;
import com.peltevan.presenter.model.user.OrderInfo;
import com.peltevan.presenter.statistics.SkillStatisticsManager;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.retrofit.NetWorkUtil;
import com.peltevan.utils.observer.EventBus;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import mtp.peltevan.com.overseas.view.NoInterfacePassportActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import passport.PassportServer;
import standin.BillingService;
import standin.BuyActivity;
import standin.SignInActivity;

/**
 * Plays the game's and Android's part for the SDK tests: the passport stand-in (one for all
 * tests; both hosts point at it), the game's activity with a fresh SDK (again on restart(), as a
 * new run of the game would), the SDK's answers to the game (MTSDKCallback and, once given to
 * initBind, MTSDKBindCallback, recorded in order as "onLogin 0 <lk>", "onInit -1 <msg>",
 * "onBind 0 null", ...), and short polls of the main looper while answers are awaited.
 */
public class SdkHost implements MTSDKCallback, MTSDKBindCallback {
    public static final String APP_ID = "1001";
    public static final String APP_KEY = "test-app-key";
    public static final PassportServer server = startServer();

    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<Activity> game;
    private final Locale systemLocale = app.getResources().getConfiguration().locale;
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private int read;

    public SdkHost() throws Exception {
        launch();
    }

    private static PassportServer startServer() {
        try {
            PassportServer server = new PassportServer();
            server.addApp(APP_ID, APP_KEY);
            server.start();
            System.setProperty("mtsdk.login_host", server.url());
            System.setProperty("mtsdk.pay_host", server.url());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The game's next run on this device: its activity is closed and a new process starts. */
    public void restart() throws Exception {
        game.pause().stop().destroy();
        // the new process reads the resources in the system's language again
        Resources resources = app.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = systemLocale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        launch();
    }

    private void launch() throws Exception {
        // A new process starts with no SDK, no screens, no event subscribers, no cache and no
        // client of the hosts, which are the stand-in's.
        System.setProperty("mtsdk.login_host", server.url());
        System.setProperty("mtsdk.pay_host", server.url());
        newProcess(NetWorkUtil.class, "mInstance");
        newProcess(SkillStatisticsManager.class, "mInstance");
        newProcess(EventBus.class, "mInstance");
        newProcess(MTSDK.class, "mInstance");
        newProcess(GLPSDK.class, "mGlpsdk");
        newProcess(NGLPSDK.class, "mInstance");
        newProcess(SDKFloatingWindowUtil.class, "mInstance");
        newProcess(ToastFloatingWindow.class, "mInstance");
        newProcess(LoadingUtil.class, "dialog");
        MTCache.getInstance().clear();
        // The player allows the phone state the SDK asks for.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Android binds the store's billing service for the app's BIND intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName(app, BillingService.class),
                Robolectric.buildService(BillingService.class).create().get().onBind(null));
        game = Robolectric.buildActivity(Activity.class).setup();
    }

    /**
     * The SDK's clients made from now on (until restart()) reach, for both hosts, a server that
     * answers every call "204 No Content": a success with no body.
     */
    public void noContent() throws Exception {
        HttpServer noContent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noContent.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        noContent.start();
        System.setProperty("mtsdk.login_host", "http://127.0.0.1:" + noContent.getAddress().getPort() + "/");
        System.setProperty("mtsdk.pay_host", System.getProperty("mtsdk.login_host"));
        newProcess(NetWorkUtil.class, "mInstance");
    }

    private static void newProcess(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    public Activity activity() {
        return game.get();
    }

    /** Initialises the SDK as the game does, with its app id and key, and returns the answer. */
    public String init() {
        return init(APP_ID, APP_KEY);
    }

    /** Initialises the SDK through GLPSDK, as MainActivity does, and returns the answer. */
    public String initWithScreens() {
        GLPSDK.getInstance().init(activity(), MtSetting.Builder().setAppId(APP_ID).setAppKey(APP_KEY).setGameVersion("1.0.0"), this);
        return next();
    }

    public String init(String appId, String appKey) {
        MTSDK.getInstance().init(activity(), MtSetting.Builder().setAppId(appId).setAppKey(appKey).setGameVersion("1.0.0"), this);
        return next();
    }

    /** Starts, as Android would, the next activity the app asked for, which must be of this type. */
    public <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Launches the headless activity the SDK started, then the sign-in that activity started,
     * which the user signs in to or leaves with Back, and hands its result back.
     */
    public Activity signIn(boolean signsIn) {
        Activity passport = started(NoInterfacePassportActivity.class).get();
        ShadowActivity.IntentForResult request = shadowOf(passport).getNextStartedActivityForResult();
        shadowOf(passport).clearNextStartedActivities();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        if (signsIn) {
            signIn.findViewById(android.R.id.button1).performClick();
        } else {
            signIn.onBackPressed();
        }
        shadowOf(passport).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        return passport;
    }

    /**
     * Launches, as Android would, the store's buy screen that this pay screen starts once the
     * order check passes, and hands its result back to the pay screen, unless the game has
     * stopped by then; returns the buy screen, or null when the pay screen closed first.
     */
    public Activity buy(Activity payScreen, boolean gameStops) {
        until("the buy screen", () -> shadowOf(app).peekNextStartedActivity() != null || payScreen.isFinishing());
        if (payScreen.isFinishing()) {
            return null;
        }
        Activity buy = started(BuyActivity.class).get();
        if (!gameStops) {
            shadowOf(payScreen).callOnActivityResult(shadowOf(payScreen).getLastIntentSenderRequest().requestCode,
                    shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
        }
        return buy;
    }

    /**
     * The view with this id in any window the app shows (activities, dialogs, overlays), or null;
     * an activity that has finished shows nothing any more.
     */
    public static View shown(int id) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View view = windows.getRootView(name).findViewById(id);
            if (view != null && view.isShown() && !(view.getContext() instanceof Activity && ((Activity) view.getContext()).isFinishing())) {
                return view;
            }
        }
        return null;
    }

    /** Waits for the SDK's next answer to the game and returns it. */
    public String next() {
        until("an answer from the SDK", () -> calls.size() > read);
        return calls.get(read++);
    }

    /** Lets the app run, in short steps of the main looper, until the condition holds (10 s at most). */
    public void until(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app run for a while, to see that nothing more comes. */
    public void settle() {
        long end = System.currentTimeMillis() + 300;
        until("the app to settle", () -> System.currentTimeMillis() > end);
    }

    @Override
    public void onInit(int flag, String msg) {
        calls.add("onInit " + flag + " " + msg);
    }

    @Override
    public void onLogin(int flag, String uid, String msg) {
        calls.add("onLogin " + flag + " " + (flag == 0 ? uid : msg));
    }

    @Override
    public void onLogout() {
        calls.add("onLogout");
    }

    @Override
    public void onBuy(int flag, OrderInfo orderInfo, String msg) {
        // the order as the game gets it (MainActivity hands Unity its Gson JSON)
        calls.add("onBuy " + flag + " " + (flag == 0 ? new Gson().toJson(orderInfo) : msg));
    }

    @Override
    public void onInheritCode(int flag, String inheritCode, String msg) {
        calls.add("onInheritCode " + flag + " " + (flag == 0 ? inheritCode : msg));
    }

    @Override
    public void onBind(int flag, String msg) {
        calls.add("onBind " + flag + " " + msg);
    }
}
