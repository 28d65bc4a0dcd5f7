package com.dortevik.hm.ui.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.GpsDeviceUpdateEvent;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.home.ViewFinder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone details (job 22): the switch takes another phone out of geofencing on the server. */
@RunWith(RobolectricTestRunner.class)
public class GpsDeviceDetailsFragmentTest {
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    @Test
    public void switchTogglesGeofencingParticipation() {
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        ViewFinder.click(ViewFinder.until(activity, "Alex's phone"));
        activity.findViewById(R.id.gpDeviceHomeAwayInfluence).performClick();
        GpsDeviceUpdateEvent event = TestApp.await(GpsDeviceUpdateEvent.class);
        while (!"pixel-of-alex".equals(event.getDevice().getIdentificator())) {
            event = TestApp.await(GpsDeviceUpdateEvent.class);
        }
        assertEquals("pixel-of-alex", event.getDevice().getIdentificator());
        assertFalse(event.getDevice().isGeofencingEnabled());
    }
}
