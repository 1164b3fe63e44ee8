/*
 * Fills four arrays once, when the class loads. They are indexed by enum ordinal and map play
 * order, playlist status, playback state and repeat mode constants to case numbers counting up
 * from 1. A slot left at 0 means that constant has no case. Each write catches NoSuchFieldError
 * separately, so a constant that is absent at run time leaves only its own slot unset instead of
 * failing class initialization.
 */
package com.draralio.audio.bible.kjv.offline;

// Ordinal lookup tables used when switching over these enums.
final class SwitchMaps {
    /**
     * Sized from values(), so every ordinal has a slot even if it is not assigned below.
     */
    static final int[] playOrders = new int[PlayOrder.values().length];
    static final int[] playlistErrors;
    static final int[] playbackStates;
    static final int[] repeatModes;

    static {
        try {
            playOrders[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playOrders[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Example: ERROR_LOADING's ordinal indexes this array and yields 2; any status not listed
        // here yields 0.
        playlistErrors = new int[PlaylistStatus.values().length];
        try {
            playlistErrors[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrors[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playlistErrors[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Four states are mapped; for example, Paused yields 4 and any other state yields 0.
        playbackStates = new int[PlaybackState.values().length];
        try {
            playbackStates[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStates[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStates[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            playbackStates[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3 in that order.
        repeatModes = new int[RepeatMode.values().length];
        try {
            repeatModes[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
