/*
 * Formats and converts times of day, durations, weekday bitmasks and relative dates for display.
 * Times are "HH:mm" or "h:mm a" strings handled by shared static formatters that are all fixed to
 * Locale.US. The UTC formatters never change zone, while the local ones take the default zone at
 * class load or when updateTimeZones runs. is24HourFormat, and so formatTimeByLocale and
 * getRelativeDateTime, require setContext to have been called first. Server timestamps are shifted
 * by getServerOffset so that formatting in the device zone shows the wall clock of the account's
 * zone.
 */
package com.dortevik.hm.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.dortevik.hm.R;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Weekday flags run from Sunday = 1 to Saturday = 64, in the same order as Calendar's 1-based
     * DAY_OF_WEEK, so an ordinal equals the Calendar value minus one.
     */
    public enum DaysOfWeek {
        SUNDAY(1 << 0),
        MONDAY(1 << 1),
        TUESDAY(1 << 2),
        WEDNESDAY(1 << 3),
        THURSDAY(1 << 4),
        FRIDAY(1 << 5),
        /**
         * Saturday's next() returns null, which ends a walk through the week instead of indexing
         * past the last constant.
         */
        SATURDAY(1 << 6) {
            @Override
            public DaysOfWeek next() {
                return null;
            }
        };

        public DaysOfWeek next() {
            return values()[this.ordinal() + 1];
        }

        /**
         * Values outside Calendar's SUNDAY..SATURDAY map to SUNDAY.
         */
        public static DaysOfWeek getDayFromCalendarInt(int calendarDay) {
            switch (calendarDay) {
                case Calendar.SUNDAY:
                    return SUNDAY;
                case Calendar.MONDAY:
                    return MONDAY;
                case Calendar.TUESDAY:
                    return TUESDAY;
                case Calendar.WEDNESDAY:
                    return WEDNESDAY;
                case Calendar.THURSDAY:
                    return THURSDAY;
                case Calendar.FRIDAY:
                    return FRIDAY;
                case Calendar.SATURDAY:
                    return SATURDAY;
                default:
                    return SUNDAY;
            }
        }

        public int getCalendarInt() {
            switch (this) {
                case MONDAY:
                    return Calendar.MONDAY;
                case TUESDAY:
                    return Calendar.TUESDAY;
                case WEDNESDAY:
                    return Calendar.WEDNESDAY;
                case THURSDAY:
                    return Calendar.THURSDAY;
                case FRIDAY:
                    return Calendar.FRIDAY;
                case SATURDAY:
                    return Calendar.SATURDAY;
                case SUNDAY:
                default:
                    return Calendar.SUNDAY;
            }
        }

        private int bitValue;

        DaysOfWeek(int bitValue) {
            this.bitValue = bitValue;
        }

        static int bitOf(DaysOfWeek day) {
            return day.bitValue;
        }

        public int getBitValue() {
            return bitValue;
        }
    }

    private static final String TAG = DateUtils.class.getSimpleName();

    /**
     * The local formatters are shared and get a new zone through updateTimeZones; the UTC ones
     * keep UTC for good.
     */
    private static SimpleDateFormat localTime24Format;
    private static SimpleDateFormat localTime12Format;

    private static SimpleDateFormat utcTime24Format;
    private static SimpleDateFormat utcTime12Format;

    private static final SimpleDateFormat dateFormat;

    /**
     * Held weakly, so this static field does not by itself keep the Context from being garbage
     * collected.
     */
    private static WeakReference<Context> contextRef;

    /**
     * The formatters captured the default zone when they were built, so this must run after the
     * default zone changes. The UTC formatters are deliberately left alone.
     */
    static void updateTimeZones() {
        TimeZone tz24h = TimeZone.getDefault();
        localTime12Format.setTimeZone(tz24h);
        localTime24Format.setTimeZone(tz24h);
        dateFormat.setTimeZone(tz24h);
    }

    static {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        final Locale usLocale = Locale.US;
        utcTime24Format = new SimpleDateFormat("HH:mm", usLocale);
        utcTime24Format.setTimeZone(utc);

        utcTime12Format = new SimpleDateFormat("h:mm a", usLocale);
        utcTime12Format.setTimeZone(utc);

        TimeZone tzLocal = TimeZone.getDefault();
        localTime24Format = new SimpleDateFormat("HH:mm", usLocale);
        localTime24Format.setTimeZone(tzLocal);

        localTime12Format = new SimpleDateFormat("h:mm a", usLocale);
        localTime12Format.setTimeZone(tzLocal);

        dateFormat = new SimpleDateFormat("M/d/yy", usLocale);
        dateFormat.setTimeZone(tzLocal);
    }

    /**
     * Text that already has an am/pm marker is returned unchanged. Otherwise "14:05" is parsed as
     * 24-hour time and gives "2:05 PM". Text that can't be parsed is logged and returned
     * unchanged.
     */
    private static String convertTo12Hour(String time24h) {
        boolean contains = time24h.toLowerCase().contains("am") ||
                time24h.toLowerCase().contains("pm");
        if (contains) {
            return time24h;
        }

        try {
            return localTime12Format.format(localTime24Format.parse(time24h));
        } catch (ParseException e) {
            HMLog.error(TAG, "Can't convert the time: " + time24h + " to 12H format, exc: " +
                    e.getMessage());
            return time24h;
        }
    }

    /**
     * The reverse of convertTo12Hour: "2:05 PM" gives "14:05", text without an am/pm marker passes
     * through, and text that fails to parse is returned as given.
     */
    private static String convertTo24Hour(String time12h) {
        boolean containsDayPart = time12h.toLowerCase().contains("am") ||
                time12h.toLowerCase().contains("pm");
        if (!containsDayPart) {
            return time12h;
        }

        try {
            return localTime24Format.format(localTime12Format.parse(time12h));
        } catch (ParseException e) {
            HMLog.error(TAG, "Can't convert the time: " + time12h + " to 24H format, exc: " +
                    e.getMessage());
            return time12h;
        }
    }

    public static String formatTimeByLocale(String time) {
        if (DateUtils.is24HourFormat()) {
            return DateUtils.convertTo24Hour(time);
        } else {
            return DateUtils.convertTo12Hour(time);
        }
    }

    public static String formatDuration(Context context, int durationInSeconds,
            int defaultValue) {
        // The label gets the default marker only when the value equals defaultValue exactly.
        boolean isDefaultvalue = durationInSeconds == defaultValue;

        return formatDurationWithDefault(context, durationInSeconds,
                isDefaultvalue);
    }

    /** A clip's length as minutes and seconds: 90000 ms gives "1:30". */
    public static String formatDuration(long durationMillis) {
        long seconds = durationMillis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The largest whole unit is chosen: 7200 gives 2 hours, 120 gives 2 minutes and 90 gives 90
     * seconds. Zero is tested first because 0 % 3600 == 0 would otherwise label it as 0 hours.
     */
    public static String formatDurationWithDefault(Context context, int durationInSeconds,
                                                   boolean isDefaultValue) {
        int duration = durationInSeconds;
        Resources res = context.getResources();

        String durationText;
        if (duration == 0) {
            durationText =
                    res.getQuantityString(R.plurals.numberOfSeconds, duration, duration);
        } else if (duration % 3600 == 0) {
            int value = duration / 3600;
            durationText = res.getQuantityString(R.plurals.numberOfhours,
                    value,
                    value);
        } else if (duration % 60 == 0) {
            int value = duration / 60;
            durationText = res.getQuantityString(R.plurals.numberOfMinutes,
                    value,
                    value
            );
        } else {
            durationText = res.getQuantityString(R.plurals.numberOfSeconds, duration,
                    duration);
        }

        if (isDefaultValue) {
            durationText += res.getString(R.string.default_time);
        }
        return durationText;
    }

    public static DaysOfWeek getCurrentDayOfWeek() {
        int currentCalendarDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // This relies on the enum order matching Calendar's: Wednesday is 4, which indexes
        // values()[3] = WEDNESDAY.
        return DaysOfWeek.values()[currentCalendarDay - 1];
    }

    /**
     * Returns the UTC wall-clock time, as "HH:mm", that lies the given number of seconds from now.
     */
    public static String formatTimeAfterSeconds(int seconds) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(calendar.getTimeInMillis() + seconds * 1000);
        Date resultDate = calendar.getTime();
        return utcTime24Format.format(resultDate);
    }

    public static Calendar parseTime(String time) {
        return parseTimeInZone(time, null);
    }

    /**
     * Parses "H:mm" and sets only hour and minute on the current date. Seconds and milliseconds
     * keep the current clock's values, and a null zone leaves the default zone in place.
     */
    public static Calendar parseTimeInZone(String onTime, TimeZone timeZone) {
        String split[] = onTime.split(":");
        int onHour = Integer.parseInt(split[0]);
        int onMin = Integer.parseInt(split[1]);
        Calendar calendar = Calendar.getInstance();
        if (timeZone != null) {
            calendar.setTimeZone(timeZone);
        }
        calendar.set(Calendar.HOUR_OF_DAY, onHour);
        calendar.set(Calendar.MINUTE, onMin);
        return calendar;
    }

    /**
     * Each weekday whose bit is set is added in Sunday-first order, so 5 (1 + 4) gives SUNDAY and
     * TUESDAY. Bits above 64 are ignored.
     */
    public static EnumSet<DaysOfWeek> getDaysOfWeekFromBits(int daysOfWeekBits) {
        EnumSet<DaysOfWeek> days = EnumSet.noneOf(DaysOfWeek.class);
        for (DaysOfWeek day : DaysOfWeek.values()) {
            if ((daysOfWeekBits & DaysOfWeek.bitOf(day)) == DaysOfWeek.bitOf(day)) {
                daysOfWeekBits &= ~DaysOfWeek.bitOf(day);
                days.add(day);
            }
        }
        return days;
    }

    public static String formatDaysOfWeek(Context context, int daysOfWeek) {
        String resultDays;
        if (daysOfWeek == 0) {
            resultDays = context.getString(R.string.day_never);
        } else if ((daysOfWeek & 127) == (daysOfWeek | 127)) {
            resultDays = context.getString(R.string.day_everyday);
        } else if ((daysOfWeek & 62) == (daysOfWeek | 62)) {
            resultDays = context.getString(R.string.day_weekdays);
        } else {
            // Any other mask lists short day names joined by ", " in Sunday-first order; 65
            // (Sunday + Saturday) lists Sunday's short name, then Saturday's.
            EnumSet<DaysOfWeek> days = getDaysOfWeekFromBits(daysOfWeek);
            int i = 0;
            StringBuilder daysStringBuilder = new StringBuilder();
            for (DaysOfWeek day : days) {
                String dayDesc = getDayName(context, day, true);
                daysStringBuilder.append(dayDesc);
                if (i != days.size() - 1) {
                    daysStringBuilder.append(", ");
                }
                i++;
            }
            resultDays = daysStringBuilder.toString();
        }

        return resultDays;
    }

    public static int getDefaultTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getOffset(new Date().getTime());
    }

    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Each call builds a new instance, so applying the zone here does not change the shared
     * formatters.
     */
    private static SimpleDateFormat createTimeFormat(TimeZone tz) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        sdf.setTimeZone(tz);
        return sdf;
    }

    /**
     * Shifts the timestamp so the account zone's wall clock is used, then lets Android build a
     * relative date and time, with a resolution of one day and a cutoff of two days before plain
     * dates are shown.
     */
    public static String getRelativeDateString(Context context, long timeInMillis) {
        int serverOffset = getServerOffset();
        timeInMillis = timeInMillis + serverOffset;
        return android.text.format.DateUtils.getRelativeDateTimeString(context,
                timeInMillis,
                android.text.format.DateUtils.DAY_IN_MILLIS,
                android.text.format.DateUtils.DAY_IN_MILLIS * 2,
                0).toString();
    }

    /**
     * Reads the time as UTC on today's date and prints it in timeZone; "12:00" with a UTC+2 zone
     * gives "14:00".
     */
    public static String formatTimeForZone(String time, TimeZone timeZone) {
        Calendar calendar = parseTimeToCalendar(time);
        SimpleDateFormat sdf = createTimeFormat(timeZone);
        return sdf.format(calendar.getTime());
    }

    public static String formatTime(int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return localTime24Format.format(calendar.getTime());
    }

    /**
     * The account offset is treated as seconds (it is multiplied by 1000) and the device offset is
     * in milliseconds. For an account at -18000 s and a device at +3600000 ms the result is
     * -21600000 ms. Adding that to a UTC instant and formatting it in the device zone shows the
     * account's wall clock.
     */
    public static int getServerOffset() {
        return TimeZoneUtils.getAccountOffset() * 1000 - getDefaultTimeZoneOffset();
    }

    public static Calendar parseTimeToCalendar(String time) {
        String[] split = time.split(":");
        int hour = Integer.parseInt(split[0]);
        int minute = Integer.parseInt(split[1]);
        Calendar calendar = Calendar.getInstance(utcTime24Format.getTimeZone());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    /**
     * The reverse of formatTimeForZone: "14:00" read in a UTC+2 zone gives "12:00" UTC. A null
     * zone reads the time in the device zone.
     */
    public static String formatParsedTime(String time, TimeZone timeZone) {
        Calendar calendar = parseTimeInZone(time, timeZone);
        return utcTime24Format.format(calendar.getTime());
    }

    private static String getDayName(Context context, DaysOfWeek day, boolean shorted) {
        if (day == DaysOfWeek.SUNDAY) {
            return shorted ?
                    context.getString(R.string.day_sunday_shorted) :
                    context.getString(R.string.day_sunday);
        } else if (day == DaysOfWeek.MONDAY) {
            return shorted ?
                    context.getString(R.string.day_monday_shorted) :
                    context.getString(R.string.day_monday);
        } else if (day == DaysOfWeek.TUESDAY) {
            return shorted ?
                    context.getString(R.string.day_tuesday_shorted) :
                    context.getString(R.string.day_tuesday);
        } else if (day == DaysOfWeek.WEDNESDAY) {
            return shorted ?
                    context.getString(R.string.day_wednesday_shorted) :
                    context.getString(R.string.day_wednesday);
        } else if (day == DaysOfWeek.THURSDAY) {
            return shorted ?
                    context.getString(R.string.day_thursday_shorted) :
                    context.getString(R.string.day_thursday);
        } else if (day == DaysOfWeek.FRIDAY) {
            return shorted ?
                    context.getString(R.string.day_friday_shorted) :
                    context.getString(R.string.day_friday);
        } else if (day == DaysOfWeek.SATURDAY) {
            return shorted ?
                    context.getString(R.string.day_saturday_shorted) :
                    context.getString(R.string.day_saturday);
        }
        return "";
    }

    public static void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static boolean is24HourFormat() {
        // Throws if setContext has never been called, because contextRef is still null.
        return DateFormat.is24HourFormat(contextRef.get());
    }

    public static boolean isToday(final Date date) {
        return android.text.format.DateUtils.isToday(date.getTime());
    }

    /**
     * Comparing year as well as day of year, after Calendar.add rolls back a day, also handles 1
     * January, whose yesterday is in the previous year.
     */
    private static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTime(date);
        return yesterday.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == targetCal.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The UTC instant is shifted by getServerOffset before any checks, so "today" and "yesterday"
     * are judged on the account's wall clock. Without showTime, today shows only the time; with
     * it, the day label is followed by ", time zoneId".
     */
    public static String getRelativeDateTime(Context context, Date dateTimeUtc,
            boolean showTime) {
        String tzID = TimeZoneUtils.getAccountTimeZoneId();
        Date dateTime = new Date(dateTimeUtc.getTime() + DateUtils.getServerOffset());

        String dateTimeStr = "";
        SimpleDateFormat cal = is24HourFormat() ? localTime24Format : localTime12Format;
        String timeText = cal.format(dateTime);

        if (isToday(dateTime)) {
            dateTimeStr = showTime ? context.getString(R.string.day_today) : timeText;
        } else if (isYesterday(dateTime)) {
            dateTimeStr = context.getString(R.string.day_yesterday);
        } else {
            dateTimeStr = dateFormat.format(dateTime);
        }
        if (showTime) {
            dateTimeStr += ", " + timeText + " " + tzID;
        }
        return dateTimeStr;
    }
}
