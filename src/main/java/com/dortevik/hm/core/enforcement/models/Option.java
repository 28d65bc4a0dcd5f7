/*
 * Gson-mapped upgrade choice with a type, display name, description and list of Offer entries,
 * compared by value across all four fields.
 */
package com.dortevik.hm.core.enforcement.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Option {

    @SerializedName("type")
    private String type;

    @SerializedName("displayName")
    private String displayName;

    @SerializedName("description")
    private String description;

    @SerializedName("offerings")
    private List<Offer> offerings;

    public List<Offer> getOfferings() {
        return offerings;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Option)) {
            return false;
        }
        Option that = (Option) other;
        // Null-tolerant comparison, so equals also works on options whose JSON lacked some fields.
        if (!Intrinsics.areEqual(this.type, that.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayName, that.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, that.description)) {
            return false;
        }

        // List equality compares offers in order through each Offer's own equals.
        return Intrinsics.areEqual(this.offerings, that.offerings);
    }

    @Override
    public int hashCode() {
        // Unlike equals, this dereferences every field, so all four must be set; e.g. an option
        // parsed without a description throws NullPointerException here.
        int result = type.hashCode();
        result = 31 * result + displayName.hashCode();
        result = 31 * result + description.hashCode();
        return 31 * result + offerings.hashCode();
    }

    @Override
    public String toString() {
        return "Option(type=" + type + ", display_name=" + displayName
                + ", description=" + description + ", offerings=" + offerings + ')';
    }
}
