/*
 * Describes one parallax layer of a pager page: a view id, a factor that scales how far the layer
 * shifts while the page scrolls, and the view found for that id. The view stays null until
 * Page.inflate binds it.
 */
package com.dortevik.hm.ui.dashboard;

import android.view.View;

class Layer {

    private int viewResId;
    private View view;
    private float parallaxFactor;

    private Layer(int viewResId, float parallaxFactor) {
        this.viewResId = viewResId;
        this.parallaxFactor = parallaxFactor;
    }

    public static Layer create(int viewResId, float parallaxFactor) {
        return new Layer(viewResId, parallaxFactor);
    }

    float getParallaxFactor() {
        return parallaxFactor;
    }

    View getView() {
        return view;
    }

    int getViewResId() {
        return viewResId;
    }

    void setView(View view) {
        this.view = view;
    }
}
