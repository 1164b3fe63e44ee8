package com.draralio.audio.bible.kjv.offline;

/**
 * Order in which a playlist plays its items. Stored by name under the "PLAYLIST_MODE" preference.
 */
public enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE
}
