/*
 * Abstract binding for a preferences screen. It exposes the main and secondary preference items
 * and a progress bar as final fields, and holds the view model that subclasses bind to them.
 * Subclasses pass in views already located in the inflated layout and implement setViewModel.
 */
package com.dortevik.hm.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.dortevik.hm.ui.butterfleye.prefs.PrefsViewModel;
import com.dortevik.hm.ui.common.MaterialProgressBar;
import com.dortevik.hm.ui.common.PreferenceItem;

public abstract class FragmentButterfleyePreferencesBinding extends ViewDataBinding {

    public final PreferenceItem mainPreference;
    public final MaterialProgressBar progressBar;
    public final PreferenceItem secondaryPreference;
    protected PrefsViewModel viewModel;

    protected FragmentButterfleyePreferencesBinding(Object bindingComponent, View root, int localFieldCount
        , PreferenceItem mainPreference
        , MaterialProgressBar progressBar
        , PreferenceItem secondaryPreference
    ) {
        // localFieldCount tells ViewDataBinding how many observables the subclass may register.
        super(bindingComponent, root, localFieldCount);
        this.mainPreference = mainPreference;
        this.progressBar = progressBar;
        this.secondaryPreference = secondaryPreference;
    }

    public abstract void setViewModel(PrefsViewModel viewModel);
}
