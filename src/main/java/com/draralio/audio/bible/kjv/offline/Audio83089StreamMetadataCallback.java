/*
 * Builds the track info text from stream metadata and shows dialog 2. Progress dialog 3 is removed
 * and trackInfoTask cleared first. A null or empty result gives only the item title. Otherwise the
 * song title follows the item title after a blank line, and a block lists status, current and
 * unique listeners, peak, maximum and bitrate, one per line. Artist, album and year are empty on
 * both paths.
 */
package com.draralio.audio.bible.kjv.offline;

/** Shows stream metadata (title, station info) in the track info dialog. */
final class Audio83089StreamMetadataCallback implements MetadataListener2 {

    final Audio83089 audio;
    final AudioItem item;

    Audio83089StreamMetadataCallback(Audio83089 activity, AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }

    @Override
    public void onStreamMetadataLoaded(StreamMetadata status) {
        audio.removeDialog(3);
        // With the task cleared, a later cancel of dialog 3 does nothing.
        audio.trackInfoTask = null;

        // The empty case is a reference comparison with StreamMetadata.empty(), not a comparison
        // of contents.
        if (status != null && status != StreamMetadata.empty()) {
            String nl = System.getProperty("line.separator");
            if (status.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + nl + nl + status.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }

            StringBuilder sb = new StringBuilder();
            // Any nonzero status reads as online; 0 reads as offline.
            sb.append((status.getStatus() != 0)
                    ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(nl);
            // Current and unique listener counts fill one two-argument string resource.
            sb.append(audio.getString(R.string.metadata_current_listeners,
                    new Object[] { Integer.valueOf(status.getCurrentListeners()),
                            Integer.valueOf(status.getUniqueListeners()) })).append(nl);
            sb.append(audio.getString(R.string.metadata_peak_listeners,
                    new Object[] { Integer.valueOf(status.getPeakListeners()) })).append(nl);
            sb.append(audio.getString(R.string.metadata_max_listeners,
                    new Object[] { Integer.valueOf(status.getMaxListeners()) })).append(nl);
            // The bitrate line gets no trailing separator.
            sb.append(audio.getString(R.string.metadata_bitrate,
                    new Object[] { Integer.valueOf(status.getBitrate()) }));
            audio.trackInfoShoutcast = sb.toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }

        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();

        // Resetting to 0 lets the scroll runnable open the dialog at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;

        // Clearing the pending item before showDialog(2) marks the lookup as finished.
        audio.pendingTrackInfoItem = null;
        audio.showDialog(2);
    }
}
