/*
 * Gson-mapped model of the current tier, the tiers available, and features grouped under string
 * keys. The no-argument constructor sets empty defaults, so fields missing from the JSON stay
 * non-null instead of being left unset.
 */
package com.dortevik.hm.core.enforcement.models;

import com.google.gson.annotations.SerializedName;

import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FeatureList {

    @SerializedName("tier")
    private String tier;

    @SerializedName("availableTiers")
    private List<String> availableTiers;

    @SerializedName("features")
    private Map<String, List<Feature>> features;

    public FeatureList() {
        tier = "";
        // Kotlin's empty list cannot be modified, so tiers must be replaced through
        // setAvailableTiers rather than added to this list.
        availableTiers = CollectionsKt.emptyList();
        features = new HashMap<>();
    }

    public Map<String, List<Feature>> getFeatures() {
        return features;
    }

    public String getTier() {
        return tier;
    }

    public void setFeatures(Map<String, List<Feature>> map) {
        this.features = map;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public void setAvailableTiers(List<String> tiers) {
        this.availableTiers = tiers;
    }
}
