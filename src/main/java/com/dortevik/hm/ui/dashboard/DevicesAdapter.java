/*
 * Feeds the dashboard device grid from one list of containers: an add tile comes first, sensor and
 * GPS device tiles sit in the middle, and a shop tile comes last. Each container is bound to one
 * of three layouts chosen by its type class. setItems builds that order, addOrUpdateDevice and
 * addOrUpdateGpsDevice insert new entries just before the shop tile or rebind a matching one in
 * place, and setPairingMode and setTeloReadyToWork rebind only position 0. Per-position state
 * lives in two sets: disabledPositions dims tiles at bind time, and animatePositions plays a
 * one-time animation on the next bind. Clicks on any tile are passed to the DeviceGridListener
 * with the container at the clicked position.
 */
package com.dortevik.hm.ui.dashboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IGeofencingManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.DeviceStatus;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.core.models.Plus;
import com.dortevik.hm.core.models.Shop;
import com.dortevik.hm.ui.common.MaterialProgressBar;
import com.dortevik.hm.ui.dashboard.DashboardFragment.DashboardType;
import com.dortevik.hm.utils.DeviceUtils;
import com.dortevik.hm.utils.HMLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class DevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static instances shared by every adapter; findShopIndex finds the shop tile by identity
     * against shopContainer, and getItemViewType picks the add and shop layouts from these type
     * classes.
     */
    final static Container plusContainer = Container.of(0, Plus.class);
    final static Container shopContainer = Container.of(0, Shop.class);

    private Context context;
    /**
     * The adapter's own list, filled by setItems; getItems hands out this same instance, and
     * DevicesGrid reorders it in place during drags.
     */
    private List<Container> containers = new ArrayList<>();

    /**
     * Resolved once in the constructor so binding does not look up colors for every tile.
     */
    private int redColor;
    private int darkBlueColor;
    private int grayColor;
    /**
     * Built lazily by getDisconnectedText and then shared by every offline sensor tile.
     */
    private Spannable disconnectedText;
    private Animation unpairingAnimation;
    private IGeofencingManager geofencingManager;
    private DevicesGrid.DeviceGridListener listener;

    /**
     * Both flags affect only how bindPlus draws the add tile.
     */
    private boolean pairingMode;
    private boolean teloReadyToWork;
    /**
     * Positions drawn dimmed at bind time; setEnabled only ever adds or removes position 0.
     */
    private Set<Integer> disabledPositions;
    /**
     * Positions that play pagingAnimation on their next bind; bindDevice removes each one after
     * starting it.
     */
    private Set<Integer> animatePositions;
    private Animation pagingAnimation;

    DevicesAdapter(Context context, List<Device> devices) {
        this.context = context;
        // The geofencing manager is looked up by key and cast, then read by every GPS tile bind.
        this.geofencingManager = (IGeofencingManager) ServiceManager.getInstance().getManager("geofencing");

        this.redColor = ContextCompat.getColor(context, R.color.colorRed);
        this.darkBlueColor = ContextCompat.getColor(context, R.color.colorDarkBlueNew);
        this.grayColor = ContextCompat.getColor(context, R.color.colorGrayAction);
        this.unpairingAnimation = AnimationUtils.loadAnimation(this.context, R.anim.unpairing_animation);
        this.pagingAnimation = AnimationUtils.loadAnimation(this.context, R.anim.paging_animation);

        disabledPositions = new HashSet<>();
        animatePositions = new HashSet<>();
    }

    /**
     * Looks only at SENSOR containers and returns the first index where the factory's
     * replaceIfSameId reports a match, or -1 when none does; addOrUpdateDevice uses that result to
     * choose between insert and update.
     */
    private int findSensorIndex(Device device, List<Container> containers) {
        for (int i = 0, size = containers.size(); i < size; i++) {
            Container container = containers.get(i);
            if (DashboardType.SENSOR.isType(container.getType())) {
                Device.DeviceFactory deviceFactory = Device.DeviceFactory.INSTANCE;
                if (deviceFactory.replaceIfSameId(container, device)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private Spannable getDisconnectedText(Context context) {
        if (disconnectedText == null) {
            String noConnectionText = context.getString(R.string.device_details_disconnected);
            disconnectedText = new SpannableString(noConnectionText);
            // The red span covers the whole string, from 0 to its length.
            disconnectedText.setSpan(new ForegroundColorSpan(redColor), 0, disconnectedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return disconnectedText;
    }

    /**
     * The GPS counterpart of findSensorIndex: it checks only GPS_DEVICE containers and stops at
     * the first one for which replaceIfSameId returns true, returning -1 otherwise.
     */
    private int findGpsIndex(GpsDevice device, List<Container> list) {
        int foundIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            Container container = list.get(i);
            DashboardType dashboardType = DashboardType.GPS_DEVICE;
            if (dashboardType.isType(container.getType())) {
                GpsDevice.GpsDeviceFactory gpsDeviceFactory = GpsDevice.GpsDeviceFactory.INSTANCE;
                if (gpsDeviceFactory.replaceIfSameId(list.get(i), device)) {
                    foundIndex = i;
                    break;
                }
            }
        }
        return foundIndex;
    }

    /**
     * Sensor and GPS containers share the device layout, so a holder last bound as one kind may
     * now be bound as the other; each branch therefore sets every view it uses, including the
     * visibility of all three indicator icons.
     */
    private void bindDevice(ViewHolder holder, int position) {
        DashboardType type = DashboardType.from(containers.get(position).getType());
        if (type == DashboardType.SENSOR) {
            Container container = containers.get(position);
            Device.DeviceFactory deviceFactory = Device.DeviceFactory.INSTANCE;
            Device device = deviceFactory.fromContainer(container);

            holder.getIcon().setVisibility(View.VISIBLE);
            int deviceIcon = device.getType().getDashboardIconId();
            holder.getIcon().setImageResource(deviceIcon);

            holder.getNameText().setVisibility(View.VISIBLE);
            holder.getNameText().setText(device.getDeviceName());

            Device.State state = device.getState();

            DeviceStatus status = device.getStatus();
            DeviceStatus.ConnectionStatus connectionStatus = status.getConnectionStatus();

            holder.getStatusText().setVisibility(View.VISIBLE);
            // The GPS branch sets its own color on this same view, so the colors captured when the
            // holder was created are restored before any sensor text is set.
            holder.getStatusText().setTextColor(holder.defaultStatusColors);
            if (connectionStatus == DeviceStatus.ConnectionStatus.OFFLINE) {
                holder.getStatusText().setText(getDisconnectedText(context));
            } else {
                // A keypad that is not offline shows connection text; every other online sensor
                // shows its sensor status text.
                if (device.getType() == Device.Type.KEYPAD) {
                    holder.getStatusText().setText(DeviceUtils.getConnectionStatusText(context, device));
                } else {
                    holder.getStatusText().setText(DeviceUtils.getSensorStatusText(context, device));
                }
            }

            boolean hasNotifications = DeviceUtils.shouldNotifyDevice(device);
            // The icon appears when shouldNotifyDevice returns false and is hidden when it returns
            // true.
            holder.getNoNotificationsIcon().setVisibility(hasNotifications ? View.GONE : View.VISIBLE);

            DeviceStatus.TamperStatus tamperStatus = status.getTamperStatus();
            holder.getTamperedIcon().setVisibility(tamperStatus == DeviceStatus.TamperStatus.TAMPERED ? View.VISIBLE : View.GONE);

            DeviceStatus.BatteryStatus batteryStatus = status.getBatteryStatus();
            holder.getBatteryIcon().setVisibility(batteryStatus == DeviceStatus.BatteryStatus.LOW ? View.VISIBLE : View.GONE);


            // This overrides the state set in onBindViewHolder. An unpairing tile pulses, is
            // dimmed and refuses clicks (false, false). Any other tile is dimmed unless ACTIVE,
            // but stays clickable (click is true).
            if (state == Device.State.UNPAIRING) {
                holder.itemView.startAnimation(unpairingAnimation);
                setEnabledState(holder, false, false);
            } else {
                holder.itemView.clearAnimation();
                setEnabledState(holder, state == Device.State.ACTIVE, true);
            }

            // Removing the position once the animation starts makes it play on this bind only, not
            // on later rebinds of the same position.
            if (animatePositions.contains(position)) {
                holder.itemView.startAnimation(pagingAnimation);
                animatePositions.remove(position);
            }

        } else if (type == DashboardType.GPS_DEVICE) {
            Container container = containers.get(position);
            GpsDevice.GpsDeviceFactory gpsDeviceFactory = GpsDevice.GpsDeviceFactory.INSTANCE;
            GpsDevice device = gpsDeviceFactory.fromContainer(container);

            holder.getIcon().setVisibility(View.VISIBLE);
            int deviceIcon = device.getState().getDeviceIconId();
            holder.getIcon().setImageResource(deviceIcon);

            holder.getNameText().setVisibility(View.VISIBLE);
            holder.getNameText().setText(device.getName());

            holder.getStatusText().setVisibility(View.VISIBLE);
            String statusText;
            int colorID;
            // With geofencing off, every GPS tile shows the same disabled text in blue whatever
            // its own state; otherwise both the text and the color come from the device state.
            if (!geofencingManager.isGeofencingEnabled()) {
                statusText = context.getString(R.string.geoDisabled);
                colorID = R.color.colorTextBlue;
            } else {
                GpsDevice.State state = device.getState();
                colorID = state.getDeviceStateTextColorId();
                statusText = device.getStateChangeText(context);
            }
            holder.getStatusText().setText(statusText);
            holder.getStatusText().setTextColor(context.getResources().getColor(colorID));

            // GPS tiles never show sensor indicators; hiding them clears anything left over from
            // an earlier sensor binding of this holder.
            holder.getTamperedIcon().setVisibility(View.GONE);
            holder.getBatteryIcon().setVisibility(View.GONE);
            holder.getNoNotificationsIcon().setVisibility(View.GONE);
        }
    }

    private void updateDisabledPosition(int position, boolean isEnabled) {
        if (!isEnabled) {
            disabledPositions.add(position);
        } else {
            disabledPositions.remove(position);
        }
    }

    /**
     * judgeIsEnabled is the enabled state worked out in onBindViewHolder. An enabled tile with
     * teloReadyToWork false shows a gray button with no icon and a white progress bar. Any other
     * case, including a disabled tile, shows the blue plus button, and pairing mode then swaps the
     * button for the progress bar and the label for the stop prompt.
     */
    private void bindPlus(PlusViewHolder holder, boolean judgeIsEnabled) {
        if (judgeIsEnabled && !teloReadyToWork) {
            holder.getProgressBar().setBarColor(Color.WHITE);
            holder.getProgressBar().setVisibility(View.VISIBLE);
            holder.getFab().setImageResource(0);
            holder.getFab().setBackgroundTintList(ColorStateList.valueOf(grayColor));
            holder.getFab().setVisibility(View.VISIBLE);
            holder.getAddSensorText().setText(R.string.dashboard_add_sensor);
        } else {
            holder.getFab().setImageResource(R.drawable.ic_plus);
            holder.getFab().setBackgroundTintList(ColorStateList.valueOf(darkBlueColor));
            holder.getFab().setVisibility(pairingMode ? View.INVISIBLE : View.VISIBLE);
            holder.getProgressBar().setVisibility(pairingMode ? View.VISIBLE : View.INVISIBLE);
            holder.getProgressBar().setBarColor(darkBlueColor);
            holder.getAddSensorText().setText(pairingMode ? R.string.tap_to_stop : R.string.dashboard_add_sensor);
        }
        holder.itemView.clearAnimation();
    }

    private void bindShop(ShopViewHolder holder) {
        holder.getShopText().setText(R.string.shop_title);
    }

    /**
     * Alpha is 1 when enabled and 0.7 otherwise, and the view accepts clicks if either flag is
     * true. For example, (false, true) gives a dimmed tile that can still be clicked, and (false,
     * false) gives one that cannot.
     */
    private void setEnabledState(RecyclerView.ViewHolder holder, boolean isEnabled, boolean click) {
        float alpha = isEnabled ? 1 : 0.7f;
        holder.itemView.setEnabled(isEnabled || click);
        holder.itemView.setClickable(isEnabled || click);
        holder.itemView.setAlpha(alpha);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // Stops an unpairing or paging animation so it does not carry over to the next item bound
        // into this view.
        viewHolder.itemView.clearAnimation();
    }

    /**
     * Returns the live list rather than a copy, so callers' changes reach the adapter directly and
     * need their own notify calls.
     */
    List<Container> getItems() {
        return containers;
    }

    /**
     * Finds the first sensor container whose device id equals the given one, marks its position,
     * and rebinds it so that bindDevice plays pagingAnimation once.
     */
    void animateDevice(Device device) {
        int index = -1;
        for (int i = 0; i < containers.size(); i++) {
            Container container = containers.get(i);
            if (DashboardType.SENSOR.isType(container.getType())) {
                Device.DeviceFactory deviceFactory = Device.DeviceFactory.INSTANCE;
                Device item = deviceFactory.fromContainer(container);
                if (item.getDeviceId() == device.getDeviceId()) {
                    index = i;
                    break;
                }
            }
        }
        animatePositions.add(index);
        notifyItemChanged(index);
    }

    void setListener(DevicesGrid.DeviceGridListener listener) {
        this.listener = listener;
    }

    /**
     * Enabling always clears position 0 and refreshes. Disabling does so only when 0 is not
     * already disabled, so a second setEnabled(false) does nothing.
     */
    void setEnabled(boolean isEnabled) {
        if (isEnabled || !disabledPositions.contains(0)) {
            updateDisabledPosition(0, isEnabled);
            notifyDataSetChanged();
        }
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list do
     * not affect the grid.
     */
    void setItems(List<Container> devices) {
        this.containers.clear();
        this.containers.addAll(devices);
        // The add tile always comes first and the shop tile last
        containers.add(0, plusContainer);
        containers.add(shopContainer);
        notifyDataSetChanged();
    }

    /**
     * After setItems, position 0 holds the add tile, so only that tile is rebound.
     */
    void setPairingMode(boolean pairingMode) {
        this.pairingMode = pairingMode;
        notifyItemChanged(0);
    }

    /**
     * As with pairing mode, this flag only changes how bindPlus draws the tile at position 0.
     */
    void setTeloReadyToWork(boolean teloReadyToWork) {
        this.teloReadyToWork = teloReadyToWork;
        notifyItemChanged(0);
    }

    /**
     * Returns the position of the shop tile, or the list size when it is not in the list.
     */
    private int findShopIndex() {
        for (int i = 0; i < containers.size(); i++) {
            // This is a reference comparison, so only the shared shopContainer instance counts as
            // the shop tile.
            if (containers.get(i) == shopContainer) {
                return i;
            }
        }
        return containers.size();
    }

    /**
     * A new sensor is inserted before the shop tile, so the shop tile stays last. An
     * existing one is updated in place and rebound.
     */
    void addOrUpdateDevice(Device device) {
        int index = findSensorIndex(device, containers);
        if (index == -1) {
            Device.DeviceFactory deviceFactory = Device.DeviceFactory.INSTANCE;
            // With [plus, A, shop], a new sensor goes in at index 2 and the shop tile moves to 3.
            // With no shop tile, the size is returned and the sensor is appended.
            int insertAt = findShopIndex();
            containers.add(insertAt, deviceFactory.toContainer(device));
            notifyItemInserted(insertAt);
        } else {
            Device.DeviceFactory deviceFactory = Device.DeviceFactory.INSTANCE;
            // The matching container is updated through the factory, and only its own position is
            // rebound.
            deviceFactory.replaceIfSameId(containers.get(index), device);
            notifyItemChanged(index);
        }
    }

    /**
     * Mirrors addOrUpdateDevice for GPS containers: a new one is inserted just before the shop
     * tile, and a matching one is updated in place and rebound.
     */
    public void addOrUpdateGpsDevice(GpsDevice device) {
        int index = findGpsIndex(device, containers);
        if (findGpsIndex(device, containers) == -1) {
            GpsDevice.GpsDeviceFactory gpsDeviceFactory = GpsDevice.GpsDeviceFactory.INSTANCE;
            int insertAt = findShopIndex();
            containers.add(insertAt, gpsDeviceFactory.toContainer(device));
            notifyItemInserted(insertAt);
        } else {
            GpsDevice.GpsDeviceFactory gpsDeviceFactory = GpsDevice.GpsDeviceFactory.INSTANCE;
            gpsDeviceFactory.replaceIfSameId(containers.get(index), device);
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return containers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View types are layout resource ids, so onCreateViewHolder and onBindViewHolder compare
        // against the same ids; any container other than Plus or Shop, sensor or GPS, gets the
        // device layout.
        Class<?> type = getItems().get(position).getType();

        if (type == Plus.class) return R.layout.layout_device_plus_item;
        if (type == Shop.class) return R.layout.layout_device_shop_item;

        return R.layout.layout_device_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position is enabled unless it is in disabledPositions; bindDevice may override this
        // state afterwards.
        boolean isEnabled = !disabledPositions.contains(position);
        setEnabledState(holder, isEnabled, isEnabled);

        int viewType = getItemViewType(position);
        if (viewType == R.layout.layout_device_plus_item) {
            bindPlus((PlusViewHolder) holder, isEnabled);
        } else if (viewType == R.layout.layout_device_item) {
            bindDevice((ViewHolder) holder, position);
        } else if (viewType == R.layout.layout_device_shop_item) {
            bindShop((ShopViewHolder) holder);
        } else {
            // Reached only for a view type outside the three layouts, and then only the position
            // is logged.
            HMLog.debug("onBindViewHolder", "" + position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder returnValue = null;

        View itemView;
        if (viewType == R.layout.layout_device_plus_item) {
            // The parent is passed only for layout parameters (attach false), because RecyclerView
            // adds the view itself.
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_device_plus_item, parent, false);
            returnValue = new PlusViewHolder(itemView);
        } else if (viewType == R.layout.layout_device_item) {
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_device_item, parent, false);
            returnValue = new ViewHolder(itemView);
        } else if (viewType == R.layout.layout_device_shop_item) {
            itemView = LayoutInflater.from(context).inflate(R.layout.layout_device_shop_item, parent, false);
            returnValue = new ShopViewHolder(itemView);
        }
        return returnValue;
    }

    /**
     * Holds the add tile's button, label and progress bar; a click passes the container at the
     * holder's current position to the listener.
     */
    private class PlusViewHolder extends RecyclerView.ViewHolder {
        private final FloatingActionButton fab;
        private final TextView addSensorText;
        private final MaterialProgressBar progressBar;

        PlusViewHolder(View itemView) {
            super(itemView);
            fab = itemView.findViewById(R.id.device_item_plus_icon);
            addSensorText = itemView.findViewById(R.id.device_item_add_sensor);
            progressBar = itemView.findViewById(R.id.device_item_progress);

            itemView.setOnClickListener(this::onPlusClicked);
        }

        private TextView getAddSensorText() {
            return addSensorText;
        }

        private FloatingActionButton getFab() {
            return fab;
        }

        private MaterialProgressBar getProgressBar() {
            return progressBar;
        }

        /**
         * Clicks are ignored when no listener is set or when the holder has no adapter position,
         * for example while it is being removed.
         */
        private void onPlusClicked(View v) {
            if (listener != null) {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onItemSelected(containers.get(pos));
                }
            }
        }
    }

    /**
     * Holds the device tile views used by both sensor and GPS bindings.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView nameText;
        private final TextView statusText;
        private final ImageView tamperedIcon;
        private final ImageView batteryIcon;
        private final ImageView noNotificationsIcon;
        private final ColorStateList defaultStatusColors;

        ViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.device_item_icon);
            nameText = itemView.findViewById(R.id.device_item_name);
            statusText = itemView.findViewById(R.id.device_item_status);
            // Captured right after inflation, before any binding changes the color, so that sensor
            // binds can restore it.
            defaultStatusColors = statusText.getTextColors();
            batteryIcon = itemView.findViewById(R.id.device_item_battery);
            noNotificationsIcon = itemView.findViewById(R.id.device_item_no_notifications);
            tamperedIcon = itemView.findViewById(R.id.device_item_tampered);

            itemView.setOnClickListener(this::onItemClicked);
        }

        private ImageView getBatteryIcon() {
            return batteryIcon;
        }

        private ImageView getNoNotificationsIcon() {
            return noNotificationsIcon;
        }

        private ImageView getIcon() {
            return icon;
        }

        private TextView getNameText() {
            return nameText;
        }

        private TextView getStatusText() {
            return statusText;
        }

        private ImageView getTamperedIcon() {
            return tamperedIcon;
        }

        /**
         * When the holder has no adapter position, the whole grid is refreshed and the listener is
         * not called; unlike the other holders, this refresh happens even when no listener is set.
         */
        private void onItemClicked(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                notifyDataSetChanged();
                return;
            }
            if (listener != null) {
                listener.onItemSelected(containers.get(pos));
            }
        }
    }

    /**
     * Holds the shop tile's label; a click passes the container at the holder's current position
     * to the listener.
     */
    private class ShopViewHolder extends RecyclerView.ViewHolder {
        private final TextView shopText;

        ShopViewHolder(View itemView) {
            super(itemView);
            shopText = itemView.findViewById(R.id.shop_sensor);
            itemView.setOnClickListener(this::onShopClicked);
        }

        private TextView getShopText() {
            return shopText;
        }

        private void onShopClicked(View v) {
            if (listener != null) {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    listener.onItemSelected(containers.get(pos));
                }
            }
        }
    }
}
