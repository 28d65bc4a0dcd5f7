/*
 * Shows an HSError to the user as a dialog. show does nothing when the context or the fragment
 * manager is null. Otherwise every listed ErrorCode takes the same path: a dialog with a fixed
 * "unable to perform action" title, the error's message and an OK button. A blank message is
 * replaced by a stock text from resources.
 */
package com.dortevik.hm2.ui.common;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.dortevik.hm.R;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm2.core.net.error.ErrorCode;
import com.dortevik.hm2.core.net.error.HSError;

import kotlin.text.StringsKt;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

public final class ProcessingError {
    private final HSError error;

    public ProcessingError(HSError error) {
        Intrinsics.checkNotNullParameter(error, "error");
        this.error = error;
    }

    private final void showErrorDialog(Context context, FragmentManager fragmentManager, String message) {
        // isBlank treats an empty string and whitespace-only text alike, so a message of "   "
        // also falls back to the stock text.
        if (StringsKt.isBlank(message)) {
            message = context.getString(R.string.error_dlg_unable_to_perform_action_message);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        }
        // The title and OK label come from string resources; the default click listener handles
        // the button, and the dialog is shown through the given fragment manager.
        MaterialDialogFragment.createDialogWithListener(context.getString(R.string.error_dlg_unable_to_perform_action_title), message, context.getString(R.string.ok), null, new MaterialDialogFragment.DefaultClickDialogListener()).showDialog(fragmentManager);
    }

    public final void show(Context context, FragmentManager fragmentManager) {
        if (context != null && fragmentManager != null) {
            ErrorCode code = this.error.getCode();
            // Each code has its own case even though all of them call the same method, so the
            // handling of one code can be changed without touching the others.
            switch (code) {
                case CODE_400:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                case CODE_404:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                case CODE_500:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                case CODE_INTERNAL:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                case CODE_PARSE:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                case CODE_TIMEOUT:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                case EXCEPTION:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                case ILLEGAL_STATE_EXCEPTION:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                case IO_EXCEPTION:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                case JSON_SYNTAX_EXCEPTION:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                case NETWORK_EXCEPTION:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                case RESOURCE_NOT_FOUND:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                case UNKNOWN:
                    showErrorDialog(context, fragmentManager, this.error.getMsg());
                    return;
                // Reached only by an ErrorCode constant not listed above, so adding a constant to
                // ErrorCode without a case here makes show throw NoWhenBranchMatchedException.
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
    }
}
