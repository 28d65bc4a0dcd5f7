/*
 * Helpers for modes: choosing display text and icons, matching a name against the localized
 * built-in mode names, reordering or filtering mode lists, and shifting a schedule's start time
 * and weekday bitmask between a given time zone and UTC. The two schedule methods copy the
 * schedule, reformat its start time through DateUtils and then rebuild its days with
 * getDaysBitmask, so a start time near midnight can move a day to the neighboring weekday.
 */
package com.dortevik.hm.core.utils;

import android.content.Context;
import android.widget.ImageView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.utils.DateUtils;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public final class ModeUtils {

    /**
     * For each day in the bitmask, a clone of calendar, which carries the start time, is moved to
     * that weekday and then read again in timeZone, where the same instant may fall on another
     * weekday. For example, Monday 23:30 in a zone at UTC-2 is Tuesday 01:30 in UTC, so Monday's
     * bit becomes Tuesday's. Days that land on the same converted day merge in the EnumSet, and
     * the result ORs their bit values.
     */
    private static int getDaysBitmask(int days, Calendar calendar, TimeZone timeZone) {
        EnumSet<DateUtils.DaysOfWeek> daysOfWeek = DateUtils.getDaysOfWeekFromBits(days);
        EnumSet<DateUtils.DaysOfWeek> convertedDaysOfWeek = EnumSet.noneOf(DateUtils.DaysOfWeek.class);
        for (DateUtils.DaysOfWeek day : daysOfWeek) {
            int calendarInt = day.getCalendarInt();
            Calendar temp = (Calendar) calendar.clone();
            temp.set(Calendar.DAY_OF_WEEK, calendarInt);
            // forces the calendar fields to be computed before the time zone changes
            int daySh = temp.get(Calendar.DAY_OF_WEEK);
            temp.setTimeZone(timeZone);
            int daySh2 = temp.get(Calendar.DAY_OF_WEEK);
            DateUtils.DaysOfWeek convertedDay = DateUtils.DaysOfWeek.getDayFromCalendarInt(
                    daySh2);
            convertedDaysOfWeek.add(convertedDay);
        }

        int bitmask = 0;
        for (DateUtils.DaysOfWeek day : convertedDaysOfWeek) {
            bitmask |= day.getBitValue();
        }
        return bitmask;
    }

    public static String getSwitchInfo(Context context, Mode mode, int period) {
        // Any period of 0 or below picks the string without a duration.
        if (period > 0) {
            String formatDuration = DateUtils.formatDuration(context, period, 0);
            return context.getString(R.string.home_switch_info_with_period,
                    mode.getName(), formatDuration);
        } else {
            return context.getString(R.string.home_switch_info,
                    mode.getName());
        }
    }

    /**
     * Compares against names from the current locale's resources, so a name saved under another
     * language, or null, falls through to CUSTOM.
     */
    public static Mode.Type getModeType(Context context, String modeName) {
        String homeModeName = context.getString(R.string.mode_home);
        String awayModeName = context.getString(R.string.mode_away);
        String nightModeName = context.getString(R.string.mode_night);
        String vacationModeName = context.getString(R.string.mode_vacation);
        String offModeName = context.getString(R.string.mode_off);

        Mode.Type type = Mode.Type.CUSTOM;
        if (homeModeName.equals(modeName)) {
            type = Mode.Type.HOME;
        } else if (awayModeName.equals(modeName)) {
            type = Mode.Type.AWAY;
        } else if (nightModeName.equals(modeName)) {
            type = Mode.Type.NIGHT;
        } else if (vacationModeName.equals(modeName)) {
            type = Mode.Type.VACATION;
        } else if (offModeName.equals(modeName)) {
            type = Mode.Type.OFF;
        }
        return type;
    }

    /**
     * The copy keeps every other field of schedule; only startTime and days are replaced.
     */
    public static Mode.ModeSchedule toLocalSchedule(Mode.ModeSchedule schedule, TimeZone timeZone) {
        Mode.ModeSchedule utcSchedule = new Mode.ModeSchedule(schedule);
        String startTime = schedule.getStartTime();
        String formatParsedTime = DateUtils.formatTimeForZone(startTime, timeZone);
        utcSchedule.setStartTime(formatParsedTime);
        Calendar calendar = DateUtils.parseTimeToCalendar(startTime);
        int days = getDaysBitmask(schedule.getDays(), calendar, timeZone);
        utcSchedule.setDays(days);
        return utcSchedule;
    }

    public static Mode.ModeSchedule toUtcSchedule(Mode.ModeSchedule schedule, TimeZone timeZone) {
        Mode.ModeSchedule localSchedule = new Mode.ModeSchedule(schedule);
        String startTime = schedule.getStartTime();
        String formatParsedTime = DateUtils.formatParsedTime(startTime, timeZone);
        localSchedule.setStartTime(formatParsedTime);

        // Unlike toLocalSchedule, the time is parsed in the given zone and the days are converted
        // to UTC.
        Calendar calendar = DateUtils.parseTimeInZone(startTime, timeZone);
        int days = getDaysBitmask(schedule.getDays(), calendar, TimeZone.getTimeZone("UTC"));
        localSchedule.setDays(days);
        return localSchedule;
    }

    public static void moveModeToFront(List<Mode> modes, Mode.Type type) {
        Mode custom = null;
        // Starts at 1 because a match already at index 0 needs no move; only the first match is
        // moved, and lists shorter than 2 stay unchanged.
        for (int i = 1; i < modes.size(); i++) {
            Mode mode = modes.get(i);
            if (mode.getType() == type) {
                custom = mode;
                break;
            }
        }
        if (custom != null) {
            modes.remove(custom);
            modes.add(0, custom);
        }
    }

    public static void removeModesOfType(List<Mode> modes, Mode.Type type) {
        // Removal goes through the iterator so the list can shrink while being walked without
        // ConcurrentModificationException; every matching mode is removed.
        Iterator<Mode> iterator = modes.iterator();
        while (iterator.hasNext()) {
            Mode next = iterator.next();
            if (next.getType() == type) {
                iterator.remove();
            }
        }
    }

    public static void setModeIcon(Mode.Type modeType, ImageView imageView) {
        if (modeType == Mode.Type.HOME) {
            imageView.setImageResource(R.drawable.ic_log_mode_home);
            imageView.setBackgroundResource(R.drawable.bg_log_mode_home);
        } else if (modeType == Mode.Type.AWAY) {
            imageView.setImageResource(R.drawable.ic_log_mode_away);
            imageView.setBackgroundResource(R.drawable.bg_log_mode_away);
        } else if (modeType == Mode.Type.NIGHT) {
            imageView.setImageResource(R.drawable.ic_log_mode_night);
            imageView.setBackgroundResource(R.drawable.bg_log_mode_night);
        } else if (modeType == Mode.Type.VACATION) {
            imageView.setImageResource(R.drawable.ic_log_mode_vacation);
            imageView.setBackgroundResource(R.drawable.bg_log_mode_vacation);
        } else if (modeType == Mode.Type.OFF) {
            imageView.setImageResource(R.drawable.ic_log_mode_off);
            imageView.setBackgroundResource(R.drawable.bg_log_mode_off);
        } else if (modeType == Mode.Type.CUSTOM) {
            imageView.setImageResource(R.drawable.ic_log_mode_custom);
            imageView.setBackgroundResource(R.drawable.bg_log_mode_custom);
        } else {
            // Also reached for a null type, since the == comparisons above never throw, so a
            // missing or unlisted type gets the custom icon.
            imageView.setImageResource(R.drawable.ic_log_mode_custom);
            imageView.setBackgroundResource(R.drawable.bg_log_mode_custom);
        }
    }
}
