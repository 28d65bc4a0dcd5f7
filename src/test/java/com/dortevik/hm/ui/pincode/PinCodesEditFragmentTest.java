/*
 * One Robolectric test of the action-center PIN screen that openPinSettings puts on the home
 * screen under the tag pinCodesEditTag. It builds the options menu and, as the PIN text changes,
 * checks whether the save item is enabled and what error the field shows. It then saves an unknown
 * PIN and a known one, reading each result from an ActionCenterPinCodeUpdateEvent. It checks that
 * the screen stays after the failure and is removed after the success.
 */
package com.dortevik.hm.ui.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.ActionCenterPinCodeUpdateEvent;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinCodesEditFragmentTest {

    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    /** Save stays off until the PIN has the keypad's length; the server refuses an unknown PIN and the screen stays. */
    @Test
    public void actionCenterPinNeedsItsLengthAndAKnownPin() throws Exception {
        HomeActivity home = app.open(Robolectric.buildActivity(HomeActivity.class).setup());
        home.openPinSettings();
        shadowOf(Looper.getMainLooper()).idle();
        TextInputLayout pin = home.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.pinCodesEditTag)
                .getView().findViewById(R.id.pin_edit);
        // Rebuilding the menu and idling gives the shadow the Menu whose save item the fragment
        // toggles.
        home.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(home).getOptionsMenu();

        // Three digits keep save off and show the 4-digit error on the field.
        pin.getEditText().setText("123");
        assertFalse(menu.findItem(R.id.action_save).isEnabled());
        assertTrue(pin.isErrorEnabled());
        assertEquals("The PIN code must have 4 digits.", pin.getError().toString());

        // 9999 has the right length, so save is on, but the server's answer must be a failure and
        // the screen must stay.
        pin.getEditText().setText("9999");
        assertTrue(menu.findItem(R.id.action_save).isEnabled());
        shadowOf(home).clickMenuItem(R.id.action_save);
        assertFalse(TestApp.await(ActionCenterPinCodeUpdateEvent.class).isSuccess());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.pinCodesEditTag));

        pin.getEditText().setText("1234");
        shadowOf(home).clickMenuItem(R.id.action_save);
        assertTrue(TestApp.await(ActionCenterPinCodeUpdateEvent.class).isSuccess());
        // After the successful save the screen's removal comes later, so the test polls for up to
        // 10 s, idling the looper every 20 ms; the final assert fails if the screen is still
        // there.
        long end = System.currentTimeMillis() + 10_000;
        while (home.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.pinCodesEditTag) != null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(home.getSupportFragmentManager().findFragmentByTag(HomeFragmentFactory.pinCodesEditTag));
    }
}
