package com.dortevik.hm.ui.enforcement;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dortevik.hm.R;
import com.dortevik.hm.core.enforcement.models.Feature;
import com.dortevik.hm.ui.common.MaterialDialogFragment;

/**
 * Tells the user that a feature is not part of the current subscription. The answer goes to the
 * activity when it implements OnSubscriptionsListener: Subscribe to onFeatureSubscribe, the
 * optional extra action to onFeatureContinue, Cancel to onSubscriptionDialogCancel of a
 * ProMonitoringSubscriptionsListener.
 */
public final class SubscriptionDialog {

    private SubscriptionDialog() {
    }

    /**
     * Callbacks of the activity that shows the dialog; it implements the ones it needs.
     */
    public interface OnSubscriptionsListener {

        default void onFeatureSubscribe(Feature feature) {
        }

        default void onFeatureContinue(Feature feature) {
        }

        default void onFeatureRequested(Feature feature) {
        }

        default void onFeatureUnavailable(Feature feature) {
        }

        default void openProMonitoring() {
        }
    }

    public interface ProMonitoringSubscriptionsListener extends OnSubscriptionsListener {

        void onFeatureUpdated(Feature feature);

        void onSubscriptionDialogCancel(Feature feature);

        void onOfferingSelected(String offeringName);

        void showProgressWithTimeout();
    }

    public static void show(FragmentActivity activity, Feature feature) {
        show(activity, feature, null);
    }

    /**
     * @param continueAction label of an extra action answered by onFeatureContinue; null for none
     */
    public static void show(final FragmentActivity activity, final Feature feature, String continueAction) {
        final OnSubscriptionsListener listener =
                activity instanceof OnSubscriptionsListener ? (OnSubscriptionsListener) activity : null;
        final String title = activity.getString(R.string.subscription_dialog_title);
        final String message = activity.getString(R.string.subscription_dialog_message);
        final String subscribe = activity.getString(R.string.subscription_dialog_subscribe);
        final String cancel = activity.getString(R.string.cancel);
        final MaterialDialogFragment dialog;
        if (continueAction == null) {
            dialog = MaterialDialogFragment.createDialogWithListener(title, message, subscribe, cancel,
                    new MaterialDialogFragment.OnClickDialogListener() {
                        @Override
                        public void onPositiveClick(DialogFragment d) {
                            d.dismiss();
                            if (listener != null) {
                                listener.onFeatureSubscribe(feature);
                            }
                        }

                        @Override
                        public void onNegativeClick(DialogFragment d) {
                            d.dismiss();
                            onCancel(listener, feature);
                        }
                    });
        } else {
            dialog = MaterialDialogFragment.newThreeActionsDialog(activity, title, message, null,
                    subscribe, cancel, continueAction,
                    new MaterialDialogFragment.ThreeActionsDialogListener() {
                        @Override
                        public void onPositiveClick(DialogFragment d) {
                            d.dismiss();
                            if (listener != null) {
                                listener.onFeatureSubscribe(feature);
                            }
                        }

                        @Override
                        public void onNegativeClick(DialogFragment d) {
                            d.dismiss();
                            onCancel(listener, feature);
                        }

                        @Override
                        public void onNeutralClick(DialogFragment d) {
                            d.dismiss();
                            if (listener != null) {
                                listener.onFeatureContinue(feature);
                            }
                        }
                    });
        }
        dialog.showDialog(activity.getSupportFragmentManager());
    }

    private static void onCancel(OnSubscriptionsListener listener, Feature feature) {
        if (listener instanceof ProMonitoringSubscriptionsListener) {
            ((ProMonitoringSubscriptionsListener) listener).onSubscriptionDialogCancel(feature);
        }
    }
}
