/*
 * Robolectric tests of the system-notification settings reached from the More tab, using
 * MoreFragmentTest's helpers under a signed-in rule. openPowerSwitch reopens the screen and waits
 * for its load event, so each check reads switches from a fresh load and not from the earlier
 * view. The first two tests turn the power switch off and save through the save option. They check
 * that the change survives reopening and that the save item is enabled only while the switches
 * differ from what was last saved. A third test waits for the sensor list to hold four rows.
 */
package com.dortevik.hm.ui.more;

import static com.dortevik.hm.ui.more.MoreFragmentTest.current;
import static com.dortevik.hm.ui.more.MoreFragmentTest.openMore;
import static com.dortevik.hm.ui.more.MoreFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.SystemNotificationsEvent;
import com.dortevik.hm.core.events.SystemNotificationsUpdateEvent;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SystemNotificationFragmentTest {
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    /**
     * Pops the back stack first, so on a second call the screen opened earlier closes and the More
     * tab's row is on screen again; on the first call there is nothing to pop.
     */
    private static PreferenceSwitchItem openPowerSwitch(HomeActivity home) {
        home.getSupportFragmentManager().popBackStackImmediate();
        home.findViewById(R.id.more_notif_system_notifications).performClick();
        // An empty message on the load event counts as a successful load; the switch is read only
        // after it.
        assertEquals("", TestApp.await(SystemNotificationsEvent.class).getMessage());
        return home.findViewById(R.id.notif_system_telo_loses_power);
    }

    @Test
    public void aSystemNotificationTurnedOffIsOffAfterReopening() {
        HomeActivity home = openMore();
        PreferenceSwitchItem power = openPowerSwitch(home);
        assertTrue(power.getSwitch().isChecked());

        power.getSwitch().performClick();
        // Calls the fragment's handler directly with a fake item carrying the save id, so no
        // options menu has to be built.
        current(home).onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("", TestApp.await(SystemNotificationsUpdateEvent.class).getMessage());

        assertFalse(openPowerSwitch(home).getSwitch().isChecked());
        // The battery reminder staying on shows that the save changed only the switch that was
        // clicked.
        assertTrue(((PreferenceSwitchItem) home.findViewById(R.id.notif_system_reminder_batteries)).getSwitch().isChecked());
    }

    @Test
    public void afterASaveTurningTheSwitchBackOnIsAChangeToSave() {
        HomeActivity home = openMore();
        PreferenceSwitchItem power = openPowerSwitch(home);
        // Rebuilding the options menu and idling gives the shadow a real Menu whose save item the
        // fragment enables and disables.
        home.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(home).getOptionsMenu();

        power.getSwitch().performClick();
        assertTrue(menu.findItem(R.id.action_save).isEnabled());
        current(home).onOptionsItemSelected(menu.findItem(R.id.action_save));
        assertEquals("", TestApp.await(SystemNotificationsUpdateEvent.class).getMessage());
        // Right after a save the shown values equal the saved ones, so save must be off.
        assertFalse("Save on with nothing changed since the save", menu.findItem(R.id.action_save).isEnabled());

        power.getSwitch().performClick();
        // Turning the switch back on makes it differ from the saved off state, so save must be on
        // again.
        assertTrue("Save off after turning it back on", menu.findItem(R.id.action_save).isEnabled());
    }

    @Test
    public void sensorNotificationsListTheSensorsFromTheServer() throws Exception {
        HomeActivity home = openMore();
        home.findViewById(R.id.more_notif_sensor_notifications).performClick();
        assertTrue(current(home) instanceof NotificationDevicesFragment);
        RecyclerView list = home.findViewById(R.id.devices_recycler_view);
        // The adapter may still be missing while the data loads, so the check guards against null
        // before counting.
        until("the sensors", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
    }
}
