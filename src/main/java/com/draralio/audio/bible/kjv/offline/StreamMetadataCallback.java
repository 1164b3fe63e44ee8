package com.draralio.audio.bible.kjv.offline;

/**
 * Provides a StreamMetadata loading call-back.
 */
final class StreamMetadataCallback implements MetadataListener2 {
    
    /** The current audio activity. */
    final Audio83104 audio;
    
    /** A reference to the relevant audio item. */
    final AudioItem item;

    /**
     * Constructs the StreamMetadataCallback.
     * 
     * @param activity The activity forming the call-back
     * @param audioItem The audio item requested
     */
    StreamMetadataCallback(final Audio83104 activity, final AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }
    
    /**
     * Processes a metadata callback.
     * 
     * @param meta The track metadata
     */
    @Override
    public void onStreamMetadataLoaded(final StreamMetadata meta) {
        audio.removeDialog(Audio83104.DIALOG_PREPARE_TRACK_INFO);
        audio.pendingItem = null;
        // A null result and the instance returned by StreamMetadata.empty() both mean no stream
        // data: title only and blank listener text.
        if (meta == null || meta == StreamMetadata.empty()) {
            audio.infoTitle = item.getTitle();
            audio.infoShoutcast = "";
        } else {
            // A blank line of the platform separator sits between the item title and the stream
            // title.
            final String nl = System.getProperty("line.separator");
            if (meta.getSongTitle().length() > 0) {
                audio.infoTitle = item.getTitle() + nl + nl + meta.getSongTitle();
            } else {
                audio.infoTitle = item.getTitle();
            }
            // A status of 0 shows offline and any other value shows online. The following lines
            // give listener counts and bitrate.
            audio.infoShoutcast = (meta.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) + nl + 
                               audio.getString(R.string.metadata_current_listeners, meta.getCurrentListeners(), meta.getUniqueListeners()) + nl + 
                               audio.getString(R.string.metadata_peak_listeners, meta.getPeakListeners()) + nl + 
                               audio.getString(R.string.metadata_max_listeners, meta.getMaxListeners()) + nl + 
                               audio.getString(R.string.metadata_bitrate, meta.getBitrate());
        }
        // Stream results carry no artist, album or year, so these are cleared to drop values left
        // from an earlier track.
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";            
        audio.infoDescription = item.getDescription();
        // Fields are written and the flag set before showDialog(DIALOG_TRACK_INFO), so the dialog opens with this
        // track's data.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.expandTask = null;
        audio.showDialog(Audio83104.DIALOG_TRACK_INFO);
    }
}
