/*
 * Models a structures response: a status string plus a map from key to Structure, where each
 * Structure holds a name, identifiers, alarm states and a selection flag. Both fields start
 * non-null, and the setters fail on null through Kotlin's parameter checks. StructuresDeserializer
 * fills instances through those setters.
 */
package com.dortevik.hm.core.nest.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class Structures
{
    @SerializedName("status")
    private String status = "";

    @SerializedName("structures")
    private Map<String, Structure> structures = new HashMap<>();

    /**
     * Returns the map itself rather than a copy, so any change a caller makes to it changes this
     * instance.
     */
    public final Map<String, Structure> getStructures()
    {
        return this.structures;
    }

    public final void setStatus(String str) {
        // Kotlin's check throws right away when str is null, before the field is touched.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.status = str;
    }

    public final void setStructures(Map<String, Structure> map) {
        Intrinsics.checkNotNullParameter(map, "<set-?>");
        this.structures = map;
    }

    public static final class Structure
    {
        /**
         * Defaults to an empty array, so reading a structure that has no alarm list gives length
         * zero instead of null.
         */
        @SerializedName("smoke_co_alarms")
        private String[] smokeCoAlarms = new String[0];

        @SerializedName("name")
        private String name = "";

        @SerializedName("country_code")
        private String countryCode = "";

        @SerializedName("time_zone")
        private String timeZone = "";

        @SerializedName("structure_id")
        private String structureId = "";

        @SerializedName("co_alarm_state")
        private String coAlarmState = "";

        @SerializedName("smoke_alarm_state")
        private String smokeAlarmState = "";


        /**
         * This flag defaults to false and is set by callers through setUserSelected to mark a
         * structure as chosen.
         */
        @SerializedName("userSelected")
        private boolean userSelected;

        public final String getName()
        {
            return this.name;
        }

        /**
         * Hands out the stored array itself, so writes into it change this structure.
         */
        public final String[] getSmokeCoAlarms()
        {
            return this.smokeCoAlarms;
        }

        public final String getStructureId()
        {
            return this.structureId;
        }

        public final boolean isUserSelected() {
            return this.userSelected;
        }
        public final void setUserSelected(boolean z) {
            this.userSelected = z;
        }
    }
}
