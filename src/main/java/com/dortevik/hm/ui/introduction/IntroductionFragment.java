/*
 * Builds one introduction page from the page number passed in its arguments. Pages 0 to 2 share a
 * simple layout with an image and a description. Page 3 uses its own layout with a rotating icons
 * image, and page 4 plays a video through VideoLoader. The video loader is created with the view
 * and released when the view is destroyed.
 */
package com.dortevik.hm.ui.introduction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.common.VideoLoader;

public class IntroductionFragment extends BaseFragment {
    private int pageNumber;

    private ImageView imageView;
    private ImageView iconsImage;
    private TextureView videoView;
    private TextView descriptionText;
    private VideoLoader videoLoader;

    public static IntroductionFragment newInstance(int pageNumber) {
        IntroductionFragment fragment = new IntroductionFragment();
        Bundle args = new Bundle();
        // Passing the number through arguments keeps it when the system recreates the fragment.
        args.putInt("introduction_page_number", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageNumber = getArguments().getInt("introduction_page_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Only the field for the chosen layout is set: imageView for pages 0 to 2, iconsImage for
        // 3 and videoLoader for 4. The switch below reads only the field that matches.
        if (pageNumber == 3) {
            view = inflater.inflate(R.layout.fragment_introduction_page_4, container, false);
            iconsImage = view.findViewById(R.id.introduction_image_page_4_icons);
        } else if (pageNumber == 4) {
            view = inflater.inflate(R.layout.fragment_introduction_page_5, container, false);
            videoView = view.findViewById(R.id.introduction_video_page_5);
            videoLoader = new VideoLoader(getContext(), videoView, R.raw.introduction_video);
        }
        else {
            view = inflater.inflate(R.layout.fragment_introduction_simple, container, false);
            imageView = view.findViewById(R.id.introduction_image);
        }

        descriptionText = view.findViewById(R.id.introduction_description);

        // Numbers outside 0 to 4 get the simple layout with no image or text set.
        switch (pageNumber) {
            case 0:
                imageView.setBackground(ContextCompat
                        .getDrawable(getContext(), R.drawable.intro_page_1));
                descriptionText.setText(getString(R.string.introduction_page_1));
                break;
            case 1:
                imageView.setBackground(ContextCompat
                        .getDrawable(getContext(), R.drawable.intro_page_2));
                descriptionText.setText(getString(R.string.introduction_page_2));
                break;
            case 2:
                imageView.setBackground(ContextCompat
                        .getDrawable(getContext(), R.drawable.intro_page_3));
                descriptionText.setText(getString(R.string.introduction_page_3));
                break;
            case 3:
                Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_animation);
                descriptionText.setText(getString(R.string.introduction_page_4));
                iconsImage.startAnimation(rotateAnimation);
                break;
            case 4:
                // The video is prepared as soon as the view is created, not when the page becomes
                // visible.
                videoLoader.prepare();
                descriptionText.setText(getString(R.string.introduction_page_5));
                break;
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the video before the view goes away, and clears the field so a repeated call
        // does nothing.
        if (videoLoader != null) {
            videoLoader.release();
            videoLoader = null;
        }

        super.onDestroyView();
    }
}
