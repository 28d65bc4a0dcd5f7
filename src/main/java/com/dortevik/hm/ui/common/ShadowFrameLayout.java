package com.dortevik.hm.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dortevik.hm.R;

/**
 * FrameLayout that keeps a thin shadow strip across its top edge, above all other children.
 */
public class ShadowFrameLayout extends FrameLayout implements ViewGroup.OnHierarchyChangeListener {

    private final View shadowView;

    public ShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Created without the layout's XML attributes, so the layout's id and interactive
        // attributes stay on the layout itself.
        shadowView = new View(context);
        int size = getResources().getDimensionPixelSize(R.dimen.shadow_height);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, size);
        lp.gravity = Gravity.TOP;
        shadowView.setLayoutParams(lp);
        shadowView.setBackgroundResource(R.drawable.shape_shadow);

        // Registered before the shadow is added, so adding it also runs onChildViewAdded.
        setOnHierarchyChangeListener(this);

        addView(shadowView);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {

        // keep the shadow view drawn above newly added children
        if (shadowView != null) {
            shadowView.bringToFront();
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }
}
