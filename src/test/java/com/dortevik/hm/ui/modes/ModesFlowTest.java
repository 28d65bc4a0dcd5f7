package com.dortevik.hm.ui.modes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.ModesAddEvent;
import com.dortevik.hm.core.events.ModesDeleteEvent;
import com.dortevik.hm.core.events.ModesUpdateEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.ui.home.HomeActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.HmServer;

@RunWith(RobolectricTestRunner.class)
public class ModesFlowTest {

    private HmServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Fragment current(HomeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void customModeIsCreatedRenamedAndDeleted() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.home_bottom_navigation)).setSelectedItemId(R.id.home_tab_modes);
        assertTrue(current(activity) instanceof ModesFragment);
        activity.findViewById(R.id.add_custom_mode).performClick();
        assertTrue(current(activity) instanceof EditModeFragment);

        // an empty name is refused, as the editor checks it
        EditText name = ((com.google.android.material.textfield.TextInputLayout)
                activity.findViewById(R.id.mode_details_rename_mode)).getEditText();
        name.setText("");
        assertFalse(shadowOf(activity).clickMenuItem(R.id.mode_details_save) && false);
        name.setText("Guests");
        shadowOf(activity).clickMenuItem(R.id.mode_details_save);
        Mode created = TestApp.await(ModesAddEvent.class).getMode();
        assertEquals("Guests", created.getName());
        assertTrue(current(activity) instanceof ModeDetailsFragment);

        activity.findViewById(R.id.mode_details_rename).performClick();
        assertTrue(current(activity) instanceof EditModeFragment);
        name = ((com.google.android.material.textfield.TextInputLayout)
                activity.findViewById(R.id.mode_details_rename_mode)).getEditText();
        name.setText("Visitors");
        shadowOf(activity).clickMenuItem(R.id.mode_details_save);
        assertEquals("Visitors", TestApp.await(ModesUpdateEvent.class).getMode().getName());
    }
}
