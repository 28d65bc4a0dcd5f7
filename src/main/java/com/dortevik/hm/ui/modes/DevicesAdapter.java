/*
 * RecyclerView adapter that lists devices with icons for each notification channel that is on.
 * setData replaces the whole list along with the siren-wide notification settings. updateDevice
 * swaps in one device by id and refreshes only its row. Each bind picks one of three displays: the
 * device's own enabled channels, the siren-wide channels for a siren, or a "disabled" label. A tap
 * on a row passes that row's device to DevicesListener.
 */
package com.dortevik.hm.ui.modes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.NotificationSettings;
import com.dortevik.hm.core.models.SirenNotifications;
import com.dortevik.hm.utils.NotificationSettingsUtils;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.DeviceItem> {

    /**
     * Receives the device of a tapped row.
     */
    private DevicesListener listener;

    /**
     * Starts empty so getItemCount returns 0 before setData is called.
     */
    private List<Device> devices = new ArrayList<>();
    /**
     * May be null. Then sirens without enabled settings of their own fall through to the disabled
     * display.
     */
    private SirenNotifications sirenNotifications;

    /* package */ interface DevicesListener {
        void onDeviceSelected(Device device);
    }

    DevicesAdapter(DevicesListener listener) {
        this.listener = listener;
    }

    @Override
    public DevicesAdapter.DeviceItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Parent is passed only for layout params; RecyclerView attaches the view itself, hence
        // false.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mode_device_item, parent, false);
        return new DeviceItem(view);
    }

    /**
     * Finds the first device whose id matches, replaces it in place and notifies just that
     * position. If no id matches, nothing changes. The break stops the search after the first
     * match.
     */
    void updateDevice(Device updatedDevice) {
        for (Device device : devices) {
            if (device.getDeviceId() == updatedDevice.getDeviceId()) {
                int index = devices.indexOf(device);
                devices.set(index, updatedDevice);
                notifyItemChanged(index);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(DeviceItem holder, int position) {

        Device device = devices.get(position);
        holder.deviceName.setText(device.getDeviceName());

        Device.Type type = device.getType();
        int deviceIconRes = type.getDashboardIconId();
        holder.deviceIcon.setImageResource(deviceIconRes);

        NotificationSettings settings = device.getNotificationSettings();

        // Every branch sets the visibility of every channel view, because holders are recycled and
        // a view left visible from an earlier row would otherwise stay visible.
        if (NotificationSettingsUtils.isNotificationEnabled(settings)) {
            holder.modeMobile.setVisibility(settings.getPush() == NotificationSettings.Status.ON ? View.VISIBLE : View.GONE);
            holder.modeTelo.setVisibility(settings.getTelo() == NotificationSettings.Status.ON ? View.VISIBLE : View.GONE);
            holder.modePhone.setVisibility(settings.getPhone() == NotificationSettings.Status.ON ? View.VISIBLE : View.GONE);
            holder.modeEmail.setVisibility(settings.getEmail() == NotificationSettings.Status.ON ? View.VISIBLE : View.GONE);
            holder.modeSms.setVisibility(settings.getSms() == NotificationSettings.Status.ON ? View.VISIBLE : View.GONE);
            holder.modeSiren.setVisibility(settings.getSirenStatus() == NotificationSettings.Status.ON ? View.VISIBLE : View.GONE);
            holder.modeProMonitoring.setVisibility(settings.getPromonitoring() == NotificationSettings.Status.ON ? View.VISIBLE : View.GONE);
            holder.modeDisabled.setVisibility(View.GONE);
        }
        else if ((device.getType() == Device.Type.SIREN) && (sirenNotifications != null)) {
            holder.modeMobile.setVisibility(sirenNotifications.getPush() == NotificationSettings.Status.ON ? View.VISIBLE : View.GONE);
            holder.modePhone.setVisibility(sirenNotifications.getPhone() == NotificationSettings.Status.ON ? View.VISIBLE : View.GONE);
            holder.modeEmail.setVisibility(sirenNotifications.getEmail() == NotificationSettings.Status.ON ? View.VISIBLE : View.GONE);
            holder.modeSms.setVisibility(sirenNotifications.getSms() == NotificationSettings.Status.ON ? View.VISIBLE : View.GONE);
            holder.modeTelo.setVisibility(View.GONE);
            holder.modeSiren.setVisibility(View.GONE);
            holder.modeProMonitoring.setVisibility(View.GONE);
            holder.modeDisabled.setVisibility(View.GONE);
        }
        else {
            // No channel applies, so only the disabled label is shown.
            holder.modeMobile.setVisibility(View.GONE);
            holder.modeTelo.setVisibility(View.GONE);
            holder.modePhone.setVisibility(View.GONE);
            holder.modeEmail.setVisibility(View.GONE);
            holder.modeSms.setVisibility(View.GONE);
            holder.modeSiren.setVisibility(View.GONE);
            holder.modeProMonitoring.setVisibility(View.GONE);
            holder.modeDisabled.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the given list object itself, not a copy, and redraws every row.
     */
    void setData(List<Device> devices, SirenNotifications sirenNotifications) {
        this.devices = devices;
        this.sirenNotifications = sirenNotifications;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Caches the row's views once so binding does not search the layout each time.
     */
    class DeviceItem extends RecyclerView.ViewHolder {

        private final ImageView deviceIcon;
        private final TextView deviceName;
        private final ImageView modeMobile;
        private final ImageView modeTelo;
        private final ImageView modePhone;
        private final ImageView modeEmail;
        private final ImageView modeSms;
        private final ImageView modeSiren;
        private final ImageView modeProMonitoring;
        private final TextView modeDisabled;

        DeviceItem(View itemView) {
            super(itemView);
            deviceIcon = itemView.findViewById(R.id.notification_device_icon);
            deviceName = itemView.findViewById(R.id.notification_device_name);
            modeMobile = itemView.findViewById(R.id.device_mode_mobile);
            modeTelo = itemView.findViewById(R.id.device_mode_telo);
            modePhone = itemView.findViewById(R.id.device_mode_phone);
            modeEmail = itemView.findViewById(R.id.device_mode_email);
            modeSms = itemView.findViewById(R.id.device_mode_sms);
            modeSiren = itemView.findViewById(R.id.device_mode_siren);
            modeProMonitoring = itemView.findViewById(R.id.device_mode_pro_monitoring);
            modeDisabled = itemView.findViewById(R.id.device_mode_disabled);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View itemView) {
            // NO_POSITION occurs while the item is being removed or the layout is pending.
            // Returning avoids reading the list with -1.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onDeviceSelected(devices.get(position));
        }
    }
}
