package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * Siren notification settings.
 */
public class SirenNotifications extends BaseModel implements Parcelable {

    /** {@inheritDoc} * */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} * */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This order must match the Parcel constructor: push, email, phone, sms.
        dest.writeString(this.push);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.sms);
    }

    /**
     * Constructor from notification states.
     *
     * @param pushState push notification status
     * @param emailState email notification status
     * @param phoneState phone notification status
     * @param smsState sms notification status
     */
    private SirenNotifications(
            final NotificationSettings.Status pushState,
            final NotificationSettings.Status emailState,
            final NotificationSettings.Status phoneState,
            final NotificationSettings.Status smsState) {

        // Only createAllOff and the copy constructor call this. Each state must be non-null.
        this.push = pushState.getValue();
        this.email = emailState.getValue();
        this.phone = phoneState.getValue();
        this.sms = smsState.getValue();
    }

    /** Create instance with all notifications turned off. */
    public static SirenNotifications createAllOff() {
        // All four channels are stored as "off".
        return new SirenNotifications(
                NotificationSettings.Status.OFF, NotificationSettings.Status.OFF,
                NotificationSettings.Status.OFF, NotificationSettings.Status.OFF);
    }

    /*
    * Parcelable creator.
    *
    * @hide
    */
    public static final Parcelable.Creator<SirenNotifications> CREATOR = new Parcelable.Creator<SirenNotifications>() {
        @Override
        public SirenNotifications createFromParcel(final Parcel source) {
            return new SirenNotifications(source);
        }

        @Override
        public SirenNotifications[] newArray(final int size) {
            return new SirenNotifications[size];
        }
    };

    /** Push notification status. */
    @SerializedName("push")
    private String push;

    /** Email notification status. */
    @SerializedName("email")
    private String email;

    /**
     * Phone notification status.
     */
    @SerializedName("phone")
    private String phone;

    /**
     * SMS notification status.
     */
    @SerializedName("sms")
    private String sms;


    /** Check if another object equals to current. */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SirenNotifications)) {
            return false;
        } else {
            final SirenNotifications otherSirenSettings = (SirenNotifications) other;
            // Compares the raw strings. A null field equals only a null field. Two different
            // unknown strings are unequal even though both decode to
            // UNDEFINED.
            return TextUtils.equals(otherSirenSettings.push, this.push) &&
                    TextUtils.equals(otherSirenSettings.email, this.email) &&
                    TextUtils.equals(otherSirenSettings.phone, this.phone) &&
                    TextUtils.equals(otherSirenSettings.sms, this.sms);
        }
    }

    /** Hash code consistent with equals. */
    @Override
    public int hashCode() {
        int result = this.push != null ? this.push.hashCode() : 0;
        result = 31 * result + (this.email != null ? this.email.hashCode() : 0);
        result = 31 * result + (this.phone != null ? this.phone.hashCode() : 0);
        result = 31 * result + (this.sms != null ? this.sms.hashCode() : 0);
        return result;
    }

    /** Get email notification status. */
    public NotificationSettings.Status getEmail() {
        return NotificationSettings.Status.fromString(this.email);
    }

    /** Set email notification status. */
    public void setEmail(final NotificationSettings.Status status) {
        this.email = status.getValue();
    }

    /** Get phone call notification status. */
    public NotificationSettings.Status getPhone() {
        return NotificationSettings.Status.fromString(this.phone);
    }

    /** Set phone notification status. */
    public void setPhone(final NotificationSettings.Status status) {
        this.phone = status.getValue();
    }

    /** Get push notification status. */
    public NotificationSettings.Status getPush() {
        return NotificationSettings.Status.fromString(this.push);
    }

    /** Set push notification status. */
    public void setPush(final NotificationSettings.Status status) {
        this.push = status.getValue();
    }

    /** Get sms notification status. */
    public NotificationSettings.Status getSms() {
        return NotificationSettings.Status.fromString(this.sms);
    }

    /** Set sms notification status. */
    public void setSms(final NotificationSettings.Status status) {
        this.sms = status.getValue();
    }

    /** Copy constructor. */
    public SirenNotifications(SirenNotifications sirenNotifications) {
        // Copies through the getters, so values are normalized. For example, a push of "ON" or
        // null is copied as "undefined", and the copy is then not equal to the original.
        this.push = sirenNotifications.getPush().getValue();
        this.email = sirenNotifications.getEmail().getValue();
        this.phone = sirenNotifications.getPhone().getValue();
        this.sms = sirenNotifications.getSms().getValue();
    }

    /**
     * Internal constructor.
     *
     * @param in such parcel
     */
    protected SirenNotifications(final Parcel in) {
        // Fields are read in the same order writeToParcel writes them.
        this.push = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
        this.sms = in.readString();
    }

}
