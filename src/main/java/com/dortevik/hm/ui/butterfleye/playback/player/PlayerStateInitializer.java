package com.dortevik.hm.ui.butterfleye.playback.player;

import g.f0.c.a_2;
import g.f0.d.j_2;

/**
 * Creates the initial player state: window 0, position 0, playing when ready.
 */
final class PlayerStateInitializer extends j_2<PlayerState> implements a_2<PlayerState> {
    public static final PlayerStateInitializer INSTANCE = new PlayerStateInitializer();

    PlayerStateInitializer() {
        // Arity 0: the initialiser takes no arguments.
        super(0);
    }

    @Override
    public final PlayerState invoke() {
        // Mask 7 sets all three defaults, so the passed values are ignored.
        return new PlayerState(0, 0, false, 7, null);
    }
}
