/*
 * Lets the user pick a device type to add and runs the steps that come before handing that type
 * on. A tap from AddDeviceAdapter reaches onItemClick, which sends motion sensors to an info
 * walkthrough, smoke detectors to a legal dialog and then the walkthrough, Nest smoke to Nest
 * login or structures, and other types straight to startAdding. startAdding records selectedType,
 * may stop at a subscription dialog for sirens, then shows progress and asks the account manager
 * to switch account. Event bus handlers on the main thread dismiss that progress and either store
 * the type with the telo manager and finish, or show options or an error.
 */
package com.dortevik.hm.ui.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.enforcement.models.Feature;
import com.dortevik.hm.core.events.CanAddSensorEvent;
import com.dortevik.hm.core.events.UserServiceUpgradeEvent;
import com.dortevik.hm.core.interfaces.IAccountManager;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.CanAddDevice;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.OptionOfferings;
import com.dortevik.hm.core.nest.NestManager;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.dashboard.InitializeInfoDialog;
import com.dortevik.hm.ui.device.router.AddDeviceRouter;
import com.dortevik.hm.ui.device.router.AddDeviceRouterImpl;
import com.dortevik.hm.ui.enforcement.SubscriptionDialog;
import com.dortevik.hm.ui.factories.ProMonitoringFragmentFactory;
import com.dortevik.hm.ui.promonitoring.ProMonitoringActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddDeviceActivity extends BaseActivity implements
        AddDeviceAdapter.OnItemClickListener,
        SubscriptionDialog.OnSubscriptionsListener{
    private AddDeviceRouter router;
    /**
     * Holds only the progress dialog from showProgress, so dismissDialog can close it when an
     * event arrives; the other dialogs here are locals.
     */
    private MaterialDialogFragment dialog;

    /**
     * The type being added; the event handlers and onActivityResult both read it, which is why it
     * is saved across recreation.
     */
    private Device.Type selectedType;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddDeviceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the value written in onSaveInstanceState; valueOf expects the exact enum name
        // stored there.
        String savedType = savedInstanceState != null
                ? savedInstanceState.getString("selected_type") : null;
        if (savedType != null) {
            selectedType = Device.Type.valueOf(savedType);
        }
        router = new AddDeviceRouterImpl(this);
        setContentView(R.layout.activity_add_device);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_device_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView list = findViewById(R.id.add_device_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new AddDeviceAdapter(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedType != null) {
            outState.putString("selected_type", selectedType.name());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation behaves like Back, and the call still falls through to the superclass for
        // its return value.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one passed by openProMonitoring, so returning from pro monitoring
        // resumes adding the saved type whatever the result code.
        switch (requestCode){
            case 1: // returned from the pro monitoring screen
                startAdding(selectedType);
                break;
        }
    }

    @Override
    public void onItemClick(final Device.Type type, int position) {
        switch (type){
            case MOTION_DETECTOR:
                showInitializeInfo(type);
                break;
            case NEST_SMOKE:
                showNestFlow();
                break;
            case SMOKE_DETECTOR:
                // This local shadows the field, so it is not the progress dialog and dismissDialog
                // never touches it. Agreeing leads into the same info walkthrough used for motion
                // sensors.
                MaterialDialogFragment dialog = MaterialDialogFragment.createDialogWithListener(
                        getString(R.string.smoke_sensor_legal_dialog_title),
                        getString(R.string.smoke_sensor_legal_dialog_message),
                        getString(R.string.agree), getString(R.string.cancel),
                        new MaterialDialogFragment.OnClickDialogListener() {
                            @Override
                            public void onNegativeClick(DialogFragment dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositiveClick(DialogFragment dialog) {
                                dialog.dismiss();
                                showInitializeInfo(type);
                            }
                        });
                dialog.showDialog(getSupportFragmentManager());
                break;
            // Every other type, KEYPAD and SIREN among them, goes straight to startAdding.
            default:
                startAdding(type);
        }
    }

    private void showNestFlow(){
        NestManager nm =
                (NestManager) ServiceManager.getInstance().getManager("nest");
        // A connected Nest account skips login and goes directly to structure selection.
        if(!nm.isConnected()){
            router.navigateToNestLogin();
        }else {
            router.navigateToNestStructures();
        }
    }

    private void startAdding(Device.Type type){
        // Stored first so the event handlers and the return from pro monitoring know the chosen
        // type, even when the siren check below returns early.
        selectedType = type;

        // Sirens need the remote siren control feature; without it only the subscription dialog is
        // shown, and there is no progress dialog or account switch.
        if (type == Device.Type.SIREN)
        {
            Feature remoteSirenControlFeature = Feature.REMOTE_SIREN_CONTROL;

            if(!remoteSirenControlFeature.isAvailable())
            {
                SubscriptionDialog.show(this, remoteSirenControlFeature);
                return;
            }
        }

        // The progress dialog stays up until one of the event handlers below dismisses it; the
        // type's enum name is what switchAccount receives.
        showProgress();
        ServiceManager serviceManager = ServiceManager.getInstance();
        IAccountManager accountManager =
                (IAccountManager) serviceManager.getManager("account");
        accountManager.switchAccount(type.name());
    }

    /**
     * Nulling the field after dismiss turns a second call into a no-op, so both handlers can call
     * it whether or not progress is showing.
     */
    private void dismissDialog(){
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserServiceActivation(UserServiceUpgradeEvent event) {
        dismissDialog();

        // Success needs both an empty message and an upgrade object; any other combination shows
        // the message, which may be empty, as an error.
        if (TextUtils.isEmpty(event.getMessage())
                && event.getUserServiceUpgrade() != null) {

            // The dialog has only a positive button, so the negative callback is left empty;
            // confirming stores selectedType with the telo manager and closes this screen.
            MaterialDialogFragment dialog = MaterialDialogFragment.createDialogWithListener(
                    getString(R.string.service_activation_dialog_title),
                    getString(R.string.service_activation_dialog_message),
                    getString(R.string.service_activation_dialog_button).toUpperCase(), null,
                    new MaterialDialogFragment.OnClickDialogListener() {
                        @Override
                        public void onNegativeClick(DialogFragment dialog) {
                        }

                        @Override
                        public void onPositiveClick(DialogFragment dialog) {
                            ITeloManager teloManager =
                                    (ITeloManager) ServiceManager.getInstance().getManager("telo");
                            teloManager.setDeviceType(selectedType);

                            finish();
                        }
                    });
            dialog.showDialog(getSupportFragmentManager());
        } else {
            showError(event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCanAddSensor(CanAddSensorEvent event) {

        dismissDialog();
        CanAddDevice deviceAvailability = event.getDevice();
        // A non-empty message or a missing availability object is treated as an error.
        if (TextUtils.isEmpty(event.getMessage()) && deviceAvailability != null) {
            CanAddDevice.UserAbleToAdd ableToAdd = deviceAvailability.getUserAbleToAdd();
            // YES stores the type and finishes; NO offers the options below; any other answer
            // shows nothing, and the progress dialog is already gone.
            if (ableToAdd == CanAddDevice.UserAbleToAdd.YES) {

                ITeloManager teloManager =
                        (ITeloManager) ServiceManager.getInstance().getManager("telo");
                teloManager.setDeviceType(selectedType);

                finish();
            } else if (ableToAdd == CanAddDevice.UserAbleToAdd.NO) {
                // Labels keep the order of getOptions and Cancel is appended last, so any index
                // below the cancel index maps straight back to an option.
                List<String> items = new ArrayList<>();
                for (CanAddDevice.Option option : deviceAvailability.getOptions()) {
                    items.add(option.getDisplayName().toUpperCase());
                }
                String cancelString = getString(R.string.cancel);
                items.add(cancelString.toUpperCase());

                MaterialDialogFragment samples = MaterialDialogFragment.newListDialog(this,
                        deviceAvailability.getTitle(),
                        deviceAvailability.getDescription(),
                        items,
                        (dialog, which) -> {
                            // The last index is Cancel. With two options the list holds three
                            // items: which 2 only closes, while 0 or 1 selects that option.
                            if(which==items.size()-1){
                                dialog.dismiss();
                                return;
                            }
                            dialog.dismiss();
                            CanAddDevice.Option option = deviceAvailability.getOptions().get(which);
                            // Types are matched case-insensitively. Order applies the option's
                            // offerings to the account and shows progress again; phone opens the
                            // dialer with the option's action as the number; any other type just
                            // closes the list.
                            if (option.getType().toLowerCase().equals("order".toLowerCase())) {
                                ServiceManager serviceManager = ServiceManager.getInstance();
                                IAccountManager accountManager =
                                        (IAccountManager) serviceManager.getManager("account");
                                accountManager.applyOptionOfferings(new OptionOfferings(option.getOfferings()));
                                showProgress();
                            } else if (option.getType().toLowerCase().equals("phone".toLowerCase())) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + option.getAction()));
                                startActivity(intent);
                            }
                        });

                samples.showDialog(getSupportFragmentManager());
            }
        } else {
            showError(event.getMessage());
        }
    }

    /**
     * Shows the message in a one-button connection error dialog, which is not kept in the field.
     */
    public void showError(String error) {
        MaterialDialogFragment dialog = MaterialDialogFragment.createDialogWithListener(
                getString(R.string.error_dlg_title_connection_error),
                error, getString(R.string.ok), null,
                new MaterialDialogFragment.DefaultClickDialogListener());
        dialog.showDialog(getSupportFragmentManager());
    }

    private void showProgress(){
        dialog = MaterialDialogFragment.newProgressDialog(this,
                null, getString(R.string.dlg_msg_please_wait));
        dialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Both of these subscription callbacks are empty; of the SubscriptionDialog callbacks, only
     * openProMonitoring does anything.
     */
    @Override
    public void onFeatureRequested(Feature subscription) {
    }

    @Override
    public void onFeatureUnavailable(Feature subscription) {

    }

    @Override
    public void openProMonitoring() {
        // Opens pro monitoring at its activate screen for a result with request code 1, which
        // onActivityResult turns into a retry of the saved type.
        Bundle bundle = new Bundle();
        bundle.putString("pm_start_fragment", ProMonitoringFragmentFactory.Companion.getActivateFragmentName());
        ProMonitoringActivity.Companion.startForResult(this, bundle, 1);
    }

    private void showInitializeInfo(Device.Type type){

        InitializeInfoDialog info = new InitializeInfoDialog(this, type);

        // Negative closes the walkthrough. Positive moves to the next step while advanceToNextStep
        // returns true; once it returns false, the walkthrough is over and adding starts.
        info.setClickListener(new MaterialDialogFragment.OnClickDialogListener() {
            @Override
            public void onNegativeClick(DialogFragment dialog) {
                info.dismiss();
            }

            @Override
            public void onPositiveClick(DialogFragment dialog) {
                if(!info.advanceToNextStep(type)){
                    //add device
                    info.dismiss();
                    startAdding(type);
                }
            }
        });

        info.show(getSupportFragmentManager());
    }
}
