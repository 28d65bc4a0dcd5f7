/*
 * Holds the loading row of the log list. The row is inflated from its own layout, and its progress
 * bar can be made visible.
 */
package com.dortevik.hm.ui.log.expand.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.MaterialProgressBar;

public final class LogLoadingViewHolder extends RecyclerView.ViewHolder {
    private final MaterialProgressBar progressBar;

    public LogLoadingViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.log_loading);
    }

    public final void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates with attachToRoot set to false because RecyclerView attaches item views itself; the
     * parent only supplies the context and layout params.
     */
    public LogLoadingViewHolder(ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_log_item_loading, parent, false));
    }
}
