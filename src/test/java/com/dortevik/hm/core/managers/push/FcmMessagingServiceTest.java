/*
 * Drives the app's push handling end to end against the stub server through FcmHost. FcmHost hands
 * push data to the app in two ways: directly with deliver, or by polling what the server has
 * queued. signInRegistered is the shared setup: it signs in, then waits until the server lists the
 * app's messaging token for the test phone. The tests check four things. A mode change made on the
 * server moves the dashboard pager. A test push shows a round-trip toast and a console entry. A
 * push with a title and body posts a notification. After logout the token is gone and new pushes
 * are not stored.
 */
package com.dortevik.hm.core.managers.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.LoginEvent;
import com.dortevik.hm.core.events.LogoutEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.interfaces.IPushManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.push.messages.TestPushMessage;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.more.PushConsoleActivity;
import com.google.firebase.messaging.FcmHost;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubs.server.HmServer;
import stubs.server.ServerControl;

@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in and waits until the app's push token is registered with the server; returns it. */
    public static String signInRegistered(HmServer server) throws Exception {
        assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD).getResult());
        // getResult reads the Task directly, without waiting, so it relies on the token task
        // having already completed.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        long end = System.currentTimeMillis() + 10_000;
        // The token is registered asynchronously after sign-in, so the loop idles the main looper.
        // The assertion fails the test once ten seconds have passed.
        while (!ServerControl.registeredTokens(server, TestApp.PHONE).contains(token)) {
            assertTrue("push token not registered", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return token;
    }

    /** Hands the queued pushes to the app until one arrives (the server queues asynchronously to the app's calls). */
    private int pollPushes(HmServer server) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        int count;
        // poll returns how many pushes it handed over. Zero keeps the loop going until the
        // deadline, and after that the zero is returned so the caller's count assertion fails.
        while ((count = FcmHost.poll(app, server.baseUrl())) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return count;
    }

    @Test
    public void modeChangedOnServerReachesTheDashboard() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            signInRegistered(server);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TestApp.await(ModesListGetEvent.class);
            // The server changes the mode the way a schedule would, so the app can learn of it
            // only through pushes.
            ServerControl.switchModeBySchedule(server, TestApp.PHONE, "Away");
            // the mode change and Away's arming
            assertEquals(2, pollPushes(server));
            ViewPager pager = home.findViewById(R.id.dashboard_header_view_pager);
            long end = System.currentTimeMillis() + 10_000;
            // Waits until the title of the pager's current page is Away. On timeout, the assertion
            // message names the title still shown.
            while (!"Away".equals(String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem())))) {
                assertTrue("dashboard shows " + pager.getAdapter().getPageTitle(pager.getCurrentItem()),
                        System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void testPushToastsItsRoundTripAndShowsInTheConsole() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            signInRegistered(server);
            ((IPushManager) ServiceManager.getInstance().getManager("push")).unregisterPush();
            assertEquals(1, pollPushes(server));
            TestApp.await(TestPushMessage.class);
            // The latest toast's text serves as the failure message.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("RTT: "));
            PushConsoleActivity console = Robolectric.buildActivity(PushConsoleActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            String log = ((TextView) console.findViewById(R.id.push_console_log)).getText().toString();
            // Either the message class's simple name or the text TestPush in the console log
            // satisfies the check.
            assertTrue(log, log.contains(TestPushMessage.class.getSimpleName()) || log.contains("TestPush"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void pushWithBodyShowsANotification() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            signInRegistered(server);
            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            int before = shadowOf(notifications).size();
            // The two extra arguments give the push a title and a body. The notification count
            // must rise by exactly one.
            assertTrue(FcmHost.deliver(app, Map.of("type", "DeviceListUpdated"), "Alarm", "Door opened"));
            assertEquals(before + 1, shadowOf(notifications).size());
            // The notification is fetched by the fixed id 12534, and its content text must be the
            // pushed body.
            assertEquals("Door opened", shadowOf(shadowOf(notifications).getNotification(12534)).getContentText());
        } finally {
            server.stop();
        }
    }

    @Test
    public void logoutUnregistersTheTokenAndLaterPushesAreDropped() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            String token = signInRegistered(server);
            ((ILoginManager) ServiceManager.getInstance().getManager("login")).setRememberMe(false);
            assertEquals(LogoutEvent.LogoutResult.OK, TestApp.await(LogoutEvent.class).getResult());
            // isAuthenticated can stay true after the event, so the loop sleeps in 20 ms steps
            // until it turns false, failing after ten seconds. This loop does not idle the looper.
            for (long end = System.currentTimeMillis() + 10_000; ((ILoginManager) ServiceManager.getInstance().getManager("login")).isAuthenticated(); Thread.sleep(20)) {
                assertTrue("still signed in", System.currentTimeMillis() < end);
            }
            // The server must no longer list the token that signInRegistered returned.
            assertFalse(ServerControl.registeredTokens(server, TestApp.PHONE).contains(token));
            List<?> kept = ((IPushManager) ServiceManager.getInstance().getManager("push")).getPushMessages();
            int before = kept.size();
            // A TestPush delivered after logout must leave the stored push message list at its
            // earlier size.
            FcmHost.deliver(app, Map.of("type", "TestPush", "time_stamp", "1"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(before, ((IPushManager) ServiceManager.getInstance().getManager("push")).getPushMessages().size());
        } finally {
            server.stop();
        }
    }
}
