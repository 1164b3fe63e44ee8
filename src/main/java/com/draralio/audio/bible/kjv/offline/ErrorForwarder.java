package com.draralio.audio.bible.kjv.offline;

import android.media.MediaPlayer;

/**
 * Forwards error events to the client listener.
 * <p/>
 * Set the state to ERROR.
 * <p/>
 * Call the original listener after state is set.
 */
final class ErrorForwarder implements MediaPlayer.OnErrorListener {

    /**
     * The AudioPlayer whose state is updated before events are forwarded.
     */
    final AudioPlayer player;

    /**
     * Instantiates a new forwarder.
     *
     * @param player the player
     */
    ErrorForwarder(AudioPlayer player) {
        this.player = player;
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
     */
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        this.player.setState(PlayerState.ERROR);
        // Stays false when no client listener is set. MediaPlayer then calls the completion
        // listener, which moves the state from ERROR to PLAYBACK_COMPLETED.
        boolean result = false;
        if (this.player.errorListener != null) {
            result = this.player.errorListener.onError(mp, what, extra);
        }
        return result;
    }
}
