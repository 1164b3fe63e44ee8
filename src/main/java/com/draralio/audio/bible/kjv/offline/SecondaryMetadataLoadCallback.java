/*
 * Builds the Audio83075 info display from stream metadata loaded for one AudioItem. It clears the
 * earlier info state, then sets a title and a multi-line details block. Artist, album and year are
 * emptied on every path. The display is then populated, flagged open and refreshed before dialog 2
 * is shown.
 */
package com.draralio.audio.bible.kjv.offline;

final class SecondaryMetadataLoadCallback implements MetadataListener2 {
    final Audio83075 activity;
    final AudioItem item;

    SecondaryMetadataLoadCallback(Audio83075 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata meta) {
        activity.removeDialog(3);
        Audio83075.clearInfoState(activity);
        // Null and the shared empty() instance, compared by identity, both fall back to the bare
        // item title with empty details.
        if (meta != null && meta != StreamMetadata.empty()) {
            String sep = System.getProperty("line.separator");
            if (meta.getSongTitle().length() > 0) {
                activity.title = item.getTitle() + sep + sep + meta.getSongTitle();
            } else {
                activity.title = item.getTitle();
            }
            // This uses the same layout as MetadataLoadCallback: online for any nonzero status,
            // then current and unique listeners, peak, maximum and bitrate, one line each.
            activity.details = new StringBuilder()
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
            activity.title = item.getTitle();
            activity.details = "";
        }
        activity.artist = "";
        activity.album = "";
        activity.year = "";
        activity.trackInfoDescription = item.getDescription();
        Audio83075.populateInfoDisplay(activity);
        activity.infoDialogOpen = true;
        Audio83075.updateInfoPanel(activity);
        activity.showDialog(2);
    }
}
