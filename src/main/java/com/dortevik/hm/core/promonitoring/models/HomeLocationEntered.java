/*
 * Holds one entered address as an immutable value, the model that submitHomeLocation takes. Each
 * field maps to a JSON key of the same name through Gson's SerializedName. Fields are set only in
 * the constructor, which rejects null for seven core fields (state, city, address, streetName,
 * streetNumber, zipcode, zipplus4) and accepts null for the other eleven. equals, hashCode and
 * toString cover all eighteen fields, and hashCode relies on those seven being non-null. Only six
 * fields have getters; in this class the rest are reached only through the value methods, or
 * reflectively by serialization.
 */
package com.dortevik.hm.core.promonitoring.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class HomeLocationEntered {

    /**
     * latitude and longitude are boxed Float, so a caller may pass null for them as well as for
     * the other unchecked optional fields.
     */
    public HomeLocationEntered(String state, String city, String address, String address2, String streetName,
    String streetNumber, String zipcode, String zipplus4, String streetPreDirection, String streetPostDirection,
    String streetSuffix, Float latitude, Float longitude, String township, String county, String suite,
    String suiteName, String suiteNumber) {
        // Each check throws before any field is assigned, so a null in one of these seven
        // parameters means no object is built. address2, the directions, the suffix, the
        // coordinates, township, county and the suite fields skip this check.
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(city, "city");
        Intrinsics.checkNotNullParameter(address, "address");
        Intrinsics.checkNotNullParameter(streetName, "streetName");
        Intrinsics.checkNotNullParameter(streetNumber, "streetNumber");
        Intrinsics.checkNotNullParameter(zipcode, "zipcode");
        Intrinsics.checkNotNullParameter(zipplus4, "zipplus4");
        // Values are stored as passed, with no trimming or normalization, so equals later treats "
        // 12" and "12" as different street numbers.
        this.state = state;
        this.city = city;
        this.address = address;
        this.address2 = address2;
        this.streetName = streetName;
        this.streetNumber = streetNumber;
        this.zipcode = zipcode;
        this.zipplus4 = zipplus4;
        this.streetPreDirection = streetPreDirection;
        this.streetPostDirection = streetPostDirection;
        this.streetSuffix = streetSuffix;
        this.latitude = latitude;
        this.longitude = longitude;
        this.township = township;
        this.county = county;
        this.suite = suite;
        this.suiteName = suiteName;
        this.suiteNumber = suiteNumber;
    }

    /**
     * Each SerializedName repeats the Java field name, which keeps the JSON key fixed even if the
     * field is renamed.
     */
    @SerializedName("state")
    private final String state;
    @SerializedName("city")
    private final String city;
    @SerializedName("address")
    private final String address;
    @SerializedName("address2")
    private final String address2;
    @SerializedName("streetName")
    private final String streetName;
    @SerializedName("streetNumber")
    private final String streetNumber;
    @SerializedName("zipcode")
    private final String zipcode;
    @SerializedName("zipplus4")
    private final String zipplus4;
    @SerializedName("streetPreDirection")
    private final String streetPreDirection;
    @SerializedName("streetPostDirection")
    private final String streetPostDirection;
    @SerializedName("streetSuffix")
    private final String streetSuffix;
    /**
     * Equality on these boxed coordinates goes through Float.equals, which compares bit patterns,
     * so 0.0f and -0.0f differ while NaN equals NaN.
     */
    @SerializedName("latitude")
    private final Float latitude;
    @SerializedName("longitude")
    private final Float longitude;
    @SerializedName("township")
    private final String township;
    @SerializedName("county")
    private final String county;
    @SerializedName("suite")
    private final String suite;
    @SerializedName("suiteName")
    private final String suiteName;
    @SerializedName("suiteNumber")
    private final String suiteNumber;

    /**
     * Getters exist only for address, address2, city, state, zipcode and zipplus4. address2 may
     * return null; for a constructor-built instance, the other five never do.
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

    public final String getState() {
        return state;
    }

    public final String getZipcode() {
        return zipcode;
    }

    public final String getZipplus4() {
        return zipplus4;
    }

    /**
     * Compares fields in declaration order and stops at the first mismatch through the && chain.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof is also false for null, so equals(null) returns false without a separate
        // check, and the final class keeps the comparison symmetric.
        if (!(obj instanceof HomeLocationEntered)) return false;
        HomeLocationEntered other = (HomeLocationEntered) obj;
        
        // Intrinsics.areEqual is a null-safe equals: two nulls match, but a null against a value
        // does not, so absent optional fields such as suite compare as equal only when both are
        // absent.
        return Intrinsics.areEqual(state, other.state) &&
               Intrinsics.areEqual(city, other.city) &&
               Intrinsics.areEqual(address, other.address) &&
               Intrinsics.areEqual(address2, other.address2) &&
               Intrinsics.areEqual(streetName, other.streetName) &&
               Intrinsics.areEqual(streetNumber, other.streetNumber) &&
               Intrinsics.areEqual(zipcode, other.zipcode) &&
               Intrinsics.areEqual(zipplus4, other.zipplus4) &&
               Intrinsics.areEqual(streetPreDirection, other.streetPreDirection) &&
               Intrinsics.areEqual(streetPostDirection, other.streetPostDirection) &&
               Intrinsics.areEqual(streetSuffix, other.streetSuffix) &&
               Intrinsics.areEqual(latitude, other.latitude) &&
               Intrinsics.areEqual(longitude, other.longitude) &&
               Intrinsics.areEqual(township, other.township) &&
               Intrinsics.areEqual(county, other.county) &&
               Intrinsics.areEqual(suite, other.suite) &&
               Intrinsics.areEqual(suiteName, other.suiteName) &&
               Intrinsics.areEqual(suiteNumber, other.suiteNumber);
    }

    /**
     * Uses the usual 31-multiplier accumulation over the same fields equals compares, so equal
     * objects get equal hashes; int overflow simply wraps.
     */
    @Override
    public int hashCode() {
        // The direct hashCode calls on state, city, address, streetName, streetNumber, zipcode and
        // zipplus4 rely on the constructor's non-null checks; every other field is guarded.
        int result = state.hashCode();
        result = 31 * result + city.hashCode();
        result = 31 * result + address.hashCode();
        // A null optional field contributes 0, so only the multiplication applies: with a running
        // result of 100 and address2 null, the result becomes 3100.
        result = 31 * result + (address2 != null ? address2.hashCode() : 0);
        result = 31 * result + streetName.hashCode();
        result = 31 * result + streetNumber.hashCode();
        result = 31 * result + zipcode.hashCode();
        result = 31 * result + zipplus4.hashCode();
        result = 31 * result + (streetPreDirection != null ? streetPreDirection.hashCode() : 0);
        result = 31 * result + (streetPostDirection != null ? streetPostDirection.hashCode() : 0);
        result = 31 * result + (streetSuffix != null ? streetSuffix.hashCode() : 0);
        // Float.hashCode comes from the same bits Float.equals compares, which keeps the
        // coordinate hash consistent with equals.
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (township != null ? township.hashCode() : 0);
        result = 31 * result + (county != null ? county.hashCode() : 0);
        result = 31 * result + (suite != null ? suite.hashCode() : 0);
        result = 31 * result + (suiteName != null ? suiteName.hashCode() : 0);
        result = 31 * result + (suiteNumber != null ? suiteNumber.hashCode() : 0);
        return result;
    }

    /**
     * Prints all eighteen fields, and string concatenation renders null values as the text null.
     */
    @Override
    public String toString() {
        return "HomeLocationEntered(state=" + state + ", city=" + city + ", address=" + address + 
               ", address2=" + address2 + ", streetName=" + streetName + ", streetNumber=" + streetNumber +
               ", zipcode=" + zipcode + ", zipplus4=" + zipplus4 + ", streetPreDirection=" + streetPreDirection +
               ", streetPostDirection=" + streetPostDirection + ", streetSuffix=" + streetSuffix +
               ", latitude=" + latitude + ", longitude=" + longitude + ", township=" + township +
               ", county=" + county + ", suite=" + suite + ", suiteName=" + suiteName +
               ", suiteNumber=" + suiteNumber + ")";
    }
}
