package setup;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dortevik.hm.HMApplication;
import com.dortevik.hm.R;
import com.dortevik.hm.core.utils.appcenter.CrashesListener;
import com.microsoft.appcenter.crashes.Crashes;

/**
 * Last setup step of the application start: crash reports go through CrashesListener, which
 * writes each sent crash to the logger, and the arming countdown's notification channel exists.
 */
public final class AppSetup {

    private AppSetup() {
    }

    public static void install(HMApplication application) {
        Crashes.setListener(new CrashesListener());
        NotificationManagerCompat.from(application).createNotificationChannel(new NotificationChannelCompat.Builder(
                "Siren channel", NotificationManagerCompat.IMPORTANCE_LOW).setName(application.getString(R.string.grace_period)).build());
    }
}
