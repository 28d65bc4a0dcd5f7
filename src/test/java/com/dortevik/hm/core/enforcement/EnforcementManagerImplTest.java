/*
 * Exercises the app's reaction when the server changes which device may use the account: another
 * phone taking over, this phone being taken over, and a tier change that alters the feature list.
 * Each test starts its own server and signs in through FcmMessagingServiceTest.signInRegistered,
 * so a push token is registered. The test then changes server-side state with ServerControl and
 * delivers the resulting push with FcmHost. Every wait is a loop with a ten-second limit that
 * fails with a message once the limit passes.
 */
package com.dortevik.hm.core.enforcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.enforcement.models.Feature;
import com.dortevik.hm.core.events.LoginEvent;
import com.dortevik.hm.core.events.LogoutEvent;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.push.FcmMessagingServiceTest;
import com.dortevik.hm.ui.login.LoginActivity;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FcmHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.server.HmServer;
import stubs.server.ServerControl;

@RunWith(RobolectricTestRunner.class)
public class EnforcementManagerImplTest {

    private static void poll(HmServer server) throws Exception {
        // FcmHost.poll must report exactly one delivery, namely the push queued by the server
        // change just made.
        assertEquals(1, FcmHost.poll(RuntimeEnvironment.getApplication(), server.baseUrl()));
    }

    @Test
    public void secondPhoneOnASingleDeviceTierTakesOverAfterTheMultipleDevicesDialog() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            // signed in once, the app knows its installation id; then another phone becomes the active one
            FcmMessagingServiceTest.signInRegistered(server);
            ServerControl.otherPhone(server, TestApp.PHONE, "first-phone", "first-token", true);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.number)).setText(TestApp.PHONE);
            ((EditText) login.findViewById(R.id.password)).setText(TestApp.PASSWORD);
            login.findViewById(R.id.login_button).performClick();
            // Signing in while another phone is active must end in MULTIPLE_DEVICES, and the
            // dialog that result opens must offer the positive button that confirms the take-over.
            assertEquals(LoginEvent.LoginResult.MULTIPLE_DEVICES, TestApp.await(LoginEvent.class).getResult());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog.findViewById(R.id.dialog_positive_button));
            dialog.findViewById(R.id.dialog_positive_button).performClick();

            // The installation id is what the server records as the active device. The loop runs
            // the main looper until the server reports this id for the account.
            String udid = FirebaseInstallations.getInstance().getId().getResult();
            long end = System.currentTimeMillis() + 10_000;
            while (!udid.equals(ServerControl.activeUdid(server, TestApp.PHONE))) {
                assertTrue("no take-over", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The phone that lost its place must have been queued an UdidChanged push. Its payload
            // is a JSON string, parsed here, that names the new device's id.
            List<JsonObject> toFirst = ServerControl.queuedPushes(server, "first-token");
            JsonObject last = toFirst.get(toFirst.size() - 1);
            assertEquals("UdidChanged", last.get("type").getAsString());
            assertEquals(udid, JsonParser.parseString(last.get("payload").getAsString())
                    .getAsJsonObject().get("udid").getAsString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void phoneTakenOverByAnotherLogsOut() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            String token = FcmMessagingServiceTest.signInRegistered(server);
            ServerControl.otherPhone(server, TestApp.PHONE, "second-phone", "second-token", true);
            // After the other phone takes over, the delivered push must make the app log out.
            poll(server);
            assertEquals(LogoutEvent.LogoutResult.OK, TestApp.await(LogoutEvent.class).getResult());
            // The for loop uses its update step to sleep 20 ms and keeps checking the login
            // manager until it is no longer authenticated. The old push token must then be gone
            // from the server's list.
            for (long end = System.currentTimeMillis() + 10_000; ((ILoginManager) ServiceManager.getInstance().getManager("login")).isAuthenticated(); Thread.sleep(20)) {
                assertTrue("still signed in", System.currentTimeMillis() < end);
            }
            assertFalse(ServerControl.registeredTokens(server, TestApp.PHONE).contains(token));
        } finally {
            server.stop();
        }
    }

    @Test
    public void tierChangeRefreshesTheFeatures() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            FcmMessagingServiceTest.signInRegistered(server);
            EnforcementManager enforcement = (EnforcementManager) ServiceManager.getInstance().getManager("enforcement");
            long end = System.currentTimeMillis() + 10_000;
            // The feature list arrives after sign-in, so the test waits for the single-device
            // feature before asserting that the multi-device one is off.
            while (!enforcement.isFeatureAvailable(Feature.USE_ON_SINGLE_DEVICE)) {
                assertTrue("no feature list", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            assertFalse(enforcement.isFeatureAvailable(Feature.USE_ON_MULTIPLE_DEVICES));
            // Moving the account to another tier queues a push. Polling it must refresh the list
            // until the multi-device feature becomes available.
            ServerControl.setTier(server, TestApp.PHONE, "DIY_MONITORING");
            poll(server);
            end = System.currentTimeMillis() + 10_000;
            while (!enforcement.isFeatureAvailable(Feature.USE_ON_MULTIPLE_DEVICES)) {
                assertTrue("features not refreshed", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } finally {
            server.stop();
        }
    }
}
