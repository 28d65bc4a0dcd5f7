package com.dortevik.hm;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dortevik.hm.core.events.LoginEvent;
import com.dortevik.hm.core.interfaces.IConfigurationManager;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.internal.Configuration;
import com.dortevik.hm.ui.home.ViewFinder;

import org.greenrobot.eventbus.Subscribe;
import org.junit.rules.ExternalResource;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Path;
import java.util.concurrent.LinkedBlockingQueue;

import stubs.server.HmServer;

/**
 * Test support: the in-process server replacement with the app pointed at it through its own
 * configuration change, the seeded sign-in, and waiting for the events the app's managers post.
 */
public final class TestApp {
    public static final String PHONE = "5551234567";
    public static final String PASSWORD = "password1";

    private static final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

    private TestApp() {
    }

    /** Starts the server on a free port and points the app at it, as the debug menu's custom URL does. */
    public static HmServer startServer() throws Exception {
        HmServer server = HmServer.start(0, Path.of("stubs/server/seed.json"));
        Configuration configuration = new Configuration();
        configuration.setKey(server.baseUrl());
        ((IConfigurationManager) ServiceManager.getInstance().getManager("config")).applyConfiguration(configuration);
        events.clear();
        if (!ServiceManager.getInstance().getEventBus().isRegistered(TestApp.Recorder.INSTANCE)) {
            ServiceManager.getInstance().getEventBus().register(Recorder.INSTANCE);
        }
        return server;
    }

    /** Signs in as the seeded account through the app's LoginManager and returns its event. */
    public static LoginEvent signIn(String phone, String password) {
        ((ILoginManager) ServiceManager.getInstance().getManager("login")).loginWithCredentials(phone, password);
        return await(LoginEvent.class);
    }

    /** Waits up to 10 s for the next bus event of the type, running the main looper meanwhile. */
    public static <T> T await(Class<T> type) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = events.poll();
            if (type.isInstance(event)) {
                // The bus may still be handing the event to the app's main-thread subscribers.
                for (int i = 0; i < 5; i++) {
                    pause();
                    shadowOf(Looper.getMainLooper()).idle();
                }
                return type.cast(event);
            }
            if (event == null) {
                pause();
            }
        }
        assertNotNull("no " + type.getSimpleName() + " posted", null);
        return null;
    }

    /** Runs the main looper until no bus event has come for the time, at most 20 s: what a screen's start set going has landed. */
    public static void awaitQuiet(long millis) {
        long end = System.currentTimeMillis() + 20_000;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() - last < millis && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (events.poll() != null) {
                last = System.currentTimeMillis();
            } else {
                pause();
            }
        }
    }

    /**
     * Closes the test's screen (if any) and runs the main looper for a second, so that no delivery the app's
     * bus queued on it is left behind when the test ends: the bus outlives the test, and a dropped delivery
     * would stop its main-thread deliveries in the next one.
     */
    public static void settle(ActivityController<?> screen) {
        if (screen != null) screen.pause().stop().destroy();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A test's @Rule: before it, the server started and the seeded account signed in; after it, the
     * screens it opened closed (ViewFinder's, then its own, see settle) and the server stopped.
     */
    public static final class SignedIn extends ExternalResource {
        public HmServer server;
        public ActivityController<?> screen;

        /** Keeps the controller as the test's screen, to close after it, and returns its activity. */
        public <T extends Activity> T open(ActivityController<T> controller) {
            screen = controller;
            return controller.get();
        }

        @Override
        protected void before() throws Exception {
            server = startServer();
            signIn(PHONE, PASSWORD);
        }

        @Override
        protected void after() {
            ViewFinder.closeAll();
            settle(screen);
            server.stop();
        }
    }

    /** Records every event posted on the app's bus. */
    public static final class Recorder {
        static final Recorder INSTANCE = new Recorder();

        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }
    }
}
