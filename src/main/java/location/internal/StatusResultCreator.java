package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzl;

/**
 * Reads a zzl holding one Status from field id 1.
 */
public final class StatusResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = safeparcel.ParcelReader.validateHeader(parcel);
        Status status = null;
        while (parcel.dataPosition() < end) {
            int header = safeparcel.ParcelReader.readHeader(parcel);
            // Other field ids are skipped; if field 1 is absent, the status stays null.
            if (safeparcel.ParcelReader.getFieldId(header) != 1) {
                safeparcel.ParcelReader.skipField(parcel, header);
            } else {
                status = safeparcel.ParcelReader.createParcelable(parcel, header, Status.CREATOR);
            }
        }
        // Throws if reading did not end exactly at the declared end.
        safeparcel.ParcelReader.ensureAtEnd(parcel, end);
        return new zzl(status);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzl[size];
    }
}
