/*
 * Checks what the logging manager uploads to the test server's log sink: the records the help
 * screen sends, and how a log level pushed from the server narrows what is recorded. start points
 * both the app and the log upload at one server. uploadedAfter waits for new records, and has
 * searches them.
 */
package com.dortevik.hm.core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.LoginEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm2.ui.more.fragment.MoreHelpFragment;
import com.google.firebase.messaging.FcmHost;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class LoggerManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static HmServer start() throws Exception {
        HmServer server = TestApp.startServer();
        // The upload address is read from this system property. One trailing slash of the base URL
        // is dropped.
        System.setProperty("hm.log.url", server.baseUrl().replaceFirst("/$", ""));
        return server;
    }

    /** Waits until the log sink holds more than the given number of records; returns the new ones. */
    private static List<JsonObject> uploadedAfter(HmServer server, int before) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        // The main looper runs while waiting. Once the count grows, an extra 200 ms lets records
        // still arriving land before the slice is taken.
        while (server.clientLogs().size() <= before) {
            assertTrue("nothing uploaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(200);
        List<JsonObject> logs = server.clientLogs();
        // The slice starts at the count seen before the action, so uploads from earlier in the
        // same test are left out.
        return logs.subList(before, logs.size());
    }

    private static boolean has(List<JsonObject> records, String type, String text) {
        for (JsonObject record : records) {
            // A record matches on its type field and on the text anywhere in its JSON form, so the
            // text may sit in any field.
            if (record.get("type").getAsString().equals(type) && record.toString().contains(text)) return true;
        }
        return false;
    }

    @Test
    public void helpSendsTheRecordedEventsAndHttpCalls() throws Exception {
        HmServer server = start();
        try {
            assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD).getResult());
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Home is opened and its modes list awaited, so the session has foreground and network
            // activity recorded before the help screen's send button is clicked.
            TestApp.await(ModesListGetEvent.class);
            MoreHelpFragment help = new MoreHelpFragment();
            home.getSupportFragmentManager().beginTransaction().replace(R.id.container, help).commitNow();
            help.requireView().findViewById(R.id.more_help_send_logs).performClick();
            List<JsonObject> records = uploadedAfter(server, 0);
            assertTrue(records.toString(), has(records, "SystemForeground", TestApp.PHONE));
            assertTrue(records.toString(), has(records, "CLUploadingStart", TestApp.PHONE));
        } finally {
            server.stop();
        }
    }

    @Test
    public void pushedLogLevelChangesWhatIsRecorded() throws Exception {
        HmServer server = start();
        try {
            assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD).getResult());
            IModesManager modes = (IModesManager) ServiceManager.getInstance().getManager("modes");
            // With level 4 pushed, clearing and refetching the modes list and then pushing
            // csl_send_logs must upload a RuntimeWebResponse record for the modes request. After
            // level 1 the same steps must not.
            FcmHost.deliver(app, Map.of("type", "csl_change_log_level", "log_level", "4"));
            modes.clearModes();
            TestApp.await(ModesListGetEvent.class);
            FcmHost.deliver(app, Map.of("type", "csl_send_logs"));
            List<JsonObject> detailed = uploadedAfter(server, 0);
            assertTrue(detailed.toString(), has(detailed, "RuntimeWebResponse", "home_monitoring/modes"));

            FcmHost.deliver(app, Map.of("type", "csl_change_log_level", "log_level", "1"));
            modes.clearModes();
            TestApp.await(ModesListGetEvent.class);
            // The count is taken after the refetch, so only this send's upload is checked. A fixed
            // one-second wait is used because an upload with nothing matching gives no count to
            // wait for.
            int before = server.clientLogs().size();
            FcmHost.deliver(app, Map.of("type", "csl_send_logs"));
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            List<JsonObject> quiet = server.clientLogs().subList(before, server.clientLogs().size());
            assertFalse(quiet.toString(), has(quiet, "RuntimeWebResponse", "home_monitoring/modes"));
        } finally {
            server.stop();
        }
    }
}
