/*
 * Settings screen that lists notification contacts in three groups: phone, SMS and email. Each
 * group is a NotificationContactItem whose adapter reports to a NotificationRemoveListener bound
 * to its ContactType. Contact lists come either from the ITeloManager cache in onStart or from
 * TeloNotificationContactGetAllEvent on the event bus. Both feed updateContacts, which fills the
 * adapters and enables the test buttons and the edit menu item. The edit item starts an action
 * mode that turns on selection in all three adapters, and deleting or emptying the selection ends
 * it through exitSelectionMode. Adding a contact runs through AddContactHelper with request codes
 * 10, 11 and 12, which onContactSelected maps back to a ContactType.
 */
package com.dortevik.hm.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.TeloNotificationContactAddEvent;
import com.dortevik.hm.core.events.TeloNotificationContactGetAllEvent;
import com.dortevik.hm.core.events.TeloNotificationContactTestEvent;
import com.dortevik.hm.core.interfaces.IContactsManager;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Contact;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.HMLog;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

public class NotificationContactsSettingsFragment extends BaseFragment implements HomeFragment, SwipeRefreshLayout.OnRefreshListener, NotificationContactItem.ContactItemListener, AddContactHelper.AddContactListener {
    private static final String TAG = NotificationContactsSettingsFragment.class.getSimpleName();
    /**
     * Used only when READ_CONTACTS is missing at view creation.
     */
    private final String[] contactPermissions = new String[] { Manifest.permission.READ_CONTACTS };
    private AddContactHelper addContactHelper;
    private PhoneContactAdapter phoneAdapter;
    private EmailContactAdapter emailAdapter;
    private NotificationContactItem phoneItem;
    private NotificationContactItem smsItem;
    private NotificationContactItem emailItem;
    private PhoneContactAdapter smsAdapter;
    /**
     * Set in onPrepareActionMode and reset to null in exitSelectionMode; non-null means selection
     * mode is showing.
     */
    private ActionMode actionMode;
    /**
     * Null until onCreateOptionsMenu runs, hence the null checks before enabling it elsewhere.
     */
    private MenuItem editMenuItem;
    private NotificationContactsBackClickListener backClickListener;
    private SwipeRefreshLayout refreshLayout;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Also reached when the user dismisses the action mode. exitSelectionMode returns
            // early if it has already cleared actionMode.
            exitSelectionMode();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                // Each adapter removes its own selected strings and reports each one through its
                // NotificationRemoveListener, so one delete covers all three types.
                phoneAdapter.removeSelected();
                smsAdapter.removeSelected();
                emailAdapter.removeSelected();
                exitSelectionMode();
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Storing the mode here is what lets exitSelectionMode and updateActionModeTitle reach
            // it.
            actionMode = mode;
            mode.getMenuInflater().inflate(R.menu.mode_action_mode_menu, menu);
            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contacts_menu, menu);

        editMenuItem = menu.findItem(R.id.contacts_edit);
        // Edit is disabled when all three lists are empty, since there would be nothing to select.
        editMenuItem.setEnabled(hasContacts());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.contacts_edit) {
            enterSelectionMode();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification_recepients, container, false);
        // The fragment is passed twice, as host and as the AddContactListener whose
        // onContactSelected receives the chosen value.
        addContactHelper = new AddContactHelper(this, this);

        phoneItem = rootView.findViewById(R.id.notification_recepients_phone_item);
        phoneItem.setListener(this);
        // Phone and SMS both use PhoneContactAdapter; the ContactType given to each
        // NotificationRemoveListener is what tells them apart on removal.
        phoneAdapter = new PhoneContactAdapter(new NotificationRemoveListener(ITeloManager.ContactType.PHONE));
        phoneItem.setAdapter(phoneAdapter);

        smsItem = rootView.findViewById(R.id.notification_recepients_sms_item);
        smsItem.setListener(this);
        smsAdapter = new PhoneContactAdapter(new NotificationRemoveListener(ITeloManager.ContactType.SMS));
        smsItem.setAdapter(smsAdapter);

        emailItem = rootView.findViewById(R.id.notification_recepients_email_item);
        emailItem.setListener(this);
        emailAdapter = new EmailContactAdapter(new NotificationRemoveListener(ITeloManager.ContactType.EMAIL));
        emailItem.setAdapter(emailAdapter);

        refreshLayout = rootView.findViewById(R.id.notification_recepients_swipe);
        refreshLayout.setOnRefreshListener(this);

        // Asked for only when not yet granted; the view is built and returned either way.
        if (!hasPermission(Manifest.permission.READ_CONTACTS)) {
            addContactHelper.requestMissingPermissions(contactPermissions);
        }
        return rootView;
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroyView() {
        // Ends any action mode before the views go, so the adapters leave selection mode.
        exitSelectionMode();
        super.onDestroyView();
    }

    private boolean hasContacts() {
        return phoneAdapter.getItemCount() > 0 || smsAdapter.getItemCount() > 0 || emailAdapter.getItemCount() > 0;
    }

    private void exitSelectionMode() {
        // Does nothing when no action mode is recorded.
        if (actionMode != null) {
            ActionMode mode = actionMode;
            // actionMode is cleared before finish(), because finish() leads to
            // onDestroyActionMode, which calls this method again; the null check then stops the
            // second pass.
            actionMode = null;
            mode.finish();

            // setSelectionMode sends no notification, so each adapter is rebound explicitly to
            // hide the icons.
            phoneAdapter.setSelectionMode(false);
            phoneAdapter.notifyDataSetChanged();
            smsAdapter.setSelectionMode(false);
            smsAdapter.notifyDataSetChanged();
            emailAdapter.setSelectionMode(false);
            emailAdapter.notifyDataSetChanged();
            if (editMenuItem != null) {
                editMenuItem.setEnabled(hasContacts());
            }
        }
    }

    /**
     * Reads the adapter back from the item rather than from the fields. A type with no case leaves
     * item null and returns null.
     */
    private NotificationContactListAdapter getAdapterFor(ITeloManager.ContactType contactType) {
        NotificationContactItem item = null;
        switch(contactType) {
            case PHONE:
                item = phoneItem;
                break;
            case SMS:
                item = smsItem;
                break;
            case EMAIL:
                item = emailItem;
                break;
        }
        return item != null ? item.getAdapter() : null;
    }

    private void enterSelectionMode() {
        // Does nothing without an attached activity. The activity is cast to AppCompatActivity to
        // start the action mode.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((AppCompatActivity) activity).startSupportActionMode(actionModeCallback);
            phoneAdapter.setSelectionMode(true);
            phoneAdapter.notifyDataSetChanged();
            smsAdapter.setSelectionMode(true);
            smsAdapter.notifyDataSetChanged();
            emailAdapter.setSelectionMode(true);
            emailAdapter.notifyDataSetChanged();
        }
    }

    private void deleteContact(String contact, ITeloManager.ContactType contactType) {
        ((ITeloManager) ServiceManager.getInstance().getManager("telo"))
                .addContact(contactType, contact);
    }

    /**
     * Shows the refresh spinner, which stays on until onContactSettingsEvent turns it off.
     */
    private void refreshContacts() {
        refreshLayout.setRefreshing(true);
        ((ITeloManager) ServiceManager.getInstance().getManager("telo")).cancelPairing();
    }

    private void showMessageDialog(String messageString) {
        MaterialDialogFragment.newSimpleDialog(
                messageString,
                getString(R.string.ok),
                ""
        ).showDialog(getParentFragmentManager());
    }

    /**
     * Only types present in the map are updated, and an absent type keeps its current list. A type
     * with no adapter is skipped.
     */
    private void updateContacts(Map<ITeloManager.ContactType, List<String>> contacts) {
        Set<Map.Entry<ITeloManager.ContactType, List<String>>> set = contacts.entrySet();
        for(Map.Entry<ITeloManager.ContactType, List<String>> entry : set) {
            ITeloManager.ContactType type = entry.getKey();
            NotificationContactListAdapter adapter = getAdapterFor(type);
            if (adapter != null) {
                // The adapter keeps this list itself, so later removals also change the list
                // inside the map.
                adapter.setContacts(entry.getValue());
                updateTestButton(type);
            }
        }
        HMLog.debug(TAG, "Update data");
        if (editMenuItem != null) {
            editMenuItem.setEnabled(hasContacts());
        }
    }

    private void updateActionModeTitle() {
        // Counts across all three lists. For example, 2 phone and 1 email selected gives the title
        // "3"; when the count drops to 0, the action mode ends instead.
        int selectedCount = phoneAdapter.getSelectedCount() + smsAdapter.getSelectedCount() + emailAdapter.getSelectedCount();
        if (actionMode != null) {
            if (selectedCount > 0) {
                actionMode.setTitle(Integer.toString(selectedCount));
            } else {
                exitSelectionMode();
            }
        }
    }

    /**
     * A type's test button is enabled only while its list has at least one contact.
     */
    private void updateTestButton(ITeloManager.ContactType type) {
        NotificationContactListAdapter adapter = getAdapterFor(type);
        if (adapter != null) {
            int itemsCount = adapter.getItemCount();
            switch (type) {
                case PHONE:
                    phoneItem.setTestButtonEnabled(itemsCount > 0);
                    break;
                case SMS:
                    smsItem.setTestButtonEnabled(itemsCount > 0);
                    break;
                case EMAIL:
                    emailItem.setTestButtonEnabled(itemsCount > 0);
                    break;
            }
        }
    }

    @Override
    public void onAddContactClick(NotificationContactItem item) {
        // An id that matches none of the three items leaves the code at 0, which onContactSelected
        // maps to no type.
        int id = item.getId();
        // request codes: 10 phone, 11 email, 12 SMS
        int pickContactRequest = 0;
        if (id == R.id.notification_recepients_email_item) {
            pickContactRequest = 11;
        } else if (id == R.id.notification_recepients_phone_item) {
            pickContactRequest = 10;
        } else if (id == R.id.notification_recepients_sms_item) {
            pickContactRequest = 12;
        }
        addContactHelper.showAddContactDialog(pickContactRequest);
    }

    @Override
    public void onTestClick(NotificationContactItem item) {
        // Maps the clicked item to its type and dialog text; an unknown id leaves type null and
        // nothing happens.
        int id = item.getId();
        String messageString = "";
        ITeloManager.ContactType type = null;
        if (id == R.id.notification_recepients_email_item) {
            type = ITeloManager.ContactType.EMAIL;
            messageString = getString(R.string.notification_recepients_email_notifications_dlg);
        } else if (id == R.id.notification_recepients_phone_item) {
            type = ITeloManager.ContactType.PHONE;
            messageString = getString(R.string.notification_recepients_phone_notifications_dlg);
        } else if (id == R.id.notification_recepients_sms_item) {
            type = ITeloManager.ContactType.SMS;
            messageString = getString(R.string.notification_recepients_sms_notifications_dlg);
        }
        if (type != null) {
            ((ITeloManager) ServiceManager.getInstance().getManager("telo"))
                    .clearContacts(type);
            if (!messageString.isEmpty()) {
                showMessageDialog(messageString);
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshContacts();
    }

    @Override
    public void onContactsReordered(List<String> list, int fromPosition, int toPosition) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            IContactsManager contactsManager = (IContactsManager) ServiceManager.getInstance().getManager("contacts");
            Contact contact = contactsManager.getContactByUri(uri);
            // A null contact ends the flow without any message.
            if (contact != null) {
                // The request code travels on with the contact, so the type chosen in
                // onAddContactClick is kept.
                addContactHelper.showContactChooser(contact, requestCode);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement NotificationContactsBackClickListener; otherwise this
        // cast throws ClassCastException.
        backClickListener = (NotificationContactsBackClickListener) context;
    }

    @Override
    public void onContactSelected(String contact, int requestCode) {
        ITeloManager.ContactType type = null;
        // Reverses the request codes of onAddContactClick; any other code, including 0, is
        // ignored.
        switch (requestCode) {
            case 11:
                type =  ITeloManager.ContactType.EMAIL;
                break;
            case 10:
                type = ITeloManager.ContactType.PHONE;
                break;
            case 12:
                type = ITeloManager.ContactType.SMS;
                break;
        }
        if (type != null) {
            ((ITeloManager) ServiceManager.getInstance().getManager("telo"))
                    .updateContact(type, contact);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactSettingsEvent(TeloNotificationContactGetAllEvent event) {
        // The spinner stops even when the event carries no contacts.
        refreshLayout.setRefreshing(false);

        Map<ITeloManager.ContactType, List<String>> contacts = event.getContacts();
        if (contacts != null) {
            updateContacts(contacts);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactSettingsAddEvent(TeloNotificationContactAddEvent event) {
        String message = event.getMessage();
        // An error dialog appears only for a non-empty message, while refreshContacts runs in
        // every case.
        if (!TextUtils.isEmpty(message)) {
            MaterialDialogFragment.createDialogWithListener(
                    getString(R.string.error_dlg_title_error),
                    message,
                    null, getString(R.string.ok), null).showDialog(getParentFragmentManager());
        }
        refreshContacts();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactSettingsTestEvent(TeloNotificationContactTestEvent event) {
        String message = event.getMessage();
        // Shows a dialog only; unlike the add event, nothing is refreshed.
        if (!TextUtils.isEmpty(message)) {
            MaterialDialogFragment.createDialogWithListener(
                    getString(R.string.error_dlg_title_connection_error),
                    message,
                    null, getString(R.string.ok), null).showDialog(getParentFragmentManager());
        }
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.notificationContactsSettingsTag;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null when detached; otherwise the activity is cast to ToolbarHolder.
        ToolbarHolder toolbarHolder = (ToolbarHolder) getActivity();
        if (toolbarHolder != null) {
            ActionBar actionBar = toolbarHolder.getSupportActionBar();
            actionBar.setTitle(R.string.notification_recepients);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Registered here and unregistered in onStop, so events reach the fragment only between
        // these two calls.
        ServiceManager.getInstance().getEventBus().register(this);
        // Cached contacts are shown at once when the manager has them. Otherwise refreshContacts
        // turns on the spinner until a TeloNotificationContactGetAllEvent arrives, which the
        // registration above lets through.
        ITeloManager telo = (ITeloManager) ServiceManager.getInstance().getManager("telo");
        Map<ITeloManager.ContactType, List<String>> contacts = telo.getContactsByType();
        if (contacts != null) {
            updateContacts(contacts);
            telo.cancelPairing();
        } else {
            refreshContacts();
        }
    }

    @Override
    public void handleBackPress() {
        // The host is told before the base class handles the back press.
        backClickListener.onBackClick();
        super.handleBackPress();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * One instance per ContactType, created in onCreateView, that routes an adapter's removals and
     * selection changes back to the fragment.
     */
    private class NotificationRemoveListener implements NotificationContactListAdapter.RemoveListener<String> {
        private ITeloManager.ContactType contactType;

        NotificationRemoveListener(ITeloManager.ContactType contactType) {
            this.contactType = contactType;
        }

        @Override
        public void onRemove(String item) {
            deleteContact(item, contactType);
            // Runs after the adapter has removed the row, so the count it reads already excludes
            // this contact.
            updateTestButton(contactType);
        }

        @Override
        public void onSelectionChanged() {
            // May end selection mode when nothing is left selected.
            updateActionModeTitle();
        }
    }

    @Override
    public void onStop() {
        ServiceManager.getInstance().getEventBus().unregister(this);
        super.onStop();
    }
}
