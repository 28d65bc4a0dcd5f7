/*
 * Test push body: a top-level type "test_push" plus a nested payload typed "TestPush" with a
 * creation timestamp and a local_number. Overriding setName keeps local_number equal to the
 * top-level name; if setName is never called both stay null.
 */
package com.dortevik.hm.core.models.internal.push;

import com.google.gson.annotations.SerializedName;

public class HttpPushTestRequest extends HttpPushRequest {
    private static class Payload {
        @SerializedName("type")
        private String type;

        @SerializedName("time_stamp")
        private long timeStamp;

        @SerializedName("local_number")
        private String localNumber;

        Payload() {
            type = "TestPush";
            // Taken at construction in epoch milliseconds, not when the request is sent.
            timeStamp = System.currentTimeMillis();
        }

        @SuppressWarnings("WeakerAccess")
        static void setLocalNumber(Payload payload, String localNumber) {
            payload.localNumber = localNumber;
        }
    }

    @SerializedName("type")
    private String type;

    @SerializedName("payload")
    private Payload payload;

    HttpPushTestRequest() {
        type = "test_push";
        payload = new Payload();
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        Payload.setLocalNumber(payload, name);
    }
}
