package com.draralio.audio.bible.kjv.offline;

/**
 * What a playlist does at the end of a track. Stored by name under the "REPEAT_MODE" preference.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
