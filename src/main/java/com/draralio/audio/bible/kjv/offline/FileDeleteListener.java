/*
 * Receives whether FileDeleteTask deleted its file.
 */
package com.draralio.audio.bible.kjv.offline;

public interface FileDeleteListener {
    void onResult(boolean result);
}
