/*
 * Base RecyclerView adapter that shows a list of Mode items as icon-plus-name rows and reports row
 * taps to an OnModeClickListener. onCreateViewHolder chains inflateItemView and createViewHolder,
 * which are both protected so subclasses can swap the row layout or the holder. onBindViewHolder
 * then fills each holder from the shared modes list. Binding and the click handler read that same
 * list, so replacing it must go through setModes.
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
import com.dortevik.hm.core.models.Mode;

import java.util.List;

public abstract class AbsModesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnModeClickListener modeClickListener;

    protected Context context;

    protected List<Mode> modes;


    protected AbsModesAdapter(Context context, List<Mode> modes, OnModeClickListener listener) {
        this.context = context;
        this.modeClickListener = listener;

        this.modes = modes;
    }

    /**
     * Keeps the given list reference and asks for a full rebind; a null list is allowed and yields
     * zero rows through getItemCount.
     */
    public void setModes(List<Mode> modes) {
        this.modes = modes;
        notifyDataSetChanged();
    }

    /**
     * An override must still return this ViewHolder or a subclass of it, because onBindViewHolder
     * casts every holder to it.
     */
    protected RecyclerView.ViewHolder createViewHolder(View view){
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return modes != null ? modes.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        Mode mode = modes.get(position);
        // HOME, AWAY, NIGHT, VACATION and OFF get fixed drawables; every other type falls through
        // to the custom icon.
        switch (mode.getType()) {
            case HOME:
                vh.iconView.setImageResource(R.drawable.home_mode_img);
                break;
            case AWAY:
                vh.iconView.setImageResource(R.drawable.away_mode_img);
                break;
            case NIGHT:
                vh.iconView.setImageResource(R.drawable.night_mode_img);
                break;
            case VACATION:
                vh.iconView.setImageResource(R.drawable.vacation_mode_img);
                break;
            case OFF:
                vh.iconView.setImageResource(R.drawable.off_mode_img);
                break;
            default:
                vh.iconView.setImageResource(R.drawable.custom_mode);
                break;
        }
        vh.nameView.setText(mode.getName());
    }

    protected View inflateItemView(ViewGroup parent){
        return LayoutInflater.from(context).inflate(R.layout.layout_device_modes_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(inflateItemView(parent));
    }

    public interface OnModeClickListener {
        void onModeClick(Mode mode);
    }

    /**
     * Being an inner class, the holder reads the adapter's current modes list and listener at
     * click time rather than values captured at bind time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView nameView;

        protected ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.device_mode_icon);
            nameView = itemView.findViewById(R.id.device_mode_name);
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(@SuppressWarnings("unused") View v) {
            // The click reads the current adapter position. While a setModes swap is still
            // pending it is NO_POSITION, and the click is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            modeClickListener.onModeClick(modes.get(position));
        }
    }
}
