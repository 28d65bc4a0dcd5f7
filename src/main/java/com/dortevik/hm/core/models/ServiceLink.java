/*
 * Holds a media lookup result: a success flag and a list of media entries. Each entry carries its
 * content and thumbnail URLs, creation date, time zone and duration as strings. Gson fills the
 * fields from JSON, and both the outer and the nested class write and read their fields to a
 * Parcel in one fixed order. The outer list is parcelled element by element through
 * ServiceLinkData's CREATOR.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServiceLink extends BaseModel implements Parcelable {

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // success is stored as a single byte, 1 for true and 0 for false; the Parcel constructor
        // treats any nonzero byte as true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        // The list must follow the byte, matching the read order in the Parcel constructor; a null
        // list reads back as null.
        dest.writeTypedList(this.data);
    }

    /** Default constructor. */
    public ServiceLink() {
    }

    /**
     * Parcelable creator.
     *
     * @hide
     */
    public static final Parcelable.Creator<ServiceLink> CREATOR = new Parcelable.Creator<ServiceLink>() {
        @Override
        public ServiceLink createFromParcel(final Parcel in) {
            return new ServiceLink(in);
        }

        @Override
        public ServiceLink[] newArray(final int size) {
            return new ServiceLink[size];
        }
    };

    /**
     * One media entry whose values all stay as the raw strings received, with no parsing of dates,
     * durations or URLs.
     */
    public static class ServiceLinkData implements Parcelable {

        /** {@inheritDoc} */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Five strings in fixed order: content URL, created date, time zone, duration,
            // thumbnail URL. The Parcel constructor reads them in the same order, so swapping two
            // writes would swap those fields after unparceling.
            dest.writeString(this.presignedContentUrl);
            dest.writeString(this.createdDate);
            dest.writeString(this.timezone);
            dest.writeString(this.mediaDuration);
            dest.writeString(this.presignedThumbnailUrl);
        }

        /** Default constructor. */
        public ServiceLinkData() {
        }

        /**
         * Parcelable creator.
         *
         * @hide
         */
        public static final Parcelable.Creator<ServiceLinkData> CREATOR = new Parcelable.Creator<ServiceLinkData>() {
            @Override
            public ServiceLinkData createFromParcel(final Parcel in) {
                return new ServiceLinkData(in);
            }

            @Override
            public ServiceLinkData[] newArray(final int size) {
                return new ServiceLinkData[size];
            }
        };

        /**
         * public URL of image/video.
         */
        @SerializedName("presignedContentUrl")
        private String presignedContentUrl;

        /**
         * creation date.
         */
        @SerializedName("createdDate")
        private String createdDate;

        /**
         * Time zone.
         */
        @SerializedName("timezone")
        private String timezone;

        /**
         * Media duration.
         */
        @SerializedName("mediaDuration")
        private String mediaDuration;

        /**
         * Presigned thumbnail public URL.
         */
        @SerializedName("presignedThumbnailUrl")
        private String presignedThumbnailUrl;

        /**
         * Internal constructor
         *
         * @param in such parcel
         */
        protected ServiceLinkData(final Parcel in) {
            // Reads mirror the writes in writeToParcel one for one.
            this.presignedContentUrl = in.readString();
            this.createdDate = in.readString();
            this.timezone = in.readString();
            this.mediaDuration = in.readString();
            this.presignedThumbnailUrl = in.readString();
        }

    }

    /**
     * Request result.
     */
    @SerializedName("success")
    private boolean success;

    /**
     * Media data.
     */
    @SerializedName("data")
    private List<ServiceLinkData> data;

    /**
     * Internal constructor
     *
     * @param in such parcel
     */
    protected ServiceLink(final Parcel in) {
        // Any nonzero byte reads as true, matching the 1 or 0 written by writeToParcel.
        this.success = in.readByte() != 0;
        this.data = in.createTypedArrayList(ServiceLinkData.CREATOR);
    }

}
