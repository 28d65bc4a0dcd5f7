/*
 * Tests the sensor details screen reached from the "Front door" tile: renaming through a dialog,
 * refusing an empty name, unpairing, and the tamper-notification switch when the server rejects
 * the change. Two private helpers hold the shared steps: openDetails starts home and opens the
 * tile, and rename fills and confirms the dialog and returns it, so a test can check whether it
 * closed. Results are read from events awaited through TestApp.await. Reloads go through a new
 * HomeActivity or a cleared device list, so values come back from the stub server.
 */
package com.dortevik.hm.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.DeviceListGetEvent;
import com.dortevik.hm.core.events.DeviceRenameEvent;
import com.dortevik.hm.core.events.DeviceTamperNotificationUpdateEvent;
import com.dortevik.hm.core.events.DeviceUnpairEvent;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.net.WebApiHelper;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.dashboard.DashboardFragment;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.home.ViewFinder;
import com.dortevik.hm.ui.modes.UiWait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sensor details (job 16): rename through the dialog, the server keeps it; an empty name is refused; unpair. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsFragmentTest {
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    @Test
    public void renameShowsTheNewNameAfterReload() {
        HomeActivity activity = openDetails();
        Dialog dialog = rename(activity, "Back door");
        // A null message on the rename event means the server accepted the name, and the dialog
        // then closes.
        assertNull(TestApp.await(DeviceRenameEvent.class).getMessage());
        assertFalse(dialog.isShowing());

        HomeActivity reloaded = ViewFinder.start(HomeActivity.class, null);
        ViewFinder.until(reloaded, "Back door");
    }

    @Test
    public void emptyRenameIsRefused() {
        HomeActivity activity = openDetails();
        Dialog dialog = rename(activity, "");
        // With an empty name the dialog stays open and the rename control stays enabled, so the
        // user can try again.
        assertTrue(dialog.isShowing());
        assertTrue(activity.findViewById(R.id.device_details_rename).isEnabled());
    }

    @Test
    public void unpairedSensorLeavesTheAccount() {
        HomeActivity activity = openDetails();
        ViewFinder.click(activity.findViewById(R.id.device_details_unpair));
        // button1 is the dialog's positive button, which confirms the unpair.
        ViewFinder.click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        DeviceUnpairEvent unpaired = TestApp.await(DeviceUnpairEvent.class);
        // 101 is the id expected for the sensor that openDetails opens.
        assertEquals(101, unpaired.getDeviceId());
        assertTrue(unpaired.getMessage() == null || unpaired.getMessage().isEmpty());
        // After unpairing, the screen returns to the dashboard.
        assertTrue(UiWait.shows(activity, DashboardFragment.class));

        IDeviceManager devices = (IDeviceManager) ServiceManager.getInstance().getManager("device");
        // Clearing the cached list makes the manager fetch it again. The awaited list event marks
        // the new list as loaded, so the loop checks server data.
        devices.clearDevices();
        TestApp.await(DeviceListGetEvent.class);
        for (Device device : devices.getDevices()) assertNotEquals(101, device.getDeviceId());
    }

    /** Tamper notifications on; the server refuses the change twice (the sensor was unpaired elsewhere): the switch goes back on both times. */
    @Test
    public void refusedTamperChangeTurnsTheSwitchBackOnEachTime() throws Exception {
        HomeActivity activity = openDetails();
        PreferenceSwitchItem tamper = activity.findViewById(R.id.device_details_tamper_notification);
        // The switch is read only after it becomes enabled, once the sensor's settings have
        // loaded.
        UiWait.until(tamper::isEnabled);
        assertTrue(tamper.getSwitch().isChecked());
        // Deletes sensor 101 directly on the stub server with the app's access token. The app
        // still shows the sensor, but the server no longer has it.
        HttpURLConnection unpair = (HttpURLConnection) new URL(app.server.baseUrl()
                + "home_monitoring/devices/101?access_token=" + WebApiHelper.getAccessToken()).openConnection();
        unpair.setRequestMethod("DELETE");
        assertEquals(200, unpair.getResponseCode());

        // Two rounds check that the switch goes back on after every refusal, not only after the
        // first one.
        for (int i = 0; i < 2; i++) {
            tamper.getSwitch().performClick();
            // The update event carries the server's refusal text for the missing device.
            assertEquals("No device 101", TestApp.await(DeviceTamperNotificationUpdateEvent.class).getMessage());
            assertTrue(tamper.getSwitch().isChecked());
        }
    }

    /**
     * Starts home, waits within ViewFinder's limit for the sensor tile, then clicks the tile to
     * open its details.
     */
    private static HomeActivity openDetails() {
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        ViewFinder.click(ViewFinder.until(activity, "Front door"));
        return activity;
    }

    /**
     * Opens the rename dialog, types into its first text field and confirms with the positive
     * button. It returns the dialog without waiting for the server's answer.
     */
    private static Dialog rename(HomeActivity activity, String name) {
        ViewFinder.click(activity.findViewById(R.id.device_details_rename));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewFinder.first(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        ViewFinder.click(dialog.findViewById(android.R.id.button1));
        return dialog;
    }
}
