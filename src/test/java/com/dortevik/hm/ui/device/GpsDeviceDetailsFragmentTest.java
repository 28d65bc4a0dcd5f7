/*
 * Renames another phone on its details screen, then taps the home/away influence switch. It checks
 * that the server's update for that phone has geofencing off and keeps the new name.
 */
package com.dortevik.hm.ui.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.GpsDeviceRenameEvent;
import com.dortevik.hm.core.events.GpsDeviceUpdateEvent;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.home.ViewFinder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Phone details (job 22): the switch takes another phone out of geofencing on the server, keeping its new name. */
@RunWith(RobolectricTestRunner.class)
public class GpsDeviceDetailsFragmentTest {
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    @Test
    public void switchTogglesGeofencingParticipation() {
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        ViewFinder.click(ViewFinder.until(activity, "Alex's phone"));
        ViewFinder.click(activity.findViewById(R.id.device_details_rename));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewFinder.first(dialog.getWindow().getDecorView(), EditText.class).setText("Kitchen iPad");
        ViewFinder.click(dialog.findViewById(android.R.id.button1));
        // The rename is awaited before the switch tap, so the later update is made after the new
        // name is stored.
        TestApp.await(GpsDeviceRenameEvent.class);
        activity.findViewById(R.id.gpDeviceHomeAwayInfluence).performClick();
        GpsDeviceUpdateEvent event = TestApp.await(GpsDeviceUpdateEvent.class);
        // Updates for other phones may arrive first, so events are taken until one matches the
        // opened phone's identifier.
        while (!"pixel-of-alex".equals(event.getDevice().getIdentificator())) {
            event = TestApp.await(GpsDeviceUpdateEvent.class);
        }
        assertEquals("pixel-of-alex", event.getDevice().getIdentificator());
        // Geofencing being off is the change the switch tap made.
        assertFalse(event.getDevice().isGeofencingEnabled());
        assertEquals("Kitchen iPad", event.getDevice().getName());
    }
}
