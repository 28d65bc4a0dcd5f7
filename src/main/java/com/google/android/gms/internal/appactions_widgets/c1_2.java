package com.google.android.gms.internal.appactions_widgets;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel helpers of the widgets library's binder calls. A parcelable is preceded by 1, or written
 * as a lone 0 when null.
 */
public final class c1_2 {

  private c1_2() {
  }

  public static <T extends Parcelable> T a(Parcel parcel, Parcelable.Creator<T> creator) {
    if (parcel.readInt() == 0) {
      return null;
    }
    return creator.createFromParcel(parcel);
  }

  public static void b(Parcel parcel, boolean value) {
    parcel.writeInt(value ? 1 : 0);
  }

  public static void c(Parcel parcel, Parcelable value) {
    if (value == null) {
      parcel.writeInt(0);
    } else {
      parcel.writeInt(1);
      value.writeToParcel(parcel, 0);
    }
  }
}
