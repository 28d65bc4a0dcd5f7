/*
 * Checks that without the native logging library the app makes the empty logger, still signs in,
 * and uploads nothing to the log sink.
 */
package com.dortevik.hm.core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.LoginEvent;
import com.dortevik.hm.core.interfaces.ILoggerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.HmServer;

/** Runs in its own JVM, whose library path has no cl-lib (pom.xml: surefire execution without-cl-lib). */
@RunWith(RobolectricTestRunner.class)
public class EmptyLoggerManagerTest {

    @Test
    public void withoutTheNativeLibraryTheAppSignsInAndUploadsNoLogs() throws Exception {
        ILoggerManager logger = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
        // The logger's class name is the failure message, so a failure shows which logger was made
        // instead.
        assertTrue(logger.getClass().getName(), logger instanceof EmptyLoggerManager);
        HmServer server = TestApp.startServer();
        try {
            // The upload address points at this server, minus one trailing slash, so any upload
            // would appear in clientLogs. The half-second wait gives such an upload time to
            // arrive.
            System.setProperty("hm.log.url", server.baseUrl().replaceFirst("/$", ""));
            assertEquals(LoginEvent.LoginResult.OK, TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD).getResult());
            logger.closeLog();
            Thread.sleep(500);
            assertTrue(server.clientLogs().isEmpty());
        } finally {
            server.stop();
        }
    }
}
