/*
 * Holds one address-validation response as Gson reads it from JSON. Gson fills each private field
 * by reflection from the key in its @SerializedName, since the class has no setters. Callers read
 * the address parts, coordinates, suggestions, token and verified flag through getters. equals,
 * hashCode and toString each cover all 44 fields in one shared order, from tokenDTO to verified.
 * So two responses that equals accepts also hash alike, provided Token and HomeLocationSuggestion
 * keep their own equals and hashCode consistent.
 */
package com.dortevik.hm.core.promonitoring.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * The class is final, so the instanceof test in equals accepts only this exact class and equals
 * stays symmetric.
 */
public final class HomeLocationValidation {
    /**
     * Fields are set only by Gson through the implicit no-arg constructor plus reflection. A key
     * missing from the JSON leaves a reference field null and a boolean field false.
     */
    @SerializedName(value = "address")
    private String address;
    @SerializedName(value = "address2")
    private String address2;
    @SerializedName(value = "city")
    private String city;
    @SerializedName(value = "county")
    private String county;
    /**
     * Boxed Float, so null (no coordinate in the response) stays distinct from 0.0. Values are
     * held at float precision.
     */
    @SerializedName(value = "latitude")
    private Float latitude;
    @SerializedName(value = "longitude")
    private Float longitude;
    @SerializedName(value = "state")
    private String state;
    @SerializedName(value = "streetName")
    private String streetName;
    @SerializedName(value = "streetNumber")
    private String streetNumber;
    @SerializedName(value = "streetPostDirection")
    private String streetPostDirection;
    @SerializedName(value = "streetPreDirection")
    private String streetPreDirection;
    @SerializedName(value = "streetSuffix")
    private String streetSuffix;
    /**
     * hasSuggestions is stored and compared on its own, so equals does not tie it to whether this
     * list is null, empty or filled. A missing key (null) and an empty JSON array are unequal
     * here.
     */
    @SerializedName(value = "suggestions")
    private List<HomeLocationSuggestion> suggestions;
    @SerializedName(value = "suite")
    private String suite;
    @SerializedName(value = "suiteName")
    private String suiteName;
    @SerializedName(value = "suiteNumber")
    private String suiteNumber;
    /**
     * Compared and hashed first, using Token's own equals and hashCode.
     */
    @SerializedName(value = "tokenDTO")
    private Token tokenDTO;
    @SerializedName(value = "township")
    private String township;
    /**
     * Primitive, so a response without this key reads as false, the same as an explicit false, and
     * equals cannot tell the two apart.
     */
    @SerializedName(value = "verified")
    private boolean verified;
    @SerializedName(value = "zipcode")
    private String zipcode;
    @SerializedName(value = "zipplus4")
    private String zipplus4;
    /**
     * The *Changed flags, hasSuggestions, invalidSuiteNumber and all fd, md, pd and psap fields
     * have no getter in this class. Within it, only equals, hashCode and toString read them.
     */
    @SerializedName(value = "cityChanged")
    private boolean cityChanged;
    @SerializedName(value = "hasSuggestions")
    private boolean hasSuggestions;
    @SerializedName(value = "invalidSuiteNumber")
    private boolean invalidSuiteNumber;
    @SerializedName(value = "stateChanged")
    private boolean stateChanged;
    /**
     * One flag sits next to both streetPreDirection and streetPostDirection in equals, hashCode
     * and toString. Every other checked part has its own flag.
     */
    @SerializedName(value = "streetDirectionChanged")
    private boolean streetDirectionChanged;
    @SerializedName(value = "streetNameChanged")
    private boolean streetNameChanged;
    @SerializedName(value = "streetNumberChanged")
    private boolean streetNumberChanged;
    @SerializedName(value = "streetSuffixChanged")
    private boolean streetSuffixChanged;
    @SerializedName(value = "suiteNumberChanged")
    private boolean suiteNumberChanged;
    @SerializedName(value = "zipcodeChanged")
    private boolean zipcodeChanged;
    @SerializedName(value = "zipplus4Changed")
    private boolean zipplus4Changed;
    /**
     * Declared in Id, Name, Phone order, but equals, hashCode and toString visit each of the four
     * groups as Name, Id, Phone. A new field must be added to all three methods in the same
     * position.
     */
    @SerializedName(value = "fdId")
    private String fdId;
    @SerializedName(value = "fdName")
    private String fdName;
    @SerializedName(value = "fdPhone")
    private String fdPhone;
    @SerializedName(value = "mdId")
    private String mdId;
    @SerializedName(value = "mdName")
    private String mdName;
    @SerializedName(value = "mdPhone")
    private String mdPhone;
    @SerializedName(value = "pdId")
    private String pdId;
    @SerializedName(value = "pdName")
    private String pdName;
    @SerializedName(value = "pdPhone")
    private String pdPhone;
    @SerializedName(value = "psapId")
    private String psapId;
    @SerializedName(value = "psapName")
    private String psapName;
    @SerializedName(value = "psapPhone")
    private String psapPhone;

    /**
     * Getters return the stored reference as is, with no copy and no null check.
     */
    public final String getAddress() {
        return this.address;
    }

    public final String getAddress2() {
        return this.address2;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getCounty() {
        return this.county;
    }

    /**
     * May return null. Unboxing the result into a float then throws NullPointerException.
     */
    public final Float getLatitude() {
        return this.latitude;
    }

    public final Float getLongitude() {
        return this.longitude;
    }

    public final String getState() {
        return this.state;
    }

    public final String getStreetName() {
        return this.streetName;
    }

    public final String getStreetNumber() {
        return this.streetNumber;
    }

    public final String getStreetPostDirection() {
        return this.streetPostDirection;
    }

    public final String getStreetPreDirection() {
        return this.streetPreDirection;
    }

    public final String getStreetSuffix() {
        return this.streetSuffix;
    }

    /**
     * Returns the list object held by this instance, so a caller that changes it also changes this
     * object's equals and hashCode results.
     */
    public final List<HomeLocationSuggestion> getSuggestions() {
        return this.suggestions;
    }

    public final String getSuite() {
        return this.suite;
    }

    public final String getSuiteName() {
        return this.suiteName;
    }

    public final String getSuiteNumber() {
        return this.suiteNumber;
    }

    public final Token getTokenDTO() {
        return this.tokenDTO;
    }

    public final String getTownship() {
        return this.township;
    }

    /**
     * Returns false both for an explicit false and for a response that lacked the key.
     */
    public final boolean getVerified() {
        return this.verified;
    }

    public final String getZipcode() {
        return this.zipcode;
    }

    public final String getZipplus4() {
        return this.zipplus4;
    }

    /**
     * Returns at the first mismatching field, so the order of checks affects only cost, not the
     * result. Reference fields go through Intrinsics.areEqual, which treats two nulls as equal and
     * otherwise calls equals on this object's value, so a null field never throws here.
     */
    @Override
    public boolean equals(Object other) {
        // Same instance: all 44 field comparisons are skipped.
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(other instanceof HomeLocationValidation)) {
            return false;
        }
        HomeLocationValidation that = (HomeLocationValidation) other;
        if (!Intrinsics.areEqual(this.tokenDTO, that.tokenDTO)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.state, that.state)) {
            return false;
        }
        if (this.stateChanged != that.stateChanged) {
            return false;
        }
        if (!Intrinsics.areEqual(this.city, that.city)) {
            return false;
        }
        if (this.cityChanged != that.cityChanged) {
            return false;
        }
        if (!Intrinsics.areEqual(this.address, that.address)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.address2, that.address2)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.streetName, that.streetName)) {
            return false;
        }
        if (this.streetNameChanged != that.streetNameChanged) {
            return false;
        }
        if (!Intrinsics.areEqual(this.streetNumber, that.streetNumber)) {
            return false;
        }
        if (this.streetNumberChanged != that.streetNumberChanged) {
            return false;
        }
        if (!Intrinsics.areEqual(this.streetPreDirection, that.streetPreDirection)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.streetPostDirection, that.streetPostDirection)) {
            return false;
        }
        if (this.streetDirectionChanged != that.streetDirectionChanged) {
            return false;
        }
        if (!Intrinsics.areEqual(this.streetSuffix, that.streetSuffix)) {
            return false;
        }
        if (this.streetSuffixChanged != that.streetSuffixChanged) {
            return false;
        }
        if (this.hasSuggestions != that.hasSuggestions) {
            return false;
        }
        // List equality is element by element in order, so the same suggestions in a different
        // order make two responses unequal.
        if (!Intrinsics.areEqual(this.suggestions, that.suggestions)) {
            return false;
        }
        // Float.equals compares bit patterns: two NaN values are equal, while 0.0f and -0.0f are
        // not, matching Float.hashCode in hashCode.
        if (!Intrinsics.areEqual(this.latitude, that.latitude)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.longitude, that.longitude)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.zipcode, that.zipcode)) {
            return false;
        }
        if (this.zipcodeChanged != that.zipcodeChanged) {
            return false;
        }
        if (!Intrinsics.areEqual(this.zipplus4, that.zipplus4)) {
            return false;
        }
        if (this.zipplus4Changed != that.zipplus4Changed) {
            return false;
        }
        if (!Intrinsics.areEqual(this.township, that.township)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.county, that.county)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.suite, that.suite)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.suiteName, that.suiteName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.suiteNumber, that.suiteNumber)) {
            return false;
        }
        if (this.suiteNumberChanged != that.suiteNumberChanged) {
            return false;
        }
        // invalidSuiteNumber has no matching value field. It is compared right after
        // suiteNumberChanged, the same slot it takes in hashCode.
        if (this.invalidSuiteNumber != that.invalidSuiteNumber) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fdName, that.fdName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fdId, that.fdId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fdPhone, that.fdPhone)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mdName, that.mdName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mdId, that.mdId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.mdPhone, that.mdPhone)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pdName, that.pdName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pdId, that.pdId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.pdPhone, that.pdPhone)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.psapName, that.psapName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.psapId, that.psapId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.psapPhone, that.psapPhone)) {
            return false;
        }
        // verified is the last check, matching its place as the final term of hashCode.
        if (this.verified != that.verified) {
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in equals order as h = h * 31 + fieldHash, with int overflow wrapping
     * silently. Booleans add Boolean.hashCode, 1231 for true and 1237 for false. Example: tokenDTO
     * null and state null give (0 * 31 + 0) * 31 + 1237 = 1237 after a false stateChanged.
     */
    @Override
    public int hashCode() {
        // Every reference field contributes 0 when null, so hashCode tolerates the same absent
        // fields that equals does.
        int addressHash = (((((((((((((((((((((((this.tokenDTO == null ? 0 : this.tokenDTO.hashCode()) * 31) + (this.state == null ? 0 : this.state.hashCode())) * 31) + Boolean.hashCode(this.stateChanged)) * 31) + (this.city == null ? 0 : this.city.hashCode())) * 31) + Boolean.hashCode(this.cityChanged)) * 31) + (this.address == null ? 0 : this.address.hashCode())) * 31) + (this.address2 == null ? 0 : this.address2.hashCode())) * 31) + (this.streetName == null ? 0 : this.streetName.hashCode())) * 31) + Boolean.hashCode(this.streetNameChanged)) * 31) + (this.streetNumber == null ? 0 : this.streetNumber.hashCode())) * 31) + Boolean.hashCode(this.streetNumberChanged)) * 31) + (this.streetPreDirection == null ? 0 : this.streetPreDirection.hashCode())) * 31;
        // Each intermediate such as addressHash already ends with * 31, so the next field's hash
        // is only added. A field inserted later must keep that pattern, or it shifts every later
        // term.
        String streetPostDirection = this.streetPostDirection;
        int directionHash = (((addressHash + (streetPostDirection == null ? 0 : streetPostDirection.hashCode())) * 31) + Boolean.hashCode(this.streetDirectionChanged)) * 31;
        String streetSuffix = this.streetSuffix;
        // A response without a suggestions list contributes 0 for it, like any other null field.
        int suggestionsHash = (((((((directionHash + (streetSuffix == null ? 0 : streetSuffix.hashCode())) * 31) + Boolean.hashCode(this.streetSuffixChanged)) * 31) + Boolean.hashCode(this.hasSuggestions)) * 31) + (this.suggestions == null ? 0 : this.suggestions.hashCode())) * 31;
        Float latitude = this.latitude;
        // Float.hashCode is floatToIntBits, so 0.0f adds 0 while -0.0f adds a different value, the
        // same distinction equals makes.
        int latitudeHash = (suggestionsHash + (latitude == null ? 0 : latitude.hashCode())) * 31;
        Float longitude = this.longitude;
        int zipcodeHash = (((((latitudeHash + (longitude == null ? 0 : longitude.hashCode())) * 31) + (this.zipcode == null ? 0 : this.zipcode.hashCode())) * 31) + Boolean.hashCode(this.zipcodeChanged)) * 31;
        String zipplus4 = this.zipplus4;
        // Covers zipplus4 through psapId, including both *Changed flags, invalidSuiteNumber and
        // the Name, Id, Phone groups, so that every field equals compares also feeds the hash.
        int agenciesHash = (((((((((((((((((((((((((((((((((((((((zipcodeHash + (zipplus4 == null ? 0 : zipplus4.hashCode())) * 31) + Boolean.hashCode(this.zipplus4Changed)) * 31) + (this.township == null ? 0 : this.township.hashCode())) * 31) + (this.county == null ? 0 : this.county.hashCode())) * 31) + (this.suite == null ? 0 : this.suite.hashCode())) * 31) + (this.suiteName == null ? 0 : this.suiteName.hashCode())) * 31) + (this.suiteNumber == null ? 0 : this.suiteNumber.hashCode())) * 31) + Boolean.hashCode(this.suiteNumberChanged)) * 31) + Boolean.hashCode(this.invalidSuiteNumber)) * 31) + (this.fdName == null ? 0 : this.fdName.hashCode())) * 31) + (this.fdId == null ? 0 : this.fdId.hashCode())) * 31) + (this.fdPhone == null ? 0 : this.fdPhone.hashCode())) * 31) + (this.mdName == null ? 0 : this.mdName.hashCode())) * 31) + (this.mdId == null ? 0 : this.mdId.hashCode())) * 31) + (this.mdPhone == null ? 0 : this.mdPhone.hashCode())) * 31) + (this.pdName == null ? 0 : this.pdName.hashCode())) * 31) + (this.pdId == null ? 0 : this.pdId.hashCode())) * 31) + (this.pdPhone == null ? 0 : this.pdPhone.hashCode())) * 31) + (this.psapName == null ? 0 : this.psapName.hashCode())) * 31) + (this.psapId == null ? 0 : this.psapId.hashCode())) * 31;
        String psapPhone = this.psapPhone;
        // The last term has no trailing * 31. With a running value h, the result is h * 31 + 1231
        // when verified is true and h * 31 + 1237 when false.
        return ((agenciesHash + (psapPhone != null ? psapPhone.hashCode() : 0)) * 31) + Boolean.hashCode(this.verified);
    }

    /**
     * Copies every field into a local, then concatenates them in equals order. Null references
     * print as "null", tokenDTO and each suggestion print through their own toString, and the
     * output includes coordinates and every phone field.
     */
    @Override
    public String toString() {
        Token token = this.tokenDTO;
        String state = this.state;
        boolean stateChanged = this.stateChanged;
        String city = this.city;
        boolean cityChanged = this.cityChanged;
        String address = this.address;
        String address2 = this.address2;
        String streetName = this.streetName;
        boolean streetNameChanged = this.streetNameChanged;
        String streetNumber = this.streetNumber;
        boolean streetNumberChanged = this.streetNumberChanged;
        String streetPreDirection = this.streetPreDirection;
        String streetPostDirection = this.streetPostDirection;
        boolean streetDirectionChanged = this.streetDirectionChanged;
        String streetSuffix = this.streetSuffix;
        boolean streetSuffixChanged = this.streetSuffixChanged;
        boolean hasSuggestions = this.hasSuggestions;
        List<HomeLocationSuggestion> suggestions = this.suggestions;
        Float latitude = this.latitude;
        Float longitude = this.longitude;
        String zipcode = this.zipcode;
        boolean zipcodeChanged = this.zipcodeChanged;
        String zipplus4 = this.zipplus4;
        boolean zipplus4Changed = this.zipplus4Changed;
        String township = this.township;
        String county = this.county;
        String suite = this.suite;
        String suiteName = this.suiteName;
        String suiteNumber = this.suiteNumber;
        boolean suiteNumberChanged = this.suiteNumberChanged;
        boolean invalidSuiteNumber = this.invalidSuiteNumber;
        String fdName = this.fdName;
        String fdId = this.fdId;
        String fdPhone = this.fdPhone;
        String mdName = this.mdName;
        String mdId = this.mdId;
        String mdPhone = this.mdPhone;
        String pdName = this.pdName;
        String pdId = this.pdId;
        String pdPhone = this.pdPhone;
        String psapName = this.psapName;
        String psapId = this.psapId;
        String psapPhone = this.psapPhone;
        boolean verified = this.verified;
        // Format is ClassName(name=value, ...), with booleans as true or false and Float values in
        // Java's default float text.
        return "HomeLocationValidation(tokenDTO=" + token + ", state=" + state + ", stateChanged=" + stateChanged + ", city=" + city + ", cityChanged=" + cityChanged + ", address=" + address + ", address2=" + address2 + ", streetName=" + streetName + ", streetNameChanged=" + streetNameChanged + ", streetNumber=" + streetNumber + ", streetNumberChanged=" + streetNumberChanged + ", streetPreDirection=" + streetPreDirection + ", streetPostDirection=" + streetPostDirection + ", streetDirectionChanged=" + streetDirectionChanged + ", streetSuffix=" + streetSuffix + ", streetSuffixChanged=" + streetSuffixChanged + ", hasSuggestions=" + hasSuggestions + ", suggestions=" + suggestions + ", latitude=" + latitude + ", longitude=" + longitude + ", zipcode=" + zipcode + ", zipcodeChanged=" + zipcodeChanged + ", zipplus4=" + zipplus4 + ", zipplus4Changed=" + zipplus4Changed + ", township=" + township + ", county=" + county + ", suite=" + suite + ", suiteName=" + suiteName + ", suiteNumber=" + suiteNumber + ", suiteNumberChanged=" + suiteNumberChanged + ", invalidSuiteNumber=" + invalidSuiteNumber + ", fdName=" + fdName + ", fdId=" + fdId + ", fdPhone=" + fdPhone + ", mdName=" + mdName + ", mdId=" + mdId + ", mdPhone=" + mdPhone + ", pdName=" + pdName + ", pdId=" + pdId + ", pdPhone=" + pdPhone + ", psapName=" + psapName + ", psapId=" + psapId + ", psapPhone=" + psapPhone + ", verified=" + verified + ")";
    }
}
