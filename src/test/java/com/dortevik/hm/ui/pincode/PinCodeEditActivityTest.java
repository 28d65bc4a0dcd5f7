/*
 * Robolectric tests of PinCodeEditActivity under a signed-in rule whose server the second test
 * stops. save builds an editor from an intent, types the PIN and name, taps save and returns once
 * waitFor sees the editor finish or a dialog appear. pins asks the manager registered as "pincode"
 * for the current list, so the results are checked against a fresh load. The first test refuses a
 * five-digit PIN, then adds, renames and deletes a four-digit one. The second stops the server
 * before a delete and checks that the PIN stays listed.
 */
package com.dortevik.hm.ui.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.PinCodesListGetEvent;
import com.dortevik.hm.core.interfaces.IPinCodeManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.PinItem;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.home.ViewFinder;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PinCodeEditActivityTest {

    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    private static List<PinItem> pins() throws InterruptedException {
        LinkedBlockingQueue<PinCodesListGetEvent> answers = new LinkedBlockingQueue<>();
        ((IPinCodeManager) ServiceManager.getInstance().getManager("pincode")).listPinCodes(answers::add);
        // The manager's callback puts its answer in the queue; the test waits up to 10 s for it.
        return answers.poll(10, TimeUnit.SECONDS).getPinItems();
    }

    /** Types the PIN and name, saves, and waits until the screen closes or shows an error. */
    private static PinCodeEditActivity save(Intent intent, String pin, String name) throws InterruptedException {
        PinCodeEditActivity edit = Robolectric.buildActivity(PinCodeEditActivity.class, intent).setup().get();
        ((TextInputLayout) edit.findViewById(R.id.pin_code_edit)).getEditText().setText(pin);
        ((TextInputLayout) edit.findViewById(R.id.pin_name_edit)).getEditText().setText(name);
        // Clears the record of dialogs, so waitFor sees only a dialog raised by this save.
        ShadowDialog.reset();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(edit);
        return edit;
    }

    private static void waitFor(PinCodeEditActivity edit) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        // Stops at the first of three events: the editor finishing, a dialog being shown, or 10 s
        // passing; a timeout returns silently and leaves the failure to the caller's asserts.
        while (!edit.isFinishing() && ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pinIsAddedRenamedAndDeletedAndAWrongLengthRefused() throws Exception {
        HomeActivity home = app.open(Robolectric.buildActivity(HomeActivity.class).setup());
        home.showPinCodes();
        shadowOf(Looper.getMainLooper()).idle();
        home.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.pinCodesTag)
                .getView().findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(home).getNextStartedActivity();

        // A five-digit PIN must be refused: the editor stays open, a dialog shows, and the list
        // keeps its single starting entry.
        PinCodeEditActivity refused = save(add, "12345", "Guest");
        assertFalse(refused.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, pins().size());

        assertTrue(save(add, "4321", "Guest").isFinishing());
        // The added PIN is expected after the existing one, at index 1.
        PinItem guest = pins().get(1);
        assertEquals("Guest", guest.getName());

        // An intent carrying the PinItem under extra_pin_data opens the editor on that PIN, so
        // this save renames it.
        Intent change = new Intent().putExtra("extra_pin_data", guest);
        assertTrue(save(change, "4321", "Visitor").isFinishing());
        assertEquals("Visitor", pins().get(1).getName());

        // The item is reloaded so that the delete works on the renamed entry.
        PinCodeEditActivity delete = Robolectric.buildActivity(PinCodeEditActivity.class,
                new Intent().putExtra("extra_pin_data", pins().get(1))).setup().get();
        // Delete has no menu step, so waitFor is called directly.
        delete.findViewById(R.id.btn_delete).performClick();
        waitFor(delete);
        assertTrue(delete.isFinishing());
        assertEquals(1, pins().size());
    }

    /** A delete the server can't be reached for is a failure: the editor stays, and the list, loaded again, keeps the PIN. */
    @Test
    public void deleteWithoutTheServerKeepsThePinListed() throws Exception {
        HomeActivity home = app.open(Robolectric.buildActivity(HomeActivity.class).setup());
        home.showPinCodes();
        // Waits for a view showing "Sam" on the home screen and clicks it; the intent that click
        // starts opens the editor on that PIN.
        ViewFinder.click(ViewFinder.until(home, "Sam"));
        Intent sam = shadowOf(home).getNextStartedActivity();
        // The server goes down after the editor's intent is taken but before the editor is built.
        app.server.stop();

        PinCodeEditActivity delete = Robolectric.buildActivity(PinCodeEditActivity.class, sam).setup().get();
        ShadowDialog.reset();
        delete.findViewById(R.id.btn_delete).performClick();
        waitFor(delete);
        assertFalse(delete.isFinishing());
        // The failed delete has to show a dialog.
        assertNotNull(ShadowDialog.getLatestDialog());

        // Taking the home screen through pause, stop, restart and resume makes it load the list
        // again.
        app.screen.pause().stop().restart().resume();
        TestApp.settle(null);
        // "Sam" must still be on screen after the reload.
        assertNotNull(ViewFinder.find(home.getWindow().getDecorView(), "Sam"));
    }
}
