/*
 * Lists mode schedules one weekday at a time and lets the user move between days, open a schedule
 * or add one. Modes come from the modes manager in onCreateView, and again from ModesListGetEvent
 * while the screen is started. setModes converts every mode's schedules to the account time zone,
 * picks the day, filters that day's schedules into the adapter and scrolls to the selected
 * schedule. The shown day is saved in preferences and restored on the next onCreateView. Opening
 * and creating are handed to the host activity through ScheduleListener.
 */
package com.dortevik.hm.ui.schedule;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.Mode.ModeSchedule;
import com.dortevik.hm.core.utils.ModeUtils;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.ToolbarHolder;
import com.dortevik.hm.ui.factories.HomeFragmentFactory;
import com.dortevik.hm.ui.home.HomeFragment;
import com.dortevik.hm.utils.DateUtils;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.TimeZoneUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleFragment extends BaseFragment implements
        HomeFragment, ScheduleCalendarAdapter.ItemListener {

    private static final String TAG = "ScheduleFragment";
    /**
     * Preference key holding the ordinal of the last shown day.
     */
    public static final String KEY_SAVED_DAY_OF_WEEK = "mDayOfWeek";

    /**
     * Account offset passed to DateUtils.formatTimeAfterSeconds to build the default start time of
     * a new schedule.
     */
    private int timeZoneOffset;
    /**
     * Shown day, 0 to 6, read in updateDayLabel where 0 is Sunday and 6 is Saturday.
     */
    private int dayIndex = 0;

    private TimeZone timeZone;

    private MenuItem addItem;
    private TextView dayLabel;
    private RecyclerView calendarList;

    private ScheduleCalendarAdapter calendarAdapter;

    /**
     * Starts empty so the adapter can be built before any modes arrive.
     */
    private List<Mode> modes = new ArrayList<>();
    /**
     * All schedules of all modes in local time, filtered per day for the adapter.
     */
    private List<ModeSchedule> schedules = new ArrayList<>();
    /**
     * When set, setModes jumps to one of its days and scrolls to it. It is cleared after a
     * schedule is opened or added.
     */
    private ModeSchedule selectedSchedule;
    private IPreferenceHelper preferenceHelper;

    private ScheduleListener listener;

    /**
     * Wraps around the week: forward from 6 goes to 0 and back from 0 goes to 6. The label, saved
     * day and list are then refreshed.
     */
    private void changeDay(boolean isForward) {
        if (isForward) {
            dayIndex = dayIndex + 1;
            if (dayIndex == 7) {
                dayIndex = 0;
            }
        } else {
            dayIndex = dayIndex - 1;
            if (dayIndex == -1) {
                dayIndex = 6;
            }
        }

        updateDayLabel();
    }

    /**
     * With no modes it only logs an error and still consumes the click. Otherwise the new schedule
     * uses the first mode, a start time built from the account offset, and the current weekday as
     * its only day.
     */
    private boolean onAddScheduleClicked(MenuItem item) {
        if (modes == null || modes.size() == 0) {
            HMLog.error(TAG, "Modes list is empty, cannot add new schedule");
            return true;
        }
        ModeSchedule schedule = new ModeSchedule();
        schedule.setModeId(modes.get(0).getId());
        schedule.setStartTime(DateUtils.formatTimeAfterSeconds(timeZoneOffset));
        schedule.setDays(DateUtils.getCurrentDayOfWeek().getBitValue());

        listener.createSchedule(schedule);
        selectedSchedule = null;

        return true;
    }

    private void onPreviousDayClicked(View view) {
        changeDay(false);
    }

    private void onNextDayClicked(View view) {
        changeDay(true);
    }

    /**
     * Moves dayIndex to the ordinal of one of the selected schedule's days. With no selection, or
     * a mask with no days, the current day stays.
     */
    private void selectFirstDay() {
        if (selectedSchedule == null) {
            return;
        }

        Collection<DateUtils.DaysOfWeek> daysOfWeek = DateUtils.getDaysOfWeekFromBits(selectedSchedule.getDays());
        if (daysOfWeek.isEmpty()) {
            return;
        }
        List<DateUtils.DaysOfWeek> daysOfWeekList = new ArrayList<>(daysOfWeek);

        Collections.sort(daysOfWeekList,
                (first, second) -> {
                    if (first.ordinal() < second.ordinal()) {
                        return 1;
                    } else {
                        return 0;
                    }
                });

        DateUtils.DaysOfWeek dayOfWeek = daysOfWeekList.get(0);
        dayIndex = dayOfWeek.ordinal();
    }

    private void scrollToSelectedSchedule() {
        if (selectedSchedule != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) calendarList.getLayoutManager();
            int position = calendarAdapter.findSlotIndex(selectedSchedule);
            linearLayoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Maps dayIndex to a label and a day. An index outside 0 to 6 falls to the default, which
     * shows a fixed "Sunday" label and Sunday's schedules. The day's ordinal is saved before the
     * list is filtered.
     */
    private void updateDayLabel() {
        String dayName = null;
        DateUtils.DaysOfWeek day = DateUtils.DaysOfWeek.SUNDAY;
        switch (dayIndex) {
            case 0:
                dayName = getString(R.string.day_sunday);
                break;
            case 1:
                dayName = getString(R.string.day_monday);
                day = DateUtils.DaysOfWeek.MONDAY;
                break;
            case 2:
                dayName = getString(R.string.day_tuesday);
                day = DateUtils.DaysOfWeek.TUESDAY;
                break;
            case 3:
                dayName = getString(R.string.day_wednesday);
                day = DateUtils.DaysOfWeek.WEDNESDAY;
                break;
            case 4:
                dayName = getString(R.string.day_thursday);
                day = DateUtils.DaysOfWeek.THURSDAY;
                break;
            case 5:
                dayName = getString(R.string.day_friday);
                day = DateUtils.DaysOfWeek.FRIDAY;
                break;
            case 6:
                dayName = getString(R.string.day_saturday);
                day = DateUtils.DaysOfWeek.SATURDAY;
                break;
            default:
                dayName = "Sunday";
        }
        dayLabel.setText(dayName);

        preferenceHelper.putInt(KEY_SAVED_DAY_OF_WEEK, day.ordinal());
        filterSchedulesForDay(day);
    }

    /**
     * A schedule whose mask holds several days appears on each of those days.
     */
    private void filterSchedulesForDay(DateUtils.DaysOfWeek day) {
        List<ModeSchedule> filtered = new ArrayList<>();
        for (ModeSchedule schedule : schedules) {
            Collection<DateUtils.DaysOfWeek> daysOfWeek = DateUtils.getDaysOfWeekFromBits(schedule.getDays());
            if (daysOfWeek.contains(day)) {
                filtered.add(schedule);
            }
        }
        calendarAdapter.setSchedules(filtered);
    }

    /**
     * The schedules list is cleared first so repeated calls do not duplicate entries. The day is
     * chosen before updateDayLabel so the label and the filter use it. Scrolling comes last so the
     * adapter already holds that day's slots.
     */
    private void setModes(List<Mode> modes) {
        this.modes = modes;
        calendarAdapter.setModes(this.modes);

        schedules.clear();
        ModeSchedule localSchedule = null;
        for (Mode mode : this.modes) {
            for (ModeSchedule global : mode.getRunSettings().getModeSchedules()) {
                localSchedule = ModeUtils.toLocalSchedule(global, timeZone);
                this.schedules.add(localSchedule);
            }
        }

        selectFirstDay();
        updateDayLabel();

        scrollToSelectedSchedule();
    }

    // screen lifecycle
    @Override
    public void onStop() {
        super.onStop();

        ServiceManager.getInstance().getEventBus().unregister(this);
    }

    // public methods
    void setSelectedSchedule(ModeSchedule schedule) {
        // Read only in setModes and the scroll it triggers, so it takes effect on the next load of
        // modes.
        this.selectedSchedule = schedule;
    }

    // fragment lifecycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ScheduleListener, or this cast throws.
        listener = (ScheduleListener) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.schedule_menu, menu);

        addItem = menu.findItem(R.id.schedule_add);
        addItem.setOnMenuItemClickListener(this::onAddScheduleClicked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);

        calendarList = view.findViewById(R.id.schedule_calendar_list);
        dayLabel = view.findViewById(R.id.schedule_day);
        ((TextView) view.findViewById(R.id.schedule_day_previous)).setOnClickListener(this::onPreviousDayClicked);
        ((TextView) view.findViewById(R.id.schedule_day_next)).setOnClickListener(this::onNextDayClicked);

        // The adapter starts with the empty modes list; setModes later hands it the loaded one.
        calendarList.setLayoutManager(new LinearLayoutManager(getContext()));
        calendarAdapter = new ScheduleCalendarAdapter(modes);
        calendarAdapter.setItemListener(this);
        calendarList.setAdapter(calendarAdapter);

        // preferenceHelper and timeZone must be set before setModes, which saves the day and
        // converts schedules.
        preferenceHelper = ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper();
        dayIndex = preferenceHelper.getInt(KEY_SAVED_DAY_OF_WEEK, DateUtils.getCurrentDayOfWeek().ordinal());
        timeZone = TimeZoneUtils.getAccountTimeZone();
        timeZoneOffset = TimeZoneUtils.getAccountOffset();

        IModesManager manager = (IModesManager) ServiceManager.getInstance().getManager("modes");
        // The list read right after clearModes is shown at once; a later ModesListGetEvent without
        // a message replaces it.
        manager.clearModes();
        setModes(manager.getModes());

        return view;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        if (addItem != null) {
            addItem.setOnMenuItemClickListener(null);
        }
    }

    // recycler list callback
    @Override
    public void onScheduleSelected(ModeSchedule schedule) {
        // Clears the selection so a later reload does not jump back to an old schedule.
        listener.openSchedule(schedule);
        selectedSchedule = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModesListEvent(ModesListGetEvent event) {
        // An event carrying a message is ignored, and the current list stays.
        if (TextUtils.isEmpty(event.getMessage())) {
            setModes(event.getModes());
        }
    }

    @Override
    public String getTitle() {
        return HomeFragmentFactory.scheduleTag;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host activity must be a ToolbarHolder; registering here pairs with unregistering in
        // onStop.
        ToolbarHolder toolbarHolder = (ToolbarHolder) getActivity();
        ActionBar actionBar = toolbarHolder.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.schedule_screen_name));

        ServiceManager.getInstance().getEventBus().register(this);
    }
}
