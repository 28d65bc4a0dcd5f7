/*
 * Robolectric test that turns a sensor's SMS alert on for the Night mode and then off again,
 * checking after each save that reopening the settings shows the saved state. openFrontDoor opens
 * the mode's details, clicks the first device row and builds the notification settings activity
 * from the intent the home activity started. save clicks the save item, hands the result back to
 * the home activity with that same intent and waits for a successful update event.
 */
package com.dortevik.hm.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.DeviceNotificationSettingsUpdateEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.modes.UiWait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 17: a sensor's SMS alert in Night, changed from the mode's details, stays as saved. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsFlowTest {

    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();
    /** The intent the mode details started the settings screen with, for its result. */
    private static Intent started;

    /** Opens Night's details, taps the front door and returns its notification settings screen. */
    private static NotificationSettingsActivity openFrontDoor(HomeActivity activity, Mode night) {
        activity.renameMode(night, false);
        RecyclerView devices = UiWait.until(() -> {
            RecyclerView list = activity.findViewById(R.id.mode_devices_list);
            return list != null && list.getAdapter().getItemCount() > 0 ? list : null;
        });
        // The list is measured and laid out by hand at 1000 by 4000 pixels, so position 0 has a
        // view holder to click.
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 4000);
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        started = shadowOf(activity).getNextStartedActivity();
        // The row click must have started the notification settings screen and not some other
        // activity.
        assertEquals(NotificationSettingsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationSettingsActivity.class, started).setup().get();
    }

    private static void save(HomeActivity activity, NotificationSettingsActivity settings) {
        shadowOf(settings).clickMenuItem(R.id.action_save);
        ShadowActivity shadow = shadowOf(settings);
        // The save is expected to finish the settings screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result is handed back with the same intent the home activity started, after which
        // the settings update is awaited.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadow.getResultIntent());
        assertTrue(TestApp.await(DeviceNotificationSettingsUpdateEvent.class).isSuccess());
        activity.onBackPressed();
        // Back is pressed and the looper idled before the next opening.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsAlertForNightStaysAsSaved() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        app.screen = home;
        HomeActivity activity = home.get();
        // Stays null if no mode in the list is named Night.
        Mode night = null;
        for (Mode mode : TestApp.await(ModesListGetEvent.class).getModes()) {
            if ("Night".equals(mode.getName())) night = mode;
        }

        NotificationSettingsActivity settings = openFrontDoor(activity, night);
        ((PreferenceSwitchItem) settings.findViewById(R.id.notify_sms)).getSwitch().performClick();
        save(activity, settings);
        // Reopening builds a new settings activity from a fresh intent, so the switch shows the
        // state after the save, not this screen's own state.
        assertTrue(((PreferenceSwitchItem) openFrontDoor(activity, night).findViewById(R.id.notify_sms)).getSwitch().isChecked());
        // Closes the details page opened by the check above before the next round.
        activity.onBackPressed();

        settings = openFrontDoor(activity, night);
        ((PreferenceSwitchItem) settings.findViewById(R.id.notify_sms)).getSwitch().performClick();
        save(activity, settings);
        // The second click turns the alert off again, and the reopened screen must show it off.
        assertFalse(((PreferenceSwitchItem) openFrontDoor(activity, night).findViewById(R.id.notify_sms)).getSwitch().isChecked());
    }
}
