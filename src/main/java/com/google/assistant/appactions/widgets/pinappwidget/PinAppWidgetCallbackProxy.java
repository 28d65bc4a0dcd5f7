package com.google.assistant.appactions.widgets.pinappwidget;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.appactions_widgets.a_2;
import com.google.android.gms.internal.appactions_widgets.c1_2;

/** A callback that allows for returning the status of the PinAppWidget request. */
public final class PinAppWidgetCallbackProxy extends a_2 implements IInterface {

  PinAppWidgetCallbackProxy(IBinder iBinder) {
    super(iBinder, "com.google.assistant.appactions.widgets.pinappwidget.IPinAppWidgetCallback");
  }

  /**
   * Callback for the status of the pinning.
   *
   * @param success true if the pin request was able to start.
   */
  public final void onCompletePinAppWidget(boolean success) throws RemoteException {
    // Transaction code 1 carries a single boolean; the callback interface on the other side must
    // decode it the same way.
    Parcel p = p();
    c1_2.b(p, success);
    s(1, p);
  }
}
