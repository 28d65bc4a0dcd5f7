/*
 * Declares the playback controls and the source url that a view model drives.
 */
package com.dortevik.hm.ui.butterfleye.playback.player;

public interface Player {
    String getUrl();

    void load(String url);

    void pause();

    void play();

    void resume();

    void stop();
}
