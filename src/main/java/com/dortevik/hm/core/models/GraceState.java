/*
 * Holds the start and length of a fixed grace period and reports how many milliseconds of it
 * remain.
 */
package com.dortevik.hm.core.models;

public final class GraceState {

    private final long startTimeMillis;

    private final long durationSeconds;

    public GraceState(long startTimeMillis, long durationSeconds) {
        this.startTimeMillis = startTimeMillis;
        this.durationSeconds = durationSeconds;
    }

    public final long getDurationMillis() {
        return durationSeconds * 1000;
    }

    public final long getRemainingMillis() {
        long elapsed = System.currentTimeMillis() - startTimeMillis;
        long duration = getDurationMillis();
        // For example, a 30 s duration with 12000 ms elapsed gives 18000. An elapsed time of zero
        // or less gives the full duration.
        return elapsed >= duration ? 0 : 1 <= elapsed ? duration - elapsed : duration;
    }

}
