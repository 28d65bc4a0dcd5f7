/*
 * Gson-mapped upgrade prompt holding a title, a description and a list of Option choices, exposed
 * through getters only and compared by value.
 */
package com.dortevik.hm.core.enforcement.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class UpgradeOptions {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("options")
    private List<Option> options;

    public String getDescription() {
        return description;
    }

    public List<Option> getOptions() {
        return options;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UpgradeOptions)) {
            return false;
        }
        UpgradeOptions that = (UpgradeOptions) other;
        // Null-tolerant comparisons, so two prompts that both lack a title or description still
        // compare equal.
        if (!Intrinsics.areEqual(this.title, that.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.description, that.description)) {
            return false;
        }

        // Matches only when both lists hold equal options in the same order, each compared through
        // Option.equals.
        return Intrinsics.areEqual(this.options, that.options);
    }

    @Override
    public int hashCode() {
        // Dereferences every field, so title, description and options must all be present; e.g. a
        // prompt parsed without options throws NullPointerException here.
        int result = title.hashCode();
        result = 31 * result + description.hashCode();
        return 31 * result + options.hashCode();
    }

    @Override
    public String toString() {
        return "UpgradeOptions(title=" + title + ", description="
                + description + ", options=" + options + ')';
    }
}
