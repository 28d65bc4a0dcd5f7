/*
 * A log row holder for group rows that also accepts expand, collapse and set-expanded calls,
 * passing each one straight to its GroupLogBinding.
 */
package com.dortevik.hm.ui.log.expand.holder;

import android.view.ViewGroup;

import com.dortevik.hm.ui.log.expand.binding.GroupLogBinding;

public final class LogGroupViewHolder extends LogViewHolder implements ExpandedHolder {
    /**
     * This is the same object as the superclass binding, kept under its GroupLogBinding type
     * because the base field is private and typed as BaseLogBinding.
     */
    private final GroupLogBinding binding2;

    public LogGroupViewHolder(ViewGroup parent, GroupLogBinding binding) {
        super(parent, binding);
        binding2 = binding;
    }

    @Override
    public void expand() {
        binding2.expand();
    }

    @Override
    public void setExpanded(boolean expanded) {
        binding2.setExpanded(expanded);
    }

    @Override
    public void collapse() {
        binding2.collapse();
    }
}
