/*
 * Lists four playback states: stopped, preparing, playing and paused.
 */
package com.draralio.audio.bible.kjv.offline;

/** Playback states. */
enum PlaybackState {
    Stopped, Preparing, Playing, Paused
};
