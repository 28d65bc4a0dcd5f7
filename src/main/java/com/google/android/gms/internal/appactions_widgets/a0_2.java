package com.google.android.gms.internal.appactions_widgets;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the widgets library's binder stubs: checks the interface token of each call and hands
 * it to p, which the stub overrides to dispatch by transaction code.
 */
public abstract class a0_2 extends Binder implements IInterface {

  protected a0_2(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags)) {
        return true;
      }
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }
    return p(code, data, reply, flags);
  }

  /** Handles one call; false means the code is unknown. */
  protected boolean p(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    return false;
  }
}
