/*
 * Checks that a StreamReady push, handed to the app by FcmHost, becomes a
 * ButterfleyeStreamMessage. The payload travels as a JSON string inside the data map, and its
 * deviceProxyId of 7 must come out as the message data's id. The test requires deliver to return
 * true, and it does not check the sign-in result.
 */
package com.dortevik.hm.core.managers.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.managers.push.messages.ButterfleyeStreamMessage;
import com.google.firebase.messaging.FcmHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class CameraPushTest {

    @Test
    public void streamReadyPushIsConvertedAndPosted() throws Exception {
        HmServer server = TestApp.startServer();
        try {
            TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD);
            Map<String, String> data = new HashMap<>();
            data.put("type", "StreamReady");
            data.put("payload", "{\"deviceProxyId\":7}");
            assertTrue(FcmHost.deliver(RuntimeEnvironment.getApplication(), data));
            assertEquals(7, TestApp.await(ButterfleyeStreamMessage.class).getData().getDeviceProxyId());
        } finally {
            server.stop();
        }
    }
}
