/*
 * Network event with a final addSensor flag that only the constructor can set.
 */
package com.dortevik.hm.core.events;

public final class DarwinBaseStationAddSensorEvent extends BaseNetworkEvent {
    private final boolean addSensor;

    public DarwinBaseStationAddSensorEvent(boolean addSensor) {
        this.addSensor = addSensor;
    }

    public final boolean isAddSensor() {
        return this.addSensor;
    }
}
