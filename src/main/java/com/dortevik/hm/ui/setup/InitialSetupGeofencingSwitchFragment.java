/*
 * Presents a yes or no geofencing choice backed by one Switch. The yes and no buttons set it
 * directly, while tapping the switch container toggles it only when the location-based mode
 * feature is available and otherwise opens the subscription dialog. onViewCreated looks up the
 * switch and wires the three click handlers; other code in the package reads the choice through
 * isSwitchChecked.
 */
package com.dortevik.hm.ui.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.dortevik.hm.R;
import com.dortevik.hm.core.enforcement.models.Feature;
import com.dortevik.hm.ui.common.BaseFragment;
import com.dortevik.hm.ui.enforcement.SubscriptionDialog;

public class InitialSetupGeofencingSwitchFragment extends BaseFragment {

    private Switch geofencingSwitch;

    /**
     * The yes and no buttons set the switch without the feature check that the container applies.
     */
    private void onNoClicked(View view) {
        this.geofencingSwitch.setChecked(false);
    }

    private void onYesClicked(View view) {
        this.geofencingSwitch.setChecked(true);
    }

    /**
     * When the feature is unavailable, the switch keeps its state and only the subscription dialog
     * is shown.
     */
    private void onSwitchContainerClicked(View view) {
        Feature feature = Feature.LOCATION_BASED_MODE_SWITCH;
        if (feature.isAvailable()) {
            this.geofencingSwitch.setChecked(!this.geofencingSwitch.isChecked());
        } else {
            SubscriptionDialog.show(getActivity(), feature);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_initial_options, viewGroup, false);
    }

    /**
     * Returns false until onViewCreated has assigned the switch, so it is safe to call before the
     * view exists.
     */
    boolean isSwitchChecked() {
        Switch switchView = this.geofencingSwitch;
        return switchView != null && switchView.isChecked();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Switch switchView = view.findViewById(R.id.setup_options_switch);
        // Assigned before the listeners are wired, since all three handlers dereference it.
        this.geofencingSwitch = switchView;
        view.findViewById(R.id.setup_options_no).setOnClickListener(view1 -> onNoClicked(view1));
        view.findViewById(R.id.setup_options_yes).setOnClickListener(view1 -> onYesClicked(view1));
        view.findViewById(R.id.switch_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InitialSetupGeofencingSwitchFragment.this.onSwitchContainerClicked(view);
            }
        });
    }
}
