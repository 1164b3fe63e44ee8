/*
 * Turns the live-stream status fetched for an item into the activity's track-info fields, then
 * swaps progress dialog 3 for info dialog 2. A usable result puts the stream's song title under
 * the item title and builds a five-line status block. A null result, or the shared empty instance,
 * leaves only the item title. Artist, album and year are blanked in every case.
 */
package com.draralio.audio.bible.kjv.offline;

/** Shows the track info dialog for a live stream, with the status read from its server. */
final class Audio83069StreamInfoCallback implements MetadataListener2 {
    final Audio83069 activity;
    final AudioItem item;

    Audio83069StreamInfoCallback(Audio83069 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata result) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        // The empty instance is recognised by reference, not by content.
        if (result != null && result != StreamMetadata.empty()) {
            String nl = System.getProperty("line.separator");
            // Item title "A" and song title "B" give "A", an empty line, then "B". An empty song
            // title gives just "A".
            activity.trackInfoTitle = result.getSongTitle().length() > 0 ? item.getTitle() + nl + nl + result.getSongTitle() : item.getTitle();
            // Any non-zero status reads as online. After it come current/unique listeners, peak,
            // max and bitrate, in that order.
            activity.trackInfoShoutcast =
                (result.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + nl
                + activity.getString(R.string.metadata_current_listeners, Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())) + nl
                + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())) + nl
                + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())) + nl
                + activity.getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate()));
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
        activity.pendingTrackInfoItem = null;
        activity.showDialog(2);
    }
}
