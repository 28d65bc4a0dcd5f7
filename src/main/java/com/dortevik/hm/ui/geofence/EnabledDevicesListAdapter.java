/*
 * Lists GPS devices in a RecyclerView, each row with a switch for the device's geofencing flag and
 * an action icon for multi-selection. The list comes from setDevices; selection lives in a set of
 * devices, toggled by icon clicks and copied out by getSelectedDevices. A switch change made by
 * the user is written straight into the device and then reported to the ItemListener, while icon
 * clicks and long presses are reported by adapter position.
 */
package com.dortevik.hm.ui.geofence;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.GpsDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EnabledDevicesListAdapter extends RecyclerView.Adapter<EnabledDevicesListAdapter.ItemHolder> {
    private boolean actionIconsVisible;
    private ItemListener itemListener;
    private List<GpsDevice> devices = new ArrayList<>();
    /**
     * Membership follows GpsDevice's equals and hashCode, and the set is not cleared by
     * setDevices, so selections carry over to a new list holding equal devices.
     */
    private HashSet<GpsDevice> selectedDevices = new HashSet<>();

    EnabledDevicesListAdapter() {
    }


    private void toggleSelection(int position) {
        GpsDevice device = devices.get(position);
        if (!selectedDevices.contains(device)) {
            selectedDevices.add(device);
        } else {
            selectedDevices.remove(device);
        }
        // Rebinds only this row so its icon's selected state follows the set.
        notifyItemChanged(position);
    }

    public HashSet<GpsDevice> getSelectedDevices() {
        // Returns a copy, so callers cannot change the adapter's selection.
        return new HashSet<>(selectedDevices);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final GpsDevice device = devices.get(position);

        holder.actionIcon.setVisibility(actionIconsVisible ? View.VISIBLE : View.GONE);
        holder.actionIcon.setSelected(selectedDevices.contains(device));

        // Unknown state shows only the name; other states append a coloured change text.
        if (device.getState() == GpsDevice.State.Unknown) {
            holder.checkBox.setText(device.getName());
        } else {
            Context context = holder.checkBox.getContext();
            String changedText = device.getLastChangeText(context);
            String formatted = context.getString(R.string.geofence_enabled_device_text, device.getName(), changedText);
            SpannableString span = new SpannableString(formatted);

            ForegroundColorSpan changedTextSpan = new ForegroundColorSpan(context.getResources()
                    .getColor(device.getState().getDeviceStateTextColorId()));
            // Colours the last changedText.length() characters, which matches only when the
            // formatted string ends with the change text; for example "Car · 5 min ago" (15 chars)
            // with "5 min ago" (9) colours 6 to 15.
            span.setSpan(changedTextSpan, span.length() - changedText.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.checkBox.setText(span);
        }
        // Set after the text; the check listener ignores this call because the button is not
        // pressed.
        holder.checkBox.setChecked(device.isGeofencingEnabled());
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gps_device_list_item, parent, false));
    }

    public void clearSelection() {
        // Does not notify, so rows keep their selected look until they are next bound.
        selectedDevices.clear();
    }

    public void setActionIconsVisible(boolean actionIconsVisible) {
        this.actionIconsVisible = actionIconsVisible;
        notifyDataSetChanged();
    }

    public void setDevices(List<GpsDevice> devices) {
        // The caller's list is kept, not copied, so later changes to it show after the next
        // notify.
        this.devices = devices;
        notifyDataSetChanged();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public interface ItemListener {
        void onItemCheckedChanged(int position);

        void onItemLongPressed(int position);

        void onItemActionClick(int position);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        SwitchCompat checkBox;
        ImageView actionIcon;

        ItemHolder(View itemView) {
            super(itemView);
            actionIcon = itemView.findViewById(R.id.gps_device_action_icon);
            actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A row that is being removed or not yet laid out has no position and is
                    // ignored.
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    toggleSelection(position);
                    if (itemListener != null) {
                        itemListener.onItemActionClick(position);
                    }
                }
            });

            checkBox = itemView.findViewById(R.id.gps_device);
            checkBox.setOnCheckedChangeListener((button, isChecked) -> onDeviceCheckChanged(button, isChecked));
            checkBox.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean b = false;
                    int position = getAdapterPosition();
                    if (itemListener != null) {
                        // Returns true, consuming the long press, only when a listener exists.
                        b = true;
                        itemListener.onItemLongPressed(position);
                    }
                    return b;
                }
            });
        }

        private void onDeviceCheckChanged(CompoundButton button, boolean isChecked) {
            // isPressed separates user touches from setChecked in onBindViewHolder, so binding
            // does not write to the device or fire the listener.
            if (button.isPressed()) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;

                // Mutates the GpsDevice held in the list directly, before the listener is told.
                devices.get(position).setGeofencingEnabled(isChecked);
                if (itemListener != null) {
                    itemListener.onItemCheckedChanged(position);
                }
            }
        }
    }
}
