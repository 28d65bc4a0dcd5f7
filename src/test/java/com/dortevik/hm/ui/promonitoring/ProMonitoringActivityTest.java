/*
 * Robolectric tests drive the pro-monitoring screen page by page against a local test server that
 * is started before each test and stopped after it. Each test signs in and sets the account's tier
 * through ProApi. It then builds the activity and moves through its fragments by clicking the main
 * and right buttons, filling fields, saving from the toolbar menu and answering dialogs. Waiting
 * is done by waitFor, which advances the main looper's clock a second per turn until a condition
 * holds. Manager requests go through call, which waits for the listener's first answer that is not
 * a loading notice, so the server's stored state can be checked apart from the UI.
 */
package com.dortevik.hm.ui.promonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.TestApp;
import com.dortevik.hm.core.interfaces.IContactsManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.managers.WebApiManager;
import com.dortevik.hm.core.promonitoring.ProMonitoringEventListener;
import com.dortevik.hm.core.promonitoring.ProMonitoringManager;
import com.dortevik.hm.core.promonitoring.models.Agency;
import com.dortevik.hm.core.promonitoring.models.Agreement;
import com.dortevik.hm.core.promonitoring.models.EmergencyContact;
import com.dortevik.hm.core.promonitoring.models.HomeLocationEntered;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringStatus;
import com.dortevik.hm.core.promonitoring.models.Safeword;
import com.dortevik.hm.core.promonitoring.net.events.GetAgenciesEvent;
import com.dortevik.hm.core.promonitoring.net.events.GetEmergencyContactsResponseEvent;
import com.dortevik.hm.core.promonitoring.net.events.GetProMonitoringStatusLoadingEvent;
import com.dortevik.hm.core.promonitoring.net.events.ProMonitoringResponseEvent;
import com.dortevik.hm.core.promonitoring.net.events.GetProMonitoringStatusResponseEvent;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.promonitoring.permit.ProMonitoringAgenciesFragment;
import com.dortevik.hm.ui.promonitoring.permit.ProMonitoringPermitFragment;
import com.dortevik.hm.utils.Resource;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.server.HmServer;
import stubs.server.ProApi;

@RunWith(RobolectricTestRunner.class)
public class ProMonitoringActivityTest {
    /**
     * Set in setUp and stopped in tearDown; tests pass it to ProApi to change the account's tier.
     */
    private HmServer server;
    /**
     * The screen under test, rebuilt by open and activeAccount; current, click and the dialog
     * lookups all read it, so one of those two must run first.
     */
    private ProMonitoringActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tierWithoutProMonitoringGetsTheSubscriptionDialogWhosePurchaseStaysUnpaid() throws Exception {
        open();
        // With false, the walk stops after the agreement click and does not wait for the contacts
        // page, because the subscription dialog comes up instead.
        walkToContacts(false);
        waitForDialogText(activity.getString(R.string.subscription_dialog_message));
        assertTrue(current() instanceof ProMonitoringEulaFragment);
        // Subscribe lists the seed's offers; the stand-in answers the purchase unpaid, and the app says so.
        clickInDialog(activity.getString(R.string.subscription_dialog_subscribe));
        waitForDialogText("Monitor, monthly");
        clickInDialog("Pro Secure, monthly");
        waitForDialogText("Payment required: this offer has not been paid for.");
        // After the refused purchase, the web manager's features still report the tier without pro
        // monitoring.
        assertEquals("DIY_SECURITY", ((WebApiManager) ServiceManager.getInstance().getManager("web")).getFeatures().getTier());
        assertTrue(current() instanceof ProMonitoringEulaFragment);

        // Once the tier has changed, the screen opened again leads on to the contacts page.
        ProApi.setTier(server, TestApp.PHONE, "PRO_SECURITY");
        // open signs in again and reloads the pro status, so the new activity starts from the tier
        // just set.
        open();
        walkToContacts(true);
    }

    @Test
    public void newUserActivatesAndSeesTheServersSettings() {
        ProApi.setTier(server, TestApp.PHONE, "PRO_SECURITY");
        open();
        walkToContacts(true);

        // The two phones are typed in different formats; the final checks expect the server to
        // keep digits only, so "(217) 555-0101" is stored as "2175550101".
        addContact("Ann", "Park", "(217) 555-0101");
        addContact("Bob", "Ruiz", "2175550102");
        // The list (and with it the button) updates once the server has stored the second contact.
        waitFor(() -> activity.findViewById(R.id.pro_monitor_right_btn).isEnabled());
        click(R.id.pro_monitor_right_btn);

        // Waiting on the right button as well gives the address time to load before the next line
        // reads it from the view model.
        waitFor(() -> current() instanceof ProMonitoringHomeLocationFragment
                && activity.findViewById(R.id.pro_monitor_right_btn).isEnabled());
        assertEquals("12 Elm Street", ((ProMonitoringHomeLocationFragment) current()).getViewModel().getAddressLive().getValue().data.getAddress1());
        click(R.id.pro_monitor_right_btn);
        // The account's "12 Elm Street" comes back in the standard form as the one suggestion: take it.
        RecyclerView list = (RecyclerView) waitForDialogView(R.id.verification_addresses);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();

        waitFor(() -> current() instanceof ProMonitoringSafewordFragment);
        EditText word = ((TextInputLayout) current().requireView().findViewById(R.id.safeword_edit)).getEditText();
        // The field shows once the server's (empty) word has come in.
        waitFor(() -> word.isShown());
        word.setText("bluebird");
        // Sending IME_ACTION_DONE through the field commits the typed word, after which the right
        // button is expected to enable.
        word.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> activity.findViewById(R.id.pro_monitor_right_btn).isEnabled());
        click(R.id.pro_monitor_right_btn);

        // No sensors listed yet, so no triggers page; Springfield's police asks for a permit; the centre's
        // number saved to the host's contacts, once the permission is granted; then done.
        waitFor(() -> current() instanceof ProMonitoringPermitRequiredFragment);
        click(R.id.pro_monitor_right_btn);
        waitFor(() -> current() instanceof ProMonitoringAddToContactsFragment);
        // Granted before the click that saves the centre's number to the device contacts.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        click(R.id.pro_monitor_right_btn);
        waitForDialogText(activity.getString(R.string.pro_monitor_add_to_contacts_saved_title));
        String centre = activity.getString(R.string.pro_monitor_add_to_contacts_number);
        IContactsManager contacts = (IContactsManager) ServiceManager.getInstance().getManager("contacts");
        // The first contact found for the centre's number must carry the name string the app saves
        // it under.
        assertEquals(activity.getString(R.string.pro_monitor_add_to_contacts_name), contacts.searchContacts(centre, false).get(0).getName());
        clickInDialog(activity.getString(R.string.ok));
        waitFor(() -> current() instanceof ProMonitoringSuccessFragment);
        click(R.id.pro_monitor_right_btn);
        waitFor(() -> current() instanceof ProMonitoringSettingsFragment);
        PreferenceItem safeword = current().requireView().findViewById(R.id.save_word);
        waitFor(() -> "bluebird".equals(safeword.getSummary()));
        ProMonitoringManager manager = (ProMonitoringManager) ServiceManager.getInstance().getManager("pro_monitoring");
        assertTrue(manager.isSubscribed());
        // The call list as the server keeps it: both contacts, in the order entered, the phone as digits.
        java.util.List<EmergencyContact> saved = ((GetEmergencyContactsResponseEvent) call(manager::fetchPermits)).getEmergencyContacts();
        assertEquals(2, saved.size());
        assertEquals("Ann", saved.get(0).getFirstName());
        assertEquals("2175550101", saved.get(0).getPhone());
        // Orders are one-based in entry order, so Bob, entered second, has order 2.
        assertEquals(2, saved.get(1).getOrder());
    }

    @Test
    public void aDuplicatePhoneIsRefusedAsTheServerAnswers() {
        ProApi.setTier(server, TestApp.PHONE, "PRO_SECURITY");
        open();
        walkToContacts(true);
        addContact("Ann", "Park", "2175550101");
        // The second phone differs from the first only in formatting; the server is expected to
        // refuse it as a duplicate.
        saveInEditor("Bob", "Ruiz", "(217) 555-0101");
        waitForDialogText(activity.getString(R.string.error_dlg_emergency_contact_duplicate_phone_number_message));
        // saveInEditor does not wait for the contacts list, so after the refusal the editor is
        // still the current fragment.
        assertTrue(current() instanceof ProMonitoringContactDetailsFragment);
    }

    @Test
    public void anActiveAccountOpensOnItsSettingsAndSwitchesPracticeMode() {
        ProMonitoringManager manager = activeAccount();
        // activeAccount set the word to lighthouse through the manager; the summary shows it once
        // the settings page has loaded it.
        PreferenceItem safeword = current().requireView().findViewById(R.id.save_word);
        waitFor(() -> "lighthouse".equals(safeword.getSummary()));
        PreferenceSwitchItem practice = current().requireView().findViewById(R.id.practice_mode);
        // Practice mode is read from the server's status each time rather than from the switch, so
        // the check covers the saved value.
        assertFalse(status(manager).getTestMode().getActive());
        practice.getSwitch().performClick();
        waitFor(() -> status(manager).getTestMode().getActive());
    }

    @Test
    public void aPermitSavedForThePoliceLiftsThePermitNeed() {
        ProMonitoringManager manager = activeAccount();
        // isAgreementSigned is read after a home-location fetch both before and after the permit
        // is saved; the test expects it to go from true to false once the police permit is stored.
        call(manager::fetchHomeLocation);
        assertTrue(manager.isAgreementSigned());
        ((View) current().requireView().findViewById(R.id.permits)).performClick();
        waitFor(() -> current() instanceof ProMonitoringAgenciesFragment);
        RecyclerView agencies = current().requireView().findViewById(R.id.rv_agencies);
        // Three agencies are expected, and waiting for a laid-out row as well means getChildAt(0)
        // returns a view to click.
        waitFor(() -> agencies.getAdapter().getItemCount() == 3 && agencies.getChildCount() > 0);
        agencies.getChildAt(0).performClick();
        waitFor(() -> current() instanceof ProMonitoringPermitFragment);
        View view = current().requireView();
        ((TextInputLayout) view.findViewById(R.id.tv_permit_number)).getEditText().setText("AP-2041");
        ((TextInputLayout) view.findViewById(R.id.tv_permit_date)).getEditText().setText("12/31/27");
        saveFromMenu();
        waitFor(() -> current() instanceof ProMonitoringAgenciesFragment);

        // fetchHomeLocation answers with the agencies event; its first agency is the one whose row
        // was clicked.
        Agency police = ((GetAgenciesEvent) call(manager::fetchHomeLocation)).getAgencies().get(0);
        assertEquals("AP-2041", police.getPermits().get(0).getPermit());
        // The date typed as 12/31/27 comes back as midnight UTC of that day in ISO form.
        assertEquals("2027-12-31T00:00Z", police.getPermits().get(0).getExpireDate());
        assertFalse(manager.isAgreementSigned());
    }

    @Test
    public void triggersTheServerRefusesEndInTheLoadsAndTheSavesOwnError() {
        // open leaves the activity on the activate page; the triggers fragment is then put into
        // the container directly, outside the normal flow.
        open();
        // Without pro monitoring in the tier, the server refuses the triggers, both to read and to save.
        ProMonitoringTriggersFragment triggers = new ProMonitoringTriggersFragment();
        // commitNow attaches the fragment synchronously, so its view model can be read as soon as
        // the error dialog has shown.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, triggers).commitNow();
        waitForDialogText(activity.getString(R.string.error_dlg_unable_to_perform_action_message));
        assertEquals(Resource.Status.ERROR, triggers.getViewModel().modeTriggersResource().getValue().status);

        // Mode 1 with an empty list is enough to reach the server, whose refusal must put the save
        // resource in ERROR.
        triggers.getViewModel().saveTriggers(1, Collections.emptyList());
        waitFor(() -> {
            // The save resource can still be null before the answer arrives, so it is checked
            // before its status is read.
            Resource<?> saved = triggers.getViewModel().saveTriggersResource().getValue();
            return saved != null && saved.status == Resource.Status.ERROR;
        });
    }

    /** Activation done through the manager's own calls; the screen then opens on the settings. */
    private ProMonitoringManager activeAccount() {
        // The requests go in the flow's order: agreement, two contacts with orders 1 and 2,
        // address, then safeword. Each one waits for its answer before the next starts.
        ProApi.setTier(server, TestApp.PHONE, "PRO_SECURITY");
        TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD);
        ProMonitoringManager manager = (ProMonitoringManager) ServiceManager.getInstance().getManager("pro_monitoring");
        call(l -> manager.acceptAgreement(new Agreement(true, System.currentTimeMillis()), l));
        call(l -> manager.addEmergencyContact(new EmergencyContact("Ann", "Park", "2175550101", 1, null), l));
        call(l -> manager.addEmergencyContact(new EmergencyContact("Bob", "Ruiz", "2175550102", 2, null), l));
        call(l -> manager.submitHomeLocation(new HomeLocationEntered("IL", "Springfield", "12 Elm St", null, "Elm", "12",
                "62701", "", null, null, "St", null, null, null, null, null, null, null), l));
        call(l -> manager.verifySafeword(new Safeword("lighthouse"), l));
        // The entered address is saved by the server's job a moment later.
        waitFor(() -> status(manager).getActive());
        assertTrue(manager.isSubscribed());
        // The activity is built only once the account is active, so it opens on settings instead
        // of the activate page.
        activity = Robolectric.buildActivity(ProMonitoringActivity.class).setup().get();
        waitFor(() -> current() instanceof ProMonitoringSettingsFragment);
        return manager;
    }

    private void open() {
        TestApp.signIn(TestApp.PHONE, TestApp.PASSWORD);
        // The pro status, as the app loads it before offering the screen: it decides the first page.
        ((ProMonitoringManager) ServiceManager.getInstance().getManager("pro_monitoring")).fetchEmergencyContacts(null);
        TestApp.await(GetProMonitoringStatusResponseEvent.class);
        activity = Robolectric.buildActivity(ProMonitoringActivity.class).setup().get();
        waitFor(() -> current() instanceof ProMonitoringActivateFragment);
    }

    /** Activate (region check), then the agreement; with the feature the contacts page follows. */
    private void walkToContacts(boolean subscribed) {
        click(R.id.pro_monitor_main_btn);
        waitFor(() -> current() instanceof ProMonitoringEulaFragment);
        // Runs the main-thread work the agreement page has posted, so the right button's state is
        // current when click checks it.
        idle();
        click(R.id.pro_monitor_right_btn);
        if (subscribed) waitFor(() -> current() instanceof ProMonitoringContactsFragment);
    }

    /** Through the phone-number chooser's answer to the editor, filled and saved from its menu. */
    private void addContact(String first, String last, String phone) {
        saveInEditor(first, last, phone);
        waitFor(() -> current() instanceof ProMonitoringContactsFragment);
    }

    private void saveInEditor(String first, String last, String phone) {
        ((ProMonitoringContactsFragment) current()).onContactSelected(phone, 0);
        waitFor(() -> current() instanceof ProMonitoringContactDetailsFragment);
        View view = current().requireView();
        ((TextInputLayout) view.findViewById(R.id.pm_contact_first_name)).getEditText().setText(first);
        ((TextInputLayout) view.findViewById(R.id.pm_contact_last_name)).getEditText().setText(last);
        saveFromMenu();
    }

    private void saveFromMenu() {
        // Invalidating the menu and then idling rebuilds the toolbar menu, so the save item's
        // enabled state reflects the fields just typed.
        activity.invalidateOptionsMenu();
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_layout);
        assertTrue(toolbar.getMenu().findItem(R.id.action_save).isEnabled());
        toolbar.getMenu().performIdentifierAction(R.id.action_save, 0);
    }

    /** A manager request with a listener, waited for until its answer (not a loading notice) comes. */
    private static ProMonitoringResponseEvent call(Consumer<ProMonitoringEventListener> request) {
        // A one-slot array lets the listener lambda store the answer, since a captured local must
        // be effectively final.
        ProMonitoringResponseEvent[] answer = new ProMonitoringResponseEvent[1];
        request.accept(event -> {
            // Status loading notices can arrive before the answer; skipping them makes the first
            // other event the result.
            if (!(event instanceof GetProMonitoringStatusLoadingEvent)) answer[0] = event;
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private static ProMonitoringStatus status(ProMonitoringManager manager) {
        // Each call asks the server again, so the returned status reflects changes just saved.
        return ((GetProMonitoringStatusResponseEvent) call(manager::fetchEmergencyContacts)).getStatus();
    }

    private Fragment current() {
        // Null while the container holds no fragment, in which case every instanceof check on it
        // is false.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        View button = activity.findViewById(id);
        // If the button is disabled, the test fails with the button's resource name, which shows
        // the step where the flow stalled.
        assertTrue("button " + activity.getResources().getResourceEntryName(id) + " enabled", button.isEnabled());
        button.performClick();
        idle();
    }

    /** The shown dialog (of the activity or of a fragment) that holds a view of the id, once there is one. */
    private View waitForDialogView(int id) {
        View[] found = new View[1];
        // Casting to Object boxes the id as an Integer, which dialogView uses to search by id
        // rather than by text.
        waitFor(() -> (found[0] = dialogView(activity.getSupportFragmentManager().getFragments(), (Object) id)) != null);
        return found[0];
    }

    private View waitForDialogText(String text) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = dialogView(activity.getSupportFragmentManager().getFragments(), text)) != null);
        return found[0];
    }

    /** Clicks the dialog's button or list row that shows the text. */
    private void clickInDialog(String text) {
        View view = waitForDialogText(text);
        // Rows of a dialog's item list have the ListView as parent and go through performItemClick
        // so the list's item listener gets the click; buttons take a plain click.
        if (view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, position);
        } else {
            view.performClick();
        }
        idle();
    }

    /**
     * Searches depth-first and returns the first match, or null if nothing matches. For each
     * fragment, a showing dialog's decor view is searched first, then the fragment's child
     * fragments if it is added.
     */
    private static View dialogView(java.util.List<Fragment> fragments, Object idOrText) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                View root = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
                // An Integer is looked up by id; anything else is taken as text to match.
                View view = idOrText instanceof Integer ? root.findViewById((Integer) idOrText) : withText(root, (String) idOrText);
                if (view != null) return view;
            }
            if (fragment.isAdded()) {
                View view = dialogView(fragment.getChildFragmentManager().getFragments(), idOrText);
                if (view != null) return view;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // Only an exact match of the whole text counts, so a view whose text merely contains the
        // string is not found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Like dialogView, but searches by id on the dialog itself. Child fragments are searched
     * through dialogView with the id boxed, so below the top level the lookup runs on each
     * dialog's decor view.
     */
    private static View dialogViewById(java.util.List<Fragment> fragments, int id) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                View view = ((DialogFragment) fragment).getDialog().findViewById(id);
                if (view != null) return view;
            }
            if (fragment.isAdded()) {
                View view = dialogView(fragment.getChildFragmentManager().getFragments(), id);
                if (view != null) return view;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock a second on per turn, so the app's own retries come round) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // The fifteen-second deadline is in real time while the looper clock moves a second per
        // turn; with about 20 ms of sleep per turn, one wait can move the app's clock by up to
        // roughly 750 seconds before it fails.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                // The pause gives the server's threads time to answer between turns.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again and keeps polling until the condition holds or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
    }
}
