/*
 * RecyclerView adapter that lists siren triggers, one row per trigger with an icon, a title and an
 * on/off switch. Each switch change is written straight back into the trigger object the row
 * shows. setTriggers fills the list and getTriggers reads it back with the user's edits, because
 * rows and list share the same trigger objects.
 */
package com.dortevik.hm.ui.siren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.core.models.SirenTrigger;

import java.util.ArrayList;
import java.util.List;

public class SirenDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Owned by the adapter: setTriggers replaces its contents, not the reference, so getTriggers
     * always returns this same list.
     */
    private List<SirenTrigger> triggers = new ArrayList<>();

    SirenDevicesAdapter(Context context) {
        this.context = context;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_device_siren_item, parent, false);

        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Rows are recycled, and bind calls setChecked. Without detaching first, that call would
        // fire the listener left from the previous trigger and overwrite that trigger's state.
        viewHolder.stateSwitch.setOnCheckedChangeListener(null);
        viewHolder.bind(triggers.get(position));
        // Tapping anywhere on the row flips the switch, which in turn fires the change listener
        // below.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (viewHolder.stateSwitch.isChecked())
                {
                    viewHolder.stateSwitch.setChecked(false);
                }
                else
                {
                    viewHolder.stateSwitch.setChecked(true);
                }
            }
        });
        viewHolder.stateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Looks up the position when the change happens instead of capturing position, so
                // it still targets the right trigger if rows moved since binding.
                triggers.get(viewHolder.getAdapterPosition())
                        .setState(isChecked ? SirenTrigger.State.ON : SirenTrigger.State.OFF);
            }
        });

    }

    @Override public int getItemCount() {
        return triggers.size();
    }

    public List<SirenTrigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<SirenTrigger> triggers){
        this.triggers.clear();
        // A null list leaves the adapter empty instead of failing.
        if (triggers != null){
            this.triggers.addAll(triggers);
        }
        notifyDataSetChanged();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;
        private final TextView titleView;
        private final Switch stateSwitch;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imageView);
            this.titleView = itemView.findViewById(R.id.tv_name);
            this.stateSwitch = itemView.findViewById(R.id.switch_state);
        }

        public void bind(SirenTrigger trigger) {
            stateSwitch.setChecked(trigger.getState() == SirenTrigger.State.ON);
            iconView.setImageResource(trigger.getDeviceType().getDashboardIconId(false));

            // The title falls back to the device type's title resource when the sensor has no
            // name.
            if (trigger.getSensorName().isEmpty()){
                titleView.setText(trigger.getDeviceType().getTitleId());
            } else {
                titleView.setText(trigger.getSensorName());
            }

        }
    }
}
