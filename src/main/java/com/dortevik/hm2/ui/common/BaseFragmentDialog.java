/*
 * Dialog fragment base tied to a view model: showing the dialog also passes its title and
 * description to that view model, and destroying it calls unbindView with null. showDialog uses
 * the class's simple name as the fragment tag.
 */
package com.dortevik.hm2.ui.common;

import android.view.View;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dortevik.hm.utils.HMLog;
import com.dortevik.hm2.ui.more.viewmodel.AbstractDialogViewModel;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragmentDialog<T extends AbstractDialogViewModel> extends AppCompatDialogFragment {
    private final String tag = getClass().getSimpleName();

    public abstract String getDescription();

    public abstract String getTitle();

    public abstract T getViewModel();

    public abstract void unbindView(View view);

    @Override
    public void show(FragmentManager fragmentManager, String fragmentTag) {
        Intrinsics.checkNotNullParameter(fragmentManager, "manager");
        try {
            super.show(fragmentManager, fragmentTag);
            // Runs only after super.show returns; an IllegalStateException from either call, such
            // as showing after the activity has saved its state, is logged instead of thrown.
            getViewModel().showDialog(getTitle(), getDescription());
        } catch (IllegalStateException e) {
            HMLog.errorWithCause(this.tag, "Cannot show fragment due to activity state", e);
        }
    }

    public final void showDialog(FragmentManager fragmentManager) {
        Intrinsics.checkNotNullParameter(fragmentManager, "manager");
        show(fragmentManager, this.tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindView(null);
    }
}
