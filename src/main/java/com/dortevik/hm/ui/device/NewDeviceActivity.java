/*
 * Walks the user through configuring each device in the "new_devices" list one at a time. It swaps
 * fragments in one container and shows either a Next button or a Done button that starts disabled,
 * to match the fragment on screen. Naming a device calls the device manager to register it, and
 * the result arrives on the main thread as a DeviceRegisterNewEvent. That event opens pin codes
 * for keypads and settings for other devices. Done sends any notification choice the fragments
 * stored through OnDeviceChangeListener, and the matching set or update event advances to the next
 * device or finishes after the last one.
 */
package com.dortevik.hm.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.DeviceNotificationSettingsUpdateEvent;
import com.dortevik.hm.core.events.DeviceRegisterNewEvent;
import com.dortevik.hm.core.events.SirenNotificationsGetEvent;
import com.dortevik.hm.core.events.SirenNotificationsSetEvent;
import com.dortevik.hm.core.interfaces.IDeviceManager;
import com.dortevik.hm.core.interfaces.ISirenManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceNotification;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.SirenNotifications;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.factories.AbstractFragmentFactory;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.factories.NewDeviceFragmentFactory;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewDeviceActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, OnDeviceChangeListener {

    private static final String TAG2 = "NewDeviceActivity";

    private TextView titleView;
    private ImageView iconView;
    private Button nextButton;
    private Button doneButton;
    private FrameLayout doneButtonContainer;

    /**
     * Position in newDevices of the device being configured; every handler reads
     * newDevices.get(currentIndex), so it must stay below newDevices.size().
     */
    private int currentIndex;

    private MaterialDialogFragment progressDialog;
    /**
     * Devices the device manager already knows; new names are checked against it, and registered
     * devices are appended so later devices in the same run cannot reuse their names.
     */
    private List<Device> existingDevices;
    private List<Device> newDevices;
    private Device selectedDevice;
    /**
     * Choices pushed by child fragments through the listener; null means there is nothing to send,
     * and advanceToNextDevice clears both so a choice never carries over to the next device.
     */
    private DeviceNotification deviceNotification;
    private SirenNotifications sirenNotifications;
    private String duplicateNameMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.activity_new_device);

        // Entries are added to this list in onDeviceRegisterNewEvent, so the list the manager
        // returns must accept additions.
        existingDevices = ((IDeviceManager) ServiceManager.getInstance().getManager("device")).getDevices();
        newDevices = intent.getParcelableArrayListExtra("new_devices");

        titleView = findViewById(R.id.new_device_title);
        iconView = findViewById(R.id.new_device_icon);
        nextButton = findViewById(R.id.new_device_next_btn);
        doneButton = findViewById(R.id.new_device_done_btn);
        doneButtonContainer = findViewById(R.id.new_device_done_btn_container);

        nextButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        progressDialog = MaterialDialogFragment.newProgressDialog(this,
                null, getString(R.string.dlg_msg_please_wait));

        duplicateNameMessage = getString(R.string.new_device_name_already_exist);

        updateTitle();
        // updateTitle runs first because it may change a contact sensor's type to DOOR_SENSOR, and
        // showCurrentDevice then passes that same device to the fragment.
        showCurrentDevice();

        // Assumes newDevices is non-empty, since get(0) throws otherwise; only the first device is
        // checked, once at launch.
        if (newDevices.get(0).getType() == Device.Type.NEST_SMOKE)
            Snackbar.make(nextButton, R.string.nest_snack_text, Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected AbstractFragmentFactory createFragmentFactory() {
        return new NewDeviceFragmentFactory();
    }

    /**
     * Maps a fragment tag to the button shown. Naming and pin entry get Next, and siren settings
     * get Next because the siren notifications screen follows. Nest smoke settings get Done only
     * on the last device: with three devices, only index 2 shows Done. Other settings, siren
     * notifications and pin success get Done. Nest smoke settings tags carry a device id suffix,
     * so that branch uses contains rather than equals.
     */
    private void handleFragmentTag(String fragmentTag) {
        if (NewDeviceFragmentFactory.newDeviceTag.equals(fragmentTag)
                || "emptyTag".equals(fragmentTag)) {
            showNextButton();
        } else if (fragmentTag.contains(NewDeviceFragmentFactory.newDeviceSettingsTag)) {
            final Device.Type type = newDevices.get(currentIndex).getType();
            if (type == Device.Type.SIREN)
                showNextButton();
            else if (type == Device.Type.NEST_SMOKE)
                if (currentIndex == newDevices.size() - 1)
                    showDoneButton();
                else
                    showNextButton();
            else
                showDoneButton();

        } else if (NewDeviceFragmentFactory.newDeviceSirenNotificationsTag.equals(fragmentTag)) {
            showDoneButton();
        } else if (NewDeviceFragmentFactory.newPinCodesTag.equals(fragmentTag)) {
            showNextButton();
        } else if (NewDeviceFragmentFactory.newPinCodesSuccessTag.equals(fragmentTag)) {
            showDoneButton();
            // The pin success screen has nothing to load, so Done is enabled at once, unlike the
            // other Done screens.
            enableDoneButton();
        }
    }

    private void ensureProgressShown() {
        if (!progressDialog.isAdded())
            progressDialog.showDialog(getSupportFragmentManager());
    }

    private void dismissProgress() {
        if (progressDialog.isAdded())
            progressDialog.dismiss();
    }

    private void showDoneButton() {
        nextButton.setVisibility(View.GONE);
        doneButtonContainer.setVisibility(View.VISIBLE);
        // Done always starts disabled; onModesLoaded, onSirenNotificationsGetEvent or the pin
        // success branch enables it, so the user cannot submit before the screen's data is ready.
        doneButtonContainer.setEnabled(false);
        doneButton.setEnabled(false);
    }

    private void showNextButton() {
        nextButton.setVisibility(View.VISIBLE);
        doneButtonContainer.setVisibility(View.GONE);
    }

    private void enableDoneButton() {
        doneButtonContainer.setEnabled(true);
        doneButton.setEnabled(true);
    }

    private void showCurrentDevice() {
        Bundle args = new Bundle();
        final Device device = newDevices.get(currentIndex);

        // Nest smoke devices skip naming and registration and open settings directly, with the
        // device id appended to the tag so each one gets its own tag; the progress dialog shown
        // here is dismissed only by a later callback such as onModesLoaded or onError.
        if (device.getType() == Device.Type.NEST_SMOKE) {
            args.putParcelable("device", device);
            args.putString("category", HomeFragmentFactory.deviceSettingsTag);
            showDeviceFragment(NewDeviceFragmentFactory.newDeviceSettingsTag
                    + newDevices.get(currentIndex).getDeviceId(), args);
            ensureProgressShown();
        } else {
            args.putParcelable("extra_device", device);
            // The naming fragment gets its own list copy of existingDevices to build a default
            // name that is not taken.
            args.putParcelableArrayList("extra_devices_list",
                    new ArrayList<>(existingDevices));
            showDeviceFragment(NewDeviceFragmentFactory.newDeviceTag, args);
        }
    }

    private void showDeviceFragment(String fragmentTag, Bundle args) {
        // Buttons are set from the tag before the fragment is shown.
        handleFragmentTag(fragmentTag);
        showFragment(fragmentTag, args, R.id.new_device_container, false);
    }

    /**
     * Exact, case-sensitive match against existingDevices; an empty list means no name is taken.
     */
    private boolean hasDeviceNamed(String newName) {
        for (Device device : existingDevices) {
            if (newName.equals(device.getDeviceName())) {
                return true;
            }
        }
        return false;
    }

    private void setNameFragmentError(String error) {
        // Only the naming fragment can show a name error; if it is not attached, the message is
        // dropped.
        NewDeviceFragment fragment = (NewDeviceFragment) getSupportFragmentManager().findFragmentByTag(NewDeviceFragmentFactory.newDeviceTag);
        if (fragment != null && fragment.isAdded()) {
            fragment.setError(error);
        }
    }

    /**
     * The registration result comes back as a DeviceRegisterNewEvent, and the progress dialog
     * stays up until that handler runs.
     */
    private void saveDevice(Device device) {
        IDeviceManager manager = (IDeviceManager)
                ServiceManager.getInstance().getManager("device");
        manager.updateDevice(device);
        ensureProgressShown();
    }

    private void setDeviceIcon(Device device) {
        int imageResource = device.getType().getIcDetailsIconId();
        iconView.setImageResource(imageResource);
    }

    public static void start(Context context, ArrayList<Device> newDevices) {
        final Intent intent = new Intent(context, NewDeviceActivity.class);
        intent.putParcelableArrayListExtra("new_devices", newDevices);
        context.startActivity(intent);
    }

    /**
     * With no stored notification there is nothing to send, so the flow advances at once;
     * otherwise advancing waits for a successful DeviceNotificationSettingsUpdateEvent.
     */
    private void saveDeviceNotification(Device device) {
        if (deviceNotification != null) {
            IDeviceManager manager = (IDeviceManager)
                    ServiceManager.getInstance().getManager("device");
            manager.sendDeviceNotification(device.getDeviceId(), deviceNotification);
            ensureProgressShown();
        } else {
            advanceToNextDevice();
        }
    }

    private void saveSirenNotification() {
        if (sirenNotifications != null) {
            ISirenManager manager = (ISirenManager) ServiceManager.getInstance()
                    .getManager("siren");
            manager.notifySiren(sirenNotifications);
            ensureProgressShown();
        } else {
            advanceToNextDevice();
        }
    }

    /**
     * The next screen is opened by onSirenNotificationsGetEvent, which also dismisses the progress
     * dialog shown here.
     */
    private void saveSirenSetup() {
        ISirenManager manager = (ISirenManager) ServiceManager.getInstance()
                .getManager("siren");
        manager.stopSiren();
        ensureProgressShown();
    }

    /**
     * Example: with two devices, index 0 moves to 1 and that device is shown; at index 1 the
     * activity finishes.
     */
    private void advanceToNextDevice() {
        if (currentIndex < newDevices.size() - 1) {
            currentIndex++;
            deviceNotification = null;
            sirenNotifications = null;
            updateTitle();
            showCurrentDevice();
        } else {
            finish();
        }
    }

    private void updateTitle() {
        final Device device = newDevices.get(currentIndex);
        if (device.isContactSensor()) {
            device.setType(Device.Type.DOOR_SENSOR);
        }
        // The count includes the current device: with 3 devices it reads 3 at index 0 and 1 at
        // index 2.
        int restDevices = newDevices.size() - currentIndex;
        if (restDevices > 0) {
            String title = getResources()
                    .getQuantityString(R.plurals.new_device_to_configure, restDevices, restDevices);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }
        setDeviceIcon(device);
    }

    @Override
    public void onClick(View v) {
        final Device device = newDevices.get(currentIndex);
        final boolean isSiren = device.getType() == Device.Type.SIREN;

        switch (v.getId()) {
            case R.id.new_device_next_btn:
                SystemUtils.hideKeyboard(nextButton.getWindowToken(), this);
                // What Next does depends on the current fragment. Naming registers the device, and
                // siren settings stop the siren. Any screen for a Nest smoke device sends its
                // notification, and pin entry moves to the pin success screen. The Nest smoke
                // check comes before the pin-code check.
                if (NewDeviceFragmentFactory.newDeviceTag.equals(currentFragmentTag)) {
                    saveDevice(device);
                } else if (isSiren && NewDeviceFragmentFactory.newDeviceSettingsTag.equals(currentFragmentTag)) {
                    saveSirenSetup();
                } else if (device.getType() == Device.Type.NEST_SMOKE) {
                    saveDeviceNotification(device);
                } else if (NewDeviceFragmentFactory.newPinCodesTag.equals(currentFragmentTag)) {
                    showDeviceSettings();
                }
                break;
            case R.id.new_device_done_btn:
                // Done sends the pending siren or device notification, or advances directly when
                // none is stored.
                if (isSiren) {
                    saveSirenNotification();
                } else {
                    saveDeviceNotification(device);
                }
                break;
        }
    }

    @Override
    public void onError(String error) {
        // Only dismisses the progress dialog; the current screen and buttons stay as they are.
        dismissProgress();
    }

    @Override
    public void showProgress() {
        ensureProgressShown();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This activity is the naming fragment's TextWatcher, so every edit, including the default
        // name the fragment sets, is written into the current device; a name already in
        // existingDevices shows a formatted error and disables Next.
        final String newName = s.toString();
        newDevices.get(currentIndex).setDeviceName(newName);
        if (hasDeviceNamed(newName)) {
            setNameFragmentError(String.format(duplicateNameMessage, newName));
            nextButton.setEnabled(false);
        } else {
            setNameFragmentError(null);
            nextButton.setEnabled(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceRegisterNewEvent(DeviceRegisterNewEvent event) {
        HMLog.debug(TAG2,"onTeloStatusGetEvent");

        String errorMessage = event.getMessage();
        // An empty or null message means the registration succeeded.
        if (TextUtils.isEmpty(errorMessage)) {
            Device device = event.getDevice();
            if (device != null) {
                setNameFragmentError(null);
                // The registered device replaces the pending one at currentIndex, so later steps
                // use what the manager returned; it joins existingDevices unless a device with the
                // same id is already there.
                newDevices.set(currentIndex, device);

                if (!containsDevice(device)) {
                    existingDevices.add(device);
                }

                selectedDevice = device;
                Bundle args = new Bundle();
                args.putParcelable("device", device);
                args.putString("category", HomeFragmentFactory.deviceSettingsTag);

                // Keypads go to pin-code entry and drop the progress dialog here; other devices
                // open settings with the dialog still shown for a later callback to dismiss.
                if (device.getType() == Device.Type.KEYPAD) {
                    showDeviceFragment(NewDeviceFragmentFactory.newPinCodesTag, args);
                    dismissProgress();
                } else {
                    showDeviceFragment(NewDeviceFragmentFactory.newDeviceSettingsTag, args);
                }
            } else {
                // A success with no device only clears the progress dialog and leaves the naming
                // screen in place.
                dismissProgress();
            }
        } else {
            HMLog.error(TAG2, "Can't register new device: " + errorMessage);
            dismissProgress();
            // The error is shown under the name field, so the user can edit the name and press
            // Next again.
            setNameFragmentError(errorMessage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSirenNotificationsGetEvent(SirenNotificationsGetEvent event) {
        // The siren notifications screen opens only on success; on error the siren settings screen
        // and its Next button remain.
        dismissProgress();

        String errorMessage = event.getMessage();
        if (TextUtils.isEmpty(errorMessage)) {
            Bundle args = new Bundle();
            args.putParcelable("device", newDevices.get(currentIndex));
            args.putParcelable("siren_notifications", event.getSirenNotifications());
            showDeviceFragment(NewDeviceFragmentFactory.newDeviceSirenNotificationsTag, args);
            enableDoneButton();
        } else {
            HMLog.error(TAG2, "Can't get siren notifications settings: " + errorMessage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNotificationSettingsUpdateEvent(DeviceNotificationSettingsUpdateEvent event) {
        dismissProgress();
        String errorMessage = event.getMessage();
        // On failure the message is logged and the flow stays on the current device, so Done can
        // be pressed again.
        if (TextUtils.isEmpty(errorMessage)) {
            advanceToNextDevice();
        } else {
            HMLog.error(TAG2, "Can't update device notifications settings: " + errorMessage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSirenNotificationsSetEvent(SirenNotificationsSetEvent event) {
        dismissProgress();
        String errorMessage = event.getMessage();
        if (TextUtils.isEmpty(errorMessage)) {
            advanceToNextDevice();
        } else {
            HMLog.error(TAG2, "Can't update siren notifications settings: " + errorMessage);
        }
    }

    @Override
    public void onModesLoaded(List<Mode> modes) {
        dismissProgress();
        enableDoneButton();
    }

    @Override
    public void setDeviceNotification(DeviceNotification deviceNotification) {
        this.deviceNotification = deviceNotification;
    }

    @Override
    public void setSirenNotifications(SirenNotifications sirenNotifications) {
        this.sirenNotifications = sirenNotifications;
    }

    @Override
    public void onDeviceChanged(Device device) {
        setDeviceIcon(device);
    }

    private boolean containsDevice(Device device) {
        // Matches by device id rather than by name.
        if (!existingDevices.isEmpty()) {
            for (Device existing : existingDevices)
                if (device.getDeviceId() == existing.getDeviceId())
                    return true;
        }
        return false;
    }

    /**
     * Reached by Next on the pin-code screen; it uses selectedDevice stored at registration, so it
     * needs an earlier successful DeviceRegisterNewEvent.
     */
    public void showDeviceSettings() {
        Bundle args = new Bundle();
        args.putParcelable("device", selectedDevice);
        showDeviceFragment(NewDeviceFragmentFactory.newPinCodesSuccessTag, args);
    }
}
