/*
 * Mutable holder of a playback window index, a position and a play-when-ready flag, with value
 * equality over those three fields. The masked constructor replaces the selected arguments with
 * defaults. The no-argument constructor passes mask 7, so a fresh state is window 0, position 0,
 * whenReady true, even though it passes false.
 */
package com.dortevik.hm.ui.butterfleye.playback.player;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PlayerState {
    private long position;
    private int window;
    private boolean whenReady;

    public PlayerState() {
        this(0, 0, false, 7, null);
    }

    public PlayerState(int window, long position, boolean whenReady) {
        this.window = window;
        this.position = position;
        this.whenReady = whenReady;
    }

    public final boolean isWhenReady() {
        return this.whenReady;
    }

    public final int getWindow() {
        return this.window;
    }

    public final long getPosition() {
        return this.position;
    }

    public final void setWindow(int window) {
        this.window = window;
    }

    // Bits of mask select the defaults: 1 = window, 2 = position, 4 = whenReady
    public PlayerState(int window, long position, boolean whenReady, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 with (3, 900, false) gives window 3, position 0 and whenReady false.
        this((mask & 1) != 0 ? 0 : window, (mask & 2) != 0 ? 0L : position, (mask & 4) != 0 ? true : whenReady);
    }

    public final void setPosition(long position) {
        this.position = position;
    }

    public final void setWhenReady(boolean whenReady) {
        this.whenReady = whenReady;
    }

    @Override
    public String toString() {
        return "PlayerState(window=" + this.window + ", position=" + this.position + ", whenReady=" + this.whenReady + ")";
    }

    /**
     * The fields are mutable, so changing one after the object is used as a hash key changes its
     * hash.
     */
    @Override
    public int hashCode() {
        // Each field is combined with a factor of 31, and the long's two halves are folded
        // together with XOR. For example, window 1, position 5, whenReady true gives (31 + 5) * 31
        // + 1 = 1117.
        int i = this.window * 31;
        long j = this.position;
        return ((i + ((int) (j ^ (j >>> 32)))) * 31) + (this.whenReady ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PlayerState) {
                PlayerState playerState = (PlayerState) obj;
                // Each ternary yields 1 on a match, so the test is a plain comparison of all three
                // fields.
                if ((this.window == playerState.window ? 1 : 0) != 0 && (this.position == playerState.position ? 1 : 0) != 0 && (this.whenReady == playerState.whenReady ? 1 : 0) != 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
}
