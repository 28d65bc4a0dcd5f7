/*
 * Abstract binding for a video list screen. It exposes the empty label, the swipe-to-refresh
 * container and the recycler view as final fields, and holds the VideoListViewModel they display.
 * Subclasses pass in the views found in the inflated layout and implement setViewModel.
 */
package com.dortevik.hm.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.hm.ui.butterfleye.videolist.VideoListViewModel;

public abstract class FragmentButterfleyeVideosBinding extends ViewDataBinding {

    public final TextView emptyLabel;
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView videoList;
    protected VideoListViewModel viewModel;

    protected FragmentButterfleyeVideosBinding(Object bindingComponent, View root, int localFieldCount
        , TextView emptyLabel
        , SwipeRefreshLayout refreshLayout
        , RecyclerView videoList
    ) {
        super(bindingComponent, root, localFieldCount);
        this.emptyLabel = emptyLabel;
        this.refreshLayout = refreshLayout;
        this.videoList = videoList;
    }

    public abstract void setViewModel(VideoListViewModel viewModel);
}
