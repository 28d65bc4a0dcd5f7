/*
 * Tests the assistant widget providers for disarm, switch to Away and status against the stub
 * server. update() plays the part of the assistant host. It places a widget whose options carry a
 * Binder under appActionsWidgetExtensionSender, runs the provider's onUpdate, and captures the
 * Bundle the provider sends back through that binder. Each reply must have identical speech and
 * text responses. The text is compared with string resources or an exact status sentence, and
 * awaitMode confirms on the server that a mode change took effect. Error replies are checked for a
 * signed-out user, and for a status request when no listed mode is current and the server is
 * unreachable.
 */
package com.dortevik.hm.ui.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.LoginEvent;
import com.dortevik.hm.core.events.LogoutEvent;
import com.dortevik.hm.core.events.ModesAddEvent;
import com.dortevik.hm.core.events.ModesCurrentUpdateEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;

import stubs.server.HmServer;
import stubs.server.ServerControl;

@RunWith(RobolectricTestRunner.class)
public class AssistantWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Places the provider's widget as the assistant host does, with its extension sender in the widget's
     * options, runs the provider's update and returns the text the widget replied.
     */
    private String update(AppWidgetProvider provider) throws Exception {
        LinkedBlockingQueue<Bundle> replies = new LinkedBlockingQueue<>();
        Binder sender = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.assistant.appactions.widgets.IWidgetExtensionSender");
                // Only transaction code 1 is examined. Its first int is the Parcelable presence
                // flag, so a non-zero value means a Bundle follows. Every call returns true,
                // including ones carrying no Bundle.
                if (code == 1 && data.readInt() != 0) replies.add(Bundle.CREATOR.createFromParcel(data));
                return true;
            }
        };
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Robolectric's shadow creates a widget instance for the provider class with the widget
        // layout and returns its id.
        int id = shadowOf(widgets).createWidget(provider.getClass(), R.layout.layout_widget);
        Bundle options = new Bundle();
        options.putBinder("appActionsWidgetExtensionSender", sender);
        // The options are stored under the widget id, which is where the provider can find the
        // sender when onUpdate runs for that id.
        widgets.updateAppWidgetOptions(id, options);
        provider.onUpdate(app, widgets, new int[] {id});
        long end = System.currentTimeMillis() + 10_000;
        // The reply may come from posted or background work, so the main looper is idled until a
        // Bundle arrives or ten seconds pass. Timing out leaves poll returning null, which
        // assertNotNull reports.
        while (replies.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Bundle reply = replies.poll();
        assertNotNull("the widget gave no reply", reply);
        assertEquals(reply.getString("appActionsSpeechResponse"), reply.getString("appActionsTextResponse"));
        return reply.getString("appActionsTextResponse");
    }

    private static void awaitMode(HmServer server, String mode) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        // Reads the server's own record of the current mode, not the app's cache, so success means
        // the server accepted the change. On timeout, the assertion message shows the mode the
        // server still holds.
        while (!mode.equals(ServerControl.currentMode(server, TestApp.PHONE))) {
            assertTrue("mode is " + ServerControl.currentMode(server, TestApp.PHONE), System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void disarmWidgetTurnsTheSystemOff() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD).getResult());
            assertEquals(app.getString(R.string.assist_disarm_done), update(new DisarmWidgetProvider()));
            awaitMode(server, "Off");
        } finally {
            server.stop();
        }
    }

    @Test
    public void awayWidgetSwitchesToAway() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD).getResult());
            assertEquals(app.getString(R.string.assist_switch_to_away_done), update(new AwayModeWidgetProvider()));
            awaitMode(server, "Away");
        } finally {
            server.stop();
        }
    }

    @Test
    public void statusWidgetTellsTheModeAndTheLowBatterySensor() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD).getResult());
            // The server marks one sensor, Kitchen window, as low on battery. The expected
            // sentence below names the Home mode, that one sensor, and "All other sensors are
            // normal."
            ServerControl.sensorBattery(server, TestApp.PHONE, "Kitchen window", true);
            assertEquals("The system is in Home mode. 1 sensors have a low battery: Kitchen window. All other sensors are normal.",
                    update(new GetStatusWidgetProvider()));
        } finally {
            server.stop();
        }
    }

    /** A new mode made current after the app's last list of modes, then the server out of reach: no mode of the list is current. */
    @Test
    public void statusWidgetWithNoModeCurrentSaysItCannotTell() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD).getResult());
            IModesManager modes = (IModesManager) ServiceManager.getInstance().getManager("modes");
            // clearModes is expected to fetch the list again, which the awaited ModesListGetEvent
            // confirms.
            modes.clearModes();
            TestApp.await(ModesListGetEvent.class);
            modes.saveMode(new Mode(0, "Guests", null));
            // The saved mode Guests comes back in ModesAddEvent. disableMode on it must then
            // produce a current-mode update naming Guests, which happens after the list was
            // fetched.
            modes.disableMode(TestApp.await(ModesAddEvent.class).getMode());
            assertEquals("Guests", TestApp.await(ModesCurrentUpdateEvent.class).getMode().getName());
            // Stopping the server here means the status widget cannot fetch anything new. The stop
            // in finally then runs on a server that is already stopped.
            server.stop();
            assertEquals(app.getString(R.string.assist_error_status), update(new GetStatusWidgetProvider()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withNobodySignedInTheWidgetsSaySo() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD).getResult());
            ((ILoginManager) ServiceManager.getInstance().getManager("login")).setRememberMe(false);
            assertEquals(LogoutEvent.LogoutResult.OK, TestApp.await(LogoutEvent.class).getResult());
            for (long end = System.currentTimeMillis() + 10_000; ((ILoginManager) ServiceManager.getInstance().getManager("login")).isAuthenticated(); Thread.sleep(20)) {
                assertTrue("still signed in", System.currentTimeMillis() < end);
            }
            // A signed-out disarm must reply with the disarm error string, and the server's mode
            // must stay Home.
            assertEquals(app.getString(R.string.assist_error_disarm), update(new DisarmWidgetProvider()));
            assertEquals("Home", ServerControl.currentMode(server, TestApp.PHONE));
        } finally {
            server.stop();
        }
    }
}
