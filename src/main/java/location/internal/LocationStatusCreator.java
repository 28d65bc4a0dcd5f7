/*
 * Rebuilds a zze from a safe-parcel encoded Parcel. It validates the header to learn where the
 * object ends, reads tagged fields in any order until that point, and passes the collected values
 * to the zze constructor. newArray supplies typed zze arrays for the Parcelable framework.
 */
package location.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.location.zze;

import java.util.ArrayList;

public final class LocationStatusCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end is the data position where this object's fields stop, and the loop below reads only
        // while the position is before it.
        int end = safeparcel.ParcelReader.validateHeader(parcel);
        String stringField3 = null;
        String stringField4 = null;
        String stringField6 = null;
        ArrayList features = null;
        zze nested = null;
        // A field absent from the parcel keeps its default: 0 for the int, null for the three
        // strings, the feature list and the nested zze.
        int intField = 0;
        while (parcel.dataPosition() < end) {
            int header = safeparcel.ParcelReader.readHeader(parcel);
            int fieldId = safeparcel.ParcelReader.getFieldId(header);
            // A repeated field id overwrites the earlier value, so the last occurrence wins.
            if (fieldId == 1) {
                intField = safeparcel.ParcelReader.readInt(parcel, header);
            } else if (fieldId == 3) {
                stringField3 = safeparcel.ParcelReader.createString(parcel, header);
            } else if (fieldId == 4) {
                stringField4 = safeparcel.ParcelReader.createString(parcel, header);
            } else if (fieldId == 6) {
                stringField6 = safeparcel.ParcelReader.createString(parcel, header);
            } else if (fieldId == 7) {
                nested = safeparcel.ParcelReader.createParcelable(parcel, header, zze.CREATOR);
            } else if (fieldId != 8) {
                safeparcel.ParcelReader.skipField(parcel, header);
            } else {
                features = safeparcel.ParcelReader.createTypedList(parcel, header, Feature.CREATOR);
            }
        }
        // Checks, after the loop, that the read position ended exactly at end.
        safeparcel.ParcelReader.ensureAtEnd(parcel, end);
        return new zze(intField, stringField3, stringField4, stringField6, features, nested);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zze[size];
    }
}
