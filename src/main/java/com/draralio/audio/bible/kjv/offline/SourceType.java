package com.draralio.audio.bible.kjv.offline;

/**
 * Tracks the type of audio source driving playback.
 */
public enum SourceType {
    /**
     * Nothing assigned to source data member of AudioPlayer.
     */
    NONE,
    /**
     * Assigning a FileDescriptor object to the source data.
     */
    FILE_DESCRIPTOR,
    /**
     * Specifies reading the source data from a path or URL.
     */
    PATH_OR_URL,
    /**
     * Specifies reading the source data from a content URI.
     */
    CONTENT_URI
}
