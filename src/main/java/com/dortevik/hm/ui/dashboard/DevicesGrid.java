/*
 * Wraps a three-column RecyclerView grid backed by DevicesAdapter and passes its public calls
 * (items, device updates, pairing and readiness flags, enabled state and listener) on to that
 * adapter. Drag-and-drop uses an ItemTouchHelper that lets any tile except the first move in all
 * four directions. Each move reorders the adapter's live list and reports the new order, without
 * the first tile, to the DeviceGridListener. The listener passed to setDeviceGridListener receives
 * both clicks, through the adapter, and reorders, from here.
 */
package com.dortevik.hm.ui.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.models.GpsDevice;
import com.dortevik.hm.utils.HMLog;

import java.util.ArrayList;
import java.util.List;

public class DevicesGrid extends FrameLayout {
    private RecyclerView recyclerView;

    private DeviceGridListener listener;

    public DevicesGrid(Context context, AttributeSet attrs) {
         super(context, attrs);
         init(context);
    }

    public DevicesGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    /**
     * Swipe flags are always 0, so swiping is disabled and onSwiped has no work.
     */
    private ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Moves the entry by removing it and then inserting it at the target. For example,
            // dragging A from 1 onto C at 3 in [plus, A, B, C, shop] gives [plus, B, C, A, shop],
            // notifies the move, and sends the view [B, C, A, shop] to the listener. The listener
            // is dereferenced directly, so it must be set before any drag.
            int currentPos = viewHolder.getAdapterPosition();
            int targetPos = target.getAdapterPosition();

            // The first tile stays in place
            if (targetPos == 0) {
                return false;
            }

            HMLog.debug("onMove", "currentPos: " + currentPos + "  targetPos: " + targetPos);
            DevicesAdapter mAdapter = getDevicesAdapter();
            final List<Container> containerList = mAdapter.getItems();
            Container temp = containerList.get(currentPos);
            containerList.remove(currentPos);
            containerList.add(targetPos, temp);
            mAdapter.notifyItemMoved(currentPos, targetPos);
            listener.onItemsReordered(containerList.subList(1, containerList.size()));
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Position 0 gets no movement flags, so the first tile cannot be picked up; the target
            // check in onMove also stops other tiles from taking its place.
            if (viewHolder.getAdapterPosition() == 0) {
                return 0;
            }
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
    };

    private void init(Context context) {
        // The grid is inflated without attaching and then added with addView; the adapter starts
        // empty until setItems fills it.
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.grid_devices, this, false);

        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);

        DevicesAdapter adapter = new DevicesAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);

        new ItemTouchHelper(touchCallback).attachToRecyclerView(recyclerView);

        addView(recyclerView);
    }

    private DevicesAdapter getDevicesAdapter() {
        return (DevicesAdapter) recyclerView.getAdapter();
    }

    public View getViewAtPosition(int pos) {
        // Returns null when that position has no laid-out view, for example when it is scrolled
        // off screen.
        return recyclerView.getLayoutManager().findViewByPosition(pos);
    }

    public void highlightDevice(Device device) {
        DevicesAdapter adapter = (DevicesAdapter) recyclerView.getAdapter();
        // Marks the matching sensor tile so its next bind plays the paging animation.
        adapter.animateDevice(device);
    }

    public void addDevice(Device device) {
        final DevicesAdapter adapter = getDevicesAdapter();
        adapter.addOrUpdateDevice(device);
    }

    public void addGpsDevice(GpsDevice gps) {
        final DevicesAdapter adapter = getDevicesAdapter();
        adapter.addOrUpdateGpsDevice(gps);
    }

    public int getItemCount() {
        return  ((DevicesAdapter)recyclerView.getAdapter()).getItemCount();
    }

    public void setDeviceGridListener(DeviceGridListener listener) {
        // Kept here for reorder callbacks and also passed to the adapter for tile clicks.
        this.listener = listener;
        ((DevicesAdapter) recyclerView.getAdapter()).setListener(listener);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Changes the grid itself and also how the adapter draws the tile at position 0.
        recyclerView.setClickable(isEnabled);
        recyclerView.setEnabled(isEnabled);
        ((DevicesAdapter) recyclerView.getAdapter()).setEnabled(isEnabled);
    }

    public void setItems(List<Container> devices) {
        final DevicesAdapter adapter = getDevicesAdapter();
        adapter.setItems(devices);
    }

    public void setPairingMode(boolean pairingMode) {
        ((DevicesAdapter) recyclerView.getAdapter()).setPairingMode(pairingMode);
    }

    public void setTeloReadyToWork(boolean teloReadyToWork) {
        ((DevicesAdapter) recyclerView.getAdapter()).setTeloReadyToWork(teloReadyToWork);
    }

    public interface DeviceGridListener {
        void onItemSelected(Container container);
        void onItemsReordered(List<Container> containers);
    }
}
