package com.teldevo.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.teldevo.support.service.Service;

import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.core.SupportSdk;
import altenor.obfuscated.db.EventStore;
import altenor.obfuscated.db.MetricStore;
import altenor.obfuscated.db.SupportDatabase;
import altenor.obfuscated.webapi.ApiClient;

import helpdesk.HelpdeskServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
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

    SupportHost() throws Exception {
        System.setProperty("altenor.webapi_base", server.start());
        launch();
    }

    /** The next run of the app: the library starts afresh over the data the last run stored. */
    void restart() throws Exception {
        service.destroy();
        SupportDatabase.getInstance(app).close();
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
        Support.initialize(app, TOKEN, SECRET, APP_ID);
        // Android creates the service when it is first started or bound.
        service = Robolectric.buildService(Service.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class),
                service.get().onBind(null));
        game = Robolectric.buildActivity(Activity.class).setup().get();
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
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the service commands the library sent, as Android would. */
    void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 0);
        }
        while (shadowOf(app).getNextStoppedService() != null) {
            service.get().onDestroy();
            service = Robolectric.buildService(Service.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class),
                    service.get().onBind(null));
        }
    }

    /** Lets the app run, in short steps of the main looper, until the condition holds (10 s at most). */
    void until(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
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
