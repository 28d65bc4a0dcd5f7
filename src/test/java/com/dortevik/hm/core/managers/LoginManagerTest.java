/*
 * Checks sign-in against a stub server started for the test. A wrong password must yield
 * UNAUTHORIZED, and then the seeded phone and password must yield OK. The server is stopped in
 * finally, so a failed assertion still shuts it down.
 */
package com.dortevik.hm.core.managers;

import static org.junit.Assert.assertEquals;

import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.LoginEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    @Test
    public void wrongPasswordIsUnauthorizedAndSeededAccountSignsIn() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            assertEquals(LoginEvent.LoginResult.UNAUTHORIZED, TestApp.signIn(TestApp.PHONE, "wrongpass1").getResult());
            assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD).getResult());
        } finally {
            server.stop();
        }
    }
}
