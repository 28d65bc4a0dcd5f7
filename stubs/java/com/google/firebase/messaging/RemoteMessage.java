// Stand-in for com.google.firebase.messaging.RemoteMessage of firebase-messaging: one push as the
// messaging host (FcmHost here) hands it to the app's FirebaseMessagingService: its id, its data map
// and the notification part, if the push has one.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    /** The notification part of a push: what the system shows. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final String messageId;
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(String messageId, Map<String, String> data, Notification notification) {
        this.messageId = messageId;
        this.data = new HashMap<>(data);
        this.notification = notification;
    }

    public String getMessageId() {
        return messageId;
    }

    /** The push's data; a map of this message that the receiver may change. */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
