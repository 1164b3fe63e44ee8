package com.draralio.audio.bible.kjv.offline;

import android.media.MediaPlayer;

/**
 * Sets the state to PLAYBACK_COMPLETED.
 * <p/>
 * Call the original listener.
 */
final class CompletionForwarder implements MediaPlayer.OnCompletionListener {

    /**
     * The AudioPlayer whose state is updated before events are forwarded.
     */
    final AudioPlayer player;

    /**
     * Instantiates a new forwarder.
     *
     * @param player the player
     */
    CompletionForwarder(AudioPlayer player) {
        this.player = player;
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Set before forwarding, so the client callback sees PLAYBACK_COMPLETED. This also runs
        // after an unhandled error and replaces ERROR.
        this.player.setState(PlayerState.PLAYBACK_COMPLETED);
        if (this.player.completionListener != null) {
            this.player.completionListener.onCompletion(mp);
        }
    }
}
