/*
 * Builds the "More" settings screen and routes each row tap through onClick to one of three kinds
 * of target: a MoreListener callback on the host activity, an external URL intent, or a call on a
 * manager looked up from ServiceManager by string key. The host activity must implement both
 * MoreListener and ToolbarHolder, because onAttach and onStart cast it to each. Between onStart
 * and onStop the fragment listens on the event bus for logout, pause-all and service-status
 * results. The progressDialog field is set by logout and dismissed by onLogoutEvent or onDestroy.
 * The binding set in onCreateView is read later by updateNestVisibility, which runs both at view
 * creation and on service-status events.
 */
package com.dortevik.hm.ui.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.LogoutEvent;
import com.dortevik.hm.core.events.ServiceStatusEvent;
import com.dortevik.hm.core.events.TeloPauseAllNotificationsEvent;
import com.dortevik.hm.core.interfaces.ILoginManager;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IPushManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.ServiceStatus;
import com.dortevik.hm.core.nest.NestManager;
import com.dortevik.hm.core.promonitoring.ProMonitoringManager;
import com.dortevik.hm.databinding.FragmentMoreBinding;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.SystemUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreFragment extends BaseFragment implements View.OnClickListener, HomeFragment {
    /**
     * Set in onCreateView; updateNestVisibility reads it, so that method must not run before the
     * view exists.
     */
    private FragmentMoreBinding binding;
    private MoreListener moreListener;
    /**
     * Null until the first confirmed logout; dismissProgressDialog checks for that.
     */
    private MaterialDialogFragment progressDialog;

    @Override
    public void onStart() {
        super.onStart();
        // Throws ClassCastException if the host does not implement ToolbarHolder. It also assumes
        // the host has a support action bar, since setTitle is called on the result without a null
        // check.
        ToolbarHolder holder = (ToolbarHolder) requireActivity();
        ActionBar actionBar = holder.getSupportActionBar();
        actionBar.setTitle(R.string.more);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // The fragment subscribes only while visible and unsubscribes in onStop, so logout, pause
        // and service-status events that arrive while it is hidden are never received.
        ServiceManager.getInstance().getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceManager.getInstance().getEventBus().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException at attach time when the host does not implement
        // MoreListener, so the callbacks in onClick need no null or type check.
        moreListener = (MoreListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View result;
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_more, container, false);
        result = binding.getRoot();

        ServiceManager serviceManager = ServiceManager.getInstance();

        PreferenceItem notifProMonitoring = result.findViewById(
                R.id.more_pro_monitoring);
        notifProMonitoring.setOnClickListener(this);
        // Chooses the pro monitoring badge from the stored flag before the screen first shows.
        updateNewMarkIcon(notifProMonitoring);

        PreferenceItem notifRecipients = result.findViewById(R.id.more_notif_recipients);
        notifRecipients.setOnClickListener(this);

        PreferenceItem notifSensor = result.findViewById(R.id.more_notif_sensor_notifications);
        notifSensor.setOnClickListener(this);

        PreferenceItem notifSystem = result.findViewById(R.id.more_notif_system_notifications);
        notifSystem.setOnClickListener(this);

        PreferenceItem preferenceItem = result.findViewById(R.id.more_notif_system_pref);
        preferenceItem.setOnClickListener(this);

        PreferenceItem notifPauseAll = result.findViewById(R.id.more_notif_pause);
        notifPauseAll.setTitleColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
        notifPauseAll.setOnClickListener(this);

        // Looked up as a plain View since only its click is needed; onClick matches it by id like
        // the other rows.
        View pinCodes = result.findViewById(R.id.more_pin_codes);
        pinCodes.setOnClickListener(this);

        PreferenceItem account = result.findViewById(R.id.more_account);
        account.setOnClickListener(this);

        PreferenceItem shop = result.findViewById(R.id.more_shop);
        shop.setOnClickListener(this);

        PreferenceItem help = result.findViewById(R.id.more_help);
        help.setOnClickListener(this);

        PreferenceItem privacy = result.findViewById(R.id.more_privacy_terms);
        privacy.setOnClickListener(this);

        PreferenceItem legal = result.findViewById(R.id.more_legal);
        legal.setOnClickListener(this);

        PreferenceItem logout = result.findViewById(R.id.more_logout);
        logout.setTitleColor(ContextCompat.getColor(requireContext(), R.color.colorTextRed));
        logout.setOnClickListener(this);

        TextView version = result.findViewById(R.id.more_version);
        // The version line is the label and the value from SystemUtils.getAppVersion, joined by
        // one space.
        version.setText(String.format("%s %s",
                                      getString(R.string.more_ooma_label),
                                      SystemUtils.getAppVersion(getContext())));

        // Shows or hides the nest row for the current connection state; that row gets its click
        // listener only there, not in this list.
        updateNestVisibility();

        ITeloManager teloManager = (ITeloManager) serviceManager.getManager("telo");
        // Any telo pairing in progress is stopped each time this view is created.
        teloManager.stopPairing();

        // On release builds both push rows below keep their listeners but are GONE, so they cannot
        // be tapped.
        boolean isDebugMode = SystemUtils.isDebugBuild();
        PreferenceItem pushVerify = result.findViewById(R.id.more_push_verify);
        pushVerify.setOnClickListener(this);
        pushVerify.setVisibility(isDebugMode ? View.VISIBLE : View.GONE);

        PreferenceItem pushConsole = result.findViewById(
                R.id.more_push_debug_console);
        pushConsole.setOnClickListener(this);
        pushConsole.setVisibility(isDebugMode ? View.VISIBLE : View.GONE);

        return result;
    }

    @Override
    public void onDestroy() {
        // Dismisses a progress dialog still showing from logout before the fragment goes away.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        ServiceManager serviceManager = ServiceManager.getInstance();
        IStorageManager storageManager = (IStorageManager) serviceManager.getManager("storage");
        IPreferenceHelper preferenceHelper = storageManager.getPreferenceHelper();
        // Dispatch goes by view id; a click from a view whose id matches none of these branches
        // does nothing.
        if (viewId == R.id.more_notif_pause) pauseNotifications();
        else if (viewId == R.id.more_account) moreListener.showAccount();
        else if (viewId == R.id.more_shop) moreListener.showShop();
        else if (viewId == R.id.more_help) moreListener.showHelp();
        else if (viewId == R.id.more_notif_recipients) moreListener.showNotificationRecipients();
        else if (viewId == R.id.more_notif_sensor_notifications) moreListener.showSensorNotifications();
        else if (viewId == R.id.more_notif_system_notifications) moreListener.showSystemNotifications();
        else if (viewId == R.id.more_notif_system_pref) moreListener.showSystemPreferences();
        else if (viewId == R.id.more_privacy_terms) openUrl(R.string.more_help_privacy_terms_url);
        else if (viewId == R.id.more_legal) openUrl(R.string.more_help_legal_url);
        else if (viewId == R.id.more_logout) showLogoutConfirmation();
        else if (viewId == R.id.more_push_verify) verifyPush();
        else if (viewId == R.id.more_push_debug_console) openPushConsole();
        else if (viewId == R.id.more_nest_pref) moreListener.showNestPreferences();
        else if (viewId == R.id.more_pin_codes) moreListener.showPinCodes();
        else if (viewId == R.id.more_pro_monitoring) {
            // The cast holds because the view with this id was found as a PreferenceItem in
            // onCreateView.
            PreferenceItem proMonitoringItem = (PreferenceItem) v;
            proMonitoringItem.setIconEventVisibility(false);
            // Storing false means later calls to updateNewMarkIcon, including the one at the next
            // view creation, skip the "new" badge and show the exclamation or nothing instead.
            preferenceHelper.putBoolean("show_more_new_mark", false);
            // Redraws the badge from the new flag: with the agreement signed the exclamation
            // appears, otherwise the icon stays hidden.
            updateNewMarkIcon(proMonitoringItem);
            moreListener.showProMonitoring();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        // Closes the progress dialog that logout opened once the logout result arrives.
        dismissProgressDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationsPaused(TeloPauseAllNotificationsEvent event) {
        // An empty message counts as success and shows a short toast; an event carrying a message
        // shows nothing here.
        if (TextUtils.isEmpty(event.getMessage())) {
            Toast.makeText(getContext(), R.string.more_notif_pause_result, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceStatusEvent(ServiceStatusEvent event) {
        // Same convention: only an empty message with a non-null status updates nest state, and
        // any other event is ignored.
        if (TextUtils.isEmpty(event.getMessage())) {
            ServiceStatus serviceStatus = event.getServiceStatus();
            if (serviceStatus != null) {
                NestManager nestManager = (NestManager) ServiceManager.getInstance().getManager("nest");
                // The status's nest flag becomes the nest manager's sync setting, and the row is
                // then refreshed from isConnected.
                nestManager.setSyncEnabled(serviceStatus.getNest());
                updateNestVisibility();
            }
        }
    }

    private void dismissProgressDialog() {
        // isAdded keeps this from dismissing a dialog that was never shown or is already gone,
        // such as when onDestroy follows onLogoutEvent.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
    }

    private void logout() {
        // The dialog stays up until onLogoutEvent or onDestroy dismisses it.
        showProgressDialog(getString(R.string.more_logout_progress_dialog_title),
                           getString(R.string.dlg_msg_please_wait));
        ILoginManager loginManager = (ILoginManager) ServiceManager.getInstance().getManager("login");
        loginManager.setRememberMe(true);
    }

    private void showLogoutConfirmation() {
        MaterialDialogFragment
                logoutDialog = MaterialDialogFragment.createDialogWithListener(
                getString(R.string.more_logout_dialog_title),
                getString(R.string.more_logout_dialog_message),
                getString(R.string.ok),
                getString(R.string.cancel),
                new MaterialDialogFragment.OnClickDialogListener() {
                    @Override
                    public void onPositiveClick(DialogFragment dialog) {
                        // The confirmation is dismissed after logout has opened its progress
                        // dialog.
                        logout();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegativeClick(DialogFragment dialog) {

                    }
                });
        // The confirmation goes to the parent fragment manager, while showProgressDialog uses the
        // child manager, so the progress dialog is removed along with this fragment.
        logoutDialog.showDialog(getParentFragmentManager());
    }

    private void pauseNotifications() {
        ITeloManager teloManager = (ITeloManager) ServiceManager.getInstance().getManager("telo");
        teloManager.finishPairing();
    }

    private void openPushConsole() {
        PushConsoleActivity.start(getContext());
    }

    private void verifyPush() {
        IPushManager pushManager = (IPushManager) ServiceManager.getInstance().getManager("push");
        pushManager.unregisterPush();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public String getTitle() {
        // The title is the factory's tag for this screen.
        return HomeFragmentFactory.moreTag;
    }

    /**
     * Takes a string resource id; the string is parsed as a URI and opened with ACTION_VIEW.
     */
    private void openUrl(Integer url) {
        String uri = getString(url);
        Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK lets the viewer open in its own task.
        urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If SystemUtils.startActivitySafely reports failure, the user gets a toast instead of the
        // page.
        if (!SystemUtils.startActivitySafely(requireContext(), urlIntent)) {
            Toast.makeText(getContext(),
                    com.dortevik.hm.R.string.error_no_apps_to_view_message,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void showProgressDialog(String title, String message) {
        progressDialog = MaterialDialogFragment.newProgressDialog(getActivity(), title, message);
        progressDialog.showDialog(getChildFragmentManager());
    }

    /**
     * Shows the "new" or the exclamation icon on the pro monitoring item, or hides the icon.
     *
     * @param proMonitoring menu item
     */
    private void updateNewMarkIcon(PreferenceItem proMonitoring) {
        ServiceManager serviceManager = ServiceManager.getInstance();
        IStorageManager storageManager = (IStorageManager) serviceManager.getManager("storage");
        IPreferenceHelper preferenceHelper = storageManager.getPreferenceHelper();

        // Made visible first so both drawable branches below show their icon; only the final
        // branch hides it.
        proMonitoring.setIconEventVisibility(true);

        // Defaults to true, so until the row is first tapped the "new" badge shows whatever the
        // agreement state is.
        boolean isNewMarkShown = preferenceHelper.getBoolean("show_more_new_mark", true);
        if (isNewMarkShown) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_new);
            proMonitoring.setIconEventDrawable(drawable);
        } else {
            ProMonitoringManager proMonitoringManager = (ProMonitoringManager) serviceManager.getManager("pro_monitoring");
            // Once the "new" badge has been dismissed, a signed agreement shows the exclamation
            // and an unsigned one shows no icon.
            boolean isAgreementSigned = proMonitoringManager.isAgreementSigned();
            if (isAgreementSigned) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_exclamation);
                proMonitoring.setIconEventDrawable(drawable);
            } else {
                proMonitoring.setIconEventVisibility(false);
            }
        }
    }

    private void updateNestVisibility() {
        NestManager nestManager = (NestManager) ServiceManager.getInstance().getManager("nest");
        // The listener is re-attached on each call while connected; when not connected the row is
        // GONE and cannot be tapped.
        if (nestManager.isConnected()) {
            PreferenceItem nestItem = binding.preferenceItemEight;
            nestItem.setOnClickListener(this);
            nestItem.setVisibility(View.VISIBLE);
        } else {
            binding.preferenceItemEight.setVisibility(View.GONE);
        }
    }
}
