/*
 * Tests the home shell on a tall screen: tile clicks open the matching details fragment, and the
 * dashboard's reordering survives a reload of the device list. The add tile starts the add-device
 * screen after the base-station check. The reload goes through clearDevices and the next
 * DeviceListGetEvent. Tile order is compared by keys built from each container's device id or
 * phone identifier.
 */
package com.dortevik.hm.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.DeviceListGetEvent;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.ui.dashboard.Container;
import com.dortevik.hm.ui.dashboard.DashboardFragment;
import com.dortevik.hm.core.events.DarwinBaseStationAddSensorEvent;
import com.dortevik.hm.ui.device.AddDeviceActivity;
import com.dortevik.hm.ui.device.DeviceDetailsFragment;
import com.dortevik.hm.ui.device.GpsDeviceDetailsFragment;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home shell after sign-in and its dashboard (jobs 9 and 10), with the tile order the dashboard keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class HomeActivityTest {
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    @Test
    public void dashboardShowsSensorsAndPhoneAndOpensTheirDetails() {
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        // The phone tile is waited for before the sensor tile is clicked, so both kinds are on
        // screen.
        ViewFinder.until(activity, "Alex's phone");
        ViewFinder.click(ViewFinder.until(activity, "Front door"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.deviceDetailsTag)
                instanceof DeviceDetailsFragment);

        // Popping the back stack returns to the dashboard, whose title is checked before the phone
        // tile is opened.
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(activity.getString(R.string.home_tab_dashboard), activity.getSupportActionBar().getTitle().toString());
        ViewFinder.click(ViewFinder.until(activity, "Alex's phone"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.gpsDeviceDetailsTag)
                instanceof GpsDeviceDetailsFragment);
    }

    @Test
    public void reorderedTilesKeepTheirOrderAfterAReload() {
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        ViewFinder.until(activity, "Alex's phone");
        IDeviceManager devices = (IDeviceManager) ServiceManager.getInstance().getManager("device");
        // The manager's list is reversed in place and handed to the fragment as if the user had
        // dragged the tiles into that order.
        List<Container> order = devices.getContainers();
        Collections.reverse(order);
        ((DashboardFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.dashboardTag))
                .onItemsReordered(order);

        // Clearing the cache forces a fresh load, and awaiting the list event means the order has
        // been rebuilt.
        devices.clearDevices();
        TestApp.await(DeviceListGetEvent.class);
        // The app's own phone may register itself meanwhile; a new tile goes after the ordered ones.
        assertEquals(keys(order), keys(devices.getContainers()).subList(0, order.size()));
    }

    /**
     * Builds one key per tile: "device:" plus the id for a Device, otherwise "phone:" plus the
     * identifier, with the value cast to GpsDevice.
     */
    private static List<String> keys(List<Container> containers) {
        List<String> keys = new ArrayList<>();
        for (Container container : containers) {
            Object value = container.getValue();
            keys.add(value instanceof Device ? "device:" + ((Device) value).getDeviceId() : "phone:" + ((GpsDevice) value).getIdentificator());
        }
        return keys;
    }

    @Test
    public void plusTileOpensAddDeviceAfterTheBaseStationCheck() {
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        ViewFinder.until(activity, "Front door");
        // The add tile's label comes from the string resource, so the click follows the app's own
        // text.
        ViewFinder.click(ViewFinder.until(activity, activity.getString(R.string.dashboard_add_sensor)));
        // The check's answer is false here, and the add screen is still expected next.
        assertFalse(TestApp.await(DarwinBaseStationAddSensorEvent.class).isAddSensor());
        Intent next = ViewFinder.nextStarted(activity, AddDeviceActivity.class);
        assertNotNull(next);
        assertEquals(AddDeviceActivity.class.getName(), next.getComponent().getClassName());
    }
}
