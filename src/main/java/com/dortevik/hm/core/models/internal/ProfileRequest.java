/*
 * Request body wrapping a Profile under "profile" with an integer status that nothing here
 * assigns, so it stays 0 unless Gson fills it.
 */
package com.dortevik.hm.core.models.internal;

import com.dortevik.hm.core.managers.net.models.BaseModel;
import com.dortevik.hm2.core.model.Profile;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ProfileRequest extends BaseModel {
    @SerializedName("profile")
    private Profile profile;

    @SerializedName("status")
    private int status;

    public ProfileRequest(Profile profile) {
        this.profile = profile;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof ProfileRequest)) {
            return false;
        }

        ProfileRequest other = (ProfileRequest) o;

        //Comparing only relevant fields
        return other.status == status && other.profile.equals(profile);
    }

    /**
     * Hashes only the profile, which stays consistent with equals because equal requests have
     * equal profiles; equals itself calls other.profile.equals, so the other request's profile
     * must be non-null.
     */
    @Override
    public int hashCode() {
        return Objects.hash(profile);
    }

    public Profile getProfile() {
        return profile;
    }
}
