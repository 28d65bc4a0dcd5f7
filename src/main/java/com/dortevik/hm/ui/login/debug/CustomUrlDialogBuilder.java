/*
 * Builds a dialog for typing a server URL, prefilled with the last accepted URL from preferences
 * or a default prefix string. On OK the text is checked with HttpUrl.parse. An invalid URL only
 * shows a toast. A valid one is passed to the listener, marked on the edit text's tag, saved under
 * "custom_url" and the dialog is dismissed. The dismiss listener then hides the keyboard and
 * reports onCancelled whenever that tag is not a String. The keyboard is requested once the input
 * layout is attached to the dialog window.
 */
package com.dortevik.hm.ui.login.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.ui.common.MaterialDialogFragment;

import okhttp3.HttpUrl;

public class CustomUrlDialogBuilder {

    public interface OnResultListener {

        void onUrlSelected(String url);

        void onCancelled();
    }

    /**
     * Package-visible entry point to applySoftInputMode, so other classes in this package can show
     * or hide the keyboard of a dialog fragment.
     */
    static void setDialogSoftInputMode(DialogFragment fragment, boolean showKeyboard) {
        applySoftInputMode(fragment, showKeyboard);
    }

    /**
     * Inflated with no parent, because the dialog attaches the layout itself later. Without a
     * stored "custom_url" the field starts with the prefix string.
     */
    private static TextInputLayout createUrlInputLayout(Context context) {

        TextInputLayout inputLayout = (TextInputLayout)LayoutInflater.from(context).
                inflate(R.layout.dialog_input_url, null, false);

        final AppCompatEditText urlEditText = inputLayout.findViewById(R.id.url_edit_text);
        final IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");

        String urlPreviouslyInputByUser = storageManager.getPreferenceHelper().getString("custom_url",
                context.getString(R.string.custom_url_dialog_url_prefix));

        urlEditText.setText(urlPreviouslyInputByUser);
        // Puts the cursor after the prefilled text so typing continues from the prefix or the old
        // URL.
        urlEditText.setSelection(urlEditText.getText().length());

        return inputLayout;
    }

    /**
     * The dialog or its window may not exist yet, for example before the fragment has shown it;
     * then the call does nothing.
     */
    private static void applySoftInputMode(DialogFragment fragment, boolean showKeyboard) {
        if (fragment != null && fragment.getDialog() != null && fragment.getDialog().getWindow() != null) {
            fragment.getDialog().getWindow().setSoftInputMode(showKeyboard ?
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE :
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    /**
     * Returns the fragment without showing it. The caller shows it, and the listener gets either
     * onUrlSelected or onCancelled through the dismiss path.
     */
    public MaterialDialogFragment build(final Context context, final OnResultListener listener) {
        TextInputLayout inputLayout = createUrlInputLayout(context);

        MaterialDialogFragment fragment = MaterialDialogFragment.createDialogWithView(
                context.getString(R.string.custom_url_dialog_title),
                "",
                context.getString(R.string.ok),
                context.getString(R.string.cancel),
                inputLayout,
                new MaterialDialogFragment.OnClickDialogListener() {
                    @Override
                    public void onPositiveClick(DialogFragment dialogFragment) {
                        // The field is found through the live dialog rather than captured, so it
                        // reads whatever the user typed.
                        final AppCompatEditText urlEditText = dialogFragment.getDialog().findViewById(R.id.url_edit_text);
                        String inputUrl = urlEditText.getText().toString();

                        // HttpUrl.parse returns null for text that is not an absolute http or
                        // https URL. For example "localhost:8080" with no scheme gives null, so
                        // the toast appears and this method does not dismiss the dialog.
                        if (HttpUrl.parse(inputUrl) == null) {
                            Toast.makeText(dialogFragment.getContext(),
                                    "Illegal URL: " + inputUrl, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // The tag must be set before dismiss() below, because the dismiss
                            // listener reads it to tell a confirmed URL from a cancel.
                            listener.onUrlSelected(inputUrl);

                            //the tag tells the dismiss listener that the url was confirmed
                            urlEditText.setTag(inputUrl);

                            final IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
                            // Saving the URL here is what makes the next dialog open prefilled
                            // with it.
                            storageManager.getPreferenceHelper().putString("custom_url", inputUrl);

                            dialogFragment.dismiss();
                        }
                    }

                    @Override
                    public void onNegativeClick(DialogFragment dialogFragment) {
                        //pressing cancel should be leading to the same ending as pressing Back.
                    }
                });

        fragment.setOnDialogDismissListener(new MaterialDialogFragment.OnDialogDismissListener() {
            @Override
            public void onDismissed(DialogFragment dialogFragment) {
                // Hides the keyboard on every dismissal, confirmed or not.
                setDialogSoftInputMode(dialogFragment, false);

                //Pressing Ok in the dialog sets "tag" field of urlEditText to a non-null object
                final AppCompatEditText urlEditText = inputLayout.findViewById(R.id.url_edit_text);

                // Back, Cancel or any other dismissal leaves the tag unset, so all of them lead to
                // onCancelled. After a valid OK the tag holds the URL string and nothing more is
                // reported.
                if (urlEditText == null || ! (urlEditText.getTag() instanceof String))
                    listener.onCancelled();
            }
        });

        // Requests a visible keyboard once the field is attached to the dialog window.
        inputLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            // By attach time the dialog has a window, so applySoftInputMode can take effect;
            // calling it earlier would fail its null checks.
            @Override
            public void onViewAttachedToWindow(View v) {
                applySoftInputMode(fragment, true);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        return fragment;
    }
}
