/*
 * Drives the Help screen under Robolectric inside the TestApp.SignedIn rule, entering it from the
 * More screen opened by openMore. One test picks a support number in PickSupportPhoneNumberDialog
 * and checks the dial intent that follows. The other checks the body of the problem-report mail.
 * Dialogs, adapters and started intents appear asynchronously, so each step polls with until
 * before it reads them.
 */
package com.dortevik.hm2.ui.more.fragment;

import static com.dortevik.hm.ui.more.MoreFragmentTest.current;
import static com.dortevik.hm.ui.more.MoreFragmentTest.openMore;
import static com.dortevik.hm.ui.more.MoreFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm2.ui.more.dialog.PickSupportPhoneNumberDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreHelpFragmentTest {
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    @Test
    public void aPickedSupportNumberIsDialledWithoutItsCountryTag() throws Exception {
        HomeActivity home = openMore();
        home.findViewById(R.id.more_help).performClick();
        assertTrue(current(home) instanceof MoreHelpFragment);
        home.findViewById(R.id.more_help_call_preference_item).performClick();
        // The dialog's view must exist before getContentView is read below, so merely finding the
        // fragment is not enough.
        until("the number picker", () -> home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof PickSupportPhoneNumberDialog && f.getView() != null));
        PickSupportPhoneNumberDialog dialog = (PickSupportPhoneNumberDialog) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PickSupportPhoneNumberDialog).findFirst().get();
        ListView numbers = dialog.getContentView().findViewById(R.id.support_numbers_list_view);
        // Two entries are expected, and position 1 is the second one, whose label ends in the
        // country tag "(CA)".
        until("the numbers", () -> numbers.getAdapter() != null && numbers.getAdapter().getCount() == 2);
        assertEquals("1-800-555-0199 (CA)", numbers.getAdapter().getItem(1));

        // Position 1 and id 1 choose the "(CA)" entry, and idling the main looper runs whatever
        // the click posted, including starting the activity.
        numbers.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Other activities may have been started first, so the started intents are drained until
        // the first ACTION_DIAL; "1-800-555-0199 (CA)" must arrive as "tel:1-800-555-0199".
        Intent dial = shadowOf(home).getNextStartedActivity();
        while (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction())) dial = shadowOf(home).getNextStartedActivity();
        assertEquals("tel:1-800-555-0199", dial.getData().toString());
    }

    @Test
    public void theReportMailEndsWithTheProblemPrompt() throws Exception {
        HomeActivity home = openMore();
        home.findViewById(R.id.more_help).performClick();
        home.findViewById(R.id.more_help_report_preference_item).performClick();
        Intent[] chooser = new Intent[1];
        // A lambda cannot assign a local variable, so a one-element array holds the result; each
        // poll consumes one started intent until a chooser turns up.
        until("the mail", () -> (chooser[0] = shadowOf(home).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        // The chooser wraps the actual mail intent in its EXTRA_INTENT extra.
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim().endsWith("Please describe the problem:"));
    }
}
