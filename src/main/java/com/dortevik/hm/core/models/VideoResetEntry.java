/*
 * Carries a video URL and its thumbnail URL, filled by Gson from the annotated JSON keys since
 * there are no setters, and passed between Android components as a Parcelable. Equality and
 * hashing both use the two URLs, either of which may be null.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class VideoResetEntry implements Parcelable {
    @SerializedName("videoURL")
    private String videoUrl;

    @SerializedName("thumbnailURL")
    private String thumbnailUrl;

    /**
     * Leaves both URLs null; Gson uses it when reading JSON.
     */
    public VideoResetEntry() {
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final VideoResetEntry that = (VideoResetEntry) obj;

        return Objects.equals(videoUrl, that.videoUrl) &&
                Objects.equals(thumbnailUrl, that.thumbnailUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(videoUrl, thumbnailUrl);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written video first, then thumbnail; the Parcel constructor reads in this same order, so
        // the two must change together.
        dest.writeString(videoUrl);
        dest.writeString(thumbnailUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoResetEntry> CREATOR = new Creator<VideoResetEntry>() {
        @Override
        public VideoResetEntry createFromParcel(Parcel in) {
            return new VideoResetEntry(in);
        }

        @Override
        public VideoResetEntry[] newArray(int size) {
            return new VideoResetEntry[size];
        }
    };

    protected VideoResetEntry(Parcel in) {
        videoUrl = in.readString();
        thumbnailUrl = in.readString();
    }
}
