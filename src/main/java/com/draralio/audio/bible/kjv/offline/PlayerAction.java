package com.draralio.audio.bible.kjv.offline;

/**
 * The MediaPlayer calls AudioPlayer makes, each with the player states that allow it (the valid
 * states of MediaPlayer's state machine).
 */
public enum PlayerAction {
    NONE,
    SET_DATA_SOURCE(PlayerState.IDLE),
    PREPARE(PlayerState.INITIALIZED, PlayerState.STOPPED),
    START(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    PAUSE(PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    STOP(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED),
    SEEK_TO(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SET_VOLUME(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SET_LOOPING(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    IS_PLAYING(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
            PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
    GET_CURRENT_POSITION(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
            PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
    GET_DURATION(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED,
            PlayerState.PLAYBACK_COMPLETED),
    RESET,
    RELEASE;

    /** The states in which the call is allowed. */
    private final PlayerState[] states;

    PlayerAction(PlayerState... states) {
        this.states = states;
    }

    /**
     * Checks if the action is a real call, so it may be recorded as the current action.
     *
     * @return true, unless NONE
     */
    final boolean isValid() {
        return this != NONE;
    }

    /**
     * Checks if the call is allowed in a state.
     *
     * @param state the player state
     * @return true, if allowed
     */
    final boolean allowedIn(PlayerState state) {
        for (PlayerState allowed : this.states) {
            if (allowed == state) {
                return true;
            }
        }
        return false;
    }
}
