/*
 * Fragment for one initial-setup step: it shows an on/off switch plus separate no and yes buttons
 * that set it, and lets code in the same package read the chosen value.
 */
package com.dortevik.hm.ui.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.BaseFragment;

public class InitialSetupOptionFragment extends BaseFragment {

    private Switch optionsSwitch;

    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_initial_options, container, false);
        optionsSwitch = view.findViewById(R.id.setup_options_switch);

        // The buttons only force the switch to a fixed value, so pressing yes twice leaves it on
        // rather than toggling it.
        view.findViewById(R.id.setup_options_no).setOnClickListener(v -> optionsSwitch.setChecked(false));
        view.findViewById(R.id.setup_options_yes).setOnClickListener(v -> optionsSwitch.setChecked(true));

        return view;
    }

    /**
     * Reports false until onCreateView has run, because the switch reference is only found there.
     */
    boolean isOptionChecked() {
        return optionsSwitch != null && optionsSwitch.isChecked();
    }
}
