/*
 * Builds the info dialog text from stream metadata once it arrives, then opens dialog 2 after
 * removing dialog 3 and dropping the task and the pending item. Artist, album and year are always
 * blank, and scrollY resets to the top.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83076StreamInfoCallback implements MetadataListener2 {
    final Audio83076 player;
    final AudioItem item;

    Audio83076StreamInfoCallback(Audio83076 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onStreamMetadataLoaded(StreamMetadata meta) {
        player.removeDialog(3);
        player.cacheTask = null;

        // meta is compared by reference with StreamMetadata.empty(); in either case only the item
        // title is shown, with no details.
        if (meta == null || meta == StreamMetadata.empty()) {
            player.title = item.getTitle();
            player.details = "";
        } else {
            String nl = System.getProperty("line.separator");
            // With a song title, the title becomes the item title, a blank line, then the song;
            // for example, News and Intro give News, an empty line, Intro.
            if (meta.getSongTitle().length() > 0) {
                player.title = item.getTitle() + nl + nl + meta.getSongTitle();
            } else {
                player.title = item.getTitle();
            }
            // A non-zero status reads as online. Details then list the status, current and unique
            // listeners, peak, max and bitrate, one per line.
            String statusStr = meta.getStatus() != 0 ? player.getString(R.string.metadata_status_online) : player.getString(R.string.metadata_status_offline);
            player.details = statusStr + nl + player.getString(R.string.metadata_current_listeners, meta.getCurrentListeners(), meta.getUniqueListeners()) + nl + player.getString(R.string.metadata_peak_listeners, meta.getPeakListeners()) + nl + player.getString(R.string.metadata_max_listeners, meta.getMaxListeners()) + nl + player.getString(R.string.metadata_bitrate, meta.getBitrate());
        }
        player.artist = "";
        player.album = "";
        player.year = "";
        player.trackInfoDescription = item.getDescription();
        player.scrollY = 0;
        player.infoDialogOpen = true;
        player.pendingTrackItem = null;
        player.showDialog(2);
    }
}
