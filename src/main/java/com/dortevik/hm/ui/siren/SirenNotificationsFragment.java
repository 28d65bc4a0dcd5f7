/*
 * Edits which channels a siren notifies through (push, phone, email and SMS), with a save menu
 * item and an optional pull-to-refresh. Two copies are kept: savedNotifications holds the last
 * settings loaded or confirmed, currentNotifications holds the edits, and the save item is enabled
 * only while they differ. Switch changes update the working copy and are passed to the host
 * activity when it implements OnDeviceChangeListener. Saving sends the working copy to the siren
 * manager, and results arrive as event-bus events, received only while the view exists; these
 * reset both copies and, in swipe mode, show a snackbar that can send the old settings back.
 */
package com.dortevik.hm.ui.siren;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.SirenNotificationsGetEvent;
import com.dortevik.hm.core.events.SirenNotificationsSetEvent;
import com.dortevik.hm.core.interfaces.ISirenManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.NotificationSettings;
import com.dortevik.hm.core.models.SirenNotifications;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.device.OnDeviceChangeListener;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.HMLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SirenNotificationsFragment extends BaseFragment implements HomeFragment, PreferenceSwitchItem.OnCheckedChangeListener {
    public static final String LOG_TAG = "SirenNotificationsFragment";
    /**
     * The working copy edited by the switches; setNotifications always makes it a separate
     * instance from savedNotifications, so edits never change the baseline.
     */
    private SirenNotifications currentNotifications;
    private OnDeviceChangeListener deviceChangeListener;
    /**
     * The baseline that hasChanges compares against and that a failed set event rolls back to.
     */
    private SirenNotifications savedNotifications;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * When false, the plain layout is used and swipeRefresh stays null, which is why each
     * swipeRefresh access checks this flag first.
     */
    protected boolean swipeRefreshEnabled = true;
    protected TextView descriptionText;
    private PreferenceSwitchItem emailSwitch;
    private MenuItem saveMenuItem;
    private PreferenceSwitchItem mobileSwitch;
    private PreferenceSwitchItem phoneSwitch;
    private PreferenceSwitchItem smsSwitch;

    /**
     * Whether there is a change depends on SirenNotifications.equals.
     */
    private boolean hasChanges() {
        return !this.currentNotifications.equals(this.savedNotifications);
    }

    // Reverts to the given settings and sends them to the siren manager.
    private void restoreNotifications(SirenNotifications notifications, View v) {
        setNotifications(notifications);
        ((ISirenManager) ServiceManager.getInstance().getManager("siren")).notifySiren(notifications);
    }

    private void saveNotifications() {
        ((ISirenManager) ServiceManager.getInstance().getManager("siren")).notifySiren(this.currentNotifications);
    }

    private void requestNotifications() {
        ((ISirenManager) ServiceManager.getInstance().getManager("siren")).stopSiren();
    }

    private void setNotifications(SirenNotifications notifications) {
        // Null becomes an all-off setting, so neither copy is null after this call.
        if (notifications == null) {
            notifications = SirenNotifications.createAllOff();
        }
        this.savedNotifications = notifications;
        this.currentNotifications = new SirenNotifications(notifications);
        updateSwitches(notifications);
    }

    private void updateSwitches(SirenNotifications settings) {
        MenuItem menuItem = this.saveMenuItem;
        // The menu may not exist yet when this first runs from onCreateView; in that case
        // onCreateOptionsMenu starts the save item disabled.
        if (menuItem != null) {
            menuItem.setEnabled(hasChanges());
        }
        this.mobileSwitch.setChecked(settings.getPush() == NotificationSettings.Status.ON);
        this.phoneSwitch.setChecked(settings.getPhone() == NotificationSettings.Status.ON);
        this.emailSwitch.setChecked(settings.getEmail() == NotificationSettings.Status.ON);
        this.smsSwitch.setChecked(settings.getSms() == NotificationSettings.Status.ON);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional: without it, switch changes still update local state and the
        // save item.
        if (context instanceof OnDeviceChangeListener) {
            this.deviceChangeListener = (OnDeviceChangeListener) context;
        } else {
            HMLog.warn(LOG_TAG, "Host activity doesn't implement OnDeviceChangeListener...");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.siren_settings_menu, menu);
        this.saveMenuItem = menu.findItem(R.id.action_save);
        // Starts disabled; updateSwitches enables it once the working copy differs from the saved
        // one.
        this.saveMenuItem.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (this.swipeRefreshEnabled) {
            view = inflater.inflate(R.layout.fragment_siren_notifications_swipe, container, false);
            this.swipeRefresh = view.findViewById(R.id.new_device_swipe_refresh);
            final SwipeRefreshLayout swipeRefreshLayout = this.swipeRefresh;
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    SirenNotificationsFragment.this.requestNotifications();
                }
            });
        } else {
            view = inflater.inflate(R.layout.fragment_siren_notifications, container, false);
        }
        this.descriptionText = view.findViewById(R.id.label_desc_what_notif);
        this.mobileSwitch = view.findViewById(R.id.notify_mobile);
        this.phoneSwitch = view.findViewById(R.id.notify_phone);
        this.emailSwitch = view.findViewById(R.id.notify_email);
        this.smsSwitch = view.findViewById(R.id.notify_sms);
        this.mobileSwitch.setOnCheckedChangeListener(this);
        this.phoneSwitch.setOnCheckedChangeListener(this);
        this.emailSwitch.setOnCheckedChangeListener(this);
        this.smsSwitch.setOnCheckedChangeListener(this);
        this.mobileSwitch.setVisibility(View.VISIBLE);
        this.phoneSwitch.setVisibility(View.VISIBLE);
        this.emailSwitch.setVisibility(View.VISIBLE);
        this.smsSwitch.setVisibility(View.VISIBLE);
        // Registered here and unregistered in onDestroyView, so events can arrive only while the view exists.
        ServiceManager.register(this);
        Bundle args = getArguments();
        // When the arguments carry no settings, a request is sent, the spinner is shown in swipe
        // mode, and the all-off defaults stand in until the get event arrives.
        if (args != null) {
            SirenNotifications notifications = (SirenNotifications) args.getParcelable("siren_notifications");
            if (notifications == null) {
                requestNotifications();
                if (this.swipeRefreshEnabled) {
                    this.swipeRefresh.setRefreshing(true);
                }
            }
            // Runs even for null, so the switches show all off while loading.
            setNotifications(notifications);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        ServiceManager.unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSirenNotificationsGetEvent(SirenNotificationsGetEvent event) {
        // The spinner stops on any result, whether or not it is an error.
        if (this.swipeRefreshEnabled) {
            this.swipeRefresh.setRefreshing(false);
        }
        // A non-empty message marks an error, and the current values are kept.
        if (TextUtils.isEmpty(event.getMessage())) {
            setNotifications(event.getSirenNotifications());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSirenNotificationsSetEvent(SirenNotificationsSetEvent event) {
        SirenNotifications notifications;
        String message = event.getMessage();
        // An error or a missing payload resets the switches and the working copy to the last saved
        // settings, so unsaved edits are lost.
        if (!TextUtils.isEmpty(message) || (notifications = event.getSirenNotifications()) == null) {
            setNotifications(this.savedNotifications);
            return;
        }
        // Kept before setNotifications replaces it, so the snackbar's cancel action can send the
        // previous settings again.
        final SirenNotifications oldNotifications = this.savedNotifications;
        setNotifications(notifications);
        if (this.swipeRefreshEnabled) {
            // Example: if the server returns exactly the old settings, a short "changes canceled"
            // snackbar appears with no action; otherwise "changes applied" appears with a cancel
            // action that calls restoreNotifications(oldNotifications). The -1 is
            // Snackbar.LENGTH_SHORT.
            int stringResId = notifications.equals(oldNotifications) ? R.string.changes_canceled : R.string.changes_applied;
            Snackbar snackbar = Snackbar.make(this.swipeRefresh, stringResId, -1);
            if (!notifications.equals(oldNotifications)) {
                snackbar.setAction(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        SirenNotificationsFragment.this.restoreNotifications(oldNotifications, view);
                    }
                });
            }
            snackbar.show();
        }
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_save) {
            return super.onOptionsItemSelected(item);
        }
        saveNotifications();
        return true;
    }

    @Override
    public void onSwitchChecked(PreferenceSwitchItem item, boolean checked) {
        // The switch's view id picks the channel; an unknown id changes no channel but still
        // notifies the listener and refreshes the switches.
        NotificationSettings.Status status = checked ? NotificationSettings.Status.ON : NotificationSettings.Status.OFF;
        int id = item.getId();
        if (id == R.id.notify_mobile) {
            this.currentNotifications.setPush(status);
        } else if (id == R.id.notify_phone) {
            this.currentNotifications.setPhone(status);
        } else if (id == R.id.notify_email) {
            this.currentNotifications.setEmail(status);
        } else if (id == R.id.notify_sms) {
            this.currentNotifications.setSms(status);
        }
        OnDeviceChangeListener onDeviceChangeListener = this.deviceChangeListener;
        if (onDeviceChangeListener != null) {
            onDeviceChangeListener.setSirenNotifications(this.currentNotifications);
        }
        // Redrawing from the working copy also updates whether the save item is enabled.
        updateSwitches(this.currentNotifications);
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.sirenNotificationsTag;
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        // The title and up arrow are set only when the host provides a toolbar; otherwise the
        // action bar is left as it is.
        if (activity != null && activity instanceof ToolbarHolder) {
            ActionBar actionBar = ((ToolbarHolder) activity).getSupportActionBar();
            actionBar.setTitle(R.string.device_details_all_sirens);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
