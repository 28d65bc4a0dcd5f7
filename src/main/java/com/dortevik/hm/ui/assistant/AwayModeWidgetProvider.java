/*
 * On each widget update, creates a new AssistantWidget for every given widget id with the
 * "MODE_AWAY" action and calls handleAction; an empty id array does nothing.
 */
package com.dortevik.hm.ui.assistant;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public final class AwayModeWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            new AssistantWidget(context, appWidgetManager, appWidgetId, "MODE_AWAY").handleAction();
        }
    }
}
