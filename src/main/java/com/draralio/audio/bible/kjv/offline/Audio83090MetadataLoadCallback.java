/*
 * Turns stream metadata for one playlist item into the activity's track-info fields, then replaces
 * progress dialog 3 with info dialog 2. Real metadata gives a title with the song name and a
 * five-line status block. Null or the shared empty instance gives the item's own title and an
 * empty status. In every case artist, album and year are cleared and the description comes from
 * the item.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83090MetadataLoadCallback implements MetadataListener2 { Audio83090MetadataLoadCallback(Audio83090 activity, AudioItem item) { this.activity = activity; this.item = item; } final AudioItem item; final Audio83090 activity;
    /**
     * Handle metadata load completion
     */
    @Override
    public final void onStreamMetadataLoaded(StreamMetadata metadata) {
        // Dialog 3 is removed rather than dismissed, so its next showing is created afresh;
        // trackInfoTask is dropped because this load has finished.
        activity.removeDialog(3);
        activity.trackInfoTask = null;

        // Only the exact StreamMetadata.empty() instance counts as no data, since != compares
        // references.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            final String separator = System.getProperty("line.separator");

            // Example: item title "T" and song title "S" give "T", two line separators, then "S";
            // an empty song title leaves just "T".
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            final int onlineFlag = metadata.getStatus();
            String status;
            // Any nonzero status selects the online text; only 0 selects offline.
            if (onlineFlag != 0) {
                status = activity.getString(R.string.metadata_status_online);
            } else {
                status = activity.getString(R.string.metadata_status_offline);
            }

            final int currentListeners = metadata.getCurrentListeners();
            final int uniqueListeners = metadata.getUniqueListeners();
            // This format string takes two arguments, current listeners first and unique listeners
            // second.
            final String currentText = activity.getString(R.string.metadata_current_listeners, new Object []{ new Integer(currentListeners), new Integer(uniqueListeners) });
            final int peakListeners = metadata.getPeakListeners();
            final String peakText = activity.getString(R.string.metadata_peak_listeners, new Object []{ new Integer(peakListeners) });
            final int maxListeners = metadata.getMaxListeners();
            final String maxText = activity.getString(R.string.metadata_max_listeners, new Object []{ new Integer(maxListeners) });
            final int bitrate = metadata.getBitrate();
            final String bitrateText = activity.getString(R.string.metadata_bitrate, new Object []{ new Integer(bitrate) });
            // Status, current, peak, max and bitrate lines are joined by the platform line
            // separator, with none after the last.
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
            activity.trackInfoShoutcast = builder.toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // The pending item is cleared because the request it stood for has now been answered.
        activity.pendingTrackInfoItem = null;
        // Called only after every track-info field is set, so anything that reads them when dialog
        // 2 appears sees this item's values.
        activity.showDialog(2);
}
}
