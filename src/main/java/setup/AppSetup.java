package setup;

import com.dortevik.hm.HMApplication;
import com.dortevik.hm.core.utils.appcenter.CrashesListener;
import com.microsoft.appcenter.crashes.Crashes;

/**
 * Last setup step of the application start: crash reports go through CrashesListener, which
 * writes each sent crash to the logger.
 */
public final class AppSetup {

    private AppSetup() {
    }

    public static void install(HMApplication application) {
        Crashes.setListener(new CrashesListener());
    }
}
