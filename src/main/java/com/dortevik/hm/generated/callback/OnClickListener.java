/*
 * Adapts a View click into a call on a shared Listener, tagged with the callbackId that was fixed
 * at construction.
 */
package com.dortevik.hm.generated.callback;

import android.view.View;

public final class OnClickListener implements View.OnClickListener {
    final Listener listener;
    final int callbackId;

    public OnClickListener(Listener listener, int callbackId) {
        this.listener = listener;
        this.callbackId = callbackId;
    }

    @Override
    public void onClick(View view) {
        // The viewId argument receives callbackId, not the clicked view's getId().
        listener.onViewClick(callbackId, view);
    }

    public interface Listener {
        void onViewClick(int viewId, View view);
    }
}
