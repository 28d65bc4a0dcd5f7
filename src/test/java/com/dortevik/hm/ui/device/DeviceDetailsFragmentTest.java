package com.dortevik.hm.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.DeviceRenameEvent;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.home.ViewFinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.HmServer;

/** Sensor details (job 16): rename through the dialog, the server keeps it; an empty name is refused. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsFragmentTest {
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
    public void renameShowsTheNewNameAfterReload() {
        HomeActivity activity = openDetails();
        Dialog dialog = rename(activity, "Back door");
        assertEquals("", TestApp.await(DeviceRenameEvent.class).getMessage() == null ? "" : "failed");
        assertTrue(!dialog.isShowing());

        HomeActivity reloaded = ViewFinder.start(HomeActivity.class, null);
        ViewFinder.until(reloaded, "Back door");
    }

    @Test
    public void emptyRenameIsRefused() {
        HomeActivity activity = openDetails();
        Dialog dialog = rename(activity, "");
        assertTrue(dialog.isShowing());
        assertTrue(activity.findViewById(R.id.device_details_rename).isEnabled());
    }

    private static HomeActivity openDetails() {
        HomeActivity activity = ViewFinder.start(HomeActivity.class, null);
        ViewFinder.click(ViewFinder.until(activity, "Front door"));
        return activity;
    }

    private static Dialog rename(HomeActivity activity, String name) {
        ViewFinder.click(activity.findViewById(R.id.device_details_rename));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewFinder.first(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        ViewFinder.click(dialog.findViewById(android.R.id.button1));
        return dialog;
    }
}
