/*
 * Drives the add-device flow against the signed-in test app: picking the first list item, the plan
 * check allowing a sensor, pairing mode, pulling the server's pushed messages, naming the paired
 * sensor and finding that name on a reloaded dashboard. The same test then repeats the pick once
 * the plan is full and follows the upgrade offer to its unpaid-order message. Each step waits on
 * an event through TestApp.await, so the assertions follow the order in which the app posts those
 * events.
 */
package com.dortevik.hm.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.CanAddSensorEvent;
import com.dortevik.hm.core.events.DeviceRegisterNewEvent;
import com.dortevik.hm.core.events.TeloPairingModeChangedEvent;
import com.dortevik.hm.core.events.UserServiceUpgradeEvent;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.models.CanAddDevice;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.home.ViewFinder;
import com.google.firebase.messaging.FcmHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Add a device (job 19): door sensor, the plan check, pairing at the base station, naming, the plan limit. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    /**
     * The rule signs in before each test and supplies the stub server whose base URL the push poll
     * uses.
     */
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    @Test
    public void pairedDoorSensorIsNamedAndShownOnTheDashboard() throws Exception {
        HomeActivity home = ViewFinder.start(HomeActivity.class, null);
        // Waiting for the existing sensor tile means home has loaded its list before the add flow
        // starts. Home is also the activity whose started intents are read later.
        ViewFinder.until(home, "Front door");
        AddDeviceActivity add = ViewFinder.start(AddDeviceActivity.class, null);
        RecyclerView list = add.findViewById(R.id.add_device_list);
        // Position 0 is taken as the door sensor, as the type assertion further down expects.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(CanAddDevice.UserAbleToAdd.YES, TestApp.await(CanAddSensorEvent.class).getDevice().getUserAbleToAdd());

        assertEquals(ITeloManager.PairingState.IN_PROGRESS, TestApp.await(TeloPairingModeChangedEvent.class).getPairingState());
        // Delivers the server's pending push messages to the app and expects three of them. The
        // naming screen is then looked for among the intents home started.
        assertEquals(3, FcmHost.poll(RuntimeEnvironment.getApplication(), app.server.baseUrl()));
        Intent naming = ViewFinder.nextStarted(home, NewDeviceActivity.class);
        assertNotNull(naming);
        // The intent carries the paired devices under "new_devices"; only the first is checked.
        ArrayList<Device> paired = naming.getParcelableArrayListExtra("new_devices");
        assertEquals(Device.Type.DOOR_SENSOR, paired.get(0).getType());

        // Starting the naming screen with the same intent home produced gives it the same paired
        // list.
        NewDeviceActivity newDevice = ViewFinder.start(NewDeviceActivity.class, naming);
        ViewFinder.first(newDevice.findViewById(R.id.new_device_name), EditText.class).setText("Hall door");
        ViewFinder.click(newDevice.findViewById(R.id.new_device_next_btn));
        // The register event carries the name the server accepted, so this checks that the typed
        // text was sent.
        assertEquals("Hall door", TestApp.await(DeviceRegisterNewEvent.class).getDevice().getDeviceName());

        // A new home instance loads the list again, so the name is read from a fresh load rather
        // than from the first screen's views.
        HomeActivity reloaded = ViewFinder.start(HomeActivity.class, null);
        ViewFinder.until(reloaded, "Hall door");

        // The fifth sensor fills the plan: the next one is offered an upgrade, whose order stays unpaid.
        AddDeviceActivity again = ViewFinder.start(AddDeviceActivity.class, null);
        ((RecyclerView) again.findViewById(R.id.add_device_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The plan check now answers NO, which opens a dialog of upgrade offers instead of
        // pairing.
        assertEquals(CanAddDevice.UserAbleToAdd.NO, TestApp.await(CanAddSensorEvent.class).getDevice().getUserAbleToAdd());
        ListView offers = ViewFinder.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Clicking position 0 with a null view still fires the list's item-click listener and
        // picks the first offer.
        offers.performItemClick(null, 0, 0);
        UserServiceUpgradeEvent upgrade = TestApp.await(UserServiceUpgradeEvent.class);
        assertEquals("Payment required: this offer has not been paid for.", upgrade.getMessage());
        // The refusal text must also be shown in the newest dialog, not only carried on the event.
        assertNotNull(ViewFinder.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), upgrade.getMessage()));
    }
}
