/*
 * Holds one structure as shown in the structure picker: an id, a display name, an array of sensors
 * and a selection flag. The constructor throws on a null id, name or sensors array through the
 * Intrinsics checks. After construction only the selection flag can change. equals, hashCode and
 * toString are all derived from the four fields.
 */
package com.dortevik.hm.ui.nest.login;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class NestStructureVO {
    private String id;
    private String name;
    /**
     * Stored as passed, and getSensors returns this same array reference, so a caller that writes
     * into the returned array changes this object.
     */
    private String[] sensors;
    /**
     * The adapter's click handler changes this flag. Because it takes part in equals and hashCode,
     * changing it also changes the hash of an object already held in a hash-based collection.
     */
    private boolean selected;

    public NestStructureVO(String id, String name, String[] sensors, boolean selected) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(sensors, "sensors");
        this.id = id;
        this.name = name;
        this.sensors = sensors;
        this.selected = selected;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String[] getSensors() {
        return this.sensors;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NestStructureVO)) {
            return false;
        }
        NestStructureVO nestStructureVO = (NestStructureVO) other;
        // Sensors are compared through Intrinsics.areEqual, which may compare array references rather than
        // contents, while hashCode hashes contents; the two are kept as they stand.
        return Intrinsics.areEqual(this.id, nestStructureVO.id) && Intrinsics.areEqual(this.name, nestStructureVO.name) && Intrinsics.areEqual(this.sensors, nestStructureVO.sensors) && this.selected == nestStructureVO.selected;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiplier of 31, in the order id, name, sensors,
        // selected. Arrays.hashCode hashes element contents, so two arrays with equal elements
        // give the same value.
        return (((((this.id.hashCode() * 31) + this.name.hashCode()) * 31) + Arrays.hashCode(this.sensors)) * 31) + Boolean.hashCode(this.selected);
    }

    @Override
    public String toString() {
        String id = this.id;
        String name = this.name;
        String sensorsText = Arrays.toString(this.sensors);
        boolean selected = this.selected;
        return "NestStructureVO(id=" + id + ", name=" + name + ", sensors=" + sensorsText + ", isSelected=" + selected + ")";
    }
}
