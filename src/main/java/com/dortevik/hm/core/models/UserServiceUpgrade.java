/*
 * Holds a list of offerings, bound by Gson to the "offerings" key and carried as a Parcelable by
 * writing the list with each offering's own parcel code.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserServiceUpgrade extends BaseModel implements Parcelable {

    @SerializedName("offerings")
    private List<CanAddDevice.Option.Offering> offerings = new ArrayList<>();

    public UserServiceUpgrade() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.offerings);
    }

    private UserServiceUpgrade(Parcel in) {
        // Private, so it is reached only through CREATOR.
        this.offerings = in.createTypedArrayList(CanAddDevice.Option.Offering.CREATOR);
    }

    public static final Parcelable.Creator<UserServiceUpgrade> CREATOR =
            new Parcelable.Creator<UserServiceUpgrade>() {
                @Override
                public UserServiceUpgrade createFromParcel(Parcel source) {
                    return new UserServiceUpgrade(source);
                }

                @Override
                public UserServiceUpgrade[] newArray(int size) {
                    return new UserServiceUpgrade[size];
                }
            };
}
