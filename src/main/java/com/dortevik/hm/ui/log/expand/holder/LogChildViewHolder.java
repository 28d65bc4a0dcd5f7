/*
 * A log row holder that adds nothing to LogViewHolder; a BaseLogBinding builds and fills its view.
 */
package com.dortevik.hm.ui.log.expand.holder;

import android.view.ViewGroup;

import com.dortevik.hm.ui.log.expand.binding.BaseLogBinding;

public final class LogChildViewHolder extends LogViewHolder {

    public LogChildViewHolder(ViewGroup parent, BaseLogBinding binding) {
        super(parent, binding);
    }
}
