package startup;

import com.dortevik.hm.HMApplication;
import com.dortevik.hm.core.utils.ClPreferencesSettings;

/**
 * First-run work of the application start, done once the managers exist.
 */
public final class AppStartup {

    private AppStartup() {
    }

    /**
     * On a device with no stored account the current device settings are stored and logged, so
     * later foreground syncs compare against them.
     */
    public static void run(HMApplication application) {
        ClPreferencesSettings.initializeIfNoAccounts(application);
    }
}
