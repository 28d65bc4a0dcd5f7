package com.dortevik.hm.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.DarwinBaseStationAddSensorEvent;
import com.dortevik.hm.ui.device.AddDeviceActivity;
import com.dortevik.hm.ui.device.DeviceDetailsFragment;
import com.dortevik.hm.ui.device.GpsDeviceDetailsFragment;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.HmServer;

/** The home shell after sign-in and its dashboard (jobs 9 and 10). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class HomeActivityTest {
    private HmServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD);
    }

    @After
    public void tearDown() {
        ViewFinder.closeAll();
        server.stop();
    }

    @Test
    public void dashboardShowsSensorsAndPhoneAndOpensTheirDetails() {
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        ViewFinder.until(activity, "Alex's phone");
        ViewFinder.click(ViewFinder.until(activity, "Front door"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.deviceDetailsTag)
                instanceof DeviceDetailsFragment);

        activity.getSupportFragmentManager().popBackStackImmediate();
        ViewFinder.click(ViewFinder.until(activity, "Alex's phone"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.gpsDeviceDetailsTag)
                instanceof GpsDeviceDetailsFragment);
    }

    @Test
    public void plusTileOpensAddDeviceAfterTheBaseStationCheck() {
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        ViewFinder.until(activity, "Front door");
        ViewFinder.click(activity.findViewById(R.id.device_item_plus_icon));
        assertFalse(TestApp.await(DarwinBaseStationAddSensorEvent.class).isAddSensor());
        Intent next = ViewFinder.nextStarted(activity, AddDeviceActivity.class);
        assertNotNull(next);
        assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());
    }
}
