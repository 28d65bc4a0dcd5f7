/*
 * Base holder for log rows. The binding builds the item view inside the constructor, and bind
 * later hands it a log entry together with the previous and next entries.
 */
package com.dortevik.hm.ui.log.expand.holder;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.core.models.DeviceLog;
import com.dortevik.hm.ui.log.expand.binding.BaseLogBinding;

public abstract class LogViewHolder extends RecyclerView.ViewHolder {
    private final BaseLogBinding binding;

    public LogViewHolder(ViewGroup parent, BaseLogBinding binding) {
        super(binding.createView(parent));
        this.binding = binding;
    }

    public final void bind(DeviceLog log, DeviceLog previous, DeviceLog next) {
        binding.bind(log, previous, next);
    }
}
