/*
 * Describes one recorded video: the device it came from, a creation time, thumbnail and content
 * URLs, a time zone, a duration string, an id and a name, all bound by Gson to JSON keys. Getters
 * expose some values under other names, e.g. utcCreatedDate as getTimestamp, and the thumbnail URL
 * and name can be replaced.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoListEntry implements Parcelable {

    @SerializedName("deviceId")
    private String deviceId;

    /**
     * Read as a plain long from the JSON; its unit is whatever the JSON supplies, since no
     * conversion happens here.
     */
    @SerializedName("utcCreatedDate")
    private long utcCreatedDate;

    @SerializedName("presignedThumbnailUrl")
    private String presignedThumbnailUrl;

    @SerializedName("presignedContentUrl")
    private String presignedContentUrl;

    @SerializedName("timeZone")
    private String timeZone;

    @SerializedName("mediaDuration")
    private String mediaDuration;

    @SerializedName("videoId")
    private String videoId;

    @SerializedName("name")
    private String name;

    public VideoListEntry() {}

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the stored value unchanged; no time-zone adjustment is applied.
     */
    public long getTimestamp() {
        return utcCreatedDate;
    }

    public String getThumbnailUrl() {
        return presignedThumbnailUrl;
    }

    public void setThumbnail(String thumbnailUrl) {
        this.presignedThumbnailUrl = thumbnailUrl;
    }

    public String getVideoUrl() {
        return presignedContentUrl;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setTitle(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in declaration order: device id, creation time, thumbnail URL, content
        // URL, time zone, duration, video id, name; the Parcel constructor reads them back in that
        // same order.
        dest.writeString(this.deviceId);
        dest.writeLong(this.utcCreatedDate);
        dest.writeString(this.presignedThumbnailUrl);
        dest.writeString(this.presignedContentUrl);
        dest.writeString(this.timeZone);
        dest.writeString(this.mediaDuration);
        dest.writeString(this.videoId);
        dest.writeString(this.name);
    }

    protected VideoListEntry(Parcel in) {
        this.deviceId = in.readString();
        this.utcCreatedDate = in.readLong();
        this.presignedThumbnailUrl = in.readString();
        this.presignedContentUrl = in.readString();
        this.timeZone = in.readString();
        this.mediaDuration = in.readString();
        this.videoId = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<VideoListEntry> CREATOR = new Parcelable.Creator<VideoListEntry>() {
        @Override
        public VideoListEntry createFromParcel(Parcel source) {
            return new VideoListEntry(source);
        }

        @Override
        public VideoListEntry[] newArray(int size) {
            return new VideoListEntry[size];
        }
    };
}
