/*
 * Parcelable creator for zzg that reads tagged fields until the end position given by the object
 * header, then wraps the collected Status in a new zzg.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.location.zzg;

/**
 * Reads a zzg holding one Status from field id 1.
 */
public final class StatusResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // With no field 1 the zzg gets a null Status; if field 1 appears twice, the later value
        // wins.
        Status status = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                // Field ids other than 1 are skipped rather than rejected.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                status = SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
            }
        }
        // Checks, after the loop, that reading stopped exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzg(status);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzg[size];
    }
}
