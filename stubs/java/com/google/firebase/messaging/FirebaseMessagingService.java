// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of firebase-messaging: the base of
// the app's service that receives pushes and new tokens. The app declares its subclass in the manifest
// with the action com.google.firebase.MESSAGING_EVENT; FcmHost, the stand-in for the Play services host,
// finds it there and calls it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each push that arrives for this app instance. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when this app instance gets a new token, which the app's server needs to send it pushes. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The host creates the service in the app's process: the application is its context. */
    void attachHost(Context base) {
        attachBaseContext(base);
    }
}
