package com.google.assistant.appactions.widgets.pinappwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.internal.appactions_widgets.t2_2;

/**
 * Broadcast receiver that is invoked after {@link PinAppWidgetProxy#pinExistingWidget}
 * or {@link PinAppWidgetProxy#requestPinAppWidget} is
 * invoked and the pin request is completed. This applies the widget options passed with the
 * completion intent to the pinned widget identified by {@link AppWidgetManager#EXTRA_APPWIDGET_ID}.
 */
public class PinAppWidgetBroadcastReceiver extends BroadcastReceiver {

  private static final t2_2 logger =
      t2_2.h("com/google/assistant/appactions/widgets/pinappwidget/PinAppWidgetBroadcastReceiver");

  @Override
  public final void onReceive(Context context, Intent intent) {
    logger
        .b()
        .b(
            "com/google/assistant/appactions/widgets/pinappwidget/PinAppWidgetBroadcastReceiver",
            "onReceive",
            20,
            "PinAppWidgetBroadcastReceiver.java")
        .h("#onReceive called.");
    // Options come from the extra that createCompletionIntent attaches; they may be absent or
    // Bundle.EMPTY for pinExistingWidget.
    final Bundle options = intent.getBundleExtra("app_widget_options");
    // A missing id reads as 0, which the check below rejects.
    int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, /*defValue*/ 0);
    logger
        .b()
        .b(
            "com/google/assistant/appactions/widgets/pinappwidget/PinAppWidgetBroadcastReceiver",
            "onReceive",
            26,
            "PinAppWidgetBroadcastReceiver.java")
        .g("Pinned widget was added with id %d", appWidgetId);
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    // Only positive ids with a non-null bundle are applied; otherwise the broadcast only logs.
    if (appWidgetId > 0 && options != null) {
      appWidgetManager.updateAppWidgetOptions(appWidgetId, options);
    }
  }
}
