/*
 * Bottom sheet that lists up to four modes, with the OFF mode moved to the front, and reports the
 * tapped mode to the host through SwitchModeDialogListener before closing. setupDialog shows the
 * cached modes from the "modes" manager when at least four are cached. Otherwise it shows a
 * spinner, clears the cache and waits for a ModesListGetEvent on the event bus to fill the list.
 * The "don't show" link stores a false preference flag, reports the first displayed OFF mode if
 * there is one, and closes. The inner adapter reaches the listener and dismiss through the
 * enclosing fragment.
 */
package com.dortevik.hm.ui.siren;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.ModesListGetEvent;
import com.dortevik.hm.core.interfaces.IModesManager;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.core.models.Mode;
import com.dortevik.hm.core.utils.ModeUtils;
import com.dortevik.hm.ui.common.MaterialProgressBar;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class SwitchModeBottomSheetDialog extends BottomSheetDialogFragment {

    public interface SwitchModeDialogListener {
        void onModeSelected(Mode mode);
    }

    /**
     * Holds only the modes currently displayed; onDontShowClicked also reads it to find the OFF
     * mode.
     */
    private SwitchModeAdapter adapter;
    /**
     * Set in onAttach from the host context; the null checks guard its use before attach.
     */
    private SwitchModeDialogListener listener;
    private MaterialProgressBar loadingIndicator;

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        Context context = getContext();
        View contentView = View.inflate(context, R.layout.bottom_sheet_switch_mode, null);
        dialog.setContentView(contentView);

        loadingIndicator = contentView.findViewById(R.id.switch_mode_loading);

        TextView tvDontShow = contentView.findViewById(R.id.switch_mode_dont_show);
        tvDontShow.setOnClickListener(this::onDontShowClicked);

        RecyclerView modeList = contentView.findViewById(R.id.switch_mode_list);
        modeList.setLayoutManager(new LinearLayoutManager(context));

        IModesManager modesManager = (IModesManager) ServiceManager.getInstance().getManager("modes");
        adapter = new SwitchModeAdapter();

        List<Mode> modes = modesManager.getModes();
        // Four or more cached modes are enough to fill the list at once, e.g. six cached modes
        // show the first four after reordering. With three, the cache is cleared and the list
        // stays empty until onModesListGetEvent fills it.
        if (modes.size() >= 4) {
            loadingIndicator.setVisibility(View.GONE);
            loadTopModes(modes);
        } else {
            loadingIndicator.setVisibility(View.VISIBLE);
            // An empty list keeps the row count at zero and gives onDontShowClicked's loop nothing
            // to match while loading.
            adapter.setModes(new ArrayList<>());
            modesManager.clearModes();
        }

        modeList.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement SwitchModeDialogListener; any other context makes this
        // cast throw ClassCastException.
        listener = (SwitchModeDialogListener) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so modes list events reach the dialog only
        // between these two calls.
        ServiceManager.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceManager.unregister(this);
    }

    /**
     * Turns the "switch_mode_dialog" preference off, then selects the first OFF mode among the
     * displayed rows. If none is displayed, for example while still loading, the dialog only
     * closes.
     */
    private void onDontShowClicked(View v) {
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        storageManager.getPreferenceHelper().putBoolean("switch_mode_dialog", false);

        if (listener != null && adapter.modes != null) {
            for (Mode mode: adapter.modes) {
                if (mode.getType() == Mode.Type.OFF) {
                    listener.onModeSelected(mode);
                    break;
                }
            }
        }
        dismiss();
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so views can be changed here. The
     * spinner is hidden on both success and error. On a non-empty message the list keeps its
     * previous contents, which are empty when loading was needed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModesListGetEvent(ModesListGetEvent event) {
        loadingIndicator.setVisibility(View.GONE);
        if (TextUtils.isEmpty(event.getMessage())) {
            loadTopModes(event.getModes());
        }
    }

    /**
     * Shows at most four modes, fewer if the list is shorter. Reorders the list passed in.
     */
    private void loadTopModes(List<Mode> modes) {
        ModeUtils.moveModeToFront(modes, Mode.Type.OFF);

        List<Mode> displayedModes = new ArrayList<>();
        // Copies indices 0 to min(4, size) - 1 into a new list, e.g. two modes give indices 0 and
        // 1, and ten give 0 to 3.
        for (int i = 0; i < Math.min(4, modes.size()); i++) {
            displayedModes.add(modes.get(i));
        }
        adapter.setModes(displayedModes);
    }

    /**
     * Keeps a reference to the list passed to setModes, not a copy, and redraws every row on each
     * update.
     */
    private class SwitchModeAdapter extends RecyclerView.Adapter<SwitchModeAdapter.ViewHolder> {

        private List<Mode> modes;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_switch_mode_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Mode mode = modes.get(position);
            // The running mode gets the formatted switch_mode_current label with its name
            // inserted; other modes show the bare name.
            holder.nameView.setText(mode.isRunCurrent() ? getString(R.string.switch_mode_current, mode.getName()) : mode.getName());
        }

        void setModes(List<Mode> modes) {
            this.modes = modes;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return modes == null ? 0 : modes.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;

            ViewHolder(View itemView) {
                super(itemView);

                nameView = itemView.findViewById(R.id.switch_mode_name);
                itemView.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View v) {
                int position = this.getAdapterPosition();
                // NO_POSITION means the row's adapter position is not known, for instance while a
                // data set change is pending, so the tap is dropped instead of indexing the list.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Mode mode = modes.get(position);
                if (listener != null) {
                    listener.onModeSelected(mode);
                }
                dismiss();
            }

        }
    }

}
