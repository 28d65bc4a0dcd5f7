/*
 * Declares back navigation, error and progress messages, and dialogs that take a dismiss listener.
 * DefaultImpls supplies a default-argument form of showProgressDialog.
 */
package com.dortevik.hm.ui.butterfleye.details.router;

import com.dortevik.hm.ui.common.MaterialDialogFragment;

public interface DetailsRouter {
    void navigateBack();

    void showDialog(MaterialDialogFragment.OnDialogDismissListener onDialogCancelListener);

    void showError(String message);

    void showProgressDialog(MaterialDialogFragment.OnDialogDismissListener onDialogCancelListener);

    void showProgressMessage(String message);

    final class DefaultImpls {
        // Uses a null cancel listener when bit 0 of the mask is set
        public static void showProgressDialog$default(DetailsRouter router,
                MaterialDialogFragment.OnDialogDismissListener listener, int mask, Object handler) {
            // A non-null handler marks a super call, which this form rejects.
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showProgressDialog");
            }
            // For example, mask 1 shows the dialog with no listener even when one was passed,
            // while mask 0 passes the given listener through.
            router.showProgressDialog((mask & 1) != 0 ? null : listener);
        }
    }
}
