/*
 * Abstract binding for a loading row in the video list. It exposes the row's progress bar and
 * holds the VideoListViewModel whose loading-more state the subclass maps to that bar.
 */
package com.dortevik.hm.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.ui.butterfleye.videolist.VideoListViewModel;
import com.dortevik.hm.ui.common.MaterialProgressBar;

public abstract class LayoutVideoItemLoadingBinding extends ViewDataBinding {

    public final MaterialProgressBar thumbnailProgressBar;
    protected VideoListViewModel viewModel;

    protected LayoutVideoItemLoadingBinding(Object bindingComponent, View root, int localFieldCount
        , MaterialProgressBar thumbnailProgressBar
    ) {
        super(bindingComponent, root, localFieldCount);
        this.thumbnailProgressBar = thumbnailProgressBar;
    }
}
