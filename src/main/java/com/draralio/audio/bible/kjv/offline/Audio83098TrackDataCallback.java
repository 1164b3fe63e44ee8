/*
 * Receives stream metadata for a track and fills the fields of Audio83098's track info dialog from
 * it. It closes the loading dialog and clears the task reference. When data is present it builds a
 * title and a multi-line status block; otherwise it falls back to the item's own title. Finally it
 * blanks the tag fields and opens the info dialog at the top.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83098TrackDataCallback implements MetadataListener2 {

    final Audio83098 activity;
    final AudioItem item;

    Audio83098TrackDataCallback(Audio83098 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata data) {
        activity.removeDialog(Audio83098.DIALOG_GETTING_TRACK_INFO);
        // Clearing the task reference marks the lookup as finished.
        activity.pendingTrackTask = null;

        // A null result and the shared empty instance are both treated as having no data.
        if (data != null && data != StreamMetadata.empty()) {
            // Example: item title "Psalm 23" with song title "Track A" becomes "Psalm 23", two
            // line breaks, then "Track A".
            String br = System.getProperty("line.separator");
            if (data.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() +
                        br + br + data.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            StringBuilder builder = new StringBuilder();
            // A nonzero status picks the online label and zero the offline one. Each following
            // line is one formatted resource: current and unique listeners, peak, max, then
            // bitrate.
            builder.append(data.getStatus() != 0 ?
                    activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline))
                    .append(br).append(activity.getString(R.string.metadata_current_listeners,
                            data.getCurrentListeners(),
                            data.getUniqueListeners()))
                    .append(br).append(activity.getString(R.string.metadata_peak_listeners,
                            data.getPeakListeners()))
                    .append(br).append(activity.getString(R.string.metadata_max_listeners,
                            data.getMaxListeners()))
                    .append(br).append(activity.getString(R.string.metadata_bitrate,
                            data.getBitrate()));
            activity.trackInfoShoutcast = builder.toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            // Blank rather than null, so the dialog always has a string for this field.
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on both paths; only the description is taken from the
        // item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // All fields are set first, and the flag is set before the pending track is cleared and the
        // dialog shown.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrack = null;
        activity.showDialog(Audio83098.DIALOG_TRACK_INFO);
    }
}
