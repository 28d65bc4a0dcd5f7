package com.dortevik.hm.ui.butterfleye.playback.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.y;

import g.f0.d.o;
import g.f0.d.r;
import g.g_2;
import g.j0.i_2;

public final class PlayerImpl implements Player {
    /**
     * Metadata for the lazily created playerState property.
     */
    static final i_2[] $$delegatedProperties = new i_2[]{r.a(new o(r.a(PlayerImpl.class), "playerState", "getPlayerState()Lcom/dortevik/hm/ui/butterfleye/playback/player/PlayerState;"))};
    private final y.b_2 playerListener;
    private final PlayerHolder playerHolder;
    private final g_2 playerState$delegate;
    private final String url;

    /**
     * The url argument is kept for getUrl only; load takes its own URL and may differ.
     */
    public PlayerImpl(Context context, PlayerView playerView, String url, y.b_2 playerListener) {
        this.url = url;
        this.playerListener = playerListener;
        // Player state is built lazily on first access, which happens in the next line.
        this.playerState$delegate = g.i_2.a(PlayerStateInitializer.INSTANCE);
        this.playerHolder = new PlayerHolder(context, getPlayerState(), playerView);
    }

    @Override
    public void load(String url) {
        // An unparsable URL becomes a Uri without validation; errors surface during playback.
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
        // stop releases the holder and detaches the listener rather than pausing.
        this.playerHolder.release(this.playerListener);
    }

    @Override
    public void resume() {
        this.playerHolder.resume();
    }

    /**
     * The property metadata is fetched but unused; the value comes from the lazy holder.
     */
    private final PlayerState getPlayerState() {
        g_2 lazy = this.playerState$delegate;
        i_2 property = $$delegatedProperties[0];
        return (PlayerState) lazy.getValue();
    }
}
