/*
 * Client-side binder proxy for IWidgetExtensionSender, built over the binder that
 * AppActionsWidgetExtension.updateWidget finds in a widget's options. sendBundle passes the given
 * Bundle under code 1, and any RemoteException propagates back to updateWidget.
 */
package com.google.assistant.appactions.widgets;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.appactions_widgets.a_2;
import com.google.android.gms.internal.appactions_widgets.c1_2;

/** IPC proxy for the IWidgetExtensionSender binder interface. */
public final class WidgetExtensionSenderProxy extends a_2 implements IInterface {

  WidgetExtensionSenderProxy(IBinder iBinder) {
    super(iBinder, "com.google.assistant.appactions.widgets.IWidgetExtensionSender");
  }

  public final void sendBundle(Bundle bundle) throws RemoteException {
    Parcel p = p();
    c1_2.c(p, bundle);
    s(1, p);
  }
}
