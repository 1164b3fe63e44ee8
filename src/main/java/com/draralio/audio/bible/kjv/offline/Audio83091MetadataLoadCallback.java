/*
 * Handles the result of loading stream metadata for one playlist item. It fills the activity's
 * track-info fields from that metadata, or from the item alone when there is none. It then clears
 * the pending task state and shows dialog 2 with those fields.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83091MetadataLoadCallback implements MetadataListener2 { Audio83091MetadataLoadCallback(Audio83091 activity, AudioItem item) { this.activity = activity; this.item = item; } final AudioItem item; final Audio83091 activity;
    /**
     * Handle metadata load completion
     */
    @Override
    public final void onStreamMetadataLoaded(StreamMetadata metadata) {
        // The load has finished, so dialog 3 is dropped and infoTask cleared before any field is
        // filled.
        activity.removeDialog(3);
        activity.infoTask = null;

        // Only the exact StreamMetadata.empty() instance counts as no data, since != compares
        // references.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // This platform line separator goes between the title and song title and between each
            // line of the stats block.
            final String separator = System.getProperty("line.separator");

            // With a song title the result is item title, blank line, song title, e.g. "Psalms" +
            // sep + sep + "Psalm 23". An empty song title leaves the item title alone.
            if (metadata.getSongTitle().length() > 0) {
                activity.infoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                activity.infoTitle = item.getTitle();
            }

            String status;
            // Any nonzero status counts as online; only 0 selects the offline string.
            if (metadata.getStatus() != 0) {
                status = activity.getString(R.string.metadata_status_online);
            } else {
                status = activity.getString(R.string.metadata_status_offline);
            }

            // Each count is boxed into an Object array as format arguments for the string
            // resource; current and unique listeners share one line.
            final String currentText = activity.getString(R.string.metadata_current_listeners, new Object []{ new Integer(metadata.getCurrentListeners()), new Integer(metadata.getUniqueListeners()) });
            final String peakText = activity.getString(R.string.metadata_peak_listeners, new Object []{ new Integer(metadata.getPeakListeners()) });
            final String maxText = activity.getString(R.string.metadata_max_listeners, new Object []{ new Integer(metadata.getMaxListeners()) });
            final String bitrateText = activity.getString(R.string.metadata_bitrate, new Object []{ new Integer(metadata.getBitrate()) });
            // The five lines are joined by the separator with none after the last: status,
            // current/unique, peak, max and bitrate.
            final StringBuilder builder = new StringBuilder();
            builder.append(status);
            builder.append(separator);
            builder.append(currentText);
            builder.append(separator);
            builder.append(peakText);
            builder.append(separator);
            builder.append(maxText);
            builder.append(separator);
            builder.append(bitrateText);
            activity.infoShoutcast = builder.toString();
        } else {
            // Null or the empty() sentinel falls back to the plain item title and an empty stats
            // block.
            activity.infoTitle = item.getTitle();
            activity.infoShoutcast = "";
        }
        // Whichever branch ran, artist, album and year are blanked, the description comes from the
        // item and the scroll offset restarts at 0.
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoDescription = item.getDescription();
        activity.infoScrollY = 0;
        // These fields are set before showDialog(2), so the dialog sees the filled fields and no
        // pending item is left.
        activity.showingTrackInfo = true;
        activity.pendingTrackItem = null;
        activity.showDialog(2);
}
}
