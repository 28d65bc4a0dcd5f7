/*
 * Adapts a list of video entries to a RecyclerView and can add a loading footer after the last
 * video. setItems copies the given list and setLoadingVisible turns the footer on or off. Neither
 * setter notifies the view, and the footer appears only when at least one video exists. View type
 * 0 builds a video row that is given the click listener, and type 1 builds the loading row.
 */
package com.dortevik.hm.ui.butterfleye.videolist.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.hm.core.models.VideoListEntry;

import java.util.ArrayList;
import java.util.List;

public final class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<VideoListEntry> items;
    private final OnVideoItemClickListener clickListener;
    private boolean loadingVisible;

    static {
        new Companion();
    }

    private final int getVideoCount() {
        return this.items.size();
    }

    public final void setItems(List<? extends VideoListEntry> items) {
        this.items = new ArrayList<VideoListEntry>(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? ViewHolder.Companion.create(parent, this.clickListener) : LoadingViewHolder.companion.create(parent);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 5 videos and the footer on, positions 0 to 4 are type 0 and position 5
        // is type 1.
        return this.loadingVisible && position >= this.getVideoCount() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        int count = this.getVideoCount();
        // An empty list gets no footer, so the count stays 0 and the loading row never appears
        // alone.
        if (this.loadingVisible && count > 0) {
            ++count;
        }

        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.getItemViewType(position) == 1 && position > 0) {
            ((LoadingViewHolder) holder).getProgressBar().setVisibility(this.loadingVisible ? 0 : 8);
        } else {
            ArrayList<VideoListEntry> videos = this.items;
            VideoListEntry entry = videos.get(position);

            ((ViewHolder) holder).bind(entry);
        }

    }

    public final void setLoadingVisible(boolean loadingVisible) {
        this.loadingVisible = loadingVisible;
    }

    public VideoListAdapter(OnVideoItemClickListener clickListener) {
        this.clickListener = clickListener;
        this.items = new ArrayList<VideoListEntry>();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
