// Stand-in for com.google.firebase.messaging.FirebaseMessaging of firebase-messaging. The real library
// gets this app instance's push token from Google's servers, which can't be reached here: the token is
// made on the device instead, a random UUID made once and kept in the app's preferences until
// deleteToken. A new token is handed to the app's FirebaseMessagingService.onNewToken through FcmHost,
// as the real host does; pushes for the token come from the app's server replacement (FcmHost.poll).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static FirebaseMessaging instance;

    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    /** The instance of the default FirebaseApp (which must be initialized, as for the real library). */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return app.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The current token, or null while none was made (or after deleteToken). */
    synchronized String currentToken() {
        return preferences().getString(KEY_TOKEN, null);
    }

    /** This app instance's token; the first call (and the first after deleteToken) makes a new one. */
    public Task<String> getToken() {
        String token;
        synchronized (this) {
            token = currentToken();
            if (token != null) {
                return Tasks.forResult(token);
            }
            token = UUID.randomUUID().toString();
            preferences().edit().putString(KEY_TOKEN, token).commit();
        }
        FcmHost.newToken(app.getApplicationContext(), token);
        return Tasks.forResult(token);
    }

    /** Drops the token: pushes sent to it no longer reach this app instance. */
    public synchronized Task<Void> deleteToken() {
        preferences().edit().remove(KEY_TOKEN).commit();
        return Tasks.forResult(null);
    }
}
