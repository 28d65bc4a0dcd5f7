/*
 * Checks that leaving the terms screen with its back button signs the user out. The logout must
 * report OK, and the activity must finish with RESULT_CANCELED. The login manager must then report
 * no session, and the "is_eula_read" preference must stay false. The accept button is also
 * disabled when the screen opens.
 */
package com.dortevik.hm.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.LogoutEvent;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class EulaActivityTest {

    @Test
    public void cancellingTheTermsLogsOutWithoutStoringThem() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            // Signs in first so that there is a session to log out of.
            TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD);
            EulaActivity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
            assertFalse(eula.findViewById(R.id.eula_accept).isEnabled());
            eula.findViewById(R.id.eula_back).performClick();
            // Blocks until the logout event arrives and checks its result.
            assertEquals(LogoutEvent.LogoutResult.OK, TestApp.await(LogoutEvent.class).getResult());
            assertTrue(eula.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(eula).getResultCode());
            assertFalse(((ILoginManager) ServiceManager.getInstance().getManager("login")).isAuthenticated());
            // The false default makes a missing key count as not stored.
            assertFalse(((IStorageManager) ServiceManager.getInstance().getManager("storage"))
                    .getPreferenceHelper().getBoolean("is_eula_read", false));
        } finally {
            server.stop();
        }
    }
}
