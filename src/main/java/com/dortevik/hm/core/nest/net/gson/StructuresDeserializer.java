/*
 * Turns a JSON object into Structures by reading an optional status string and an optional
 * structures object. It keeps only entries that are objects containing a smoke_co_alarms key. Each
 * kept entry is parsed into a Structure by a separate default Gson and stored under its JSON key.
 * The result always gets a status and a map, "" and empty when those parts are absent.
 */
package com.dortevik.hm.core.nest.net.gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dortevik.hm.core.nest.models.Structures;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StructuresDeserializer implements JsonDeserializer<Structures>
{

    @Override
    public Structures deserialize(
            JsonElement json,
            Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException
    {
        // Input that is not a JSON object makes getAsJsonObject throw instead of returning null.
        JsonObject jsonObject = json.getAsJsonObject();
        Map<String, Structures.Structure> structures = new HashMap<>();
        String status = "";

        if (jsonObject != null)
        {
            JsonElement jsonElement = jsonObject.get("status");
            if (jsonElement != null)
            {
                // getAsString needs a primitive here; an object or array under status makes it
                // throw.
                status = jsonElement.getAsString();
            }
            // Returns null when the key is absent, which skips the loop and leaves the map empty.
            jsonObject = jsonObject.getAsJsonObject("structures");
            if (jsonObject != null)
            {
                // A fresh default Gson parses each entry, so adapters registered on the calling
                // Gson are not applied to Structure.
                Gson gson = new Gson();
                Set<String> keys = jsonObject.keySet();
                for (String key : keys)
                {
                    jsonElement = jsonObject.get(key);
                    // only entries that carry a smoke/CO alarm list are kept
                    if (jsonElement != null &&
                            jsonElement.isJsonObject() &&
                            jsonElement.getAsJsonObject().get("smoke_co_alarms") != null)
                    {
                        // Example: for
                        // {"status":"ok","structures":{"s1":{"smoke_co_alarms":["a"]},"s2":{"name":"x"}}},
                        // s2 fails the key check, so the result holds status ok and a one-entry
                        // map under s1.
                        Structures.Structure structure = gson.fromJson(jsonElement, Structures.Structure.class);

                        if (structure != null)
                        {
                            structures.put(key, structure);
                        }
                    }
                }
            }
        }

        // Built through the setters, so status and map go through their non-null checks, which
        // always pass because both locals start non-null.
        Structures result = new Structures();
        result.setStatus(status);
        result.setStructures(structures);

        return result;
    }
}
