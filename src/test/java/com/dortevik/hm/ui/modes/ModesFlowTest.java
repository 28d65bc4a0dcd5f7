package com.dortevik.hm.ui.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.ModesAddEvent;
import com.dortevik.hm.core.events.ModesDeleteEvent;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.events.ModesUpdateEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.ui.home.HomeActivity;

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
        assertTrue(UiWait.shows(activity, ModesFragment.class));
        activity.findViewById(R.id.add_custom_mode).performClick();
        assertTrue(UiWait.shows(activity, EditModeFragment.class));

        // an empty name is refused as the editor checks it: nothing is sent, so the first add is Guests
        EditText name = nameField(activity);
        name.setText("");
        assertEquals(activity.getString(R.string.mode_details_name_blank),
                ((TextInputLayout) activity.findViewById(R.id.mode_details_rename_mode)).getError().toString());
        shadowOf(activity).clickMenuItem(R.id.mode_details_save);
        name.setText("Guests");
        shadowOf(activity).clickMenuItem(R.id.mode_details_save);
        Mode created = TestApp.await(ModesAddEvent.class).getMode();
        assertEquals("Guests", created.getName());
        assertTrue(UiWait.shows(activity, ModeDetailsFragment.class));

        activity.findViewById(R.id.mode_details_rename).performClick();
        assertTrue(UiWait.shows(activity, EditModeFragment.class));
        nameField(activity).setText("Visitors");
        shadowOf(activity).clickMenuItem(R.id.mode_details_save);
        assertEquals("Visitors", TestApp.await(ModesUpdateEvent.class).getMode().getName());

        activity.onBackPressed();
        assertTrue(UiWait.shows(activity, ModeDetailsFragment.class));
        activity.findViewById(R.id.mode_details_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.await(ModesDeleteEvent.class).isDeleted());
        assertTrue(UiWait.shows(activity, ModesFragment.class));

        // the server's list, fetched afresh
        LinkedBlockingQueue<ModesListGetEvent> lists = new LinkedBlockingQueue<>();
        ((IModesManager) ServiceManager.getInstance().getManager("modes")).listModes(lists::add);
        List<String> names = new ArrayList<>();
        for (Mode mode : lists.poll(10, TimeUnit.SECONDS).getModes()) names.add(mode.getName());
        assertEquals(List.of("Home", "Away", "Night", "Off"), names);
    }

    private static EditText nameField(HomeActivity activity) {
        return ((TextInputLayout) activity.findViewById(R.id.mode_details_rename_mode)).getEditText();
    }
}
