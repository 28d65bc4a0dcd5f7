/*
 * Receives analytics callbacks through IGoogleAnalyticsListener, writes each one to the debug log,
 * turns events into Event objects and hands every event and screen to each registered processor.
 * The processor map is keyed by the processor's class simple name and is filled once in the
 * constructor with a single FirebaseAnalyticsProcessor, so another put under that key would
 * replace it. setCurrentScreen reaches only processors of that Firebase type, while
 * releaseProcessors asks every processor to release.
 */
package com.dortevik.hm.core.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.dortevik.hm.utils.HMLog;
import com.dortevik.jcc.IGoogleAnalyticsListener;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalyticsListener implements IGoogleAnalyticsListener {
    private final HashMap<String, IAnalyticsProcessor> processors = new HashMap<>();
    private static final String processorTag = FirebaseAnalyticsProcessor.class.getSimpleName();

    public FirebaseAnalyticsListener(Context context) {
        processors.put(processorTag, new FirebaseAnalyticsProcessor(context));
    }

    /**
     * Empty strings are treated like null and leave the Event's empty default in place; e.g. label
     * "" and a null value give an Event with neither, and neither reaches the Firebase bundle.
     */
    private Event buildEvent(String category, String action, String label, Long value) {
        Event.Builder builder = new Event.Builder();
        if (!TextUtils.isEmpty(category))
            builder.withCategory(category);
        if (!TextUtils.isEmpty(action))
            builder.withAction(action);
        if (!TextUtils.isEmpty(label))
            builder.withLabel(label);
        if (value != null)
            builder.withValue(value);

        return builder.build();
    }

    public void setCurrentScreen(FragmentActivity activity, String screenName, String className) {
        for (IAnalyticsProcessor processor : processors.values()) {
            if (processor instanceof FirebaseAnalyticsProcessor) {
                ((FirebaseAnalyticsProcessor) processor).setCurrentScreen(activity, screenName, className);
            }
        }
    }

    public void releaseProcessors() {
        for(Map.Entry<String, IAnalyticsProcessor> element: processors.entrySet()){
            element.getValue().release();
        }
    }

    @Override
    public void onEventGA(String category, String action, String label, Long value) {
        HMLog.debug("GA", "Category: " + category + "\nAction: " + action
                + "\nLabel: " + label + "\nValue: " + value);
        Event eventModel = buildEvent(category, action, label, value);
        for (IAnalyticsProcessor processor : processors.values()) {
            processor.logEvent(eventModel);
        }
    }

    @Override
    public void onScreenGA(String screen) {
        HMLog.debug("GA", "screen: " + screen);
        for (IAnalyticsProcessor processor : processors.values()) {
            processor.logScreen(screen);
        }
    }

    @Override
    public void onEventGA(String category, String action, String label) {
        // Forwards a null value, so the resulting Event carries no value and no "value" parameter
        // is logged.
        onEventGA(category, action, label, null);
    }
}
