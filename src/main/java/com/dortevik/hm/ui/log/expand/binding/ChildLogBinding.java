/*
 * Binds a log nested under an expanded group. It never shows the mode label, and it shows the
 * shadow layout after the normal binding.
 */
package com.dortevik.hm.ui.log.expand.binding;

import android.view.View;

import com.dortevik.hm.core.models.DeviceLog;

import kotlin.jvm.internal.Intrinsics;

public final class ChildLogBinding extends DefaultLogBinding {

    @Override
    public boolean isDateChanged(DeviceLog current, DeviceLog previous) {
        Intrinsics.checkNotNullParameter(current, "current");
        return false;
    }

    @Override
    public void bind(DeviceLog item, DeviceLog previousLog, DeviceLog nextLog) {
        Intrinsics.checkNotNullParameter(item, "item");
        super.bind(item, previousLog, nextLog);
        // Set after super.bind, so the shadow stays visible.
        getShadowLayout().setVisibility(View.VISIBLE);
    }
}
