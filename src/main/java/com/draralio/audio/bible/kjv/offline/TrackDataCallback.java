/*
 * Receives stream metadata for a track and fills Audio83097's track info dialog fields from it. It
 * closes the loading dialog and clears the task reference. When data is present it builds a title
 * and a status block; otherwise it uses the item's own title. It then blanks the tag fields and
 * opens the info dialog at the top.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackDataCallback implements MetadataListener2 {
    
    final Audio83097 activity;
    final AudioItem item;

    TrackDataCallback(Audio83097 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata data) {
        activity.removeDialog(Audio83097.DIALOG_GETTING_TRACK_INFO);
        // Clearing the reference marks the lookup finished, so a later progress-dialog cancel
        // finds no task and does nothing.
        activity.pendingTrackTask = null;

        // Null and the shared empty instance both count as having no stream data.
        if (data != null && data != StreamMetadata.empty()) {
            String br = System.getProperty("line.separator");
            // Example: item "Psalm 23" with song "Track A" gives "Psalm 23", two line breaks, then
            // "Track A"; an empty song title leaves just "Psalm 23".
            if (data.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() +
                        br + br + data.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            StringBuilder builder = new StringBuilder();
            // A nonzero status selects the online label and zero the offline one. The remaining
            // lines are formatted resources: current and unique listeners, peak, max, and bitrate.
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
            // Blank rather than null, so the dialog always gets a string.
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on both paths; the description comes from the item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // Every field is assigned first, and the flag is set before the pending track is cleared
        // and the dialog shown.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrack = null;
        activity.showDialog(Audio83097.DIALOG_TRACK_INFO);
    }
}
