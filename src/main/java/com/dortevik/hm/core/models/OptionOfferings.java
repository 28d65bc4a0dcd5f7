/*
 * Wraps a list of offerings so that Gson can serialize it under the "offerings" key and Android
 * can pass it through a Parcel as a typed list.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Offerings for option helper class.
 */
public class OptionOfferings extends BaseModel implements Parcelable {
    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(this.offerings);
    }

    /** Default constructor. */
    public OptionOfferings() {
        // The no-argument constructor starts with an empty list, so writeToParcel writes zero
        // elements rather than a null list.
        this.offerings = new ArrayList<>();
    }

    /**
     * Public constructor for option offerings
     * @param offerings list of offerings.
     */
    public OptionOfferings(final List<CanAddDevice.Option.Offering> offerings) {
        this.offerings = new ArrayList<>();
        // The field ends up as the caller's list itself, not a copy, and is null if null is
        // passed.
        this.offerings = offerings;
    }

    /**
     * Parcelable creator.
     *
     * @hide
     */
    public static final Parcelable.Creator<OptionOfferings> CREATOR = new Parcelable.Creator<OptionOfferings>() {
        @Override
        public OptionOfferings createFromParcel(final Parcel source) {
            return new OptionOfferings(source);
        }

        @Override
        public OptionOfferings[] newArray(final int size) {
            return new OptionOfferings[size];
        }
    };

    /**
     * List of offerings.
     */
    @SerializedName("offerings")
    private List<CanAddDevice.Option.Offering> offerings;


    /**
     * Internal constructor
     *
     * @param in such parcel
     */
    private OptionOfferings(final Parcel in) {
        this.offerings = new ArrayList<>();
        // Offerings are rebuilt element by element through the Offering CREATOR, matching the
        // writeTypedList call in writeToParcel. A list written as null reads back as null.
        this.offerings = in.createTypedArrayList(CanAddDevice.Option.Offering.CREATOR);
    }


}
