/*
 * Lays out one day as 48 half-hour rows for a RecyclerView and places each mode schedule on the
 * row of its start time. setSchedules stores the list and calls rebuildSlots, which parses each
 * start time into an hhmm number, maps it to a slot, and fills a sparse map from slot to schedule.
 * onBindViewHolder then reads that map by position. Rows with a schedule show a label, arrow and
 * icon styled by the mode's name, which is looked up in the modes list; empty rows show only an
 * hour label and, on whole hours, a time line. Tapping a row that holds a schedule passes it to
 * the item listener.
 */
package com.dortevik.hm.ui.schedule;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.models.Mode.ModeSchedule;
import com.dortevik.hm.utils.DateUtils;
import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm.utils.TimeZoneUtils;

import java.util.List;

public class ScheduleCalendarAdapter extends RecyclerView.Adapter<ScheduleCalendarAdapter.ItemHolder> {

    /**
     * One row per half hour: 24 × 2.
     */
    private final int slotCount = 48;

    private ItemListener itemListener;

    private List<ModeSchedule> schedules;

    /**
     * Maps a slot index to its schedule; a position with no entry reads back as null in
     * onBindViewHolder.
     */
    private SparseArray<ModeSchedule> slotSchedules;

    private List<Mode> modes;

    private String timeZone;

    ScheduleCalendarAdapter(List<Mode> modes) {
        super();
        timeZone = TimeZoneUtils.getAccountTimeZoneId();
        this.modes = modes;
        // Pre-fills every slot with null; rebuildSlots clears these entries, and get still returns
        // null for keys that are absent.
        slotSchedules = new SparseArray<>(slotCount);
        for (int i = 0; i < slotCount; i++) {
            slotSchedules.append(i, null);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView switchModeText;
        View timeLine;
        ImageView arrowIcon;
        ImageView iconView;

        ItemHolder(View v) {
            super(v);
            timeText = v.findViewById(R.id.schedule_item_time);
            switchModeText = v.findViewById(R.id.schedule_switch_mode);
            timeLine = v.findViewById(R.id.schedule_time_line);
            arrowIcon = v.findViewById(R.id.schedule_switch_arrow);
            iconView = v.findViewById(R.id.schedule_icon);
        }
    }

    private void bindScheduleItem(ItemHolder holder, ModeSchedule schedule) {
        // Every visibility is set explicitly because a recycled holder may still carry the hidden
        // state of an empty row.
        holder.timeLine.setVisibility(View.GONE);
        holder.switchModeText.setVisibility(View.VISIBLE);
        holder.arrowIcon.setVisibility(View.VISIBLE);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.switchModeText.setText(buildScheduleLabel(holder.switchModeText.getContext(), schedule));
        String modeName = getModeName(schedule.getModeId());
        // Any name other than these five, including the empty name returned for an unknown id,
        // falls through to the default custom styling.
        switch (modeName) {
            case "Off":
                holder.switchModeText.setBackgroundResource(R.color.colorOffMode);
                holder.iconView.setBackgroundResource(R.color.colorOffMode);
                holder.iconView.setImageResource(R.drawable.off);
                holder.arrowIcon.setBackgroundResource(R.drawable.vector_triangle_off);
                break;
            case "Home":
                holder.switchModeText.setBackgroundResource(R.color.colorHomeMode);
                holder.iconView.setBackgroundResource(R.color.colorHomeMode);
                holder.iconView.setImageResource(R.drawable.sc_home);
                holder.arrowIcon.setBackgroundResource(R.drawable.vector_triangle_home);
                break;
            case "Night":
                holder.switchModeText.setBackgroundResource(R.color.colorNight);
                holder.iconView.setBackgroundResource(R.color.colorNight);
                holder.iconView.setImageResource(R.drawable.night);
                holder.arrowIcon.setBackgroundResource(R.drawable.vector_triangle_night);
                break;
            case "Away":
                holder.switchModeText.setBackgroundResource(R.color.colorAwayMode);
                holder.iconView.setBackgroundResource(R.color.colorAwayMode);
                holder.iconView.setImageResource(R.drawable.sc_away);
                holder.arrowIcon.setBackgroundResource(R.drawable.vector_triangle_away);
                break;
            case "Vacation":
                holder.switchModeText.setBackgroundResource(R.color.colorVacationMode);
                holder.iconView.setBackgroundResource(R.color.colorVacationMode);
                holder.iconView.setImageResource(R.drawable.palm);
                holder.arrowIcon.setBackgroundResource(R.drawable.vector_triangle_vacation);
                break;
            default:
                holder.switchModeText.setBackgroundResource(R.color.colorOtherMode);
                holder.iconView.setBackgroundResource(R.color.colorOtherMode);
                holder.iconView.setImageResource(R.drawable.sc_custom);
                holder.arrowIcon.setBackgroundResource(R.drawable.vector_triangle);
                break;
        }
    }

    /**
     * Linear scan of modes; returns the empty string when no mode has this id.
     */
    private String getModeName(long id) {
        for (int i = 0; i < modes.size(); i++) {
            if (modes.get(i).getId() == id) {
                return modes.get(i).getName();
            }
        }
        return "";
    }

    /**
     * Two slots per hour, with the second starting at minute 30: 1345 gives 13 × 2 + 1 = 27, and
     * 915 gives 9 × 2 + 0 = 18.
     */
    private int slotIndexFor(int hhmm) {
        return (hhmm / 100) * 2 + ((hhmm % 100 < 30) ? 0 : 1);
    }

    private String buildScheduleLabel(Context ctx, ModeSchedule schedule) {
        StringBuilder sb = new StringBuilder();

        String scheduleLabel = ctx.getString(R.string.schedule_text_switch,
                getModeName(schedule.getModeId()),
                DateUtils.formatTimeByLocale(schedule.getStartTime()));
        sb.append(scheduleLabel);
        // The account time zone id is appended only when one is set.
        if (!TextUtils.isEmpty(timeZone)) {
            sb.append(" ").append(timeZone);
        }
        return sb.toString();
    }

    /**
     * Only whole-hour (even) slots get a label, in 12-hour form: slot 0 gives 12 AM, slot 24 gives
     * 12 PM and slot 26 gives 1 PM.
     */
    private String formatSlotTime(int slot) {
        int hour = slot / 2;
        boolean half = slot % 2 == 1;
        if (half) {
            return "";
        }

        if (hour < 12) {
            if (hour == 0) {
                hour = 12;
            }
            return String.valueOf(hour) + " AM";
        } else {
            if (hour > 12) {
                hour -= 12;
            }
            return String.valueOf(hour) + " PM";
        }
    }

    /**
     * Empty rows pass a null schedule here, so tapping one only logs a debug message.
     */
    private void onItemClicked(ModeSchedule schedule, View view) {
        if (itemListener != null && schedule != null) {
            itemListener.onScheduleSelected(schedule);
        } else {
            HMLog.debug("CalendarAdapter", view.getContext().getString(R.string.schedule_doesnt_exist));
        }
    }

    /**
     * Returns the slot key whose schedule has the same id, or -1 when none matches.
     */
    public int findSlotIndex(ModeSchedule schedule) {
        for (int i = 0; i < slotSchedules.size(); i++) {
            if (slotSchedules.valueAt(i).getScheduleId() == schedule.getScheduleId()) {
                return slotSchedules.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * Needs schedules to be set first; setSchedules assigns it before calling this.
     */
    void rebuildSlots() {
        slotSchedules.clear();

        for (ModeSchedule schedule : schedules) {
            String scheduleTime = schedule.getStartTime();
            int timeShift = 0;
            // In 12-hour format the AM/PM suffix shifts the parsed number into 24-hour form: 12:15
            // AM becomes 1215 - 1200 = 15, and 3:30 PM becomes 330 + 1200 = 1530.
            if (!DateUtils.is24HourFormat()) {
                if (scheduleTime.startsWith("12") && scheduleTime.contains("AM")) {
                    timeShift = -1200;
                } else if (!scheduleTime.startsWith("12") && scheduleTime.contains("PM")) {
                    timeShift = 1200;
                }
            }

            // Cuts the string at the first space, dropping any AM/PM suffix and leaving h:mm for
            // parsing.
            int i = scheduleTime.indexOf(" ");
            if (i > 0) {
                scheduleTime = scheduleTime.substring(0, i);
            }

            try {
                // Removing the colon turns 9:45 into 945 before the shift and the slot mapping.
                int index = slotIndexFor(Integer.parseInt(scheduleTime.replace(":", "")) + timeShift);
                if (index > slotCount) {
                    HMLog.warn("CalendarAdapter", "schedule out of timeline");
                    // This return ends the whole loop, so schedules after this one are not placed.
                    return;
                }
                // put replaces any earlier schedule in the same slot, so the last one in the list
                // wins.
                slotSchedules.put(index, schedule);
            } catch (NumberFormatException e) {
                // A start time that does not parse is logged and skipped, and the loop moves on to
                // the next schedule.
                HMLog.errorWithCause("CalendarAdapter", "Wrong number format", e);
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Every row gets a time label; odd rows get the empty string.
        holder.timeText.setText(formatSlotTime(position));
        ModeSchedule schedule = slotSchedules.get(position);
        if (schedule != null) {
            bindScheduleItem(holder, schedule);
        } else {
            // Empty rows draw the time line only on whole hours.
            holder.timeLine.setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);
            holder.switchModeText.setVisibility(View.GONE);
            holder.arrowIcon.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.GONE);
        }
        // The lambda captures this row's schedule, which may be null, at bind time.
        holder.itemView.setOnClickListener(view -> onItemClicked(schedule, view));
    }

    @Override
    public int getItemCount() {
        // The count is fixed, so the list always shows the full day however many schedules exist.
        return slotCount;
    }

    void setSchedules(List<ModeSchedule> schedules) {
        this.schedules = schedules;
        rebuildSlots();
        // A full refresh, since any row may have gained or lost a schedule.
        notifyDataSetChanged();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setModes(List<Mode> modes) {
        this.modes = modes;
        // Rebinding refreshes names and colours; the slots are not rebuilt because they depend
        // only on start times.
        notifyDataSetChanged();
    }

    public interface ItemListener {
        void onScheduleSelected(ModeSchedule schedule);
    }
}
