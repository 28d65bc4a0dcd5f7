/*
 * Shows a bottom sheet listing emergency phone numbers through EmergencyAdapter, and passes row
 * taps to the host, which must implement OnEmergencyListener. When setting up, it uses the telo
 * manager's cached contacts if there are any. Otherwise it shows a loading bar until a contacts
 * event arrives on the main thread while the sheet is started. Only PHONE contacts are listed.
 * Swiping the sheet fully hidden dismisses the fragment.
 */
package com.dortevik.hm.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dortevik.hm.R;
import com.dortevik.hm.core.events.TeloNotificationContactGetAllEvent;
import com.dortevik.hm.core.interfaces.ITeloManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.ui.common.MaterialProgressBar;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class EmergencyBottomSheetDialog extends BottomSheetDialogFragment {
    /**
     * Set in onAttach, before setupDialog hands it to the adapter.
     */
    private EmergencyAdapter.OnEmergencyListener listener;

    private RecyclerView numbersList;
    private MaterialProgressBar loadingBar;

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View sheet, int newState) {
            // Dismissing on STATE_HIDDEN also removes the fragment once the user has swiped the
            // sheet away.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View sheet, float slideOffset) {

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContactSettingsEvent(TeloNotificationContactGetAllEvent event) {
        loadingBar.setVisibility(View.GONE);
        Map<ITeloManager.ContactType, List<String>> contactsByType = event.getContacts();
        if (contactsByType != null) {
            populateNumbers(contactsByType);
        }
    }

    /**
     * Collects the numbers of every PHONE entry into one list and hands it to the adapter, which
     * then appends its own two rows.
     */
    private void populateNumbers(Map<ITeloManager.ContactType, List<String>> contactsByType) {
        List<String> numbers = new ArrayList<>();
        for (Map.Entry<ITeloManager.ContactType, List<String>> entry : contactsByType.entrySet()) {
            if (entry.getKey() == ITeloManager.ContactType.PHONE) {
                numbers.addAll(entry.getValue());
            }
        }
        ((EmergencyAdapter) numbersList.getAdapter()).setNumbers(numbers);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps events from reaching a sheet that is
        // no longer active.
        ServiceManager.getInstance().getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ServiceManager.getInstance().getEventBus().unregister(this);
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        Context context = getContext();
        // A fresh adapter first holds only the another-number and cancel rows, until numbers are
        // populated.
        View rootView = View.inflate(context, R.layout.bottom_sheet_emergency, null);
        dialog.setContentView(rootView);
        loadingBar = rootView.findViewById(R.id.emergency_numbers_loading);

        numbersList = rootView.findViewById(R.id.emergency_numbers_list);
        numbersList.setLayoutManager(new LinearLayoutManager(context));
        numbersList.setAdapter(new EmergencyAdapter(context, listener));

        ITeloManager teloManager = (ITeloManager) ServiceManager.getInstance().getManager("telo");
        Map<ITeloManager.ContactType, List<String>> contactsByType = teloManager.getContactsByType();
        // Cached contacts fill the list straight away. Otherwise the loading bar stays until
        // onContactSettingsEvent hides it.
        if (contactsByType != null) {
            loadingBar.setVisibility(View.GONE);
            populateNumbers(contactsByType);
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            teloManager.cancelPairing();
        }

        // The cast relies on the sheet container's layout params being CoordinatorLayout params,
        // because the callback can only be attached through their behavior.
        View rootContentViewParent = (View) rootView.getParent();
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) rootContentViewParent.getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).addBottomSheetCallback(bottomSheetCallback);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host context does not implement OnEmergencyListener.
        listener = (EmergencyAdapter.OnEmergencyListener) context;
    }
}
