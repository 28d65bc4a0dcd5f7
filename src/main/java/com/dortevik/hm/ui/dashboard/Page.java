/*
 * Builds a pager page from a layout id and its layers, and shifts each layer sideways as the page
 * scrolls. inflate must run first: it creates the page view once, tags it with this Page so
 * HeaderView's transformer can find it, and binds every layer to its view. applyParallax then
 * reads those bound views.
 */
package com.dortevik.hm.ui.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

class Page {
    private NestedView nestedView;
    private View pageView;

    static class NestedView {

        private int layoutId;
        private Layer[] layers;

        NestedView(int layoutId, Layer[] layers) {
            this.layoutId = layoutId;
            this.layers = layers;
        }

        Layer[] getLayers() {
            return layers;
        }

        int getLayoutId() {
            return layoutId;
        }

    }

    Page(NestedView nestedView) {
        this.nestedView = nestedView;
    }

    View inflate(ViewGroup container) {
        int pageViewId = nestedView.getLayoutId();
        Layer[] layers = nestedView.getLayers();
        if (pageViewId == 0 || layers == null || layers.length == 0) {
            throw new IllegalArgumentException("Page layout id or layer items not specified");
        }
        // The view is inflated only on the first call and reused on later ones, but the layer
        // lookups are redone each time.
        if (pageView == null) {
            pageView = LayoutInflater.from(container.getContext()).inflate(pageViewId, container, false);
        }
        pageView.setTag(this);
        for (Layer layer : layers) {
            View view = pageView.findViewById(layer.getViewResId());
            if (view == null) {
                throw new IllegalArgumentException("Layer.getViewResId() not found.");
            }
            layer.setView(view);
        }
        return pageView;
    }

    void applyParallax(int pageWidth, float positionOffset) {
        Layer[] layers = nestedView.getLayers();
        for (Layer layer : layers) {
            // Each layer moves against the scroll by width times offset times factor; width 1000,
            // offset 0.5 and factor 0.3 give a translation of -150 px.
            float offset = pageWidth * positionOffset * layer.getParallaxFactor();
            layer.getView().setTranslationX(-offset);
        }
    }
}
