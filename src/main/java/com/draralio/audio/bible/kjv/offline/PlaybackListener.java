package com.draralio.audio.bible.kjv.offline;

/**
 * Marker interface for playback listeners.
 */
public interface PlaybackListener extends ClassNameProvider {

}
