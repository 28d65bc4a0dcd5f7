package com.google.assistant.appactions.widgets.pinappwidget;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/** Allows client to request a widget to be pinned on the launcher. */
public interface PinAppWidgetProxyInterface extends IInterface {

  /**
   * Requests a widget of the given provider to be pinned.
   *
   * @param callback {@link PinAppWidgetCallbackProxy} that returns result status.
   * @return true if the pin request was started; false if the caller is not permitted.
   */
  boolean requestPinAppWidget(
      ComponentName componentName,
      Bundle bundle,
      PinAppWidgetCallbackProxy callback)
      throws RemoteException;

  /**
   * Requests a widget to be pinned using the provider of an existing widget.
   *
   * @param appWidgetId id for the AppWidgetProviderInfo to be used for pinning.
   * @param callback {@link PinAppWidgetCallbackProxy} that returns result status.
   * @return true if the pin request was started; false if the caller is not permitted.
   */
  boolean pinExistingWidget(
      int appWidgetId, PinAppWidgetCallbackProxy callback)
      throws RemoteException;

}
