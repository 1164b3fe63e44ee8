/*
 * Receives stream metadata for one audio item, fills the activity's track-info fields from it,
 * then replaces the progress dialog with the track-info dialog. When usable metadata arrives, the
 * song title is added under the item title and a multi-line status summary is built. Otherwise
 * only the item title is kept. Album, artist and year are cleared in every case, and the saved
 * scroll offset is reset.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83058StreamInfoCallback implements MetadataListener2 {
    final Audio83058 activity;
    final AudioItem item;

    Audio83058StreamInfoCallback(Audio83058 audio83058, AudioItem audioitem) {
        activity = audio83058;
        item = audioitem;
    }

    public final void onStreamMetadataLoaded(StreamMetadata streammetadata) {
        activity.removeDialog(Audio83058.DIALOG_TRACK_INFO_PROGRESS);
        activity.infoTask = null;
        // A null result, or the shared empty instance compared by reference, takes the fallback
        // branch below.
        if (streammetadata != null && streammetadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // The song title is added after a blank line only when non-empty, giving e.g. "Item",
            // "", "Song".
            if (streammetadata.getSongTitle().length() > 0)
                activity.trackInfoTitle = item.getTitle() + separator + separator + streammetadata.getSongTitle();
            else
                activity.trackInfoTitle = item.getTitle();
            int maxListeners;
            String status;
            String currentListeners;
            String peakListeners;
            int bitrate;
            String details;
            // Any non-zero status counts as online.
            if (streammetadata.getStatus() != 0)
                status = activity.getString(R.string.metadata_status_online);
            else
                status = activity.getString(R.string.metadata_status_offline);
            currentListeners = activity.getString(R.string.metadata_current_listeners,
                    new Object[] { Integer.valueOf(streammetadata.getCurrentListeners()),
                            Integer.valueOf(streammetadata.getUniqueListeners()) });
            peakListeners = activity.getString(R.string.metadata_peak_listeners,
                    new Object[] { Integer.valueOf(streammetadata.getPeakListeners()) });
            maxListeners = streammetadata.getMaxListeners();
            bitrate = streammetadata.getBitrate();
            // Five lines joined by the platform separator: status, current/unique listeners, peak,
            // maximum listeners and bitrate.
            details = (new StringBuilder()).append(status).append(separator).append(currentListeners)
                    .append(separator).append(peakListeners).append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners, maxListeners))
                    .append(separator).append(activity.getString(R.string.metadata_bitrate, bitrate))
                    .toString();
            activity.trackInfoShoutcast = details;
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoDetails = item.getDescription();
        // Set to 0 so the dialog's scroll view starts at the top.
        activity.infoScrollY = 0;
        activity.infoDialogShown = true;
        // Clears the in-progress marker and sets the shown flag before the dialog is requested.
        activity.gettingTrackInfoItem = null;
        activity.showDialog(Audio83058.DIALOG_TRACK_INFO);
    }
}
