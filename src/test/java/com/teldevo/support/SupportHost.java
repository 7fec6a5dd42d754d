package com.teldevo.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.teldevo.support.service.Service;

import altenor.obfuscated.cache.ChatConnection;
import altenor.obfuscated.cache.TaskQueue;
import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.core.SupportSdk;
import altenor.obfuscated.db.EventStore;
import altenor.obfuscated.db.MetricStore;
import altenor.obfuscated.db.SupportDatabase;
import altenor.obfuscated.webapi.ApiClient;

import helpdesk.HelpdeskServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.DelayQueue;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the game's and Android's part for the support tests: the stand-in helpdesk, the library
 * started as the Application starts it (again on restart(), as a new process of the same app
 * would), the screens and the service that the library starts, and short polls of the main looper
 * while answers are awaited.
 */
class SupportHost {
    /** The credentials the game passes (AlteNorUtil); the stand-in checks the signature with the secret. */
    static final String TOKEN = "YOUR_ALTENOR_TOKEN";
    static final String SECRET = "YOUR_ALTENOR_SECRET";
    static final String APP_ID = "YOUR_ALTENOR_APP_ID";

    final Application app = RuntimeEnvironment.getApplication();
    final HelpdeskServer server = new HelpdeskServer(TOKEN, SECRET, APP_ID);
    ServiceController<Service> service;
    /** The game's activity that calls the library. */
    Activity game;
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();
    private int stopsSeen;
    private NetworkInfo network;

    SupportHost() throws Exception {
        System.setProperty("altenor.webapi_base", server.start());
        launch();
    }

    /** The next run of the app: the library starts afresh over the data the last run stored. */
    void restart() throws Exception {
        restart(false);
    }

    /** With wipe, the app's data is gone first, as after a new install. */
    void restart(boolean wipe) throws Exception {
        service.destroy();
        // The last run's database is left open: its threads may still be at work on it, and
        // closing it under them would leave the event store's lock held.
        if (wipe) {
            app.deleteDatabase("dk_support.db");
            app.getSharedPreferences("__dk_store", 0).edit().clear().commit();
        }
        launch();
    }

    private void launch() throws Exception {
        // A new process would start with none of the library's singletons and listeners.
        clear(Support.class, "context");
        clear(CacheManager.class, "instance");
        clear(ApiClient.class, "instance");
        clear(SupportDatabase.class, "instance");
        clear(MetricStore.class, "instance");
        clear(SupportSdk.class, "user");
        clear(SupportSdk.class, "newMessageListeners");
        clear(EventStore.class, "listeners");
        boolean newInstall = app.getSharedPreferences("__dk_store", 0).getString("device_logged_in_at", null) == null;
        int stops = stopsSeen;
        Support.initialize(app, TOKEN, SECRET, APP_ID);
        createService();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // a gallery app to pick images from, allowed to be read
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (newInstall) {
            // The first sync of a new install (no ticket yet) ends by stopping the chat service;
            // the tests start after it, as a user would.
            until("the first sync", () -> stopsSeen > stops);
        }
    }

    /** The gallery answers the screen's pick request with a new image file. */
    void pickImage(Activity screen) throws Exception {
        File image = new File(app.getCacheDir(), "photo-" + System.nanoTime() + ".png");
        Files.write(image.toPath(), HelpdeskServer.png(0xFB8C00));
        Uri uri = Uri.fromFile(image);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * The chat has settled on the ticket, as a player who waits for the chat sees it: no start of the service is
     * left to run, no connect request is queued in the connection, and its open socket holds the ticket. The
     * connection is read under its own lock, so a request it is handling can't close the socket between the reads.
     */
    boolean chatSettledOn(String ticketId) {
        if (shadowOf(app).peekNextStartedService() != null) {
            return false;
        }
        ChatConnection connection = (ChatConnection) read(Service.class, "connection", service.get());
        synchronized (read(ChatConnection.class, "lock", connection)) {
            return ((DelayQueue<?>) read(TaskQueue.class, "delayQueue", connection)).isEmpty()
                    && connection.isConnected() && ticketId.equals(connection.getTicketId());
        }
    }

    private static Object read(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        if (List.class.isAssignableFrom(field.getType())) {
            ((List<?>) field.get(null)).clear();
        } else {
            field.set(null, null);
        }
    }

    void stop() throws Exception {
        service.destroy();
        server.stop();
    }

    /** Opens the screen the library asked Android for, as Android would. */
    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            fail("no screen was started, expected " + type.getSimpleName());
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** The user leaves the screen for good. */
    void close(Activity screen) {
        screens.remove(screen).pause().stop().destroy();
    }

    /** Takes the device off the network, or puts it back. */
    void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /** The support service as Android creates it when it is next started or bound. */
    private void createService() {
        service = Robolectric.buildService(Service.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class),
                service.get().onBind(null));
    }

    /** Runs the service commands the library sent, as Android would. */
    void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 0);
        }
        while (shadowOf(app).getNextStoppedService() != null) {
            stopsSeen++;
            // a bound service lives on until it is unbound
            if (shadowOf(app).getBoundServiceConnections().isEmpty()) {
                service.destroy();
                createService();
            }
        }
    }

    /** Lets the app run, in short steps of the main looper, until the condition holds (30 s at most: a busy machine can be slow). */
    void until(String what, BooleanSupplier condition) throws InterruptedException {
        until(what, 30, condition);
    }

    void until(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }
}
