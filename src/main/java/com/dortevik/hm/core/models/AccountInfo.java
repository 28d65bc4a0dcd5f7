/*
 * Timezone details for an account, filled by Gson from the keys named on the fields and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same order (timezone, offset, designator), or the values are read back into the wrong
 * fields.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.dortevik.hm.core.managers.net.models.BaseModel;

public class AccountInfo extends BaseModel implements Parcelable {

    @SerializedName("offsetFromUtc")
    int offsetFromUtc;

    @SerializedName("timezone")
    String timezone;

    @SerializedName("designator")
    String designator;

    public String getDesignator() {
        return designator;
    }

    public int getOffsetFromUtc() {
        return offsetFromUtc;
    }

    public String getTimezone() {
        return timezone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.timezone);
        dest.writeInt(this.offsetFromUtc);
        dest.writeString(this.designator);
    }

    /**
     * No-argument constructor for instances built outside a parcel, which Gson also uses when
     * deserializing.
     */
    public AccountInfo() {
    }

    protected AccountInfo(Parcel in) {
        this.timezone = in.readString();
        this.offsetFromUtc = in.readInt();
        this.designator = in.readString();
    }

    /**
     * Required by Parcelable so Android can rebuild instances, and arrays of them, through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel source) {
            return new AccountInfo(source);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
