package com.draralio.audio.bible.kjv.offline;

/**
 * Tracks current state of internal AudioPlayer lifecycle.
 * <p/>
 */
public enum PlayerState {
    /**
     * player has just been instantiated or reset.
     */
    IDLE,
    /**
     * an error occurred.
     */
    ERROR,
    /**
     * a data source was set successfully.
     */
    INITIALIZED,
    /**
     * player is preparing.
     */
    PREPARING,
    /**
     * player has been prepared.
     */
    PREPARED,
    /**
     * playback has started.
     */
    STARTED,
    /**
     * playback has stopped.
     */
    STOPPED,
    /**
     * playback has completed.
     */
    PLAYBACK_COMPLETED,
    /**
     * pause() was called successfully.
     */
    PAUSED,
    /**
     * release() was called.
     */
    RELEASING,
    /**
     * the player object has been released.
     */
    RELEASED
}
