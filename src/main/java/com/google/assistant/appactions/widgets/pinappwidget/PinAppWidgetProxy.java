/*
 * Serves binder requests to pin app widgets on the launcher and is returned by PinAppWidgetService
 * and dispatched by PinAppWidgetProxyStub. Both pin methods first require the calling uid to be
 * Google-signed. They then ask AppWidgetManager to start a pin request whose completion broadcast
 * goes to PinAppWidgetBroadcastReceiver with an options bundle. The resulting boolean goes both to
 * the optional remote callback and back to the binder caller.
 */
package com.google.assistant.appactions.widgets.pinappwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.GoogleSignatureVerifier;
import com.google.android.gms.internal.appactions_widgets.t2_2;

/**
 * Implementation class for {@link PinAppWidgetService}.
 */
public final class PinAppWidgetProxy extends PinAppWidgetProxyStub {

  private static final t2_2 logger =
      t2_2.h("com/google/assistant/appactions/widgets/pinappwidget/PinAppWidgetProxy");

  private final Context context;
  private final AppWidgetManager appWidgetManager;

  public PinAppWidgetProxy(Context context) {
    this.context = context;
    this.appWidgetManager = AppWidgetManager.getInstance(context);
  }

  /**
   * FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending completion intent, so
   * only the latest pin request's options reach the receiver. FLAG_ONE_SHOT lets it fire once;
   * FLAG_MUTABLE lets the launcher add the new widget id (EXTRA_APPWIDGET_ID) when it sends it.
   */
  static PendingIntent createCompletionIntent(Bundle extras, Context context) {
    return PendingIntent.getBroadcast(
        context,
        /*requestCode=*/ 0,
        new Intent("com.google.android.assistant.appactions.widgets.COMPLETE_PIN_APP_WIDGET")
            .setComponent(new ComponentName(context, PinAppWidgetBroadcastReceiver.class))
            .setPackage(context.getPackageName())
            .putExtra("app_widget_options", extras),
        PendingIntent.FLAG_ONE_SHOT
            | PendingIntent.FLAG_CANCEL_CURRENT
            | PendingIntent.FLAG_MUTABLE);
  }

  /**
   * A null callback is skipped. A failing remote callback is only logged, so the caller still
   * receives the return value.
   */
  private static void triggerCallback(boolean status, PinAppWidgetCallbackProxy callback) {
    if (callback == null) {
      return;
    }
    try {
      callback.onCompletePinAppWidget(status);
    } catch (RemoteException e) {
      logger
          .c()
          .a(e)
          .b(
              "com/google/assistant/appactions/widgets/pinappwidget/PinAppWidgetProxy",
              "triggerCallback",
              116,
              "PinAppWidgetProxy.java")
          .h("Unable to call #onCompletePinAppWidget.");
    }
  }

  @Override
  public final boolean requestPinAppWidget(
      ComponentName componentName,
      Bundle extras,
      PinAppWidgetCallbackProxy callback) {
    // The calling uid is checked through GoogleSignatureVerifier before any pin is requested; a rejected caller gets
    // false and no callback.
    if (!GoogleSignatureVerifier.getInstance(context.getApplicationContext()).isUidGoogleSigned(
        Binder.getCallingUid())) {
      return false;
    }
    // The status only says whether the launcher accepted starting the request, not whether the
    // user finished pinning. The new widget id arrives later, through the completion intent.
    boolean status = appWidgetManager
        .requestPinAppWidget(componentName, null, createCompletionIntent(extras, context));
    triggerCallback(status, callback);
    return status;
  }

  @Override
  public final boolean pinExistingWidget(
      int appWidgetId, PinAppWidgetCallbackProxy callback) {
    // Same caller check as requestPinAppWidget: a caller that is not permitted gets false and no
    // callback.
    if (!GoogleSignatureVerifier.getInstance(context.getApplicationContext()).isUidGoogleSigned(
        Binder.getCallingUid())) {
      return false;
    }
    boolean status = false;
    AppWidgetProviderInfo appWidgetProviderInfo =
        appWidgetManager.getAppWidgetInfo(appWidgetId);
    // An id with no provider info gives null here, so status stays false, and the callback still
    // receives false.
    if (appWidgetProviderInfo != null) {
      // This pins a new widget of the existing widget's provider. The existing widget itself is
      // left where it is.
      status = appWidgetManager.requestPinAppWidget(
          appWidgetProviderInfo.provider, /*extras=*/
          null,
          createCompletionIntent(Bundle.EMPTY, context));
    }
    triggerCallback(status, callback);
    return status;
  }
}
