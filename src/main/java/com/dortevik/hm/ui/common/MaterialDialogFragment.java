/*
 * Creates styled AlertDialogs inside a DialogFragment, either from plain texts and buttons or from
 * inflated layouts for list, three-button, error and progress variants. Every factory ends in
 * createDialog, which stores the texts, height and touch-outside flag as fragment arguments and
 * keeps the custom view and click listener only in fields. The AlertDialog is built in
 * setupDialog, which does nothing until the fragment has an activity. When setupDialog is reached
 * from the factories it returns at once, so the dialog is first built from onCreateDialog and then
 * sized in onStart. A listener or view cannot be saved, so a fragment recreated after holding
 * either is dismissed on start instead of being shown without it.
 */
package com.dortevik.hm.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.ILoggerManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.utils.HMLog;

import java.util.List;

public class MaterialDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnClickListener {

    private static final String TAG = MaterialDialogFragment.class.getSimpleName();

    /**
     * Keys for the argument bundle written by createDialog; HAS_LISTENER and CUSTOM_VIEW go only
     * into the saved-instance bundle in onSaveInstanceState.
     */
    private static final String DIALOG_TITLE = "dialog_title";
    private static final String DIALOG_MESSAGE = "dialog_message";
    private static final String DIALOG_POS_BTN = "dialog_pos_btn";
    private static final String DIALOG_NEG_BTN = "dialog_neg_btn";
    private static final String DIALOG_HEIGHT = "dialog_height";
    private static final String DIALOG_FULL_SCREEN = "dialog_full_screen";
    private static final String CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";
    private static final String HAS_LISTENER = "has_listener";
    private static final String CUSTOM_VIEW = "has_custom_view";

    private static final boolean DEFAULT_CANCELED_ON_TOUCH_OUTSIDE = true;

    /**
     * Built lazily by setupDialog on its first call with an attached activity and reused
     * afterwards, so later calls only add to or overwrite its title, message, buttons and view.
     */
    private AlertDialog dialog;
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    /**
     * Held only in memory; onSaveInstanceState records just whether it was set.
     */
    private OnClickDialogListener clickListener;
    private OnDialogDismissListener dismissListener;
    /**
     * Set only in onCreateDialog when restoring from saved state; true makes onStart dismiss
     * instead of resizing.
     */
    private boolean hasCallbacks;
    private View customView;
    /**
     * Window height in pixels for applyWindowSize; 0, which every factory except createDialog
     * passes, keeps the window's own height.
     */
    private int height;
    /**
     * Overwritten from the arguments in restoreArguments; a bundle without the key would give
     * false, though createDialog always writes it.
     */
    private boolean canceledOnTouchOutside = DEFAULT_CANCELED_ON_TOUCH_OUTSIDE;

    /**
     * With no title and no listener, either button lands in onClick, which finds no listener, and
     * AlertDialog then closes itself.
     */
    public static MaterialDialogFragment newSimpleDialog(final String message, final String positive, final String negative) {
        return createDialogWithListener(null, message, positive, negative, null);
    }

    public static MaterialDialogFragment createDialogWithListener(final String title, final String message,
                                                                  final String positive, final String negative,
                                                                  final OnClickDialogListener action) {
        return createDialogWithView(title, message, positive, negative, null, action);
    }

    public static MaterialDialogFragment createDialogWithView(final String title, final String message,
                                                              final String positive, final String negative,
                                                              View view, final OnClickDialogListener action) {
        return createDialogCancelable(title, message, positive, negative, view, true, action);
    }

    public static MaterialDialogFragment createDialogCancelable(final String title, final String message,
                                                                final String positive, final String negative,
                                                                final View view, final boolean cancelableOnTouchOutside,
                                                                final OnClickDialogListener action) {
        // Height 0 leaves the window height unchanged in applyWindowSize.
        return createDialog(title, message, positive, negative, view, 0, cancelableOnTouchOutside, action);
    }

    /**
     * Texts, height and flags go into arguments, which the framework restores on recreation; the
     * view and listener are plain fields and are lost then. setArguments and setCustomView each
     * call setupDialog, but it returns at once here because the new fragment has no activity yet.
     */
    public static MaterialDialogFragment createDialog(final String title, final String message,
                                                             final String positive, final String negative, View view, final int height,
                                                             final boolean cancelableOnTouchOutside, final OnClickDialogListener action) {
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, title);
        bundle.putString(DIALOG_MESSAGE, message);
        bundle.putString(DIALOG_POS_BTN, positive);
        bundle.putString(DIALOG_NEG_BTN, negative);
        bundle.putInt(DIALOG_HEIGHT, height);
        bundle.putBoolean(DIALOG_FULL_SCREEN, true);
        bundle.putBoolean(CANCELED_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
        dialog.setArguments(bundle);
        // The view and listener stored here are read later, when onCreateDialog builds the dialog.
        dialog.setCustomView(view);
        dialog.setOnClickDialogListener(action);
        return dialog;
    }

    /**
     * The message goes into the layout's own TextView rather than the AlertDialog, and no buttons
     * are added, so the dialog closes only by cancel or by the listener dismissing the fragment it
     * receives.
     */
    public static MaterialDialogFragment newListDialog(final Context context, final String title, final String message,
                                                       final List<String> actions, final OnItemDialogClickListener action) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // A throwaway FrameLayout parent lets the inflater resolve the root's layout parameters
        // without attaching the view to anything.
        final View layout = inflater.inflate(R.layout.dialog_list_actions, new FrameLayout(context), false);

        final ListView listView = layout.findViewById(R.id.dialog_actions);
        listView.setDivider(null);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.layout_dialog_action_item, actions);
        listView.setAdapter(adapter);
        ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);

        final MaterialDialogFragment materialDialog = MaterialDialogFragment.createDialogWithView(title, null, null, null, layout, null);
        // The lambda captures the fragment created just above, so the callback gets the same
        // instance that is shown; position indexes into actions.
        listView.setOnItemClickListener((parent, view, position, id) -> action.onItemClick(materialDialog, position));
        return materialDialog;
    }

    /**
     * The three buttons live in the inflated layout, not in the AlertDialog, so a click never
     * closes the dialog by itself; the ThreeActionsDialogListener must dismiss it.
     */
    public static MaterialDialogFragment newThreeActionsDialog(final Context context, final String title, final String message,
                                                               final View customView,
                                                               final String positive, final String negative, final String neutral,
                                                               final ThreeActionsDialogListener action) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.dialog_three_actions, new FrameLayout(context), false);

        // The title goes to the AlertDialog while the message is passed as null and shown by the
        // layout instead, so logDialogContent logs only the title.
        final MaterialDialogFragment materialDialog = MaterialDialogFragment.createDialogWithView(title, null, null, null, layout, null);
        if (customView != null) {
            FrameLayout frameLayout = layout.findViewById(R.id.dialog_container);
            frameLayout.addView(customView);
        }
        final TextView textView = layout.findViewById(R.id.dialog_message);
        if (TextUtils.isEmpty(message)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(message);
        }
        final Button buttonPositive = layout.findViewById(R.id.dialog_positive_button);
        buttonPositive.setText(positive);
        final Button buttonNegative = layout.findViewById(R.id.dialog_negative_button);
        buttonNegative.setText(negative);
        final Button buttonNeutral = layout.findViewById(R.id.dialog_neutral_button);
        buttonNeutral.setText(neutral);
        // One listener serves all three buttons and picks the callback by view id; an id matching
        // none of them is ignored.
        final View.OnClickListener listener = view -> {
            final int id = view.getId();
            if (id == R.id.dialog_positive_button) {
                action.onPositiveClick(materialDialog);
            } else if (id == R.id.dialog_negative_button) {
                action.onNegativeClick(materialDialog);
            } else if (id == R.id.dialog_neutral_button) {
                action.onNeutralClick(materialDialog);
            }
        };
        buttonPositive.setOnClickListener(listener);
        buttonNegative.setOnClickListener(listener);
        buttonNeutral.setOnClickListener(listener);
        return materialDialog;
    }

    /**
     * Title and message are both given to the layout and the fragment gets null for each, so
     * logDialogContent finds both empty and logs nothing for error dialogs. As in the three-action
     * dialog, its buttons do not close it on their own.
     */
    public static MaterialDialogFragment newErrorDialog(final Context context, final String title, final String message,
                                                        final String positive, final String negative,
                                                        final OnClickDialogListener action) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.dialog_error_message, new FrameLayout(context), false);
        final MaterialDialogFragment materialDialog = MaterialDialogFragment.createDialogWithView(null, null, null, null, layout, null);

        // Each text view is hidden when its text is null or empty, so a message-only error shows
        // no blank title row.
        final TextView textViewTitle = layout.findViewById(R.id.dialog_error_title);
        if (TextUtils.isEmpty(title)) {
            textViewTitle.setVisibility(View.GONE);
        } else {
            textViewTitle.setText(title);
        }
        final TextView textViewMessage = layout.findViewById(R.id.dialog_error_message);
        if (TextUtils.isEmpty(message)) {
            textViewMessage.setVisibility(View.GONE);
        } else {
            textViewMessage.setText(message);
        }

        final Button buttonPositive = layout.findViewById(R.id.dialog_error_positive_button);
        buttonPositive.setText(positive);
        final Button buttonNegative = layout.findViewById(R.id.dialog_error_negative_button);
        buttonNegative.setText(negative);
        final View.OnClickListener listener = view -> {
            final int id = view.getId();
            if (id == R.id.dialog_error_positive_button) {
                action.onPositiveClick(materialDialog);
            } else if (id == R.id.dialog_error_negative_button) {
                action.onNegativeClick(materialDialog);
            }
        };
        buttonPositive.setOnClickListener(listener);
        buttonNegative.setOnClickListener(listener);
        return materialDialog;
    }

    /**
     * Not cancelable: neither the back key nor a tap outside closes it, so the caller has to
     * dismiss it.
     */
    public static MaterialDialogFragment newProgressDialog(final Context context, final String title, final String message) {
        return newCancelableProgressDialog(context, title, message, false);
    }

    /**
     * cancelable sets both the touch-outside flag stored in the arguments and the fragment's own
     * setCancelable, which also covers the back key.
     */
    public static MaterialDialogFragment newCancelableProgressDialog(final Context context, final String title, final String message, final boolean cancelable) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.dialog_progress, new LinearLayout(context), false);

        final TextView titleView = layout.findViewById(R.id.title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        final TextView messageView = layout.findViewById(R.id.message);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        final MaterialDialogFragment dialogFragment = MaterialDialogFragment.createDialogCancelable(null, null, null, null, layout, cancelable, null);
        dialogFragment.setCancelable(cancelable);
        return dialogFragment;
    }

    public static MaterialDialogFragment newSimpleListDialog(final Context context, final String title,
                                                             final List<String> data, final OnItemDialogClickListener action) {
        final ListView listView = new ListView(context);
        // Pads only the top, by the dialog_content_top_padding dimension converted to pixels.
        listView.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.dialog_content_top_padding), 0, 0);
        listView.setDivider(null);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, data);
        listView.setAdapter(adapter);

        final MaterialDialogFragment materialDialog = MaterialDialogFragment.createDialogWithView(title, null, null, null, listView, null);
        // As in newListDialog, a click only reports the position; closing is left to the listener.
        listView.setOnItemClickListener((parent, view, position, id) -> action.onItemClick(materialDialog, position));
        return materialDialog;
    }

    /**
     * Used by the positive-button handler in bindPositiveButton; it reads the field at click time,
     * not when the handler is installed.
     */
    private static OnClickDialogListener getClickListener(final MaterialDialogFragment dialog) {
        return dialog.clickListener;
    }

    /**
     * Copies the argument texts and flags into fields, then tries to build the dialog; a null
     * bundle leaves every field as it was and skips the build.
     */
    private void restoreArguments(final Bundle state) {
        if (state != null) {
            title = state.getString(DIALOG_TITLE);
            message = state.getString(DIALOG_MESSAGE);
            positiveButtonText = state.getString(DIALOG_POS_BTN);
            negativeButtonText = state.getString(DIALOG_NEG_BTN);
            height = state.getInt(DIALOG_HEIGHT);
            canceledOnTouchOutside = state.getBoolean(CANCELED_ON_TOUCH_OUTSIDE);
            setupDialog();
        }
    }

    private void logDialogContent() {
        // Logs only when there is a title or message, with null parts sent as empty strings, so a
        // title-only dialog logs its title paired with an empty string.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
            // Looks up the logger through ServiceManager by name on every call and casts it.
            ILoggerManager loggerManager = (ILoggerManager) ServiceManager.getInstance().getManager("logger");
            loggerManager.logPair(title != null ? title : "",
                    message != null ? message : "");
        }
    }

    /**
     * Starts from the window's current attributes so only the width and, when positive, the height
     * change; without a window nothing is applied.
     */
    private void applyWindowSize() {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        final Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            lp.width = getResources().getDimensionPixelSize(R.dimen.fixed_dialog_width);
            if (height > 0) {
                lp.height = height;
            }
            window.setAttributes(lp);
        }
    }

    /**
     * Returns without building anything until the fragment is attached, since the builder needs
     * the activity and its theme. Empty strings count as absent, so an empty title sets no title
     * and a button with empty text is not added.
     */
    private void setupDialog() {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            return;
        }
        if (dialog == null) {
            dialog = new AlertDialog.Builder(fragmentActivity, R.style.MaterialDialogStyle).create();
        }
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        if (!TextUtils.isEmpty(positiveButtonText)) {
            // Both buttons route through this fragment's onClick; AlertDialog still dismisses
            // after that call unless bindPositiveButton has replaced the positive handler.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, this);
            if (clickListener != null) {
                // The rebinding has to wait for show, because AlertDialog creates its button views
                // only then; it is installed only if a listener was set when setupDialog ran.
                dialog.setOnShowListener(di -> bindPositiveButton(di));
            }
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, this);
        }
        if (customView != null) {
            dialog.setView(customView);
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    public Dialog onCreateDialog(final Bundle state) {
        if (state != null) {
            // state is non-null only when the fragment is recreated. hasCallbacks then marks a
            // dialog whose listener or custom view could not survive, and onStart closes it.
            hasCallbacks = state.getBoolean(HAS_LISTENER) || state.getBoolean(CUSTOM_VIEW);
        }
        // Runs setupDialog now that an activity is attached; this is normally where the
        // AlertDialog is first built.
        restoreArguments(getArguments());
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Committing the fragment can throw IllegalStateException once the activity state is
        // saved; the show is then dropped with an error log, and content is logged only after a
        // successful show.
        try {
            super.show(manager, tag);
            logDialogContent();
        } catch (IllegalStateException e) {
            HMLog.errorWithCause(TAG, "Cannot show fragment due to activity state", e);
        }
    }

    @Override
    public void setArguments(final Bundle bundle) {
        super.setArguments(bundle);
        // Keeps the fields in step with the arguments at once instead of waiting for
        // onCreateDialog.
        restoreArguments(bundle);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Receives the AlertDialog button clicks set in setupDialog; the positive case matters
        // only when no listener existed as the dialog was built, since otherwise
        // bindPositiveButton takes over that button. Other button values are ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (clickListener != null) {
                    clickListener.onPositiveClick(this);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (clickListener != null) {
                    clickListener.onNegativeClick(this);
                }
                break;
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
    }

    public void setOnClickDialogListener(OnClickDialogListener listener) {
        clickListener = listener;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Before the fragment is attached only the field changes; the view reaches the AlertDialog
     * when setupDialog next runs with an activity.
     */
    public void setCustomView(final View view) {
        customView = view;
        setupDialog();
    }

    public void showDialog(FragmentManager fragmentManager) {
        // Every dialog shown this way uses the class's simple name as its tag.
        show(fragmentManager, MaterialDialogFragment.class.getSimpleName());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only flags are stored, never the listener or view; they are written before super so they
        // travel in the same bundle that onCreateDialog later reads.
        outState.putBoolean(HAS_LISTENER, clickListener != null);
        outState.putBoolean(CUSTOM_VIEW, customView != null);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so its window exists by the time applyWindowSize runs.
        super.onStart();
        // Listeners and custom views are not saved, so a recreated dialog that had them is closed.
        if (hasCallbacks) {
            try {
                dismiss();
            } catch (IllegalStateException e) {
                HMLog.errorWithCause(TAG, "Unable to dismiss dialog", e);
            }
        } else {
            applyWindowSize();
        }
    }

    // Replaces the default button handler so a positive click does not dismiss the dialog by itself.
    private void bindPositiveButton(DialogInterface dialog) {
        // No dismiss happens here, so the listener decides whether to close the dialog, as
        // DefaultClickDialogListener does.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getClickListener(MaterialDialogFragment.this).onPositiveClick(MaterialDialogFragment.this);
            }
        });
    }

    /**
     * Gets the fragment and the clicked row index; the list dialogs stay open after a click unless
     * the callee dismisses.
     */
    public interface OnItemDialogClickListener {
        void onItemClick(final DialogFragment dialog, final int position);
    }

    public interface OnDialogDismissListener {
        void onDismissed(final DialogFragment dialog);
    }

    /**
     * Receives the fragment so the callee can dismiss it; with this listener set a positive click
     * leaves the dialog open, while a negative AlertDialog button still closes it.
     */
    public interface OnClickDialogListener {
        void onPositiveClick(final DialogFragment dialog);

        void onNegativeClick(final DialogFragment dialog);
    }

    public interface ThreeActionsDialogListener extends OnClickDialogListener {
        void onNeutralClick(final DialogFragment dialog);
    }

    /**
     * Closes the dialog on either button, giving the positive button back the closing behaviour
     * that bindPositiveButton removes.
     */
    public static class DefaultClickDialogListener implements OnClickDialogListener {

        @Override
        public void onPositiveClick(final DialogFragment dialog) {
            dialog.dismiss();
        }

        @Override
        public void onNegativeClick(final DialogFragment dialog) {
            dialog.dismiss();
        }
    }
}
