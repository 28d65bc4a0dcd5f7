/*
 * Wraps a MaterialDialogFragment whose body is the pairing progress layout: callers build it once,
 * optionally attach a dismiss listener, then show it through a FragmentManager. Both constructors
 * inflate the same view and differ only in how the negative button text is chosen.
 */
package com.dortevik.hm.ui.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.MaterialDialogFragment;

public class PairingProgressDialog {

    private MaterialDialogFragment dialog;

    public PairingProgressDialog(Context context, String title, boolean cancellable,
                                 MaterialDialogFragment.OnClickDialogListener listener) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        // A throwaway FrameLayout is passed as parent with attach false, so the root's layout
        // params are resolved without adding the view anywhere.
        View pairingProgressView = inflater.inflate(R.layout.dialog_pairing_progress, new FrameLayout(context), false);

        // The negative button gets the Cancel string only when the dialog is cancellable;
        // otherwise null is passed and no button text is supplied.
        dialog = MaterialDialogFragment.createDialogWithView(title, null, null,
                cancellable ? context.getString(R.string.cancel) : null,
                pairingProgressView,
                listener);
        dialog.setCancelable(cancellable);
    }

    public PairingProgressDialog(Context context, String title, String negativeButtonText, boolean cancellable,
                                 MaterialDialogFragment.OnClickDialogListener listener){
        final LayoutInflater inflater = LayoutInflater.from(context);
        View pairingProgressView = inflater.inflate(R.layout.dialog_pairing_progress, new FrameLayout(context), false);

        // Here the button text and cancellability are independent, so a caller can show a button
        // on a dialog that cannot be cancelled by back press or outside touch.
        dialog = MaterialDialogFragment.createDialogWithView(title, null, null,
                negativeButtonText,
                pairingProgressView,
                listener);
        dialog.setCancelable(cancellable);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setDismissListener(MaterialDialogFragment.OnDialogDismissListener dismissListener) {
        dialog.setOnDialogDismissListener(dismissListener);
    }

    public void show(FragmentManager fragmentManager) {
        dialog.showDialog(fragmentManager);
    }
}
