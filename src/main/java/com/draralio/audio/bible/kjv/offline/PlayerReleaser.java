package com.draralio.audio.bible.kjv.offline;

import android.media.MediaPlayer;

/**
 * Releases a MediaPlayer when run.
 */
final class PlayerReleaser implements Runnable {

    /** The player. */
    private MediaPlayer player;

    /**
     * Instantiates a new player releaser.
     *
     * @param player the player
     */
    PlayerReleaser(MediaPlayer player) {
        this.player = player;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        if (this.player != null) {
            this.player.release();
            // Clearing the reference makes a second run do nothing instead of releasing twice.
            this.player = null;
        }
    }


}
