package component;

import androidx.work.WorkManager;

import com.dortevik.hm.HMApplication;

/**
 * The application-wide objects, made once per process.
 */
public final class AppComponent {

    private static AppComponent component;

    private final HMApplication application;

    private AppComponent(HMApplication application) {
        this.application = application;
    }

    public static synchronized AppComponent get(HMApplication application) {
        if (component == null) {
            component = new AppComponent(application);
        }
        return component;
    }

    public HMApplication getApplication() {
        return application;
    }

    /**
     * WorkManager set up on demand from the application's configuration (HMApp is its provider).
     */
    public WorkManager getWorkManager() {
        return WorkManager.getInstance(application);
    }
}
