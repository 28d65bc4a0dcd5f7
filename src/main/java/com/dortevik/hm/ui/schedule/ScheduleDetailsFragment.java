/*
 * Edits one mode schedule: the user picks its mode, start time and repeat days, then saves it, or
 * deletes an existing schedule. The schedule arrives in the "scheduleItem" argument, and a
 * schedule ID of 0 marks it as new. Edits go to a working copy, schedule, while originalSchedule
 * holds the last accepted state; the save menu item is enabled from the differences between the
 * two. Saving converts the copy to UTC and sends it to the modes manager. The outcome returns on
 * the event bus to three subscriber methods, registered only between onStart and onStop, which
 * reload, report an error or leave the screen.
 */
package com.dortevik.hm.ui.schedule;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.ModesScheduleAddEvent;
import com.dortevik.hm.core.events.ModesScheduleDeleteEvent;
import com.dortevik.hm.core.events.ModesScheduleUpdateEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.Mode.ModeSchedule;
import com.dortevik.hm.core.utils.ModeUtils;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm.ui.common.PreferenceItem;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.DateUtils;
import com.dortevik.hm.utils.TimeZoneUtils;

import java.util.Calendar;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleDetailsFragment extends BaseFragment implements HomeFragment {

    private TextView deleteButton;
    /**
     * Rebuilt each time the repeat dialog opens, mapping each day's check box to its day; it stays
     * null until the dialog has been shown once, and while null applyRepeatDays returns false.
     */
    private Map<CheckBox, DateUtils.DaysOfWeek> repeatCheckBoxes;

    private PreferenceItem modePreference;
    private PreferenceItem repeatPreference;
    private PreferenceItem timePreference;
    private MenuItem saveItem;

    /**
     * Shown after the start time in the time summary when it is not empty.
     */
    private String timeZoneName;
    /**
     * Used to convert schedules between UTC and local time in loadSchedule and saveSchedule.
     */
    private TimeZone timeZone;

    /**
     * Modes offered in the mode menu, with vacation modes removed in onCreateView.
     */
    private List<Mode> modes;
    /**
     * True while the schedule has no ID. It decides between create and update on save, hides the
     * delete button and keeps the mode selectable. It is cleared once an add event succeeds.
     */
    private boolean isNew;

    /**
     * Last accepted state: the baseline the save button compares against and the state restored
     * after an error.
     */
    private ModeSchedule originalSchedule;
    private ModeSchedule schedule;
    private MaterialDialogFragment progressDialog;

    /**
     * The isAdded check keeps dismiss from running on a dialog that was never shown, as when
     * onStop runs with no delete pending.
     */
    private void dismissProgressDialog() {
        if (progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Collects the checked days into a set, then ORs each day's bit value into one mask. With
     * Monday and Friday checked the mask is MONDAY's bit OR FRIDAY's bit; with nothing checked it
     * is 0, which disables saving.
     */
    private boolean applyRepeatDays() {
        if (repeatCheckBoxes == null) {
            return false;
        }

        Set<DateUtils.DaysOfWeek> days = EnumSet.noneOf(DateUtils.DaysOfWeek.class);
        for (Map.Entry<CheckBox, DateUtils.DaysOfWeek> entry : repeatCheckBoxes.entrySet()) {
            if (entry.getKey().isChecked()) {
                days.add(entry.getValue());
            }
        }

        int b = 0;
        for (DateUtils.DaysOfWeek d : days) {
            b |= d.getBitValue();
        }
        schedule.setDays(b);
        return true;
    }

    /**
     * Case-insensitive match on the mode name, returning the first matching index or -1.
     */
    private int findModeIndex(String modeName) {
        for (int i = 0; i < modes.size(); i++) {
            if (modeName.equalsIgnoreCase(modes.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Passes originalSchedule, not the edited copy, to the manager's setModeSchedule. The progress
     * dialog it shows stays until onModesScheduleDeleted or onStop dismisses it.
     */
    private void onDeleteClicked(View view) {
        ((IModesManager) ServiceManager.getInstance().getManager("modes")).setModeSchedule(originalSchedule);

        showProgressDialog();
    }

    private void onModeClicked(View view) {
        showModeMenu(view);
    }

    private void onTimeClicked(View view) {
        showTimePicker();
    }

    private void onRepeatClicked(View view) {
        showRepeatDialog();
    }

    private boolean onModeMenuItemSelected(MenuItem item) {
        modePreference.setSummary(item.getTitle().toString());
        // The title is looked up as shown. The index is used without a -1 check, so every menu
        // title must come from modes.
        int selectedModeIndex = findModeIndex(item.getTitle().toString());
        schedule.setModeId(modes.get(selectedModeIndex).getId());

        // Refreshes the summary from the stored mode ID, which also re-evaluates the save button.
        updateModeSummary();

        return false;
    }

    /**
     * Discards unsaved edits by copying originalSchedule back into the working copy before the
     * message appears, so the summaries and save button reflect the last accepted state.
     */
    private void showErrorDialog(String message) {
        schedule = new ModeSchedule(originalSchedule);
        updateDaySummary();
        updateTimeSummary();
        updateModeSummary();

        MaterialDialogFragment fragment = MaterialDialogFragment.newSimpleDialog(
                message,
                getString(R.string.ok),
                null);
        fragment.showDialog(getParentFragmentManager());
    }

    /**
     * A null schedule keeps the current originalSchedule. In every case the working copy is reset
     * to it, so afterwards the two match and the save button turns off for an existing schedule
     * that has days.
     */
    private void loadSchedule(@Nullable ModeSchedule schedule) {
        if (schedule != null) {
            originalSchedule = ModeUtils.toLocalSchedule(schedule, timeZone);
        }
        this.schedule = new ModeSchedule(originalSchedule);
        updateDaySummary();
        updateTimeSummary();
        updateModeSummary();
    }

    /**
     * Edits the passed list in place through its iterator; nothing is copied here.
     */
    private void removeVacationModes(List<Mode> modes) {
        Iterator<Mode> modeIterator = modes.iterator();
        while (modeIterator.hasNext()) {
            Mode mode = modeIterator.next();
            if (mode.getType() == Mode.Type.VACATION) {
                modeIterator.remove();
            }
        }
    }

    /**
     * Copies the ID from the event's schedule onto the working copy and hands that copy to
     * ScheduleUtils with the activity's fragment manager; getActivity must not be null at this
     * point.
     */
    private void persistSchedule(ModeSchedule schedule) {
        ModeSchedule s = this.schedule;
        s.setScheduleId(schedule.getScheduleId());

        ScheduleUtils.Companion.getInstance().updateSchedule(s, getActivity().getSupportFragmentManager());
    }

    /**
     * Converts the working copy from the account time zone to UTC and creates or updates it under
     * its mode ID. The result is not read here; it arrives later as an add or update event.
     */
    private void saveSchedule() {
        IModesManager manager = (IModesManager) ServiceManager.getInstance().getManager("modes");
        ModeSchedule globalSchedule = ModeUtils.toUtcSchedule(schedule, timeZone);
        if (isNew) {
            manager.createModeSchedule(globalSchedule.getModeId(), globalSchedule);
        } else {
            manager.updateModeSchedule(globalSchedule.getModeId(), globalSchedule);
        }
        updateSaveButton();
    }

    /**
     * Only an existing schedule can be deleted; for a new one the button is removed from the
     * layout.
     */
    private void setupListeners() {
        if (!isNew) {
            deleteButton.setOnClickListener(this::onDeleteClicked);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        modePreference.setOnClickListener(this::onModeClicked);
        timePreference.setOnClickListener(this::onTimeClicked);
        repeatPreference.setOnClickListener(this::onRepeatClicked);
    }

    /**
     * Every item gets item ID 1, so the selection handler identifies the mode by its title.
     */
    private void showModeMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
        Menu menu = popupMenu.getMenu();

        for (Mode mode : this.modes) {
            menu.add(0, 1, 0, mode.getName());
        }

        popupMenu.setOnMenuItemClickListener(this::onModeMenuItemSelected);
        popupMenu.show();
    }

    private void showProgressDialog() {
        progressDialog.showDialog(getParentFragmentManager());
    }

    /**
     * Pre-checks the boxes for days already in the mask. Only OK applies the change; Cancel leaves
     * the mask untouched.
     */
    private void showRepeatDialog() {
        Collection<DateUtils.DaysOfWeek> enabledDays = DateUtils.getDaysOfWeekFromBits(schedule.getDays());
        View checklistView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_repeat_days, null, false);

        // A fresh map for each dialog makes applyRepeatDays read the boxes of the dialog that is
        // currently open.
        repeatCheckBoxes = new HashMap<>();
        repeatCheckBoxes.put((CheckBox) checklistView.findViewById(R.id.repeat_sunday), DateUtils.DaysOfWeek.SUNDAY);
        repeatCheckBoxes.put((CheckBox) checklistView.findViewById(R.id.repeat_monday), DateUtils.DaysOfWeek.MONDAY);
        repeatCheckBoxes.put((CheckBox) checklistView.findViewById(R.id.repeat_tuesday), DateUtils.DaysOfWeek.TUESDAY);
        repeatCheckBoxes.put((CheckBox) checklistView.findViewById(R.id.repeat_wednesday), DateUtils.DaysOfWeek.WEDNESDAY);
        repeatCheckBoxes.put((CheckBox) checklistView.findViewById(R.id.repeat_thursday), DateUtils.DaysOfWeek.THURSDAY);
        repeatCheckBoxes.put((CheckBox) checklistView.findViewById(R.id.repeat_friday), DateUtils.DaysOfWeek.FRIDAY);
        repeatCheckBoxes.put((CheckBox) checklistView.findViewById(R.id.repeat_saturday), DateUtils.DaysOfWeek.SATURDAY);

        for (DateUtils.DaysOfWeek enabledDay : enabledDays) {
            for (Map.Entry<CheckBox, DateUtils.DaysOfWeek> entry : repeatCheckBoxes.entrySet()) {
                if (enabledDay == entry.getValue()) {
                    entry.getKey().setChecked(true);
                    break;
                }
            }
        }

        MaterialDialogFragment.createDialogWithView(
                getString(R.string.mode_details_repeat),
                null,
                getString(R.string.ok),
                getString(R.string.cancel),
                checklistView, new MaterialDialogFragment.OnClickDialogListener() {
                    @Override
                    public void onPositiveClick(DialogFragment dialog) {
                        // The dialog is dismissed only after the days were applied.
                        if (applyRepeatDays()) {
                            updateDaySummary();
                            updateModeSummary();

                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogFragment dialog) {
                    }
                }).showDialog(getParentFragmentManager());
    }

    /**
     * Opens at the current start time, using 24-hour or 12-hour style as DateUtils.is24HourFormat
     * reports.
     */
    private void showTimePicker() {
        Calendar calendar = DateUtils.parseTime(schedule.getStartTime());
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        boolean is24HourFormat = DateUtils.is24HourFormat();
        Context context = getContext();
        TimePickerDialog picker = new TimePickerDialog(context, timeSetListener,
                hours, minutes, is24HourFormat);
        picker.show();
    }

    /**
     * If the mode ID is not in modes, for example a vacation mode that was removed, the summary
     * and save button are left as they were.
     */
    private void updateModeSummary() {
        for (Mode mode : modes) {
            if (schedule.getModeId() == mode.getId()) {
                modePreference.setSummary(mode.getName());
                updateSaveButton();
                break;
            }
        }
    }

    private void updateDaySummary() {
        String summary = DateUtils.formatDaysOfWeek(getContext(), schedule.getDays());
        repeatPreference.setSummary(summary);
        updateSaveButton();
    }

    /**
     * Does nothing until the options menu exists. A mask with no days disables saving. A new
     * schedule with days can always be saved. An existing one can be saved only when its mode,
     * start time or days differ from originalSchedule, so changing just the time enables saving
     * and changing it back disables it again.
     */
    private void updateSaveButton() {
        if (saveItem != null) {
            int daysOfWeek = schedule.getDays();
            if (daysOfWeek == 0) {
                saveItem.setEnabled(false);
            } else if (!isNew) {
                saveItem.setEnabled(!(schedule.getModeId() == originalSchedule.getModeId()
                        && schedule.getStartTime().equals(originalSchedule.getStartTime())
                        && schedule.getDays() == originalSchedule.getDays()));
            } else {
                saveItem.setEnabled(true);
            }
        }
    }

    /**
     * Appends the account time zone name after the formatted time, separated by a space, when a
     * name is set.
     */
    private void updateTimeSummary() {
        StringBuilder summary = new StringBuilder(DateUtils.formatTimeByLocale(schedule.getStartTime()));
        if (!TextUtils.isEmpty(timeZoneName)) {
            summary.append(" ");
            summary.append(timeZoneName);
        }

        timePreference.setSummary(summary.toString());
        updateSaveButton();
    }

    /**
     * New schedules show a clear icon as the Up indicator and existing ones a back arrow. The
     * method returns early if there is no activity or it is not a ToolbarHolder.
     */
    private void updateActionBar() {
        Activity activity = (Activity) getActivity();
        if (activity == null || !(activity instanceof ToolbarHolder)) {
            return;
        }

        ToolbarHolder toolbarHolder = (ToolbarHolder) activity;
        ActionBar actionBar = toolbarHolder.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (isNew) {
            actionBar.setTitle(getString(R.string.schedule_details_title_new));
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
        } else {
            actionBar.setTitle(getString(R.string.schedule_details_title));
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
        }
    }

    // time picker callback
    private TimePickerDialog.OnTimeSetListener timeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                // Stores the picked time as DateUtils formats it and refreshes the summary, which
                // re-checks the save button.
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    schedule.setStartTime(DateUtils.formatTime(hourOfDay, minute));
                    updateTimeSummary();
                }
            };

    // fragment lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_details, container, false);

        // The arguments must hold a "scheduleItem" parcel. A copy of it becomes the working
        // schedule, and a schedule ID of 0 marks it as new.
        originalSchedule = getArguments().getParcelable("scheduleItem");
        progressDialog = MaterialDialogFragment.newProgressDialog(
                getContext(), null, getString(R.string.dlg_msg_please_wait));
        timeZoneName = TimeZoneUtils.getAccountTimeZoneId();
        timeZone = TimeZoneUtils.getAccountTimeZone();

        schedule = new ModeSchedule(originalSchedule);
        isNew = schedule.getScheduleId() == 0;

        modePreference = view.findViewById(R.id.schedule_details_mode);
        // Only a new schedule may change its mode.
        modePreference.setEnabled(isNew);
        timePreference = view.findViewById(R.id.schedule_details_time);
        repeatPreference = view.findViewById(R.id.schedule_details_repeat);
        deleteButton = view.findViewById(R.id.schedule_details_delete);

        // Modes are read once here; the mode menu and the summaries use this list.
        modes = ((IModesManager) ServiceManager.getInstance().getManager("modes")).getModes();
        removeVacationModes(modes);
        setupListeners();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mode_schedules_menu, menu);

        // Until this runs, saveItem is null and updateSaveButton skips its work. A new schedule
        // starts savable; an existing one keeps the menu's own enabled state until the next
        // update.
        saveItem = menu.findItem(R.id.mode_schedules_save);
        if (isNew) {
            saveItem.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mode_schedules_save) {
            saveSchedule();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateActionBar();

        // Registering here and unregistering in onStop limits result events to while this screen is
        // active.
        ServiceManager.getInstance().getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any pending delete progress dialog, then stops event delivery. The unchecked
        // ToolbarHolder cast requires such a host. The back arrow is restored in case
        // updateActionBar had set the clear icon.
        dismissProgressDialog();

        ServiceManager.getInstance().getEventBus().unregister(this);
        ((ToolbarHolder) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        if (saveItem != null) {
            saveItem.setOnMenuItemClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes all three summaries on each resume, and each refresh re-evaluates the save
        // button.
        updateTimeSummary();
        updateDaySummary();
        updateModeSummary();
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.scheduleDetailsTag;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewScheduleAdded(ModesScheduleAddEvent event) {
        String error = event.getMessage();
        if (!TextUtils.isEmpty(error)) {
            showErrorDialog(error);
        } else {
            ModeSchedule schedule = event.getSchedule();
            if (schedule != null) {
                isNew = false;
                modePreference.setEnabled(false);
                loadSchedule(schedule);
                persistSchedule(schedule);

                getParentFragmentManager().popBackStack();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateScheduleAdded(ModesScheduleUpdateEvent event) {
        String error = event.getMessage();
        if (!TextUtils.isEmpty(error)) {
            showErrorDialog(error);
        } else {
            loadSchedule(event.getSchedule());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModesScheduleDeleted(ModesScheduleDeleteEvent event) {
        dismissProgressDialog();

        if (TextUtils.isEmpty(event.getMessage())) {
            Activity activity = (Activity) getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }
}
