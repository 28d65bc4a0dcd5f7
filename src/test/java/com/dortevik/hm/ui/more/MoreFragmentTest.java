/*
 * Robolectric tests of the home screen's More tab, run under the TestApp.SignedIn rule. The static
 * helpers openMore, current and until are also imported by the other UI tests. Each helper idles
 * the main looper before it reads the screen, because fragment switches and event deliveries are
 * queued there. One test takes a logout through its confirmation dialog to the login screen and
 * checks that the phone field is filled in. The other taps the notification pause and checks the
 * event's message and the toast.
 */
package com.dortevik.hm.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.LogoutEvent;
import com.dortevik.hm.core.events.TeloPauseAllNotificationsEvent;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.login.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    /** Opens the More tab of the home screen, as a tap on the tab does. */
    public static HomeActivity openMore() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.home_bottom_navigation)).setSelectedItemId(R.id.home_tab_more);
        // Selecting the tab only posts work to the main looper; idling runs it before the home
        // screen is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    public static Fragment current(HomeActivity home) {
        // Pending transactions and posted work run first, so the lookup sees whatever fragment the
        // last action put in R.id.container.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits (10 s unless told) for the condition, running the main looper meanwhile (view-model work runs on coroutines). */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        until(what, 10_000, condition);
    }

    /**
     * Idles the looper and then tests the condition, every 20 ms until the deadline; a millis of
     * zero or less never enters the loop and throws at once.
     */
    public static void until(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // Reached only when the deadline passes with the condition still false; the message names
        // what was awaited.
        throw new AssertionError("timed out waiting for " + what);
    }

    static void confirm(MaterialDialogFragment dialog) {
        // Calls the dialog's own click handler with the positive button, as a tap would, then
        // idles so whatever the handler posted runs.
        dialog.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logoutAfterConfirmationLandsOnLoginWithThePhoneFilledIn() throws Exception {
        HomeActivity home = openMore();
        assertTrue(current(home) instanceof MoreFragment);
        home.findViewById(R.id.more_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is found in the More fragment's manager by the tag equal to
        // MaterialDialogFragment's simple class name.
        confirm((MaterialDialogFragment) current(home).getParentFragmentManager()
                .findFragmentByTag(MaterialDialogFragment.class.getSimpleName()));

        assertEquals(LogoutEvent.LogoutResult.OK, TestApp.await(LogoutEvent.class).getResult());
        // Other activities may have been started before the login screen; the loop discards them
        // until the first intent whose component is LoginActivity.
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(home).getNextStartedActivity();
        }
        assertTrue(home.isFinishing());
        // The login screen is built from the very intent the home screen started, so any extras it
        // carries reach it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText phone = login.findViewById(R.id.number);
        // The field can be filled after setup, so the test polls for text instead of reading it
        // once.
        until("the phone", () -> phone.getText().length() > 0);
        // Every non-digit is stripped before comparing, so field formatting doesn't matter: "12
        // 34-56" becomes "123456".
        assertEquals(TestApp.PHONE, phone.getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void pauseAllPausesTheBaseStationAndSaysSo() {
        HomeActivity home = openMore();
        home.findViewById(R.id.more_notif_pause).performClick();
        // An empty message on the pause event is taken as success.
        assertEquals("", TestApp.await(TeloPauseAllNotificationsEvent.class).getMessage());
        assertEquals(home.getString(R.string.more_notif_pause_result), ShadowToast.getTextOfLatestToast());

    }
}
