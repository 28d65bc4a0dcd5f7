/*
 * Counts down a span of milliseconds from a start time, recomputing the remainder from the wall
 * clock on each refresh and exposing it rounded up to whole seconds, with a flag telling whether
 * the seconds value moved on the last update.
 */
package com.dortevik.hm.core.models;

public class TimerModel {

    private long startTime;
    private long endTime;
    private long remainingMillis;
    private int remainingSeconds;

    private int counter;

    private boolean changed;

    private TimerModel() {}

    public static TimerModel createFromNow(long endTime) {
        return create(now(), endTime);
    }

    /**
     * endTime acts as a length in milliseconds from startTime, since refresh subtracts elapsed
     * time from it. remainingSeconds starts at 0, so the first refresh with time left marks a
     * change.
     */
    public static TimerModel create(long startTime, long endTime) {
        TimerModel tm = new TimerModel();

        tm.startTime = startTime;
        tm.endTime = endTime;
        tm.remainingMillis = endTime;
        tm.remainingSeconds = 0;
        tm.counter = 0;
        tm.changed = false;

        return tm;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /**
     * Zeroes the remainder only when it has dropped below t, e.g. 400 ms left with t of 1000 ends
     * the timer at once.
     */
    public void expire(long t) {
        if (remainingMillis < t) {
            remainingMillis = 0;
            updateRemainingSeconds();
        }
    }

    public int pollRemainingSeconds() {
        changed = false;
        return remainingSeconds;
    }

    public boolean isFinished() {
        return remainingMillis == 0;
    }

    public long getRemainingMillis() {
        return remainingMillis;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * Once remainingMillis hits 0 it is no longer recomputed. A computed value below 0 is
     * clamped to 0, so isFinished, which tests for exactly 0, becomes true.
     */
    public void refresh() {
        if (remainingMillis > 0) {
            // E.g. startTime 10000, endTime 5000 and now 12500 leave 2500 ms, which rounds up to 3
            // seconds.
            remainingMillis = Math.max(0L, endTime - (now() - startTime));
        }
        updateRemainingSeconds();
    }

    private void updateRemainingSeconds() {
        int remainSecond = (int) Math.ceil(remainingMillis / 1000f);

        // changed reflects only the latest update, so a later refresh with the same second count
        // clears a change not yet polled.
        changed = (remainingSeconds != remainSecond);
        if (changed) {
            remainingSeconds = remainSecond;
        }
    }
}
