package com.draralio.audio.bible.kjv.offline;

/** Available states for audio focus. */
enum AudioFocusState {
    /**
     * Ordered from least to most focus held.
     */
    NoFocusNoDuck, // we don't have audio focus, and can't duck
    NoFocusCanDuck, // we don't have focus, but can duck (play at a low volume)
    Focused // we have full audio focus
}
