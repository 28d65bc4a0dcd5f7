/*
 * Implements Player on top of a PlayerHolder built with the PlayerView and a lazily created
 * PlayerState. load parses the url into a Uri and hands it over together with the event listener,
 * and stop releases the holder with that same listener. play, pause and resume are forwarded
 * directly. getUrl reports the url given at construction, not the one last loaded.
 */
package com.dortevik.hm.ui.butterfleye.playback.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.Player.EventListener;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.reflect.KProperty;

public final class PlayerImpl implements Player {
    /**
     * Reflection metadata describing the lazily delegated playerState property.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PlayerImpl.class), "playerState", "getPlayerState()Lcom/dortevik/hm/ui/butterfleye/playback/player/PlayerState;"))};
    private final EventListener playerListener;
    private final PlayerHolder playerHolder;
    private final Lazy playerState$delegate;
    private final String url;

    public PlayerImpl(Context context, PlayerView playerView, String url, EventListener playerListener) {
        this.url = url;
        this.playerListener = playerListener;
        // Must be assigned before the next line, because getPlayerState reads this field;
        // reversing the two lines would hit a null delegate.
        this.playerState$delegate = kotlin.LazyKt.lazy(PlayerStateInitializer.INSTANCE);
        // Calling getPlayerState here builds the state at once, so it starts as window 0, position
        // 0, whenReady true.
        this.playerHolder = new PlayerHolder(context, getPlayerState(), playerView);
    }

    @Override
    public void load(String url) {
        // The argument is used as given and may differ from the url that getUrl returns.
        this.playerHolder.load(Uri.parse(url), this.playerListener);
    }

    @Override
    public void play() {
        this.playerHolder.play();
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public void pause() {
        this.playerHolder.pause();
    }

    @Override
    public void stop() {
        this.playerHolder.release(this.playerListener);
    }

    @Override
    public void resume() {
        this.playerHolder.resume();
    }

    private final PlayerState getPlayerState() {
        Lazy lazy = this.playerState$delegate;
        KProperty property = $$delegatedProperties[0];
        // The first call runs PlayerStateInitializer, and later calls return that same
        // PlayerState.
        return (PlayerState) lazy.getValue();
    }
}
