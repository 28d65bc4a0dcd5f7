/*
 * Edits the account's number, email and time zone on More → Account and saves them. It reopens the
 * screen to see the new email and zone shown, then checks that an invalid email is refused with
 * the form's error message. openAccount pops the current screen, clicks the Account entry and
 * waits until the expected email and a time zone summary appear. Each reopening is therefore
 * checked against data the server has answered with.
 */
package com.dortevik.hm2.ui.more.fragment;

import static com.dortevik.hm.ui.more.MoreFragmentTest.current;
import static com.dortevik.hm.ui.more.MoreFragmentTest.openMore;
import static com.dortevik.hm.ui.more.MoreFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.home.HomeActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreAccountFragmentTest {
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    /** Opens More → Account and waits until the profile and time zone from the server are shown. */
    private static MoreAccountFragment openAccount(HomeActivity home, String email) throws InterruptedException {
        // popBackStackImmediate returns to the More list at once, so the Account entry clicked
        // next exists.
        home.getSupportFragmentManager().popBackStackImmediate();
        home.findViewById(R.id.more_account).performClick();
        MoreAccountFragment fragment = (MoreAccountFragment) current(home);
        until("the profile", () -> email.equals(text(home, R.id.more_account_email))
                && !((PreferenceItem) home.findViewById(R.id.more_account_time_zone)).getSummary().isEmpty());
        return fragment;
    }

    /**
     * Reads the text of the EditText inside the TextInputLayout with that id.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextInputLayout) home.findViewById(id)).getEditText().getText().toString();
    }

    @Test
    public void editedEmailAndTimeZoneAreShownAfterReopeningAndAnInvalidEmailIsRefused() throws Exception {
        HomeActivity home = openMore();
        MoreAccountFragment fragment = openAccount(home, "sam@example.com");
        PreferenceItem zone = home.findViewById(R.id.more_account_time_zone);
        assertEquals("Eastern Time", zone.getSummary());

        // the seeded 555 number is no valid US number, which the form checks
        ((TextInputLayout) home.findViewById(R.id.more_account_number)).getEditText().setText("2015550123");
        ((TextInputLayout) home.findViewById(R.id.more_account_email)).getEditText().setText("sam.lee@example.com");
        // The zone is set on the view model as an IANA id, which the screen then shows by its
        // display name.
        fragment.getViewModel().setTimezone("America/Chicago");
        fragment.trySave();
        // fragment is reassigned below, so the lambda needs this unchanging copy.
        MoreAccountFragment saving = fragment;
        // The wait ends only when the new zone is shown and the view model no longer marks the
        // zone as changed.
        until("the time zone saved", () -> "Central Time".equals(zone.getSummary()) && !saving.getViewModel().isTimezoneChanged());

        fragment = openAccount(home, "sam.lee@example.com");
        assertEquals("Central Time", ((PreferenceItem) home.findViewById(R.id.more_account_time_zone)).getSummary());

        TextInputLayout email = home.findViewById(R.id.more_account_email);
        email.getEditText().setText("sam.lee@example");
        fragment.trySave();
        // String.valueOf turns a missing error into "null", so the comparison fails with a
        // readable message instead of throwing.
        assertEquals(home.getString(R.string.more_account_change_email_invalid_error), String.valueOf(email.getError()));
        // Reopening must show the previously saved email, so the refused one was not stored.
        openAccount(home, "sam.lee@example.com");
        assertNotNull(home);
    }
}
