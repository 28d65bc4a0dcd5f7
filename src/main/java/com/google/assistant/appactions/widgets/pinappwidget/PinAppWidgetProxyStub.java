/*
 * Receives raw binder transactions for IPinAppWidgetProxy and dispatches them to the two abstract
 * pin methods that PinAppWidgetProxy implements. Code 1 reads a widget id and a callback binder,
 * then calls pinExistingWidget. Code 2 reads a ComponentName, a Bundle and a callback binder, then
 * calls requestPinAppWidget. Each writes the no-exception header to the reply before handing the
 * boolean result to c1_2.b.
 */
package com.google.assistant.appactions.widgets.pinappwidget;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.appactions_widgets.a0_2;
import com.google.android.gms.internal.appactions_widgets.c1_2;

/** Stub implementation of the PinAppWidgetProxyInterface. */
public abstract class PinAppWidgetProxyStub extends a0_2
    implements PinAppWidgetProxyInterface {

  public PinAppWidgetProxyStub() {
    super("com.google.assistant.appactions.widgets.pinappwidget.IPinAppWidgetProxy");
  }

  @Override
  protected final boolean p(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // The callback stays null when the caller sent a null binder, and the pin methods then skip
    // the callback.
    PinAppWidgetCallbackProxy callback = null;
    switch (code) {
      case 1:
        // Reads must follow the client's write order exactly: the int id first, then the callback
        // binder.
        int appWidgetId = data.readInt();
        IBinder callbackBinder = data.readStrongBinder();
        if (callbackBinder != null) {
          // A callback in the same process is used directly. A remote one is wrapped in a new
          // proxy.
          IInterface localInterface = callbackBinder.queryLocalInterface(
              "com.google.assistant.appactions.widgets.pinappwidget.IPinAppWidgetCallback");
          if (localInterface instanceof PinAppWidgetCallbackProxy) {
            callback = (PinAppWidgetCallbackProxy) localInterface;
          } else {
            callback = new PinAppWidgetCallbackProxy(callbackBinder);
          }
        }
        boolean result = pinExistingWidget(appWidgetId, callback);
        reply.writeNoException();
        c1_2.b(reply, result);
        return true;
      case 2:
        // For code 2, the order is the ComponentName, then the Bundle, then the callback binder.
        ComponentName componentName = c1_2.a(data, ComponentName.CREATOR);
        Bundle bundle = c1_2.a(data, Bundle.CREATOR);
        IBinder requestCallbackBinder = data.readStrongBinder();
        if (requestCallbackBinder != null) {
          IInterface requestLocalInterface = requestCallbackBinder.queryLocalInterface(
              "com.google.assistant.appactions.widgets.pinappwidget.IPinAppWidgetCallback");
          if (requestLocalInterface instanceof PinAppWidgetCallbackProxy) {
            callback = (PinAppWidgetCallbackProxy) requestLocalInterface;
          } else {
            callback = new PinAppWidgetCallbackProxy(requestCallbackBinder);
          }
        }
        boolean result2 = requestPinAppWidget(componentName, bundle, callback);
        reply.writeNoException();
        c1_2.b(reply, result2);
        return true;
      // Any other code returns false and writes nothing to the reply.
      default:
        return false;
    }
  }
}
