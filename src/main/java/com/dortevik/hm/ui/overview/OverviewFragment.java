/*
 * Builds one overview page from the page number stored in its arguments. Pages 0 and 1 are plain
 * layouts. Page 2 also plays an introduction video on a TextureView through a VideoLoader, which
 * is created in onCreateView and released in onDestroyView, so each view creation gets its own
 * loader.
 */
package com.dortevik.hm.ui.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.VideoLoader;

public class OverviewFragment extends BaseFragment {
    /**
     * Read back from the arguments Bundle in onCreate, which the framework restores when it
     * recreates the fragment.
     */
    private int pageNumber;

    private TextureView videoView;
    private VideoLoader videoLoader;

    public static OverviewFragment newInstance(int pageNumber) {
        OverviewFragment fragment = new OverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("overview_page_number", pageNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance; a fragment built any other way has none to read
        // here.
        pageNumber = getArguments().getInt("overview_page_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Any number outside 0 to 2 leaves the view null. The pager adapter only requests indexes
        // 0 to 2.
        switch (pageNumber) {
            case 0:
                view = inflater.inflate(R.layout.fragment_overview_page_1, container, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.fragment_overview_page_2, container, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.fragment_overview_page_3, container, false);
                videoView = view.findViewById(R.id.overiview_video_page_3);
                videoLoader = new VideoLoader(getContext(), videoView, R.raw.introduction_video);
                videoLoader.prepare();
                break;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // The loader is null for pages 0 and 1 and after a release, so each loader is released at
        // most once.
        if (videoLoader != null) {
            videoLoader.release();
            videoLoader = null;
        }
        super.onDestroyView();
    }
}
