/*
 * Static binding adapters: one forwards a visibility flag to KotlinUtilsKt.setVisible, the other
 * sets a PreferenceItem summary and shows an empty string for a null summary.
 */
package com.dortevik.hm.utils;

import android.view.View;

import com.dortevik.hm.ui.common.PreferenceItem;

public final class BindingAdaptersKt {
    public static final void setViewVisibility(View view, boolean visible) {
        KotlinUtilsKt.setVisible(view, visible);
    }

    public static final void setPreferenceSummary(PreferenceItem preferenceItem,
                                                  String summary) {
        preferenceItem.setSummary(summary != null ? summary : "");
    }
}
