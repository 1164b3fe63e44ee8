package com.draralio.audio.bible.kjv.offline;

/**
 * The Interface PlaybackOptions.
 */
public interface PlaybackOptions {
}
