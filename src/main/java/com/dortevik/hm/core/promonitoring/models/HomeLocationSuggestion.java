/*
 * Holds one suggested address: eighteen value fields plus an overall verified flag, each mapped to
 * a JSON key through Gson's SerializedName. Ten boolean Changed flags sit right after the values
 * they describe, and one of them, streetDirectionChanged, is shared by the pre and post
 * directions. No code in the class assigns a field, so an instance keeps Java defaults (null and
 * false) unless it is filled from outside, for example by Gson through those keys. Getters expose
 * every value field and verified but no Changed flag, so the flags take part only in equals,
 * hashCode and toString. Unlike HomeLocationEntered, nothing here enforces a non-null field, so
 * every comparison and hash step tolerates null.
 */
package com.dortevik.hm.core.promonitoring.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class HomeLocationSuggestion {

    /**
     * The value fields are non-final but have no setters, so this class's API offers no way to
     * change them once they are populated.
     */
    @SerializedName("state")
    private String state;
    /**
     * Each Changed flag is a primitive boolean, so it cannot be null and stays false when its JSON
     * key is absent.
     */
    @SerializedName("stateChanged")
    private boolean stateChanged;
    @SerializedName("city")
    private String city;
    @SerializedName("cityChanged")
    private boolean cityChanged;
    /**
     * address and address2 have no Changed flag of their own, so this object alone cannot show
     * whether either was altered.
     */
    @SerializedName("address")
    private String address;
    @SerializedName("address2")
    private String address2;
    @SerializedName("streetName")
    private String streetName;
    @SerializedName("streetNameChanged")
    private boolean streetNameChanged;
    @SerializedName("streetNumber")
    private String streetNumber;
    @SerializedName("streetNumberChanged")
    private boolean streetNumberChanged;
    /**
     * The pre and post directions share the single streetDirectionChanged flag declared after
     * both, so a true value does not say which of the two changed.
     */
    @SerializedName("streetPreDirection")
    private String streetPreDirection;
    @SerializedName("streetPostDirection")
    private String streetPostDirection;
    @SerializedName("streetDirectionChanged")
    private boolean streetDirectionChanged;
    @SerializedName("streetSuffix")
    private String streetSuffix;
    @SerializedName("streetSuffixChanged")
    private boolean streetSuffixChanged;
    /**
     * The coordinates are boxed Float with no Changed flag and may be null; Float.equals compares
     * bit patterns, so 0.0f and -0.0f count as different.
     */
    @SerializedName("latitude")
    private Float latitude;
    @SerializedName("longitude")
    private Float longitude;
    @SerializedName("zipcode")
    private String zipcode;
    @SerializedName("zipcodeChanged")
    private boolean zipcodeChanged;
    @SerializedName("zipplus4")
    private String zipplus4;
    @SerializedName("zipplus4Changed")
    private boolean zipplus4Changed;
    /**
     * township, county and suite also lack Changed flags, while suiteName and suiteNumber each
     * have one.
     */
    @SerializedName("township")
    private String township;
    @SerializedName("county")
    private String county;
    @SerializedName("suite")
    private String suite;
    @SerializedName("suiteName")
    private String suiteName;
    @SerializedName("suiteNameChanged")
    private boolean suiteNameChanged;
    @SerializedName("suiteNumber")
    private String suiteNumber;
    @SerializedName("suiteNumberChanged")
    private boolean suiteNumberChanged;
    /**
     * verified is a single flag for the whole suggestion, and nothing in this class derives it
     * from the per-field Changed flags or links the two.
     */
    @SerializedName("verified")
    private boolean verified;

    /**
     * Getters return the stored references directly, and any of them may return null, including
     * address and state.
     */
    public final String getAddress() {
        return address;
    }

    public final String getAddress2() {
        return address2;
    }

    public final String getCity() {
        return city;
    }

    public final String getCounty() {
        return county;
    }

    /**
     * The coordinates come back as boxed Float, so unboxing a null into a float throws
     * NullPointerException.
     */
    public final Float getLatitude() {
        return latitude;
    }

    public final Float getLongitude() {
        return longitude;
    }

    public final String getState() {
        return state;
    }

    public final String getStreetName() {
        return streetName;
    }

    public final String getStreetNumber() {
        return streetNumber;
    }

    public final String getStreetPostDirection() {
        return streetPostDirection;
    }

    public final String getStreetPreDirection() {
        return streetPreDirection;
    }

    public final String getStreetSuffix() {
        return streetSuffix;
    }

    public final String getSuite() {
        return suite;
    }

    public final String getSuiteName() {
        return suiteName;
    }

    public final String getSuiteNumber() {
        return suiteNumber;
    }

    public final String getTownship() {
        return township;
    }

    /**
     * isVerified is the only accessor for a boolean; none of the ten Changed flags has a getter.
     */
    public final boolean isVerified() {
        return verified;
    }

    public final String getZipcode() {
        return zipcode;
    }

    public final String getZipplus4() {
        return zipplus4;
    }

    /**
     * Compares all twenty-nine fields in declaration order, references through Intrinsics.areEqual
     * and booleans with ==. Two suggestions with identical addresses but different Changed flags
     * are therefore not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof rejects null as well as other types, and the final class keeps the check
        // symmetric.
        if (!(obj instanceof HomeLocationSuggestion)) return false;
        HomeLocationSuggestion other = (HomeLocationSuggestion) obj;
        
        // areEqual treats two nulls as equal, so two instances that were never populated compare
        // as equal.
        return Intrinsics.areEqual(state, other.state) &&
               stateChanged == other.stateChanged &&
               Intrinsics.areEqual(city, other.city) &&
               cityChanged == other.cityChanged &&
               Intrinsics.areEqual(address, other.address) &&
               Intrinsics.areEqual(address2, other.address2) &&
               Intrinsics.areEqual(streetName, other.streetName) &&
               streetNameChanged == other.streetNameChanged &&
               Intrinsics.areEqual(streetNumber, other.streetNumber) &&
               streetNumberChanged == other.streetNumberChanged &&
               Intrinsics.areEqual(streetPreDirection, other.streetPreDirection) &&
               Intrinsics.areEqual(streetPostDirection, other.streetPostDirection) &&
               streetDirectionChanged == other.streetDirectionChanged &&
               Intrinsics.areEqual(streetSuffix, other.streetSuffix) &&
               streetSuffixChanged == other.streetSuffixChanged &&
               Intrinsics.areEqual(latitude, other.latitude) &&
               Intrinsics.areEqual(longitude, other.longitude) &&
               Intrinsics.areEqual(zipcode, other.zipcode) &&
               zipcodeChanged == other.zipcodeChanged &&
               Intrinsics.areEqual(zipplus4, other.zipplus4) &&
               zipplus4Changed == other.zipplus4Changed &&
               Intrinsics.areEqual(township, other.township) &&
               Intrinsics.areEqual(county, other.county) &&
               Intrinsics.areEqual(suite, other.suite) &&
               Intrinsics.areEqual(suiteName, other.suiteName) &&
               suiteNameChanged == other.suiteNameChanged &&
               Intrinsics.areEqual(suiteNumber, other.suiteNumber) &&
               suiteNumberChanged == other.suiteNumberChanged &&
               verified == other.verified;
    }

    /**
     * Mixes in the fields in the same order equals compares them, which keeps equal objects at
     * equal hashes.
     */
    @Override
    public int hashCode() {
        // Every reference field adds 0 when null.
        int result = (state != null ? state.hashCode() : 0);
        // Boolean.hashCode gives 1231 for true and 1237 for false. With state null, the first two
        // steps give 31*0+1237 = 1237 when stateChanged is false, or 1231 when it is true.
        result = 31 * result + Boolean.hashCode(stateChanged);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + Boolean.hashCode(cityChanged);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (address2 != null ? address2.hashCode() : 0);
        result = 31 * result + (streetName != null ? streetName.hashCode() : 0);
        result = 31 * result + Boolean.hashCode(streetNameChanged);
        result = 31 * result + (streetNumber != null ? streetNumber.hashCode() : 0);
        result = 31 * result + Boolean.hashCode(streetNumberChanged);
        result = 31 * result + (streetPreDirection != null ? streetPreDirection.hashCode() : 0);
        result = 31 * result + (streetPostDirection != null ? streetPostDirection.hashCode() : 0);
        result = 31 * result + Boolean.hashCode(streetDirectionChanged);
        result = 31 * result + (streetSuffix != null ? streetSuffix.hashCode() : 0);
        result = 31 * result + Boolean.hashCode(streetSuffixChanged);
        // Float.hashCode comes from the same bits Float.equals compares, so it stays consistent
        // with the coordinate check in equals.
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (zipcode != null ? zipcode.hashCode() : 0);
        result = 31 * result + Boolean.hashCode(zipcodeChanged);
        result = 31 * result + (zipplus4 != null ? zipplus4.hashCode() : 0);
        result = 31 * result + Boolean.hashCode(zipplus4Changed);
        result = 31 * result + (township != null ? township.hashCode() : 0);
        result = 31 * result + (county != null ? county.hashCode() : 0);
        result = 31 * result + (suite != null ? suite.hashCode() : 0);
        result = 31 * result + (suiteName != null ? suiteName.hashCode() : 0);
        result = 31 * result + Boolean.hashCode(suiteNameChanged);
        result = 31 * result + (suiteNumber != null ? suiteNumber.hashCode() : 0);
        result = 31 * result + Boolean.hashCode(suiteNumberChanged);
        // verified is mixed in last; the repeated multiplications by 31 overflow and wrap in int
        // arithmetic, which only changes the hash value.
        result = 31 * result + Boolean.hashCode(verified);
        return result;
    }

    /**
     * Lists every field, including each Changed flag and verified, with null references printed as
     * the text null.
     */
    @Override
    public String toString() {
        return "HomeLocationSuggestion(state=" + state + ", stateChanged=" + stateChanged + 
               ", city=" + city + ", cityChanged=" + cityChanged + ", address=" + address + 
               ", address2=" + address2 + ", streetName=" + streetName + 
               ", streetNameChanged=" + streetNameChanged + ", streetNumber=" + streetNumber + 
               ", streetNumberChanged=" + streetNumberChanged + ", streetPreDirection=" + streetPreDirection + 
               ", streetPostDirection=" + streetPostDirection + ", streetDirectionChanged=" + streetDirectionChanged + 
               ", streetSuffix=" + streetSuffix + ", streetSuffixChanged=" + streetSuffixChanged + 
               ", latitude=" + latitude + ", longitude=" + longitude + ", zipcode=" + zipcode + 
               ", zipcodeChanged=" + zipcodeChanged + ", zipplus4=" + zipplus4 + 
               ", zipplus4Changed=" + zipplus4Changed + ", township=" + township + ", county=" + county + 
               ", suite=" + suite + ", suiteName=" + suiteName + ", suiteNameChanged=" + suiteNameChanged + 
               ", suiteNumber=" + suiteNumber + ", suiteNumberChanged=" + suiteNumberChanged + 
               ", verified=" + verified + ")";
    }
}
