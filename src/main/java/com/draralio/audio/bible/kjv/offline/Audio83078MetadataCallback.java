/*
 * Receives stream metadata for one item and turns it into the Audio83078 track-info fields, then
 * swaps dialog 3 for dialog 2. When the metadata has a song title, the title gets it as a separate
 * paragraph. The stream text lists status, listener counts, peak, limit and bitrate. Null or empty
 * metadata leaves only the item title. Artist, album and year are cleared, the description comes
 * from the item, and the scroll offset goes back to the top.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83078MetadataCallback implements MetadataListener2 {
    final Audio83078 activity;
    final AudioItem item;

    Audio83078MetadataCallback(Audio83078 activity, AudioItem audioItem) {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata data) {
        activity.removeDialog(3);

        activity.trackInfoTask = null;

        if (data == null || data == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        else {
            final String NEWLINE = System.getProperty("line.separator");
            if (data.getSongTitle().length() > 0) {
                // Example: item title T and song title S give T, two line separators, then S.
                activity.trackInfoTitle = item.getTitle() + NEWLINE + NEWLINE + data.getSongTitle();
            }
            else {
                activity.trackInfoTitle = item.getTitle();
            }
            activity.trackInfoShoutcast = ""
                            + ((data.getStatus() != 0) ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)) + NEWLINE
                            + activity.getString(R.string.metadata_current_listeners, data.getCurrentListeners(), data.getUniqueListeners()) + NEWLINE
                            + activity.getString(R.string.metadata_peak_listeners, data.getPeakListeners()) + NEWLINE
                            + activity.getString(R.string.metadata_max_listeners, data.getMaxListeners()) + NEWLINE
                            + activity.getString(R.string.metadata_bitrate, data.getBitrate());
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
