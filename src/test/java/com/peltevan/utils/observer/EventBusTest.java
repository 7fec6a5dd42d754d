package com.peltevan.utils.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MTSDK and the screens hear the presenters' results through EventBus. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    private static final List<String> heard = new ArrayList<>();
    private static final List<Thread> threads = new ArrayList<>();

    public static class StatusScreen {
        private final String name;

        StatusScreen(String name) {
            this.name = name;
        }

        public void onEventUI(String status) {
            heard.add(name + ": " + status);
            threads.add(Thread.currentThread());
        }
    }

    public static class LanguageScreen {
        public void onEventCut(Boolean cut) {
            heard.add("language: " + cut);
        }
    }

    private final StatusScreen glpsdk = new StatusScreen("glpsdk");
    private final LanguageScreen language = new LanguageScreen();
    private final StatusScreen login = new StatusScreen("login");

    @After
    public void unregister() {
        EventBus.getInstance().unregister(glpsdk);
        EventBus.getInstance().unregister(language);
        EventBus.getInstance().unregister(login);
        heard.clear();
        threads.clear();
    }

    @Test
    public void eachEventReachesTheHandlersOfItsTypeOnceInRegistrationOrder() {
        EventBus.getInstance().register(glpsdk);
        EventBus.getInstance().register(language);
        EventBus.getInstance().register(login);
        EventBus.getInstance().register(glpsdk);

        EventBus.getInstance().post("3");
        EventBus.getInstance().post(Boolean.TRUE);

        assertEquals(Arrays.asList("glpsdk: 3", "login: 3", "language: true"), heard);
    }

    @Test
    public void aPostFromAnotherThreadReachesTheMainThreadAndNoUnregisteredOne() throws Exception {
        EventBus.getInstance().register(glpsdk);
        EventBus.getInstance().register(login);
        EventBus.getInstance().unregister(login);
        EventBus.getInstance().unregister(null);
        EventBus.getInstance().unregister(new Object());

        Thread network = new Thread(() -> EventBus.getInstance().post("4"));
        network.start();
        network.join();
        assertEquals(0, heard.size());

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("glpsdk: 4"), heard);
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
