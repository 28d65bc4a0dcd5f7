/*
 * Wraps the list of video entries found under the JSON "data" key and passes it through a Parcel
 * one typed entry at a time.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoList extends BaseModel implements Parcelable {

    /**
     * Has no default, so it stays null when the JSON lacks "data", and getEntries then returns
     * null.
     */
    @SerializedName("data")
    private List<VideoListEntry> entries;

    public VideoList() {}

    public List<VideoListEntry> getEntries() {
        return entries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.entries);
    }

    protected VideoList(Parcel in) {
        // A list written as null comes back null; otherwise VideoListEntry.CREATOR rebuilds each
        // entry.
        this.entries = in.createTypedArrayList(VideoListEntry.CREATOR);
    }

    public static final Parcelable.Creator<VideoList> CREATOR = new Parcelable.Creator<VideoList>() {
        @Override
        public VideoList createFromParcel(Parcel source) {
            return new VideoList(source);
        }

        @Override
        public VideoList[] newArray(int size) {
            return new VideoList[size];
        }
    };
}
