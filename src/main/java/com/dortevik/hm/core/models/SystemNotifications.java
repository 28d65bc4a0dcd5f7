/*
 * Holds the user's notification switches and three siren timing values, filled by Gson from JSON
 * keys and passed between Android components as a Parcelable. The copy constructor and value
 * equality let an edited copy be compared with the original to see whether any setting differs.
 * Parcel writing and reading share one fixed field order: nine flags, the three periods, then the
 * last two flags.
 */
package com.dortevik.hm.core.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.dortevik.hm.core.managers.net.models.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class SystemNotifications extends BaseModel implements Parcelable {

    /**
     * Each field is bound to the JSON key named in its annotation, so renaming the Java field
     * leaves the JSON mapping unchanged, while changing the annotation string changes which key
     * Gson reads and writes.
     */
    @SerializedName("scheduledModeSwitch")
    private boolean scheduledModeSwitch;
    @SerializedName("manualModeSwitch")
    private boolean manualModeSwitch;
    @SerializedName("powerInternetLost")
    private boolean powerInternetLost;
    @SerializedName("badBatteries")
    private boolean badBatteries;
    @SerializedName("sensorDisconnected")
    private boolean sensorDisconnected;
    @SerializedName("geoModeSwitch")
    private boolean geoModeSwitch;
    @SerializedName("geoLocationChanged")
    private boolean geoLocationChanged;
    @SerializedName("alertCanceledByUser")
    private boolean alertCanceledByUser;
    @SerializedName("switchToAwayReminder")
    private boolean switchToAwayReminder;
    /**
     * The three grace and silence periods are plain ints with no range check; any value, including
     * a negative one, is stored as given.
     */
    @SerializedName("sirenArmingGracePeriod")
    private int sirenArmingGracePeriod;
    @SerializedName("sirenAlertGracePeriod")
    private int sirenAlertGracePeriod;
    @SerializedName("sirenAutoSilencePeriod")
    private int sirenAutoSilencePeriod;
    @SerializedName("sirenArmingChirping")
    private boolean sirenArmingChirping;
    @SerializedName("modeSwitchAnnouncement")
    private  boolean modeSwitchAnnouncement;

    /**
     * Leaves every flag false and every period 0 until Gson or the setters fill them.
     */
    public SystemNotifications() {

    }

    /**
     * Copies each field through the source's getters into this object's setters; a field added to
     * the class but not listed here keeps its default false or 0 in the copy. The source must be
     * non-null, since its getters are called directly.
     */
    public SystemNotifications(SystemNotifications notifications) {

        this.setScheduledModeSwitch(notifications.isScheduledModeSwitch());
        this.setManualModeSwitch(notifications.isManualModeSwitch());
        this.setPowerInternetLost(notifications.isPowerInternetLost());
        this.setBadBatteries(notifications.isBadBatteries());
        this.setSensorDisconnected(notifications.isSensorDisconnected());
        this.setGeoModeSwitch(notifications.isGeoModeSwitch());
        this.setGeoLocationChanged(notifications.isGeoLocationChanged());
        this.setAlertCanceledByUser(notifications.isAlertCanceledByUser());
        this.setSwitchToAwayReminder(notifications.isSwitchToAwayReminder());
        this.setSirenAlertGracePeriod(notifications.getSirenAlertGracePeriod());
        this.setSirenArmingGracePeriod(notifications.getSirenArmingGracePeriod());
        this.setSirenAutoSilencePeriod(notifications.getSirenAutoSilencePeriod());
        this.setSirenArmingChirping(notifications.isSirenArmingChirping());
        this.setModeSwitchAnnouncement(notifications.isModeSwitchAnnouncement());
    }

    /**
     * Each boolean travels as one byte and is read back as true for any nonzero byte. The reads
     * follow writeToParcel exactly, so reading in any other order hands each field another field's
     * value.
     */
    protected SystemNotifications(Parcel in) {
        scheduledModeSwitch = in.readByte() != 0;
        manualModeSwitch = in.readByte() != 0;
        powerInternetLost = in.readByte() != 0;
        badBatteries = in.readByte() != 0;
        sensorDisconnected = in.readByte() != 0;
        geoModeSwitch = in.readByte() != 0;
        geoLocationChanged = in.readByte() != 0;
        alertCanceledByUser = in.readByte() != 0;
        switchToAwayReminder = in.readByte() != 0;
        sirenArmingGracePeriod = in.readInt();
        sirenAlertGracePeriod = in.readInt();
        sirenAutoSilencePeriod = in.readInt();
        sirenArmingChirping = in.readByte() != 0;
        modeSwitchAnnouncement = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel; newArray lets it
     * allocate typed arrays of them.
     */
    public static final Creator<SystemNotifications> CREATOR = new Creator<SystemNotifications>() {
        @Override
        public SystemNotifications createFromParcel(Parcel in) {
            return new SystemNotifications(in);
        }

        @Override
        public SystemNotifications[] newArray(int size) {
            return new SystemNotifications[size];
        }
    };

    public boolean isScheduledModeSwitch() {
        return scheduledModeSwitch;
    }

    public boolean isManualModeSwitch() {
        return manualModeSwitch;
    }

    public boolean isPowerInternetLost() {
        return powerInternetLost;
    }

    public boolean isBadBatteries() {
        return badBatteries;
    }

    public boolean isSensorDisconnected() {
        return sensorDisconnected;
    }

    public boolean isGeoModeSwitch() {
        return geoModeSwitch;
    }

    public boolean isGeoLocationChanged() {
        return geoLocationChanged;
    }

    public boolean isAlertCanceledByUser() {
        return alertCanceledByUser;
    }

    public boolean isSwitchToAwayReminder() {
        return switchToAwayReminder;
    }

    public int getSirenArmingGracePeriod() {
        return sirenArmingGracePeriod;
    }

    public int getSirenAlertGracePeriod() {
        return sirenAlertGracePeriod;
    }

    public int getSirenAutoSilencePeriod() {
        return sirenAutoSilencePeriod;
    }

    public boolean isSirenArmingChirping() {
        return sirenArmingChirping;
    }

    public boolean isModeSwitchAnnouncement() {
        return modeSwitchAnnouncement;
    }

    /**
     * Setters store values as given, with no validation or change notification; the copy
     * constructor relies on them to fill a new instance.
     */
    public void setScheduledModeSwitch(boolean scheduledModeSwitch) {
        this.scheduledModeSwitch = scheduledModeSwitch;
    }

    public void setManualModeSwitch(boolean manualModeSwitch) {
        this.manualModeSwitch = manualModeSwitch;
    }

    public void setPowerInternetLost(boolean powerInternetLost) {
        this.powerInternetLost = powerInternetLost;
    }

    public void setBadBatteries(boolean badBatteries) {
        this.badBatteries = badBatteries;
    }

    public void setSensorDisconnected(boolean sensorDisconnected) {
        this.sensorDisconnected = sensorDisconnected;
    }

    public void setGeoModeSwitch(boolean geoModeSwitch) {
        this.geoModeSwitch = geoModeSwitch;
    }

    public void setGeoLocationChanged(boolean geoLocationChanged) {
        this.geoLocationChanged = geoLocationChanged;
    }

    public void setAlertCanceledByUser(boolean alertCanceledByUser) {
        this.alertCanceledByUser = alertCanceledByUser;
    }

    public void setSwitchToAwayReminder(boolean switchToAwayReminder) {
        this.switchToAwayReminder = switchToAwayReminder;
    }

    public void setSirenArmingGracePeriod(int sirenArmingGracePeriod) {
        this.sirenArmingGracePeriod = sirenArmingGracePeriod;
    }

    public void setSirenAlertGracePeriod(int sirenAlertGracePeriod) {
        this.sirenAlertGracePeriod = sirenAlertGracePeriod;
    }

    public void setSirenAutoSilencePeriod(int sirenAutoSilencePeriod) {
        this.sirenAutoSilencePeriod = sirenAutoSilencePeriod;
    }

    public void setSirenArmingChirping(boolean sirenArmingChirping) {
        this.sirenArmingChirping = sirenArmingChirping;
    }

    public void setModeSwitchAnnouncement(boolean modeSwitchAnnouncement) {
        this.modeSwitchAnnouncement = modeSwitchAnnouncement;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // The getClass test below means an instance of a subclass never equals one of this class
        // even with the same settings; after it, every flag and period is compared by value.
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SystemNotifications that = (SystemNotifications) o;

        return scheduledModeSwitch == that.scheduledModeSwitch &&
                manualModeSwitch == that.manualModeSwitch &&
                powerInternetLost == that.powerInternetLost &&
                badBatteries == that.badBatteries &&
                sensorDisconnected == that.sensorDisconnected &&
                geoModeSwitch == that.geoModeSwitch &&
                geoLocationChanged == that.geoLocationChanged &&
                alertCanceledByUser == that.alertCanceledByUser &&
                switchToAwayReminder == that.switchToAwayReminder &&
                sirenArmingGracePeriod == that.sirenArmingGracePeriod &&
                sirenAlertGracePeriod == that.sirenAlertGracePeriod &&
                sirenAutoSilencePeriod == that.sirenAutoSilencePeriod &&
                sirenArmingChirping == that.sirenArmingChirping &&
                modeSwitchAnnouncement == that.modeSwitchAnnouncement;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the listed values into an array and combines them with the
        // 31-multiplier rule of Arrays.hashCode, so two instances with the same listed values get
        // the same hash.
        return Objects.hash(
                scheduledModeSwitch,
                manualModeSwitch,
                powerInternetLost,
                badBatteries,
                sensorDisconnected,
                geoModeSwitch,
                geoLocationChanged,
                alertCanceledByUser,
                switchToAwayReminder,
                sirenArmingGracePeriod,
                sirenAlertGracePeriod,
                sirenAutoSilencePeriod,
                sirenArmingChirping
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes true as 1 and false as 0, one byte per flag, in the order the Parcel constructor
        // reads them back.
        dest.writeByte((byte) (scheduledModeSwitch ? 1 : 0));
        dest.writeByte((byte) (manualModeSwitch ? 1 : 0));
        dest.writeByte((byte) (powerInternetLost ? 1 : 0));
        dest.writeByte((byte) (badBatteries ? 1 : 0));
        dest.writeByte((byte) (sensorDisconnected ? 1 : 0));
        dest.writeByte((byte) (geoModeSwitch ? 1 : 0));
        dest.writeByte((byte) (geoLocationChanged ? 1 : 0));
        dest.writeByte((byte) (alertCanceledByUser ? 1 : 0));
        dest.writeByte((byte) (switchToAwayReminder ? 1 : 0));
        // The three periods sit between switchToAwayReminder and sirenArmingChirping; this
        // position must stay in step with the reads in the Parcel constructor.
        dest.writeInt(sirenArmingGracePeriod);
        dest.writeInt(sirenAlertGracePeriod);
        dest.writeInt(sirenAutoSilencePeriod);
        dest.writeByte((byte) (sirenArmingChirping ? 1 : 0));
        dest.writeByte((byte) (modeSwitchAnnouncement ? 1 : 0));
    }
}
