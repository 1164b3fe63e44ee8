/*
 * Holds one AudioPlayer reference, fixed once at construction.
 */
package com.draralio.audio.bible.kjv.offline;

public final class PlayerHandle {

    final AudioPlayer player;

    public PlayerHandle(AudioPlayer player) {
        this.player = player;
    }

}
