/*
 * Builds and posts the ongoing grace-period countdown notification through its wrapped context.
 * buildSirenNotification returns a builder that callers can adjust before passing it with an id to
 * showNotification. showNotification posts only when the user has notifications enabled, and
 * reusing an id replaces the shown notification.
 */
package com.dortevik.hm.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.home.HomeActivity;

public class NotificationHelper extends ContextWrapper {

    private NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);
    }

    public static NotificationHelper create(Context context) {
        return new NotificationHelper(context);
    }

    private CharSequence getGracePeriodText() {
        return getBaseContext().getResources().getString(R.string.grace_period);
    }

    /**
     * Looked up once and cached for later calls.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private int getAppIcon() {
        return R.mipmap.ic_launcher;
    }

    /**
     * The countdown becomes the body text as plain digits, e.g. 15 shows as 15; tapping opens
     * HomeActivity, and ongoing keeps the notification from being swiped away.
     */
    public NotificationCompat.Builder buildSirenNotification(long countdown) {
        CharSequence name = getGracePeriodText();
        // On Android 8.0 and later the notification appears only if a channel with this id exists.
        return new NotificationCompat.Builder(getBaseContext(), "Siren channel")
                .setContentIntent(PendingIntent.getActivity(getBaseContext(), 0, new Intent(this, HomeActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setShowWhen(false)
                .setSmallIcon(getAppIcon())
                .setContentTitle(name)
                .setContentText(countdown + "")
                .setOngoing(true);
    }

    public void showNotification(int id, NotificationCompat.Builder builder) {
        NotificationManager nm = getNotificationManager();
        // When notifications are disabled the build is skipped and nothing is posted.
        if (nm.areNotificationsEnabled()) {
            nm.notify(id, builder.build());
        }
    }
}
