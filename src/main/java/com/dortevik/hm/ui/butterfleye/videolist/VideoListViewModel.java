/*
 * Drives a paged, pull-to-refresh video list for data binding. loadVideos asks the bound
 * VideoListInteractor for entries from a time cursor and moves the cursor to the last returned
 * timestamp. It then either replaces the list in videoListLiveData or appends to it, dropping
 * entries with a blank URL. The progress, empty and has-more flags are the state the layout reads.
 * bind must supply an interactor and a router before any load or click, and a layout binding to
 * attach this model to.
 */
package com.dortevik.hm.ui.butterfleye.videolist;

import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.hm.core.models.VideoListEntry;
import com.dortevik.hm.databinding.FragmentButterfleyeVideosBinding;
import com.dortevik.hm.ui.butterfleye.details.interactor.KeepAliveInteractor;
import com.dortevik.hm.ui.butterfleye.videolist.interactor.VideoListCallback;
import com.dortevik.hm.ui.butterfleye.videolist.interactor.VideoListInteractor;
import com.dortevik.hm.ui.butterfleye.videolist.list.OnVideoItemClickListener;
import com.dortevik.hm.ui.butterfleye.videolist.router.Router;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class VideoListViewModel extends ViewModel implements OnVideoItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * This list is null before the first load and again after showEmptyList, and loadIfEmpty
     * treats null and empty alike as needing a load.
     */
    private final MutableLiveData<List<VideoListEntry>> videoListLiveData = new MutableLiveData<List<VideoListEntry>>();
    private final MutableLiveData<Boolean> hasMoreLiveData = new MutableLiveData<Boolean>();
    private final ObservableField<Boolean> refreshingLiveData = new ObservableField<Boolean>();
    private final ObservableField<Boolean> loadingMoreLiveData = new ObservableField<Boolean>();
    private final ObservableField<Boolean> loadingMoreVisible = new ObservableField<Boolean>();
    private final ObservableField<Boolean> emptyVisible = new ObservableField<Boolean>();
    /**
     * This object serves as its own refresh listener, so a swipe always calls loadVideos(true) and
     * restarts paging.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = this;
    private VideoListInteractor interactor; // set by binder
    private Router router; // set by binder
    private FragmentButterfleyeVideosBinding binding; // set by binder

    /**
     * Holds the timestamp of the last entry in the most recent non-empty page. A refresh resets it
     * to 0, which getCursorTime turns into the current time.
     */
    private long cursorTime;

    public final ObservableField<Boolean> getEmptyVisible() {
        return this.emptyVisible;
    }

    @Override
    public void onRefresh() {
        this.loadVideos(true);
    }

    public final void onStart() {
    }

    // a cursor below 1 means "start from now"
    public final long getCursorTime() {
        return this.cursorTime > 0L ? this.cursorTime : System.currentTimeMillis();
    }

    public final void onStop() {
    }

    public final ObservableField<Boolean> getLoadingMoreVisible() {
        return this.loadingMoreVisible;
    }

    public final SwipeRefreshLayout.OnRefreshListener getRefreshListener() {
        return this.refreshListener;
    }

    public final MutableLiveData<List<VideoListEntry>> getVideoListLiveData() {
        return this.videoListLiveData;
    }

    public final ObservableField<Boolean> getRefreshingLiveData() {
        return this.refreshingLiveData;
    }

    public final ObservableField<Boolean> getLoadingMoreLiveData() {
        return this.loadingMoreLiveData;
    }

    public final MutableLiveData<Boolean> getHasMoreLiveData() {
        return this.hasMoreLiveData;
    }

    /**
     * Loads only when nothing is shown, so a list that is already loaded is kept, for example when
     * the view is created again.
     */
    public final void loadIfEmpty() {
        if (this.videoListLiveData.getValue() != null) {
            List<VideoListEntry> videoList = this.videoListLiveData.getValue();

            if (!videoList.isEmpty()) {
                return;
            }
        }

        this.loadVideos(true);
    }

    @SuppressWarnings("unchecked")
    private final void showVideoList(List<? extends VideoListEntry> videoList) {
        // The loading-more slot is enabled whenever a list is shown, and showEmptyList disables
        // it.
        this.loadingMoreVisible.set(true);
        this.emptyVisible.set(false);
        this.videoListLiveData.setValue((List<VideoListEntry>) videoList);
    }

    private final void showEmptyList() {
        this.loadingMoreVisible.set(false);
        this.emptyVisible.set(true);
        // The empty state stores null rather than an empty list.
        this.videoListLiveData.setValue((List<VideoListEntry>) null);
    }

    private final void showRefreshProgress() {
        this.refreshingLiveData.set(true);
    }

    private final void hideRefreshProgress() {
        this.refreshingLiveData.set(false);
    }

    private final void showMoreProgress() {
        this.loadingMoreLiveData.set(true);
    }

    private final void hideMoreProgress() {
        this.loadingMoreLiveData.set(false);
    }

    private final void displayList(List<? extends VideoListEntry> videoList) {
        if (videoList.isEmpty()) {
            this.showEmptyList();
        } else {
            this.showVideoList(videoList);
        }

    }

    private final void showErrorMessage(String message) {
        Router currentRouter = this.router;

        // The error message goes to the router's openVideoById. The list is then replaced by the
        // empty state, which drops any entries already loaded.
        currentRouter.openVideoById(message);
        this.showEmptyList();
    }

    @Override
    public void onItemClick(VideoListEntry videoListEntry) {
        Router currentRouter = this.router;

        currentRouter.openVideo(videoListEntry);
    }

    /**
     * With refresh true, paging restarts from the current time and the result replaces the list.
     * With refresh false, the next page is requested from the stored cursor and appended.
     */
    public final void loadVideos(final boolean refresh) {
        // Has-more stays false until a non-empty page arrives, and it also stays false on failure.
        this.hasMoreLiveData.setValue(false);
        if (refresh) {
            this.cursorTime = 0L;
            this.showRefreshProgress();
        } else {
            this.showMoreProgress();
        }

        VideoListInteractor currentInteractor = this.interactor;

        // The interactor is used without a null check, so it must be bound first. The callbacks
        // call LiveData.setValue, so they must run on the main thread.
        currentInteractor.getVideos(this.getCursorTime(), new VideoListCallback() {
            @Override
            public void onVideosLoaded(List<? extends VideoListEntry> videos) {
                if (refresh) {
                    VideoListViewModel.this.hideRefreshProgress();
                } else {
                    VideoListViewModel.this.hideMoreProgress();
                }

                // For example, a page of 10 entries sets has-more to true and a page of 7 sets it
                // to false. An empty page leaves has-more false and the cursor unchanged.
                if (!videos.isEmpty()) {
                    VideoListViewModel.this.getHasMoreLiveData().setValue(videos.size() >= 10);
                    // The cursor is taken from the last raw entry, before URL filtering, so
                    // entries that are skipped still advance paging.
                    VideoListViewModel.this.setCursorTime(((VideoListEntry) CollectionsKt.last(videos)).getTimestamp());
                }

                List<VideoListEntry> merged = new ArrayList<VideoListEntry>();
                // Only a load-more keeps the current entries; a refresh starts from an empty list.
                if (!refresh) {
                    List<VideoListEntry> current = VideoListViewModel.this.getVideoListLiveData().getValue();
                    if (current != null) {
                        merged.addAll(current);
                    }
                }

                // only entries with a non-blank URL are shown
                Collection<VideoListEntry> withUrl = new ArrayList<VideoListEntry>();
                Iterator<? extends VideoListEntry> iterator = videos.iterator();
                while (iterator.hasNext()) {
                    VideoListEntry entry = iterator.next();
                    String url = entry.getVideoUrl();
                    if (url != null && !StringsKt.isBlank(url)) {
                        withUrl.add(entry);
                    }
                }

                merged.addAll(withUrl);
                // If nothing is left, even after a load-more, the whole list switches to the empty
                // state.
                VideoListViewModel.this.displayList(merged);
            }

            @Override
            public void onVideosFailed(String errorMessage) {
                if (refresh) {
                    VideoListViewModel.this.hideRefreshProgress();
                } else {
                    VideoListViewModel.this.hideMoreProgress();
                }

                VideoListViewModel.this.getHasMoreLiveData().setValue(false);
                VideoListViewModel.this.showErrorMessage(errorMessage);
            }
        });
    }

    public final void setCursorTime(long cursorTime) {
        this.cursorTime = cursorTime;
    }

    /**
     * Accepts each collaborator by its type, one call per object. An argument of any other type is
     * ignored.
     */
    public final void bind(Object binder) {
        if (binder instanceof VideoListInteractor) {
            this.interactor = (VideoListInteractor) binder;
        } else if (binder instanceof FragmentButterfleyeVideosBinding) {
            this.binding = (FragmentButterfleyeVideosBinding) binder;
            FragmentButterfleyeVideosBinding currentBinding = this.binding;

            // Attaching the model lets the layout read its flags and its refresh listener.
            currentBinding.setViewModel(this);
        } else if (binder instanceof Router) {
            this.router = (Router) binder;
        } else if (binder instanceof KeepAliveInteractor) {
            KeepAliveInteractor keepAliveInteractor = (KeepAliveInteractor) binder;
        }

    }

    /**
     * Sets the title and thumbnail in place on every shown entry whose video id equals the key,
     * and does nothing when no list is held. Entries with a null id match only a null key.
     */
    public final void updateVideoItem(String videoKey, String title, String thumbnail) {
        if (this.videoListLiveData.getValue() == null) {
            return;
        }

        List<VideoListEntry> videoList = this.videoListLiveData.getValue();

        // Matches are collected first and changed afterwards. No new value is set on the LiveData,
        // so this call does not notify observers.
        ArrayList<VideoListEntry> matching = new ArrayList<VideoListEntry>();
        Iterator<VideoListEntry> iterator = videoList.iterator();

        while (iterator.hasNext()) {
            VideoListEntry entry = iterator.next();
            if (Intrinsics.areEqual((Object) entry.getVideoId(), (Object) videoKey)) {
                matching.add(entry);
            }
        }

        Iterator<VideoListEntry> matchingIterator = matching.iterator();

        while (matchingIterator.hasNext()) {
            VideoListEntry entry = matchingIterator.next();
            entry.setTitle(title);
            entry.setThumbnail(thumbnail);
        }

    }
}
