/*
 * Shows the subscription prompt and runs the purchase flow behind it. show builds a two- or
 * three-button dialog, and each button dismisses it and hands off to onSubscribe, onCancel or
 * onFeatureContinue. Subscribe goes to the activity's onFeatureSubscribe, or to showUpgradeOptions
 * when the activity is not a listener. showUpgradeOptions chains calls on one interactor through
 * one SubscriptionListener object: loadUpgradeOptions, then the offer list, then subscribe, then
 * loadFeatures. Each step's result arrives back at the same object, and the
 * ProMonitoringSubscriptionsListener hooks are called along the way when the activity has them.
 */
package com.dortevik.hm.ui.enforcement;

import android.text.SpannableString;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dortevik.hm.R;
import com.dortevik.hm.core.enforcement.interactor.SubscriptionInteractor;
import com.dortevik.hm.core.enforcement.interactor.SubscriptionInteractorImpl;
import com.dortevik.hm.core.enforcement.interactor.SubscriptionListener;
import com.dortevik.hm.core.enforcement.models.Feature;
import com.dortevik.hm.core.enforcement.models.FeatureList;
import com.dortevik.hm.core.enforcement.models.Offer;
import com.dortevik.hm.core.enforcement.models.Option;
import com.dortevik.hm.core.enforcement.models.UpgradeOptions;
import com.dortevik.hm.ui.common.MaterialDialogFragment;
import com.dortevik.hm2.core.net.error.ErrorCode;
import com.dortevik.hm2.core.net.error.HSError;
import com.dortevik.hm2.ui.common.ProcessingError;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the user that a feature is not part of the current subscription. The answer goes to the
 * activity when it implements OnSubscriptionsListener: Subscribe to onFeatureSubscribe, the
 * optional extra action to onFeatureContinue, Cancel to onSubscriptionDialogCancel of a
 * ProMonitoringSubscriptionsListener. Where the activity does not handle Subscribe itself, it
 * shows the upgrade options (see showUpgradeOptions).
 */
public final class SubscriptionDialog {

    /**
     * The class holds only static helpers and nested interfaces, so it is never instantiated.
     */
    private SubscriptionDialog() {
    }

    /**
     * Callbacks of the activity that shows the dialog; it implements the ones it needs.
     */
    public interface OnSubscriptionsListener {

        /**
         * By default the upgrade options are shown and the offer picked is subscribed to.
         */
        default void onFeatureSubscribe(Feature feature) {
            // showUpgradeOptions needs a FragmentActivity for its fragment manager, so any other
            // implementer gets a no-op here unless it overrides.
            if (this instanceof FragmentActivity) {
                showUpgradeOptions((FragmentActivity) this, feature);
            }
        }

        /**
         * Empty defaults let an activity override only what it needs. Within this class only
         * onFeatureSubscribe and onFeatureContinue are ever called.
         */
        default void onFeatureContinue(Feature feature) {
        }

        default void onFeatureRequested(Feature feature) {
        }

        default void onFeatureUnavailable(Feature feature) {
        }

        default void openProMonitoring() {
        }
    }

    /**
     * These four methods have no defaults, so an activity must implement them all. The code here
     * finds it with instanceof checks.
     */
    public interface ProMonitoringSubscriptionsListener extends OnSubscriptionsListener {

        void onFeatureUpdated(Feature feature);

        void onSubscriptionDialogCancel(Feature feature);

        void onOfferingSelected(String offeringName);

        void showProgressWithTimeout();
    }

    public static void show(FragmentActivity activity, Feature feature) {
        // A null continueAction gives the two-button form with no neutral action.
        show(activity, feature, null);
    }

    /**
     * @param continueAction label of an extra action answered by onFeatureContinue; null for none
     */
    public static void show(final FragmentActivity activity, final Feature feature, String continueAction) {
        // When this is null, Subscribe falls back to showUpgradeOptions, while Cancel and the
        // extra action only close the dialog.
        final OnSubscriptionsListener listener =
                activity instanceof OnSubscriptionsListener ? (OnSubscriptionsListener) activity : null;
        final String title = activity.getString(R.string.subscription_dialog_title);
        final String message = activity.getString(R.string.subscription_dialog_message);
        final String subscribe = activity.getString(R.string.subscription_dialog_subscribe);
        final String cancel = activity.getString(R.string.cancel);
        final MaterialDialogFragment dialog;
        // For example, continueAction "Continue" adds a third, neutral button with that label.
        // Positive and negative then behave exactly as in the two-button case.
        if (continueAction == null) {
            dialog = MaterialDialogFragment.createDialogWithListener(title, message, subscribe, cancel,
                    new MaterialDialogFragment.OnClickDialogListener() {
                        @Override
                        public void onPositiveClick(DialogFragment d) {
                            // The dialog is dismissed before routing, so it is already closing
                            // when onSubscribe may show the upgrade list.
                            d.dismiss();
                            onSubscribe(activity, listener, feature);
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
                            onSubscribe(activity, listener, feature);
                        }

                        @Override
                        public void onNegativeClick(DialogFragment d) {
                            d.dismiss();
                            onCancel(listener, feature);
                        }

                        @Override
                        public void onNeutralClick(DialogFragment d) {
                            d.dismiss();
                            // A neutral click reaches the activity only if it implements
                            // OnSubscriptionsListener.
                            if (listener != null) {
                                listener.onFeatureContinue(feature);
                            }
                        }
                    });
        }
        dialog.showDialog(activity.getSupportFragmentManager());
    }

    /**
     * Either the activity decides what Subscribe does, or the default upgrade flow runs directly.
     */
    private static void onSubscribe(FragmentActivity activity, OnSubscriptionsListener listener, Feature feature) {
        if (listener != null) {
            listener.onFeatureSubscribe(feature);
        } else {
            showUpgradeOptions(activity, feature);
        }
    }

    /**
     * Loads the upgrade options and lists their offers; the offer picked is subscribed to through
     * the interactor. An error, such as an unpaid purchase, shows in an error dialog. A
     * ProMonitoringSubscriptionsListener hears of the offer picked, waits with its progress once
     * subscribed and gets onFeatureUpdated when the features have been reloaded.
     */
    public static void showUpgradeOptions(final FragmentActivity activity, final Feature feature) {
        // One fresh interactor per call. The callbacks below reuse it for subscribe and
        // loadFeatures, so the whole chain runs on the same instance.
        final SubscriptionInteractor interactor = new SubscriptionInteractorImpl();
        // Every use of pro below is guarded, so other activities still get the full flow, just
        // without progress or update callbacks.
        final ProMonitoringSubscriptionsListener pro = activity instanceof ProMonitoringSubscriptionsListener
                ? (ProMonitoringSubscriptionsListener) activity : null;
        interactor.loadUpgradeOptions(new SubscriptionListener() {
            @Override
            public void onUpgradeRequired(UpgradeOptions upgradeOptions) {
                // Offers from all options are flattened in option order. With option A holding two
                // offers and option B one, list rows 0 and 1 are A's and row 2 is B's.
                final List<Offer> offers = new ArrayList<>();
                for (Option option : upgradeOptions.getOptions()) {
                    offers.addAll(option.getOfferings());
                }
                final UpgradeOptionsVO vo = new UpgradeOptionsVO(upgradeOptions.getTitle(),
                        new SpannableString(upgradeOptions.getDescription()), offers);
                // Names are built from the same list in the same order, so a row's position is
                // also its offer's index.
                final List<String> names = new ArrayList<>();
                for (Offer offer : vo.getOffers()) {
                    names.add(offer.getDisplayName());
                }
                MaterialDialogFragment.newListDialog(activity, vo.getTitle(), vo.getMessage().toString(), names,
                        (d, position) -> {
                            d.dismiss();
                            // position indexes vo.getOffers(), which lines up with names because
                            // both come from one list.
                            final Offer offer = vo.getOffers().get(position);
                            if (pro != null) {
                                pro.onOfferingSelected(offer.getDisplayName());
                            }
                            // Inside the lambda, this is the enclosing anonymous
                            // SubscriptionListener. The subscription result therefore comes back
                            // to onSubscribed or onError below.
                            interactor.subscribe(offer, this);
                        }).showDialog(activity.getSupportFragmentManager());
            }

            @Override
            public void onSubscribed() {
                if (pro != null) {
                    // Progress is shown while the features reload after a successful subscription.
                    pro.showProgressWithTimeout();
                }
                // The reload reports to this same listener, which ends the chain in
                // onFeaturesLoaded.
                interactor.loadFeatures(this);
            }

            @Override
            public void onFeaturesLoaded(FeatureList features) {
                if (pro != null) {
                    // The update names the feature the flow was started for.
                    pro.onFeatureUpdated(feature);
                }
            }

            @Override
            public void onError(String message) {
                // A null message becomes an empty string before being wrapped as an UNKNOWN error
                // and shown over the activity.
                new ProcessingError(new HSError(ErrorCode.UNKNOWN, message == null ? "" : message))
                        .show(activity, activity.getSupportFragmentManager());
            }
        });
    }

    private static void onCancel(OnSubscriptionsListener listener, Feature feature) {
        // instanceof is false for null too, so a missing listener or a plain
        // OnSubscriptionsListener just lets the dialog close.
        if (listener instanceof ProMonitoringSubscriptionsListener) {
            ((ProMonitoringSubscriptionsListener) listener).onSubscriptionDialogCancel(feature);
        }
    }
}
