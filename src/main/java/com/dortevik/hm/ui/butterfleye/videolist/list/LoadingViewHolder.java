/*
 * Holds the row shown while more videos load. It keeps a direct reference to its progress bar so
 * the adapter can change that bar's visibility.
 */
package com.dortevik.hm.ui.butterfleye.videolist.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.MaterialProgressBar;

public final class LoadingViewHolder extends RecyclerView.ViewHolder {
    public static final LoadingViewHolder.Companion companion = new LoadingViewHolder.Companion();
    private final MaterialProgressBar progressBar;

    public final MaterialProgressBar getProgressBar() {
        return this.progressBar;
    }

    public LoadingViewHolder(View view, MaterialProgressBar progressBar) {
        super(view);
        this.progressBar = progressBar;
    }

    public static final class Companion {

        private Companion() {
        }

        public final LoadingViewHolder create(ViewGroup parent) {
            // Inflates with attachToRoot false, because RecyclerView attaches rows itself, and
            // takes the parent's context so the row gets the parent's theme.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_item_loading, parent, false);
            MaterialProgressBar progress = view.findViewById(R.id.progress);

            return new LoadingViewHolder(view, progress);
        }
    }

}
