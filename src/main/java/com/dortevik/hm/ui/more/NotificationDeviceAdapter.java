/*
 * Lists devices in a RecyclerView, drawing each row from the device's name and its type's
 * dashboard icon, and reports a tapped row's Device to a DeviceClickListener. setDevices swaps the
 * backing list and redraws every row. Holders keep currentDevices, a read-only view that reads the
 * devices field on each call, so clicks resolve against whichever list is current.
 */
package com.dortevik.hm.ui.more;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Device;

import java.util.AbstractList;
import java.util.List;

public class NotificationDeviceAdapter extends RecyclerView.Adapter<NotificationDeviceAdapter.NotificationDeviceViewHolder> {
    private List<Device> devices;
    private DeviceClickListener listener;
    /**
     * Only get and size are overridden, so add, set and remove throw
     * UnsupportedOperationException.
     */
    private final List<Device> currentDevices = new AbstractList<Device>() {
        @Override
        public Device get(int index) {
            return devices.get(index);
        }

        @Override
        public int size() {
            return devices.size();
        }
    };

    /**
     * The list must not be null, since getItemCount calls size on it.
     */
    NotificationDeviceAdapter(List<Device> devices, DeviceClickListener listener) {
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public NotificationDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.notifications_device_item, parent, false);

        // Each holder gets a view of the adapter's current list, so after setDevices all holders
        // look up positions in the new list.
        return new NotificationDeviceViewHolder(itemView, listener, currentDevices);
    }

    @Override
    public void onBindViewHolder(NotificationDeviceViewHolder holder, int position) {
        Device device = devices.get(position);

        holder.nameView.setText(device.getDeviceName());

        // The device type must be non-null; its dashboard icon id is used for the row.
        int iconResId = device.getType().getDashboardIconId();
        holder.iconView.setImageResource(iconResId);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    void setDevices(List<Device> devices) {
        this.devices = devices;
        // notifyDataSetChanged rebinds all visible rows with no per-item change animation.
        notifyDataSetChanged();
    }

    public interface DeviceClickListener {
        void onDeviceClick(Device device);
    }

    static class NotificationDeviceViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        NotificationDeviceViewHolder(View itemView,
                                     DeviceClickListener listener,
                                     List<Device> devices) {
            super(itemView);
            iconView = itemView.findViewById(R.id.notification_device_icon);
            nameView = itemView.findViewById(R.id.notification_device_name);

            itemView.setOnClickListener(v -> onItemClicked(devices, listener, v));
        }

        private void onItemClicked(List<Device> devices, DeviceClickListener listener, View v) {
            // getAdapterPosition returns NO_POSITION, which is -1, while the holder has no bound
            // position, for example just after setDevices; the range check also skips a position
            // past the end of a list that shrank.
            int pos = getAdapterPosition();
            if (pos >= 0 && pos < devices.size()) {
                listener.onDeviceClick(devices.get(pos));
            }
        }
    }
}
