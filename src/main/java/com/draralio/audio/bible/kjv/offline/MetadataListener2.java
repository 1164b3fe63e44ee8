package com.draralio.audio.bible.kjv.offline;

/**
 * An Interface which listens to stream status reading completion.
 */
public interface MetadataListener2 {

    /**
     * Called when the stream status has been read; StreamMetadata.empty() when it could not be.
     *
     * @param metadata the stream metadata
     */
    public void onStreamMetadataLoaded(StreamMetadata metadata);

}
