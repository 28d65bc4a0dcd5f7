/*
 * Gson deserializer that turns a JSON object with tier, availableTiers and features fields into a
 * FeatureList. deserialize first reads the tier names through parseTiers. For each name it takes
 * the matching array from features and maps its strings through Feature.Companion.fromName, using
 * parseFeatures. A tier whose array is empty is left out of the map but stays in availableTiers.
 */
package com.dortevik.hm.core.enforcement.net.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dortevik.hm.core.enforcement.models.Feature;
import com.dortevik.hm.core.enforcement.models.FeatureList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FeatureListDeserializer implements JsonDeserializer<FeatureList> {
    @Override
    public FeatureList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject root = json.getAsJsonObject();
        String tier = root.get("tier").getAsString();
        JsonObject featuresObject = root.getAsJsonObject("features");
        List<String> availableTiers = parseTiers(root.get("availableTiers").getAsJsonArray());
        Map<String, List<Feature>> featuresByTier = new HashMap<>();
        int size = availableTiers.size();
        for (int i = 0; i < size; i++) {
            String tierName = availableTiers.get(i);
            // Each listed tier needs a key in features, because an absent key makes get return
            // null and this line then throws a NullPointerException.
            JsonArray tierFeatures = featuresObject.get(tierName).getAsJsonArray();
            List<Feature> featuresList = parseFeatures(tierFeatures);
            // For example, tiers "a" and "b" with features {"a":[], "b":["n"]} give a map that
            // holds only "b", so readers must treat an absent tier as having no features.
            if (!featuresList.isEmpty()) {
                featuresByTier.put(tierName, featuresList);
            }
        }
        FeatureList flModel = new FeatureList();
        flModel.setTier(tier);
        flModel.setAvailableTiers(availableTiers);
        flModel.setFeatures(featuresByTier);
        return flModel;
    }

    private List<String> parseTiers(JsonArray array) {
        ArrayList<String> tiers = new ArrayList<>();
        int size = array.size();
        for (int i = 0; i < size; i++) {
            tiers.add(array.get(i).getAsString());
        }
        return tiers;
    }

    private List<Feature> parseFeatures(JsonArray array) {
        ArrayList<Feature> features = new ArrayList<>();
        int size = array.size();
        for (int i = 0; i < size; i++) {
            String name = array.get(i).getAsString();
            Feature.Companion companion = Feature.Companion;
            features.add(companion.fromName(name));
        }
        return features;
    }
}
