/*
 * Holds one crash record (an id, a numeric date, a reason and a name) as an immutable value that
 * can be passed through an Android Parcel. The Creator rebuilds an instance by reading the fields
 * in the same order that writeToParcel writes them. equals, hashCode and toString all use these
 * same four fields.
 */
package com.dortevik.hm.core.utils.appcenter;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CrashData implements Parcelable {
    public static final Parcelable.Creator<CrashData> CREATOR = new Creator();

    public static final class Creator implements Parcelable.Creator<CrashData> {
        @Override
        public final CrashData createFromParcel(Parcel parcel) {
            // Reads must follow the write order of writeToParcel: string id, double date, string
            // reason, string name. Changing one side without the other would read each field from
            // the wrong position.
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new CrashData(parcel.readString(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readString());
        }

        @Override
        public final CrashData[] newArray(int i) {
            return new CrashData[i];
        }
    }

    private final String crashId;
    private final double crashDate;
    private final String crashReason;
    private final String crashName;

    public CrashData() {
        // Mask 15 is binary 1111, so all four defaults apply: id null, date 0.0, and reason and
        // name as empty strings. The passed arguments are ignored.
        this(null, 0.0, null, null, 15, null);
    }

    public final double getCrashDate() {
        return this.crashDate;
    }

    public final String getCrashId() {
        return this.crashId;
    }

    public final String getCrashName() {
        return this.crashName;
    }

    public final String getCrashReason() {
        return this.crashReason;
    }

    public CrashData(String str, double d, String str2, String str3) {
        this.crashId = str;
        this.crashDate = d;
        this.crashReason = str2;
        this.crashName = str3;
    }

    // Each set bit in the mask selects the default value for the matching argument
    public CrashData(String str, double d, String str2, String str3, int i, DefaultConstructorMarker marker) {
        // For example, mask 6 (binary 0110) keeps str and str3 but uses 0.0 for the date and ""
        // for the reason.
        this((i & 1) != 0 ? null : str, (i & 2) != 0 ? 0.0d : d, (i & 4) != 0 ? "" : str2, (i & 8) != 0 ? "" : str3);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CrashData)) {
            return false;
        }
        CrashData crashData = (CrashData) obj;
        // Double.compare treats two NaN dates as equal and 0.0 and -0.0 as different, unlike ==,
        // which keeps equals consistent with Double.hashCode.
        if (!Intrinsics.areEqual(this.crashId, crashData.crashId) || Double.compare(this.crashDate, crashData.crashDate) != 0 || !Intrinsics.areEqual(this.crashReason, crashData.crashReason) || !Intrinsics.areEqual(this.crashName, crashData.crashName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.crashId;
        int i = 0;
        // Folds id, date, reason and name in that order with multiplier 31, and a null string
        // counts as 0.
        int hashCode = (((str == null ? 0 : str.hashCode()) * 31) + Double.hashCode(this.crashDate)) * 31;
        String str2 = this.crashReason;
        int hashCode2 = (hashCode + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.crashName;
        if (str3 != null) {
            i = str3.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public String toString() {
        return "CrashData(id=" + this.crashId + ", date=" + this.crashDate + ", reason=" + this.crashReason + ", name=" + this.crashName + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "out");
        parcel.writeString(this.crashId);
        parcel.writeDouble(this.crashDate);
        parcel.writeString(this.crashReason);
        parcel.writeString(this.crashName);
    }
}
