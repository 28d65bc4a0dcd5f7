/*
 * Exercises the Modes tab of the signed-in home screen against the stub server. One test creates,
 * renames and deletes a custom mode through the editor screens, then asks the server for its mode
 * list directly. The other undoes a device notification change within a mode and checks that the
 * next change is applied normally and offers its own undo. Each step waits on a UiWait condition
 * for the shown fragment, or on TestApp.await for the event a manager posts. This keeps screen
 * changes and server replies in order before the next action.
 */
package com.dortevik.hm.ui.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.DeviceNotificationSettingsUpdateEvent;
import com.dortevik.hm.core.events.ModesAddEvent;
import com.dortevik.hm.core.events.ModesDeleteEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.ModesUpdateEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.home.ViewFinder;
import com.dortevik.hm.ui.settings.NotificationSettingsActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Job 12: a custom mode is created, renamed and deleted from the Modes tab. */
@RunWith(RobolectricTestRunner.class)
public class ModesFlowTest {

    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    @Test
    public void customModeIsCreatedRenamedAndDeleted() throws InterruptedException {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        app.screen = home;
        HomeActivity activity = home.get();
        ((BottomNavigationView) activity.findViewById(R.id.home_bottom_navigation)).setSelectedItemId(R.id.home_tab_modes);
        // UiWait.shows returns whether the fragment appeared, so a timeout fails at this assert.
        assertTrue(UiWait.shows(activity, ModesFragment.class));
        activity.findViewById(R.id.add_custom_mode).performClick();
        assertTrue(UiWait.shows(activity, EditModeFragment.class));

        // an empty name is refused as the editor checks it: nothing is sent, so the first add is Guests
        EditText name = nameField(activity);
        // Clearing the name shows the blank-name error at once, before any save.
        name.setText("");
        assertEquals(activity.getString(R.string.mode_details_name_blank),
                ((TextInputLayout) activity.findViewById(R.id.mode_details_rename_mode)).getError().toString());
        shadowOf(activity).clickMenuItem(R.id.mode_details_save);
        name.setText("Guests");
        shadowOf(activity).clickMenuItem(R.id.mode_details_save);
        // Blocks until the add event arrives, then reads the mode it carries.
        Mode created = TestApp.await(ModesAddEvent.class).getMode();
        assertEquals("Guests", created.getName());
        // After the add, the screen moves on to the new mode's details.
        assertTrue(UiWait.shows(activity, ModeDetailsFragment.class));

        activity.findViewById(R.id.mode_details_rename).performClick();
        assertTrue(UiWait.shows(activity, EditModeFragment.class));
        nameField(activity).setText("Visitors");
        shadowOf(activity).clickMenuItem(R.id.mode_details_save);
        // The rename reaches the server as an update, read from its event.
        assertEquals("Visitors", TestApp.await(ModesUpdateEvent.class).getMode().getName());

        // Back from the editor returns to the mode's details.
        activity.onBackPressed();
        assertTrue(UiWait.shows(activity, ModeDetailsFragment.class));
        activity.findViewById(R.id.mode_details_delete).performClick();
        // Idling lets the confirmation dialog show, so it is the latest dialog below.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.await(ModesDeleteEvent.class).isDeleted());
        assertTrue(UiWait.shows(activity, ModesFragment.class));

        // the server's list, fetched afresh
        LinkedBlockingQueue<ModesListGetEvent> lists = new LinkedBlockingQueue<>();
        ((IModesManager) ServiceManager.getInstance().getManager("modes")).listModes(lists::add);
        List<String> names = new ArrayList<>();
        for (Mode mode : lists.poll(10, TimeUnit.SECONDS).getModes()) names.add(mode.getName());
        // Only the four built-in modes remain, in this order: neither Guests nor Visitors is left.
        assertEquals(List.of("Home", "Away", "Night", "Off"), names);
    }

    @Test
    public void deviceEditAfterAnUndoIsAppliedWithUndo() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        app.screen = home;
        HomeActivity activity = home.get();
        // Waits for the mode list the home screen loads, then calls renameMode for the mode named
        // Night.
        for (Mode mode : TestApp.await(ModesListGetEvent.class).getModes()) {
            if ("Night".equals(mode.getName())) activity.renameMode(mode, false);
        }
        toggleFirstDeviceSms(activity);
        // Waits for the undo action's text to appear and clicks it; undoing sends another update,
        // awaited next.
        ViewFinder.click(ViewFinder.until(activity, activity.getString(R.string.undo)));
        assertTrue(TestApp.await(DeviceNotificationSettingsUpdateEvent.class).isSuccess());
        // The canceled message confirms that the undo was applied.
        ViewFinder.until(activity, activity.getString(R.string.changes_canceled));

        // the next real edit of the device is no cancel: it is applied and can be undone
        toggleFirstDeviceSms(activity);
        // The second edit shows the applied message and then offers undo again.
        ViewFinder.until(activity, activity.getString(R.string.changes_applied));
        ViewFinder.until(activity, activity.getString(R.string.undo));
    }

    /** Taps the mode's first device, turns its SMS alert over in its settings screen and saves it. */
    private static void toggleFirstDeviceSms(HomeActivity activity) {
        // UiWait.until polls the supplier until it returns non-null: here, the list once its
        // adapter has items.
        RecyclerView devices = UiWait.until(() -> {
            RecyclerView list = activity.findViewById(R.id.mode_devices_list);
            return list != null && list.getAdapter().getItemCount() > 0 ? list : null;
        });
        // Measures and lays the list out by hand at 1000×4000. Without a layout it has no view
        // holders, and position 0 would give null.
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 4000);
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started settings screen is built from its intent through ViewFinder.
        NotificationSettingsActivity settings = ViewFinder.start(NotificationSettingsActivity.class, started);
        ((PreferenceSwitchItem) settings.findViewById(R.id.notify_sms)).getSwitch().performClick();
        shadowOf(settings).clickMenuItem(R.id.action_save);
        // Hands the settings screen's result back to the home screen as RESULT_OK.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        // Waits until the server confirms the device's notification update.
        assertTrue(TestApp.await(DeviceNotificationSettingsUpdateEvent.class).isSuccess());
    }

    private static EditText nameField(HomeActivity activity) {
        // The name field is the EditText inside the rename TextInputLayout.
        return ((TextInputLayout) activity.findViewById(R.id.mode_details_rename_mode)).getEditText();
    }
}
