// Stand-in for com.google.firebase.FirebaseApp of firebase-common: the Firebase services here are local
// stand-ins that talk to no Google server, so the app needs no options (project id, API key), only the
// application context. FirebaseInitProvider, declared in the app's manifest, initializes it at start
// (where the host creates no manifest providers, getInstance makes it for the running application).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Initializes the default app for this application; an app of the same application is kept. A new
     * application object (a new process, or a new Robolectric test) gets a new default app.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.applicationContext != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    /**
     * The default app. A host that creates no manifest providers (Robolectric) has run no
     * FirebaseInitProvider: there the default app is made for the running application on first use.
     */
    public static synchronized FirebaseApp getInstance() {
        Context running = runningApplication();
        if (running != null && (instance == null || instance.applicationContext != running)) {
            instance = new FirebaseApp(running);
        }
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    private static Context runningApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
