/*
 * Shows a dialog offering to switch back to a previous mode whose id and name arrive as fragment
 * arguments. The yes button opens TimePickerActivity with that id and name, so the user can choose
 * when to switch back. The no button only closes the dialog. The never button stores
 * key_switch_back as true in the preference helper before closing.
 */
package com.dortevik.hm.ui.geofence;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;

public class SwitchBackDialogFragment extends DialogFragment {

    public static final String TAG = SwitchBackDialogFragment.class.getSimpleName();
    
    /**
     * The framework recreates fragments through this empty constructor, so values must travel in
     * the arguments set by newInstance.
     */
    public SwitchBackDialogFragment() {

    }

    /**
     * The argument keys written here are the ones onCreateDialog reads back.
     */
    public static SwitchBackDialogFragment newInstance(final long previousModeId, String previousModeName) {
        SwitchBackDialogFragment frag = new SwitchBackDialogFragment();
        Bundle args = new Bundle();
        args.putLong("previousModeId", previousModeId);
        args.putString("previousModeName", previousModeName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A missing id reads as 0. previousModeName must not be null, since it is upper-cased for
        // the yes label.
        final long previousModeId = getArguments().getLong("previousModeId", 0);
        final String previousModeName = getArguments().getString("previousModeName");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vSelectTime = inflater.inflate(R.layout.layout_dialog_temp_switch, null /* root */);
        String tmpTitle  = getString(R.string.mode_switch_desc, previousModeName);
        ((TextView) vSelectTime.findViewById(R.id.message)).setText(tmpTitle);

        TextView yes = vSelectTime.findViewById(R.id.switch_yes);
        yes.setText(getString(R.string.mode_switch_yes, previousModeName.toUpperCase()));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //remove the dialog before to show a time picker
                FragmentManager fragmentManager = getChildFragmentManager();
                // Removes any fragment tagged TAG from this dialog's child manager, allowing state
                // loss, before the picker is launched.
                Fragment prev = fragmentManager.findFragmentByTag(TAG);
                if (prev != null) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(prev).commitAllowingStateLoss();
                }

                //you then show the time picker
                Intent intent = new Intent(getActivity(), TimePickerActivity.class);
                // The keys modeId and modeName are the ones TimePickerActivity reads in onCreate.
                Bundle bundle = new Bundle();
                bundle.putLong("modeId", previousModeId);
                bundle.putString("modeName", previousModeName);
                intent.putExtras(bundle);
                startActivity(intent);
                dismiss();
            }
        });

        vSelectTime.findViewById(R.id.switch_no).setOnClickListener(new View.OnClickListener() {
            //skip, just close the dialog
            @Override
            public void onClick(final View view) {
                dismiss();
            }
        });
        vSelectTime.findViewById(R.id.switch_never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((IStorageManager) ServiceManager.getInstance().getManager("storage")).getPreferenceHelper().putBoolean("key_switch_back", true);
                dismiss();
            }
        });
    	
    	// Cancelable, so back or an outside tap dismisses the dialog without any choice.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        		.setView(vSelectTime).setCancelable(true);

    	return builder.create();
    }
}
