package com.draralio.audio.bible.kjv.offline;

/**
 * Why a playlist moves to its next item: MANUAL for the user's next button, AUTOMATIC when a
 * track has ended. Only an automatic advance stays on the track under RepeatMode.ONE_TRACK.
 */
public enum AdvanceReason {
    MANUAL,
    AUTOMATIC
}
