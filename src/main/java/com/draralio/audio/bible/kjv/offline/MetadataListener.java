package com.draralio.audio.bible.kjv.offline;

/**
 * An Interface which listens to track metadata extraction completion.
 */
public interface MetadataListener {

    /**
     * Called when track metadata extraction has finished.
     *
     * @param trackInfo the track info
     */
    public void onMetadataLoaded(TrackInfo trackInfo);

}
