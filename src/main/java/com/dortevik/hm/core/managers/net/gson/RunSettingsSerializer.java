/*
 * Gson serializer for Mode.RunSettings, registered by WebApiHelper on each Gson it creates, so
 * request bodies holding run settings pass through it.
 */
package com.dortevik.hm.core.managers.net.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dortevik.hm.core.models.Mode;

import java.lang.reflect.Type;

public class RunSettingsSerializer implements JsonSerializer<Mode.RunSettings> {


    @Override
    public JsonElement serialize(Mode.RunSettings src, Type typeOfSrc, JsonSerializationContext context) {
        return null;
    }
}
