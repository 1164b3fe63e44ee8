package com.draralio.audio.bible.kjv.offline;

/**
 * Provides a StreamMetadata loading call-back.
 */
final class Audio83105StreamMetadataCallback implements MetadataListener2 {
    
    /**
     * The activity to which this callback applies.
     */
    final Audio83105 audio;
    
    /**
     * The audio item involved with metadata retrieval.
     */
    final AudioItem item;

    /**
     * Constructs the Audio83105StreamMetadataCallback.
     * 
     * @param activity The activity to which this callback applies
     * @param audioItem The audio item involved with metadata retrieval
     */
    Audio83105StreamMetadataCallback(final Audio83105 activity, final AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }
    
    /**
     * Retrieves information from a metadata call-back.
     * 
     * @param meta Metadata to process
     */
    @Override
    public void onStreamMetadataLoaded(final StreamMetadata meta) {
        // DIALOG_GETTING_TRACK_INFO is removed and metadata synced first, whatever the result.
        audio.removeDialog(Audio83105.DIALOG_GETTING_TRACK_INFO);
        audio.pendingTask = null;
        // A null result and the instance returned by StreamMetadata.empty() both fall back to the
        // item title with no listener text.
        if (meta == null || meta == StreamMetadata.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            // A blank line of the platform separator sits between the item title and a non-empty
            // stream title.
            final String nl = System.getProperty("line.separator");
            if (meta.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + nl + nl + meta.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads offline and any other value online. The following lines list
            // current, unique, peak and maximum listeners and the bitrate.
            audio.trackInfoShoutcast = (meta.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + nl + 
                               audio.getString(R.string.metadata_current_listeners, meta.getCurrentListeners(), meta.getUniqueListeners()) + nl + 
                               audio.getString(R.string.metadata_peak_listeners, meta.getPeakListeners()) + nl + 
                               audio.getString(R.string.metadata_max_listeners, meta.getMaxListeners()) + nl + 
                               audio.getString(R.string.metadata_bitrate, meta.getBitrate());
        }
        // A stream has no artist, album or year, so these are blanked to avoid showing an earlier
        // track's values.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";            
        audio.trackInfoDescription = item.getDescription();
        // Fields are written and showingTrackInfo set before showDialog(DIALOG_SHOW_TRACK_INFO), so the dialog opens
        // with this track's data.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingItem = null;
        audio.showDialog(Audio83105.DIALOG_SHOW_TRACK_INFO);
    }
}
