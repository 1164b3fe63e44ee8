/*
 * Receives stream metadata for one playlist item and fills the activity's track-info fields before
 * showing dialog 2. Without metadata, only the item title is used and the stream text is empty.
 * Otherwise the song title is appended and a multi-line block of status, listener counts and
 * bitrate is built. Artist, album and year are always blanked, and the description comes from the
 * item.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83072StreamInfoCallback implements MetadataListener2 {
    final Audio83072 activity;
    final AudioItem item;

    Audio83072StreamInfoCallback(Audio83072 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata meta) {
        activity.removeDialog(3);
        Audio83072.clearTrackInfoLoading(activity);
        if (meta == null || meta == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String line = System.getProperty("line.separator");
            // With item title "Psalms" and song title "Track 1", the result is "Psalms", two line
            // separators, then "Track 1"; an empty song title leaves just "Psalms".
            if (meta.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + line + line + meta.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status selects the online string, and 0 selects offline.
            String status = meta.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline);
            activity.trackInfoShoutcast = status + line + activity.getString(R.string.metadata_current_listeners, Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())) + line + activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners())) + line + activity.getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners())) + line + activity.getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate()));
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        Audio83072.prepareTrackInfo(activity);
        activity.showingTrackInfo = true;
        Audio83072.refreshTrackInfoView(activity);
        activity.showDialog(2);
    }
}
