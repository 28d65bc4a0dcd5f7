/*
 * Runs a screen for editing how and when one device raises notifications within one mode, working
 * on the Mode, NotificationSettings and Device passed in the launch intent. onCreate binds the
 * views, builds per-device-type condition lists in setupConditions and then calls refreshSwitches,
 * which needs the items and lists those steps create. Every user change, from a channel switch or
 * from the raised/ceased condition popup, writes into the shared settings object first and then
 * calls refreshSwitches. refreshSwitches rebuilds checked states, condition summaries and
 * visibility from that object, so the screen always mirrors the model. Saving returns the edited
 * settings and the device to the caller as the activity result.
 */
package com.dortevik.hm.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dortevik.hm.R;
import com.dortevik.hm.core.enforcement.models.Feature;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.NotificationSettings;
import com.dortevik.hm.core.promonitoring.ProMonitoringManager;
import com.dortevik.hm.ui.common.BaseActivity;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.PreferenceSwitchItem;
import com.dortevik.hm.ui.enforcement.SubscriptionDialog;
import com.dortevik.hm.utils.NotificationSettingsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationSettingsActivity extends BaseActivity
        implements PreferenceSwitchItem.OnCheckedChangeListener{

    /**
     * Intent extra keys, used both by createIntent and onCreate for launch data and by
     * saveAndFinish for the result, so the caller reads the result under the same names it passed
     * in.
     */
    private static final String MODE = "mode";
    private static final String NOTIFICATION_SETTINGS = "notification_settings";
    private static final String DEVICE = "device";

    private PreferenceSwitchItem mobileSwitch;
    private PreferenceSwitchItem teloSwitch;
    private PreferenceSwitchItem phoneSwitch;
    private PreferenceSwitchItem emailSwitch;
    private PreferenceSwitchItem smsSwitch;
    private PreferenceSwitchItem sirenSwitch;
    private PreferenceSwitchItem proMonitoringSwitch;

    /**
     * Parallel lists of display labels and stringified condition values: index i of an entries
     * list names the condition whose integer value sits at index i of the matching values list.
     * The raised and ceased pairs start as copies of the condition pair and are trimmed per device
     * type.
     */
    private List<String> conditionEntries;
    private List<String> conditionValues;
    private List<String> raisedEntries;
    private List<String> raisedValues;
    private List<String> ceasedEntries;
    private List<String> ceasedValues;

    private PreferenceItem raisedItem;
    private PreferenceItem ceasedItem;
    private TextView alertDescLabel;
    private TextView immediatelyLabel;
    private TextView sirenLabel;
    private TextView whenAlertLabel;

    private Mode mode;
    private NotificationSettings settings;
    private Device device;
    private ListPopupWindow popupWindow;

    /**
     * Per-action switches keyed by the action's device-info id; refreshSwitches and
     * onSwitchChecked map between a switch and its action through this array.
     */
    private LongSparseArray<PreferenceSwitchItem> switchesByActionId = new LongSparseArray<>();

    /**
     * Click handler for the condition popup; it remembers which item opened the popup and whether
     * it edits the ceased or the raised condition.
     */
    private class OnMenuItemClickListener implements AdapterView.OnItemClickListener {
        private PreferenceItem summaryItem;
        private boolean ceased;

        OnMenuItemClickListener(PreferenceItem item, boolean ceased) {
            this.summaryItem =item;
            this.ceased = ceased;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the possibly trimmed ceased or raised lists, not the full
            // condition list, so the value is read from the matching values list and parsed back
            // into a Condition rather than using the position directly.
            if (ceased) {
                summaryItem.setSummary(ceasedEntries.get(position));
                NotificationSettings.Condition condition = NotificationSettings.Condition.fromInteger(
                        Integer.parseInt(ceasedValues.get(position)));
                settings.setConditionCeased(condition);
            } else {
                summaryItem.setSummary(raisedEntries.get(position));
                NotificationSettings.Condition condition = NotificationSettings.Condition.fromInteger(
                        Integer.parseInt(raisedValues.get(position)));
                settings.setConditionRaised(condition);
            }
            refreshSwitches();
            popupWindow.dismiss();
        }
    }

    /**
     * Maps a condition to its label by finding its value string in conditionValues; a value that
     * is absent, for example one removed for this device type, gives an empty summary.
     */
    private String conditionLabel(NotificationSettings.Condition condition) {
        String label = "";
        int index = conditionValues.indexOf(String.valueOf(condition.getValue()));
        if (index != -1) {
            label = conditionEntries.get(index);
        }
        return label;
    }

    /**
     * Adds one item height per entry and caps the total at the maximum popup height. With an item
     * height of 48 px, a maximum of 200 px and 5 entries the sum goes 48, 96, 144, 192, 240, so
     * the result is clamped to 200; zero entries give 0.
     */
    private int popupHeight(int itemCount) {
        Resources res = getResources();
        int itemHeight = res.getDimensionPixelSize(R.dimen.popup_list_dialog_item_height);
        int maxHeight = res.getDimensionPixelSize(R.dimen.popup_list_dialog_height);

        int height = 0;
        for(int i = 0; i< itemCount; i++) {
            height += itemHeight;
            if (height > maxHeight) {
                height = maxHeight;
                break;
            }
        }

        return height;
    }

    private void setupActions() {
        List<NotificationSettings.Action> actions = settings.getActions();
        if (!actions.isEmpty()) {
            LinearLayout actionsHolder = findViewById(R.id.actions_holder);

            for (NotificationSettings.Action action : actions) {
                NotificationSettings.DeviceInfo info = action.getDeviceInfo();
                device.getDeviceName().equals(info.getName());
            }
        }
    }

    /**
     * Chooses the raised/ceased titles and the selectable conditions for the device type. It must
     * run after alertDescLabel and whenAlertLabel are bound, and it assigns raisedItem and
     * ceasedItem, which refreshSwitches uses.
     */
    private void setupConditions() {
        conditionEntries = new ArrayList<>(Arrays.asList(getResources().
                getStringArray(R.array.list_conditions_entries)));
        conditionValues = new ArrayList<>(Arrays.asList(getResources().
                getStringArray(R.array.list_conditions_values)));

        // Separate copies let the raised and ceased lists be trimmed independently without
        // changing conditionEntries, which conditionLabel still searches in full.
        raisedEntries = new ArrayList<>(conditionEntries);
        raisedValues = new ArrayList<>(conditionValues);

        ceasedEntries = new ArrayList<>(conditionEntries);
        ceasedValues = new ArrayList<>(conditionValues);

        String raisedTitle = "";
        String ceasedTitle = "";

        // Device types without a case keep empty titles and the full condition lists.
        switch (device.getType()) {
        case MAGNET_CONTACT:
        case DOOR_SENSOR:
            raisedTitle = getString(R.string.notify_door_opened);
            ceasedTitle = getString(R.string.notify_door_closed);
            break;
        case GARAGE_DOOR:
            raisedTitle = getString(R.string.notify_door_garage_opened);
            ceasedTitle = getString(R.string.notify_door_garage_closed);
            // Garage doors and water sensors use their own condition arrays, so all six lists are
            // rebuilt from them before any trimming.
            conditionEntries = new ArrayList<>(Arrays.asList(getResources().
                    getStringArray(R.array.list_garage_door_conditions_entries)));
            conditionValues = new ArrayList<>(Arrays.asList(getResources().
                    getStringArray(R.array.list_garage_door_conditions_values)));
            raisedEntries = new ArrayList<>(conditionEntries);
            raisedValues = new ArrayList<>(conditionValues);

            ceasedEntries = new ArrayList<>(conditionEntries);
            ceasedValues = new ArrayList<>(conditionValues);
            break;
        case WINDOW_SENSOR:
            raisedTitle = getString(R.string.notify_window_opened);
            ceasedTitle = getString(R.string.notify_window_closed);
            break;
        case WATER_LEAKAGE:
            raisedTitle = getString(R.string.notify_water_sensed);
            ceasedTitle = getString(R.string.notify_no_water_sensed);
            conditionEntries = new ArrayList<>(Arrays.asList(getResources().
                    getStringArray(R.array.list_water_conditions_entries)));
            conditionValues = new ArrayList<>(Arrays.asList(getResources().
                    getStringArray(R.array.list_water_conditions_values)));
            raisedEntries = new ArrayList<>(conditionEntries);
            raisedValues = new ArrayList<>(conditionValues);

            ceasedEntries = new ArrayList<>(conditionEntries);
            ceasedValues = new ArrayList<>(conditionValues);
            break;
        case SMOKE_DETECTOR:
            raisedTitle = getString(R.string.notify_smoke_detected);
            ceasedTitle = getString(R.string.notify_no_smoke_detected);
            removeImmediateConditions();
            break;
        case NEST_SMOKE:
            raisedTitle = getString(R.string.notify_smoke_nest_detected);
            ceasedTitle = getString(R.string.notify_no_smoke_nest_detected);
            // The subList ranges treat condition values as list positions. For this type the
            // delayed range from AFTER_1_MIN through AFTER_72_HOURS, inclusive, is removed from
            // both the raised and the ceased lists.
            raisedEntries.subList(NotificationSettings.Condition.AFTER_1_MIN.getValue(), NotificationSettings.Condition.AFTER_72_HOURS.getValue() + 1).clear();
            raisedValues.subList(NotificationSettings.Condition.AFTER_1_MIN.getValue(), NotificationSettings.Condition.AFTER_72_HOURS.getValue() + 1).clear();

            ceasedEntries.subList(NotificationSettings.Condition.AFTER_1_MIN.getValue(), NotificationSettings.Condition.AFTER_72_HOURS.getValue() + 1).clear();
            ceasedValues.subList(NotificationSettings.Condition.AFTER_1_MIN.getValue(), NotificationSettings.Condition.AFTER_72_HOURS.getValue() + 1).clear();
            break;
        case MOTION_DETECTOR:
            raisedTitle = getString(R.string.notify_motion_sensed);
            ceasedTitle = getString(R.string.notify_no_motion_sensed);
            removeImmediateConditions();
            break;
        }

        alertDescLabel.setText(getString(R.string.notifications_label_how_alert, device.getDeviceName()));
        whenAlertLabel.setText(getString(R.string.notifications_label_when_alert, device.getDeviceName()));

        raisedItem = findViewById(R.id.notify_raised);
        raisedItem.setTitle(raisedTitle);
        raisedItem.setOnClickListener(this::onRaisedClick);

        ceasedItem = findViewById(R.id.notify_ceased);
        ceasedItem.setTitle(ceasedTitle);
        ceasedItem.setOnClickListener(this::onCeasedClick);
    }

    /**
     * Smoke devices always allow siren and professional monitoring options; other devices allow
     * them only in a real mode that is neither OFF nor the id-0 all-modes entry.
     */
    private boolean canEnableSirenOptions() {
        return isSmokeDevice() || (!(mode.getType() == Mode.Type.OFF) && !(mode.getId() == 0));
    }

    private boolean isSiren() {
        return device.getType() == Device.Type.SIREN;
    }

    private boolean isSmokeDetector() {
        return device.getType() == Device.Type.SMOKE_DETECTOR;
    }

    private boolean isSmokeDevice() {
        return device.getType() == Device.Type.NEST_SMOKE
                || device.getType() == Device.Type.SMOKE_DETECTOR;
    }

    /**
     * Like the NEST_SMOKE case, this treats condition values as list positions. The raised lists
     * lose AFTER_1_MIN through AFTER_72_HOURS, and the ceased lists lose IMMEDIATELY through
     * AFTER_1_MIN, both ranges inclusive.
     */
    private void removeImmediateConditions() {
        raisedEntries.subList(NotificationSettings.Condition.AFTER_1_MIN.getValue(), NotificationSettings.Condition.AFTER_72_HOURS.getValue() + 1).clear();
        raisedValues.subList(NotificationSettings.Condition.AFTER_1_MIN.getValue(), NotificationSettings.Condition.AFTER_72_HOURS.getValue() + 1).clear();

        ceasedEntries.subList(NotificationSettings.Condition.IMMEDIATELY.getValue(), NotificationSettings.Condition.AFTER_1_MIN.getValue() + 1).clear();
        ceasedValues.subList(NotificationSettings.Condition.IMMEDIATELY.getValue(), NotificationSettings.Condition.AFTER_1_MIN.getValue() + 1).clear();
    }

    private void onRaisedClick(View view) {
        showConditionPopup(view, false);
    }

    private void onCeasedClick(View view) {
        showConditionPopup(view, true);
    }

    /**
     * Shows or hides every alert channel together. The siren and professional-monitoring rows
     * appear only when their feature exists for these settings or account, and otherwise stay
     * hidden even when visible is true.
     */
    private void updateVisibility(boolean visible) {
        mobileSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
        teloSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
        phoneSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
        emailSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
        smsSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);

        for (int i=0; i< switchesByActionId.size(); i++) {
            switchesByActionId.valueAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        // The professional-monitoring state is read from the service manager on every refresh, so
        // changes there show up on the next refresh.
        boolean sirenAlertEnabled = settings.hasSirenSettings();
        boolean proAlertEnabled = ((ProMonitoringManager)ServiceManager.getInstance()
                .getManager("pro_monitoring")).isActive();

        if (sirenAlertEnabled) {
            sirenSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
            sirenSwitch.setEnabled(canEnableSirenOptions());
        } else {
            sirenSwitch.setVisibility(View.GONE);
        }

        if (proAlertEnabled) {
            proMonitoringSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
            proMonitoringSwitch.setEnabled(canEnableSirenOptions());
        } else {
            proMonitoringSwitch.setVisibility(View.GONE);
        }

        if (sirenAlertEnabled || proAlertEnabled) {
            String description;
            // The description is checked in priority order: a smoke device first, then the
            // all-modes entry (id 0), then an OFF mode, and otherwise a grace-period text that
            // includes the device's lowercased notify text.
            if (isSmokeDevice()) {
                description = getString(R.string.notifications_label_grace_period_smoke);
            } else if (mode.getId() == 0) {
                description = getString(R.string.notifications_label_siren_all_modes);
            } else if (mode.getType() == Mode.Type.OFF) {
                description = getString(R.string.notifications_label_siren_off_mode);
            } else {
                description = getString(R.string.notifications_label_grace_period,
                        getString(device.getType().getNotifySensorTextId(true)).toLowerCase());
            }

            sirenLabel.setText(description);

            sirenLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            sirenLabel.setVisibility(View.GONE);
        }

        alertDescLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        immediatelyLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A new popup is built on each click and stored in popupWindow, so the item-click handler
     * dismisses the popup that is currently shown.
     */
    private void showConditionPopup(View view, boolean ceased) {
        popupWindow = new ListPopupWindow(this);
        popupWindow.setAnchorView(view);

        List<String> entries = ceased ? ceasedEntries : raisedEntries;
        ArrayAdapter<String> itemAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1,
                entries);

        Resources res = getResources();

        popupWindow.setAdapter(itemAdapter);
        popupWindow.setWidth(res.getDimensionPixelSize(R.dimen.popup_list_dialog_width));
        popupWindow.setHeight(popupHeight(entries.size()));
        popupWindow.setHorizontalOffset(res.getDimensionPixelSize(R.dimen.popup_list_dialog_hor_offset));
        popupWindow.setVerticalOffset(res.getDimensionPixelSize(R.dimen.popup_list_dialog_ver_offset));

        // The anchor is cast to PreferenceItem, so only raisedItem and ceasedItem may open this
        // popup; the chosen label is written to that item's summary.
        popupWindow.setOnItemClickListener(new OnMenuItemClickListener((PreferenceItem)view, ceased));
        popupWindow.show();
    }

    /**
     * The MODE and DEVICE extras must be present, since both are dereferenced without a null
     * check. A missing settings extra is replaced by fresh settings built from the mode and the
     * device type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_settings);

        Intent launchData = getIntent();

        mode = launchData.getParcelableExtra(MODE);
        String modeName = mode.getName();
        long modeId = mode.getId();

        settings = launchData.getParcelableExtra(NOTIFICATION_SETTINGS);
        device = launchData.getParcelableExtra(DEVICE);

        if (settings == null) {
            settings = new NotificationSettings(mode, device.getType());
        }

        // Mode id 0 stands for the all-modes entry throughout this screen and is titled as such
        // instead of with the mode's name.
        String title = modeId == 0 ? getString(R.string.new_device_all_modes) : modeName;

        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        alertDescLabel = findViewById(R.id.label_desc_alert);
        immediatelyLabel = findViewById(R.id.label_desc_immediately);
        sirenLabel = findViewById(R.id.label_desc_siren);
        whenAlertLabel = findViewById(R.id.label_desc_when_alert);

        mobileSwitch = findViewById(R.id.notify_mobile);
        teloSwitch = findViewById(R.id.notify_telo);
        phoneSwitch = findViewById(R.id.notify_phone);
        emailSwitch = findViewById(R.id.notify_email);
        smsSwitch = findViewById(R.id.notify_sms);
        sirenSwitch = findViewById(R.id.notify_siren);
        proMonitoringSwitch = findViewById(R.id.notify_pro_monitoring);

        mobileSwitch.setOnCheckedChangeListener(this);
        teloSwitch.setOnCheckedChangeListener(this);
        phoneSwitch.setOnCheckedChangeListener(this);
        emailSwitch.setOnCheckedChangeListener(this);
        smsSwitch.setOnCheckedChangeListener(this);
        sirenSwitch.setOnCheckedChangeListener(this);
        proMonitoringSwitch.setOnCheckedChangeListener(this);

        // setupConditions must come before refreshSwitches, which reads raisedItem, ceasedItem and
        // conditionValues.
        setupActions();
        setupConditions();
        refreshSwitches();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_settings_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The close button goes back without setting a result, while save returns the settings. Both
     * paths still fall through to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_save) {
            saveAndFinish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Changes only UNDEFINED channel statuses to OFF, for the push, telo, phone, email and SMS
     * channels. The siren and professional-monitoring statuses are left as they are.
     */
    private void applyDefaultStatuses(NotificationSettings settings) {
        NotificationSettings.Status mainStatus = settings.getPush();

        if (mainStatus == NotificationSettings.Status.UNDEFINED) {
            settings.setPushStatus(NotificationSettings.Status.OFF);
        }

        NotificationSettings.Status progStatus = settings.getTelo();
        if (progStatus == NotificationSettings.Status.UNDEFINED) {
            settings.setTelo(NotificationSettings.Status.OFF);
        }

        NotificationSettings.Status phoneStatus = settings.getPhone();
        if (phoneStatus == NotificationSettings.Status.UNDEFINED) {
            settings.setPhone(NotificationSettings.Status.OFF);
        }

        NotificationSettings.Status emailStatus = settings.getEmail();
        if (emailStatus == NotificationSettings.Status.UNDEFINED) {
            settings.setEmail(NotificationSettings.Status.OFF);
        }

        NotificationSettings.Status smsStatus = settings.getSms();
        if (smsStatus == NotificationSettings.Status.UNDEFINED) {
            settings.setSmsStatus(NotificationSettings.Status.OFF);
        }
    }

    /**
     * The single place the views are synced from settings; every change path calls it afterwards.
     */
    private void refreshSwitches() {
        mobileSwitch.setChecked(settings.getPush() == NotificationSettings.Status.ON);
        teloSwitch.setChecked(settings.getTelo() == NotificationSettings.Status.ON);
        phoneSwitch.setChecked(settings.getPhone() == NotificationSettings.Status.ON);
        emailSwitch.setChecked(settings.getEmail() == NotificationSettings.Status.ON);
        smsSwitch.setChecked(settings.getSms() == NotificationSettings.Status.ON);
        sirenSwitch.setChecked(settings.getSirenStatus() == NotificationSettings.Status.ON);
        proMonitoringSwitch.setChecked(settings.getPromonitoring() == NotificationSettings.Status.ON);

        raisedItem.setSummary(conditionLabel(settings.getConditionRaised()));
        ceasedItem.setSummary(conditionLabel(settings.getConditionCeased()));

        // Sirens hide both condition rows, and smoke detectors also hide the ceased row, so only
        // the raised condition can be edited for them.
        whenAlertLabel.setVisibility( isSiren() ? View.GONE : View.VISIBLE);
        raisedItem.setVisibility( isSiren() ? View.GONE : View.VISIBLE);
        ceasedItem.setVisibility(isSmokeDetector() || isSiren() ? View.GONE : View.VISIBLE);

        List<NotificationSettings.Action> actions = settings.getActions();
        for (NotificationSettings.Action action : actions) {
           long actionId = action.getDeviceInfo().getId();
           PreferenceSwitchItem actionSwitch = switchesByActionId.get(actionId);

           if (actionSwitch != null) {
               actionSwitch.setChecked(action.getStatus() == NotificationSettings.Status.ON);
           }
        }

        // Whether any notification is enabled, as decided by NotificationSettingsUtils, shows or
        // hides the whole channel section.
        updateVisibility(NotificationSettingsUtils.isNotificationEnabled(settings));
    }

    public void saveAndFinish() {
        Intent intent = new Intent();

        // Statuses still UNDEFINED are resolved to OFF only for the all-modes entry; other modes
        // are returned as edited.
        if (mode.getId() == 0) {
            applyDefaultStatuses(settings);
        }

        intent.putExtra(NOTIFICATION_SETTINGS, settings);
        intent.putExtra(DEVICE, device);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Converts the switch state to ON/OFF and routes it either to a matching per-action entry or,
     * by view id, to a channel setting.
     */
    @Override
    public void onSwitchChecked(PreferenceSwitchItem preferenceItem, boolean checked) {
        NotificationSettings.Status status = checked ? NotificationSettings.Status.ON : NotificationSettings.Status.OFF;

        // A switch found in switchesByActionId updates the first action whose device-info id
        // matches its key; any other switch is handled by its view id.
        final int pos = switchesByActionId.indexOfValue(preferenceItem);
        if (pos >= 0) {
            long actionId = switchesByActionId.keyAt(pos);
            List<NotificationSettings.Action> actions = settings.getActions();

            for (NotificationSettings.Action action : actions) {
               if (actionId == action.getDeviceInfo().getId()) {
                   action.setStatus(status);
                   break;
               }
            }
        } else {
            int switchId = preferenceItem.getId();

            if (switchId == R.id.notify_mobile) {
                settings.setPushStatus(status);
            } else if (switchId == R.id.notify_telo) {
                settings.setTelo(status);
            } else if (switchId == R.id.notify_phone) {
                // Phone, email and SMS changes are applied only when the feature is available;
                // otherwise a subscription dialog is shown and the setting stays unchanged.
                if (Feature.PHONE_CALL_ALERT.isAvailable()) {
                    settings.setPhone(status);
                } else {
                    SubscriptionDialog.show(this, Feature.PHONE_CALL_ALERT);
                }
            } else if (switchId == R.id.notify_email) {
                if (Feature.EMAIL_ALERT.isAvailable()) {
                    settings.setEmail(status);
                } else {
                    SubscriptionDialog.show(this, Feature.EMAIL_ALERT);
                }
            } else if (switchId == R.id.notify_sms) {
                if (Feature.SMS_ALERT.isAvailable()) {
                    settings.setSmsStatus(status);
                } else {
                    SubscriptionDialog.show(this, Feature.SMS_ALERT);
                }
            } else if (switchId == R.id.notify_siren) {
                settings.setSirenStatus(status);
            } else if (switchId == R.id.notify_pro_monitoring) {
                settings.setPromonitoring(status);
            }
        }

        // Resyncing here also snaps a switch back to the stored status when a gated feature
        // refused the change.
        refreshSwitches();
    }

    /**
     * Opens this screen for result with request code 1; on RESULT_OK the data carries the
     * NOTIFICATION_SETTINGS and DEVICE extras.
     */
    public static void startFromFragment(Fragment fragment, Mode mode, NotificationSettings settings, Device device) {
        Intent intent = createIntent(fragment.getContext(), mode, settings, device);
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Builds the same intent and request code 1 as startFromFragment.
     */
    public static void launchFromFragment(Fragment fragment, Mode mode, NotificationSettings settings, Device device) {
        Intent intent = createIntent(fragment.getContext(), mode, settings, device);
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Packs the launch extras under the same keys that onCreate reads back; settings may be null,
     * in which case onCreate builds defaults.
     */
    private static Intent createIntent(Context context, Mode mode, NotificationSettings settings, Device device) {
        Intent intent = new Intent(context, NotificationSettingsActivity.class);

        intent.putExtra(MODE, mode);
        intent.putExtra(NOTIFICATION_SETTINGS, settings);
        intent.putExtra(DEVICE, device);

        return intent;
    }
}
