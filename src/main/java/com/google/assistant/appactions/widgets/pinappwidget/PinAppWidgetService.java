package com.google.assistant.appactions.widgets.pinappwidget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.internal.appactions_widgets.t2_2;

/** Service that binds to client and returns stub. */
public final class PinAppWidgetService extends Service {
  private static final t2_2 logger =
      t2_2.h("com/google/assistant/appactions/widgets/pinappwidget/PinAppWidgetService");

  private PinAppWidgetProxy proxy;

  @Override
  public final IBinder onBind(Intent intent) {
    logger
        .b()
        .b(
            "com/google/assistant/appactions/widgets/pinappwidget/PinAppWidgetService",
            "onBind",
            18,
            "PinAppWidgetService.java")
        .h("#onBind called.");

    // Only this action gets the binder; other actions get null and cannot bind. An intent without
    // an action gets null too.
    if ("com.google.android.assistant.appactions.widgets.PIN_APP_WIDGET".equals(intent.getAction())) {
      // One proxy is created lazily and reused for every later bind of this service instance.
      if (proxy == null) {
        this.proxy = new PinAppWidgetProxy(this);
      }
      return proxy;
    }
    return null;
  }
}
