package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the add sensor check: whether the user may add the sensor and, when not, the options
 * offered instead.
 */
public class CanAddDevice {

    @SerializedName("userAbleToAdd")
    private UserAbleToAdd userAbleToAdd;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("options")
    private List<Option> options = new ArrayList<>();

    public UserAbleToAdd getUserAbleToAdd() {
        return userAbleToAdd;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<Option> getOptions() {
        return options;
    }

    public enum UserAbleToAdd {
        @SerializedName("YES") YES,
        @SerializedName("NO") NO
    }

    /**
     * One choice offered instead: "order" applies its offerings, "phone" dials its action.
     */
    public static class Option {

        @SerializedName("type")
        private String type;

        @SerializedName("displayName")
        private String displayName;

        @SerializedName("action")
        private String action;

        @SerializedName("offerings")
        private List<Offering> offerings = new ArrayList<>();

        public String getType() {
            return type;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getAction() {
            return action;
        }

        public List<Offering> getOfferings() {
            return offerings;
        }

        /**
         * An offering of an order option, sent back as is to apply it.
         */
        public static class Offering implements Parcelable {

            @SerializedName("id")
            private String id;

            public Offering() {
            }

            private Offering(Parcel in) {
                this.id = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
            }

            public static final Parcelable.Creator<Offering> CREATOR = new Parcelable.Creator<Offering>() {
                @Override
                public Offering createFromParcel(Parcel source) {
                    return new Offering(source);
                }

                @Override
                public Offering[] newArray(int size) {
                    return new Offering[size];
                }
            };
        }
    }
}
