/*
 * Push message for the "ProMonitoringAlertStateChangeEvent" category, filled through setters with
 * a state, a timestamp, a countdown start and a countdown length; getGraceState combines the two
 * countdown values.
 */
package com.dortevik.hm.core.managers.push.messages;

import com.dortevik.hm.core.models.GraceState;
import com.dortevik.hm.core.promonitoring.models.ProMonitoringAlertStatus;

public class ProMonitoringAlertStateMessage extends PushMessage {

    private ProMonitoringAlertStatus.ProState state;
    /**
     * Boxed Longs, so each field stays null until its setter is called.
     */
    private Long timestamp;
    private Long countdownStarted;
    private Long countdown;

    public ProMonitoringAlertStateMessage() {

        super("ProMonitoringAlertStateChangeEvent");
    }

    /**
     * Returns a GraceState only when both countdown values are set, e.g. a start of 1000 and a
     * countdown of 30 give new GraceState(1000, 30); if either value is null, the result is null.
     */
    public GraceState getGraceState() {

        if (countdownStarted != null && countdown != null)
            return new GraceState(countdownStarted, countdown);

        return null;
    }

    public ProMonitoringAlertStatus.ProState getState() {
        return state;
    }

    public void setCountdown(Long countdown) {
        this.countdown = countdown;
    }

    public void setCountdownStarted(Long countdownStarted) {
        this.countdownStarted = countdownStarted;
    }

    public void setState(ProMonitoringAlertStatus.ProState state) {
        this.state = state;
    }

    public void setTimestamp(Long timestamp) {
        // The timestamp is only stored and printed by toString; no getter returns it.
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {

        return super.toString()
                + "\nState: " + state
                + "\nTimestamp: " + timestamp
                + "\nCountdownStarted: " + countdownStarted
                + "\nCountdown: " + countdown;
    }
}
