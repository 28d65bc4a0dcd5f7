/*
 * Sends Event objects and screen names to Firebase Analytics. logEvent uses the event's category
 * as the Firebase event name and adds action, label and value to the parameter bundle only when
 * they are present. logScreen finds the current activity through the application object. The
 * constructor casts the given Context to HMApplication, so it must be given that application
 * instance or it throws ClassCastException.
 */
package com.dortevik.hm.core.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dortevik.hm.HMApplication;

import java.lang.ref.Reference;

public class FirebaseAnalyticsProcessor implements IAnalyticsProcessor {
    private FirebaseAnalytics analytics;
    private HMApplication app;

    public FirebaseAnalyticsProcessor(Context context) {
        this.app = (HMApplication) context;
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void release() {
        // nothing to release
    }

    @Override
    public void logScreen(String screenName) {
        // Nothing is logged when the application holds no activity reference; otherwise the screen
        // name is used as both screen and class name.
        Reference activityRef = app.getCurrentActivity();
        if (activityRef != null)
            analytics.setCurrentScreen((Activity) activityRef.get(), screenName, screenName);
    }

    @Override
    public void logEvent(Event event) {
        Bundle params = new Bundle();
        String action = event.getAction();
        if (!TextUtils.isEmpty(action)) {
            params.putString("action", action);
        }
        String label = event.getLabel();
        if (!TextUtils.isEmpty(label)) {
            params.putString("label", label);
        }
        Long value = event.getValue();
        if (value != null) {
            params.putLong("value", value);
        }
        // The category becomes the Firebase event name, and the other fields travel only as
        // parameters.
        analytics.logEvent(event.getCategory(), params);
    }

    public void setCurrentScreen(FragmentActivity activity, String screenName, String className) {
        analytics.setCurrentScreen(activity, screenName, className);
    }
}
