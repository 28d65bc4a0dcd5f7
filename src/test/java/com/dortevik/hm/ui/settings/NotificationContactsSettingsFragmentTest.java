/*
 * Robolectric tests of the notification recipients settings, reached from the More page through a
 * disclaimer that has to be accepted first. The add helper feeds a contact to the fragment's
 * chooser callback, then waits for the add event and the list refresh that follows it. Request
 * code 10 is used for phones and 11 for emails. One test adds, reorders and tests recipients; the
 * other tests a type that has none and expects a refusal.
 */
package com.dortevik.hm.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.events.TeloNotificationContactAddEvent;
import com.dortevik.hm.core.events.TeloNotificationContactGetAllEvent;
import com.dortevik.hm.core.events.TeloNotificationContactTestEvent;
import com.dortevik.hm.ui.home.HomeActivity;
import com.dortevik.hm.ui.more.MoreFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationContactsSettingsFragmentTest {
    @Rule
    public final TestApp.SignedIn app = new TestApp.SignedIn();

    /**
     * accepted is compared with the add event's enabled flag, and the list refresh is awaited
     * whether the contact was taken or not.
     */
    private static void add(NotificationContactsSettingsFragment fragment, String contact, int requestCode, boolean accepted) {
        fragment.onContactSelected(contact, requestCode);
        assertEquals(accepted, TestApp.await(TeloNotificationContactAddEvent.class).getEnabled());
        TestApp.await(TeloNotificationContactGetAllEvent.class);
    }

    @Test
    public void recipientsAreAddedAfterTheDisclaimerReorderedAndTested() {
        HomeActivity home = MoreFragmentTest.openMore();
        home.findViewById(R.id.more_notif_recipients).performClick();
        assertTrue(MoreFragmentTest.current(home) instanceof ContactsDisclaimerFragment);
        home.findViewById(R.id.i_understand_and_agree_button).performClick();
        NotificationContactsSettingsFragment fragment = (NotificationContactsSettingsFragment) MoreFragmentTest.current(home);
        TestApp.await(TeloNotificationContactGetAllEvent.class);

        // Phones go in formatted two ways and are expected back as digits only, so "(555)
        // 201-3344" becomes "5552013344".
        add(fragment, "(555) 201-3344", 10, true);
        add(fragment, "555-201-3355", 10, true);
        add(fragment, "ann@example.com", 11, true);
        // This address has no dot after the @ sign and is expected to be refused, leaving the
        // email list with one entry.
        add(fragment, "ann@example", 11, false);

        NotificationContactItem phones = home.findViewById(R.id.notification_recepients_phone_item);
        NotificationContactItem emails = home.findViewById(R.id.notification_recepients_email_item);
        assertEquals(List.of("5552013344", "5552013355"), phones.getAdapter().getContactList());
        assertEquals(List.of("ann@example.com"), emails.getAdapter().getContactList());

        // Moving row 1 to position 0 swaps the two phones in the adapter's list.
        phones.onItemMove(1, 0);
        assertEquals(List.of("5552013355", "5552013344"), phones.getAdapter().getContactList());

        fragment.onTestClick(phones);
        // An empty message means the test was accepted; the server then holds exactly one
        // recipient test, of type phone.
        assertEquals("", TestApp.await(TeloNotificationContactTestEvent.class).getMessage());
        assertEquals(1, app.server.recipientTests(TestApp.PHONE).size());
        assertEquals("phone", app.server.recipientTests(TestApp.PHONE).get(0).get("type").getAsString());
        // Runs main-thread work left by the test event before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void testOfATypeWithoutRecipientsReportsTheServersRefusal() {
        HomeActivity home = MoreFragmentTest.openMore();
        home.findViewById(R.id.more_notif_recipients).performClick();
        home.findViewById(R.id.i_understand_and_agree_button).performClick();
        NotificationContactsSettingsFragment fragment = (NotificationContactsSettingsFragment) MoreFragmentTest.current(home);
        // The SMS item has no recipients, so a non-empty refusal message is expected and the
        // server records no test.
        fragment.onTestClick(home.findViewById(R.id.notification_recepients_sms_item));
        assertFalse(TestApp.await(TeloNotificationContactTestEvent.class).getMessage().isEmpty());
        assertTrue(app.server.recipientTests(TestApp.PHONE).isEmpty());
    }
}
