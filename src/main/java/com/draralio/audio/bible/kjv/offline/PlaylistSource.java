package com.draralio.audio.bible.kjv.offline;

/**
 * Where a playlist came from: AUTOMATIC for one built from the app's own track arrays.
 */
public enum PlaylistSource {
    AUTOMATIC
}
