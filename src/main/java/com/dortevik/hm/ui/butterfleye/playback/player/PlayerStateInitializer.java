/*
 * Singleton zero-argument function that builds the initial PlayerState for PlayerImpl's lazy
 * property; mask 7 makes that state window 0, position 0, whenReady true.
 */
package com.dortevik.hm.ui.butterfleye.playback.player;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PlayerStateInitializer extends Lambda<PlayerState> implements Function0<PlayerState> {
    public static final PlayerStateInitializer INSTANCE = new PlayerStateInitializer();

    PlayerStateInitializer() {
        super(0);
    }

    @Override
    public final PlayerState invoke() {
        return new PlayerState(0, 0, false, 7, null);
    }
}
