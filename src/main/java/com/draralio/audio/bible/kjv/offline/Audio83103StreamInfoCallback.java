/*
 * Builds the info dialog's text for a streamed item: the title and description come from the item,
 * and the song title and listener counts come from StreamMetadata.
 */
package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the track-info fields from a stream's status, removes dialog 3 and shows dialog 2.
 */
final class Audio83103StreamInfoCallback implements MetadataListener2 {

    final Audio83103 activity;
    final AudioItem item;

    Audio83103StreamInfoCallback(Audio83103 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata data) {
        activity.removeDialog(3);
        activity.currentTask = null;
        activity.trackInfoTitle = item.getTitle();
        // trackInfoShoutcast starts empty, so it stays empty when the status is null or the empty
        // instance.
        activity.trackInfoShoutcast = "";
        // The empty instance means the status could not be read: title only.
        if (data != null && data != StreamMetadata.empty()) {
            // Two line separators leave a blank line between the item title and the song title; an
            // empty song title adds nothing.
            String br = System.getProperty("line.separator");
            if (data.getSongTitle().length() > 0) {
                activity.trackInfoTitle += br + br + data.getSongTitle();
            }
            // A nonzero status reads as online and zero as offline; the five parts are joined by
            // single line separators.
            activity.trackInfoShoutcast = activity.getString(data.getStatus() != 0
                    ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + br + activity.getString(R.string.metadata_current_listeners,
                            data.getCurrentListeners(), data.getUniqueListeners())
                    + br + activity.getString(R.string.metadata_peak_listeners, data.getPeakListeners())
                    + br + activity.getString(R.string.metadata_max_listeners, data.getMaxListeners())
                    + br + activity.getString(R.string.metadata_bitrate, data.getBitrate());
        }
        // Artist, album and year are always blank for streams.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }
}
