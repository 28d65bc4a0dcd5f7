// Stand-in for the host side of Firebase Cloud Messaging, which on a phone is Google Play services: it
// takes the pushes sent to this app instance's token and hands each to the app's FirebaseMessagingService,
// and tells that service of a new token. Google's push service can't be reached here; the pushes come from
// the app's server replacement (stubs/server), which queues them per token:
//   GET <server>stubs/push/queue?token=<token>  ->  200 [{"data": {"type": "...", ...}, "notification": {"title": "...", "body": "..."}}, ...]
// (notification optional) and empties the queue. Nothing polls by itself: a test or a run calls poll.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FcmHost {
    /** The intent action of the app's messaging service in its manifest. */
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private FcmHost() {
    }

    /**
     * Fetches the pushes queued at the server replacement (base URL, e.g. http://127.0.0.1:8080/) for this
     * app instance's token and hands each to the app's messaging service. Returns how many were handed on;
     * none while the app has no token.
     */
    public static int poll(Context context, String serverUrl) throws IOException {
        String token = FirebaseMessaging.getInstance().currentToken();
        if (token == null) {
            return 0;
        }
        URL url = new URL(serverUrl + (serverUrl.endsWith("/") ? "" : "/") + "stubs/push/queue?token="
                + URLEncoder.encode(token, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        String body;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("push queue: HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
        int count = 0;
        for (JsonElement element : JsonParser.parseString(body).getAsJsonArray()) {
            JsonObject push = element.getAsJsonObject();
            Map<String, String> data = new HashMap<>();
            if (push.has("data")) {
                for (Map.Entry<String, JsonElement> entry : push.getAsJsonObject("data").entrySet()) {
                    JsonElement value = entry.getValue();
                    // data values are strings; a JSON value (e.g. a payload object) is sent as its text
                    data.put(entry.getKey(), value.isJsonNull() ? null
                            : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
            RemoteMessage.Notification notification = null;
            if (push.has("notification") && push.get("notification").isJsonObject()) {
                JsonObject part = push.getAsJsonObject("notification");
                notification = new RemoteMessage.Notification(text(part, "title"), text(part, "body"));
            }
            if (deliver(context, new RemoteMessage(UUID.randomUUID().toString(), data, notification))) {
                count++;
            }
        }
        return count;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** Hands a data push to the app's messaging service at once; false when the app declares none. */
    public static boolean deliver(Context context, Map<String, String> data) {
        return deliver(context, new RemoteMessage(UUID.randomUUID().toString(), data, null));
    }

    /** Hands a push with a notification part (title, body) to the app's messaging service at once. */
    public static boolean deliver(Context context, Map<String, String> data, String title, String body) {
        return deliver(context, new RemoteMessage(UUID.randomUUID().toString(), data, new RemoteMessage.Notification(title, body)));
    }

    private static boolean deliver(Context context, RemoteMessage message) {
        FirebaseMessagingService service = startService(context);
        if (service == null) {
            return false;
        }
        try {
            service.onMessageReceived(message);
        } finally {
            service.onDestroy();
        }
        return true;
    }

    /** Tells the app's messaging service of a new token, later on the main thread, as the host does. */
    static void newToken(Context context, String token) {
        new Handler(Looper.getMainLooper()).post(() -> {
            FirebaseMessagingService service = startService(context);
            if (service != null) {
                try {
                    service.onNewToken(token);
                } finally {
                    service.onDestroy();
                }
            }
        });
    }

    /** Creates the app's service for MESSAGING_EVENT, found in its manifest; null when it declares none. */
    private static FirebaseMessagingService startService(Context context) {
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return null;
        }
        String name = services.get(0).serviceInfo.name;
        FirebaseMessagingService service;
        try {
            service = Class.forName(name, true, context.getClassLoader())
                    .asSubclass(FirebaseMessagingService.class).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the messaging service " + name, e);
        }
        service.attachHost(context.getApplicationContext());
        service.onCreate();
        return service;
    }
}
