/*
 * Adapts the data binding text-change callback into a call on a shared Listener. The callbackId
 * fixed at construction goes first, followed by the text arguments unchanged.
 */
package com.dortevik.hm.generated.callback;

import androidx.databinding.adapters.TextViewBindingAdapter;

public final class OnTextChanged implements TextViewBindingAdapter.OnTextChanged {
    final Listener listener;
    final int callbackId;

    public OnTextChanged(Listener listener, int callbackId) {
        this.listener = listener;
        this.callbackId = callbackId;
    }

    @Override
    public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
        // The arguments pass through untouched, so start, before and count keep their TextWatcher
        // meaning.
        listener.onTextChangedCallback(callbackId, s, start, before, count);
    }

    public interface Listener {
        void onTextChangedCallback(int id, java.lang.CharSequence text, int start, int before, int count);
    }
}
