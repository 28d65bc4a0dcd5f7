/*
 * Shows a fixed list of addable device types as icon-and-title rows and passes taps to an
 * OnItemClickListener together with the row position. The constructor sets the list and its order
 * and also reads the Nest connection state once. Binding uses that state to pick the Nest smoke
 * label.
 */
package com.dortevik.hm.ui.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Device;
import com.dortevik.hm.core.nest.NestManager;

import java.util.ArrayList;
import java.util.List;

class AddDeviceAdapter extends RecyclerView.Adapter<AddDeviceAdapter.ViewHolder> {

    interface OnItemClickListener {

        void onItemClick(Device.Type type, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.add_device_image);
            nameView = itemView.findViewById(R.id.add_device_name);
            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * The type is looked up by the row's current adapter position in the types list.
         */
        private void onItemClick(View v) {
            int position = getAdapterPosition();
            listener.onItemClick(types.get(position), position);
        }
    }

    private List<Device.Type> types;
    /**
     * Captured once at construction, so the Nest row label does not change if the connection state
     * changes while this adapter is in use.
     */
    private final boolean nestEnabled;
    private OnItemClickListener listener;

    AddDeviceAdapter(OnItemClickListener itemClickListener) {
        types = new ArrayList<>();

        listener = itemClickListener;

        // Rows appear in the order of these adds, with NEST_SMOKE last.
        types.add(Device.Type.MAGNET_CONTACT);
        types.add(Device.Type.MOTION_DETECTOR);
        types.add(Device.Type.WATER_LEAKAGE);
        types.add(Device.Type.SMOKE_DETECTOR);
        types.add(Device.Type.KEYPAD);
        types.add(Device.Type.SIREN);
        types.add(Device.Type.GARAGE_DOOR);
        types.add(Device.Type.NEST_SMOKE);
        ServiceManager sm = ServiceManager.getInstance();
        NestManager nm = (NestManager) sm.getManager("nest");
        nestEnabled = nm.isConnected();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.layout_add_device_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Device.Type type = types.get(position);
        // Every row uses its type's own icon. Only NEST_SMOKE varies its text: the details text
        // when Nest is connected, the plain title otherwise.
        holder.iconView.setImageResource(type.getDeviceIconId());
        switch (type){
            case NEST_SMOKE:
                holder.nameView.setText(nestEnabled? type.getTextDetailsNextId() : type.getTitleId());
                break;
            default:
                holder.nameView.setText(type.getTitleId());
        }
    }

    @Override
    public int getItemCount() {
        return types.size();
    }
}
