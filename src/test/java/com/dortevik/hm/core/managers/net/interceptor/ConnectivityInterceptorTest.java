/*
 * Checks that a reload attempted after the stub server has stopped shows the unable-to-connect
 * dialog. While the server runs, the test signs in, opens the home screen and waits for its first
 * mode list. It then stops the server and broadcasts a connectivity change. After that it expects
 * a NetworkConnectEvent, then a NetworkRequestEvent in CONNECTION_ERROR. Finally it polls
 * Robolectric's latest dialog until the expected string appears in its text.
 */
package com.dortevik.hm.core.managers.net.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.LoginEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.NetworkConnectEvent;
import com.dortevik.hm.core.events.NetworkRequestEvent;
import com.dortevik.hm.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityInterceptorTest {

    private static String text(View view) {
        // Gathers the text of every TextView under a view, depth first, with a newline after each
        // one. A view that is neither a TextView nor a ViewGroup contributes an empty string.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void reloadWithTheServerStoppedShowsServerUnreachable() throws Exception {
        HmServer server = TestApp.startServer();
        // Declared outside try so the activity can still receive the broadcast after finally has
        // stopped the server.
        ActivityController<HomeActivity> home;
        try {
            assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD).getResult());
            home = Robolectric.buildActivity(HomeActivity.class).setup();
            TestApp.await(ModesListGetEvent.class);
        } finally {
            server.stop();
        }
        // the network comes back: the dashboard's receiver has the devices reloaded
        home.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.await(NetworkConnectEvent.class);
        assertEquals(NetworkRequestEvent.RequestState.CONNECTION_ERROR, TestApp.await(NetworkRequestEvent.class).getState());
        String expected = home.get().getString(R.string.error_dlg_unable_to_connect_to_server);
        String shown = "";
        long end = System.currentTimeMillis() + 10_000;
        // The dialog appears asynchronously. The loop idles the main looper and re-reads the
        // latest dialog's text for up to ten seconds, and stops early once the text contains the
        // expected string.
        while (!shown.contains(expected) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            if (ShadowDialog.getLatestDialog() != null) shown = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        // The gathered text doubles as the failure message, so a failure shows what the dialog
        // actually said.
        assertTrue(shown, shown.contains(expected));
    }
}
