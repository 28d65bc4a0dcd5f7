package com.dortevik.hm.core.nest.models

import com.dortevik.hm.core.models.Device

/**
 * Smoke and CO sensors base model
 */
class NestDevice(val device: Device) {

    /** Smoke and CO sensors status */
    enum class Status(val code: Int) {
        /** both sensors are normal */
        BOTH_NORMAL(0),
        /** CO sensor is in the Emergency state */
        CO_EMERGENCY(1),
        /** smoke sensor is in the Emergency state */
        SMOKE_EMERGENCY(2),
        /** Both, CO and smoke sensors are in the emergency state */
        BOTH_EMERGENCY(3);

        companion object {

            /** returns Status that match to specified [code], or [BOTH_NORMAL] if none does */
            fun fromCode(code: Int): Status {
                // Linear scan over four values; for example, code 2 returns SMOKE_EMERGENCY.
                for (status in values()) {
                    if (status.code == code) return status
                }
                // An unknown code such as 7 or -1 falls back to BOTH_NORMAL, so unexpected values
                // read as no emergency.
                return BOTH_NORMAL
            }
        }
    }

    fun getStatus(): Status {
        // The status comes from the wrapped device's own status code, so it reflects that object
        // and is not cached here.
        return Status.fromCode(device.status.sensorStatusValue)
    }
}
