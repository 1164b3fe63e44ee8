package com.draralio.audio.bible.kjv.offline;

import android.media.MediaPlayer;

/**
 * Sets the state to PREPARED.
 * <p/>
 * Call the original listener.
 */
final class PreparedForwarder implements MediaPlayer.OnPreparedListener {

    /**
     * The AudioPlayer whose state is updated before events are forwarded.
     */
    final AudioPlayer player;

    /**
     * Instantiates a new forwarder.
     *
     * @param player the player
     */
    PreparedForwarder(AudioPlayer player) {
        this.player = player;
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    @Override
    public final void onPrepared(MediaPlayer mp) {
        // The state is set before the client listener runs, so code in the callback already sees
        // PREPARED.
        this.player.setState(PlayerState.PREPARED);
        if (this.player.preparedListener != null) {
            this.player.preparedListener.onPrepared(mp);
        }
    }
}
