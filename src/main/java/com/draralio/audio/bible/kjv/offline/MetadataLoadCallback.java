/*
 * Turns stream metadata for one AudioItem into the activity's title and a multi-line status block,
 * then opens dialog 2. Title and description come from the item. Artist, album and year are
 * cleared on every path because stream metadata carries none of them.
 */
package com.draralio.audio.bible.kjv.offline;

final class MetadataLoadCallback implements MetadataListener2 {
    final Audio83074 activity;
    final AudioItem item;

    MetadataLoadCallback(Audio83074 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata meta) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        // A null result and the shared empty() instance both fall back to the bare item title. The
        // check is by identity, so only that exact instance counts as empty.
        if (meta != null && meta != StreamMetadata.empty()) {
            String sep = System.getProperty("line.separator");
            if (meta.getSongTitle().length() > 0) {
                // Two line separators leave one blank line between the item title and the current
                // song title.
                activity.trackInfoTitle = item.getTitle() + sep + sep + meta.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Status reads online for any nonzero value. Four lines follow, one each for current
            // and unique listeners, peak listeners, maximum listeners and bitrate. They are joined
            // by the platform separator, with no separator at the end.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(meta.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline))
                    .append(sep)
                    .append(activity.getString(R.string.metadata_current_listeners, Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())))
                    .append(sep)
                    .append(activity.getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners())))
                    .append(sep)
                    .append(activity.getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners())))
                    .append(sep)
                    .append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate())))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        // The scroll offset is reset only after every field is set.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingInfoItem = null;
        activity.showDialog(2);
    }
}
