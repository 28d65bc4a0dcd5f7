/*
 * The code opens an app's page through a market details link built from the app id. The intent
 * starts as a new task because the context may not be an activity. When no app handles that link,
 * the same id is opened as a Play Store web page.
 */
package com.dortevik.hm.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in the app store, or in the browser when no store app is installed.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * Only delegates, so packageName is used as the app id.
     */
    public static void openAppStore(Context context, String packageName) {
        openPlayMarket(context, packageName);
    }

    public static void openPlayMarket(Context context, String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This second start has no catch, so it still throws ActivityNotFoundException when no
            // app can open the web link either.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
