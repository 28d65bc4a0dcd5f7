/*
 * Turns a GpsDevice home or away state into notification text and hands it to
 * LocationUpdateService through an Intent whose extras carry an update flag, a title and a summary
 * line.
 */
package com.dortevik.hm.core.geofencing.worker;

import android.content.Context;
import android.content.Intent;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.service.LocationUpdateService;

public final class WorkerUtils {

    private static final String TAG = WorkerUtils.class.getSimpleName();

    private WorkerUtils() {}

    public static final WorkerUtils INSTANCE = new WorkerUtils();

    // sends the geofencing state to LocationUpdateService so it can update its notification
    public static void showGeofencingState(Context context, GpsDevice.State state) {
        String msg;
        switch (state) {
            case Home:
                msg = context.getString(R.string.geofencing_service_msg_home);
                break;

            case Away:
            // Away, and any state other than Home, gets the away text; a null state throws
            // NullPointerException at the switch.
            default:
                msg = context.getString(R.string.geofencing_service_msg_away);
                break;
        }

        Intent intent = new Intent(context, LocationUpdateService.class);
        // The true flag marks the intent as a notification update; the title is the state text and
        // the message is the fixed summary string.
        intent.putExtra("notification_update_key", true);
        intent.putExtra("notification_update_title", msg);
        intent.putExtra("notification_update_msg", context.getString(R.string.geofencing_service_msg_summary));
        LocationUpdateService.Companion.startService(context, intent);
    }
}
