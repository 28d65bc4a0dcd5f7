/*
 * Base view model that forwards playback commands to a Player assigned through setPlayer, and
 * exposes observable loading and playing flags for data binding. Each command reads the player
 * field and, if setPlayer has not run, throws UninitializedPropertyAccessException naming player
 * instead of failing with a NullPointerException. Nothing in this class sets the two flags.
 */
package com.dortevik.hm.ui.butterfleye.playback;

import androidx.databinding.ObservableField;
import androidx.lifecycle.ViewModel;

import com.dortevik.hm.ui.butterfleye.playback.player.Player;

import kotlin.jvm.internal.Intrinsics;

public abstract class PlaybackViewModel extends ViewModel {
    /**
     * This field is public but stays null until setPlayer runs; getPlayer and the commands all
     * enforce that check.
     */
    public Player player;
    /**
     * Created with no value, so get() returns null until something sets it.
     */
    private final ObservableField<Boolean> loadingState = new ObservableField<>();
    private final ObservableField<Boolean> playingState = new ObservableField<>();

    public final void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * loadUrl, pause and stopPlayback can be overridden, while play, resume and resetPlayer are
     * final.
     */
    public void loadUrl(String url) {
        Player player = this.player;
        if (player != null) {
            player.load(url);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
    }

    public final Player getPlayer() {
        Player player = this.player;
        if (player != null) {
            return player;
        }
        Intrinsics.throwUninitializedPropertyAccessException("player");
        throw null;
    }

    public final ObservableField<Boolean> getLoadingState() {
        return this.loadingState;
    }

    public final ObservableField<Boolean> getPlayingState() {
        return this.playingState;
    }

    public final void play() {
        Player player = this.player;
        if (player != null) {
            player.play();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
    }

    public void pause() {
        Player player = this.player;
        if (player != null) {
            player.pause();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
    }

    public final void resume() {
        Player player = this.player;
        if (player != null) {
            player.resume();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
    }

    /**
     * Releases the player, so the next load builds a new one from the saved position.
     */
    public final void resetPlayer() {
        // Calls stop just as stopPlayback does, but through getPlayer. Because this method is
        // final, a subclass override of stopPlayback does not change it.
        getPlayer().stop();
    }

    public void stopPlayback() {
        Player player = this.player;
        if (player != null) {
            player.stop();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
    }
}
