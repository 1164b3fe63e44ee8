/*
 * Handles a stream metadata lookup for one item in Audio83109 and fills that activity's track-info
 * fields before showing dialog 2. With no metadata the title is just the item title and the stream
 * text is empty. Otherwise the song title is appended, and an online or offline status plus
 * listener and bitrate lines are built from string resources. Artist, album and year are always
 * blanked.
 */
package com.draralio.audio.bible.kjv.offline;

final class SecondaryMetadataListener
  implements MetadataListener2
{
    final Audio83109 audio;
    final AudioItem item;

    SecondaryMetadataListener(Audio83109 activity, AudioItem item)
    {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadataLoaded(StreamMetadata metadata)
    {
        this.audio.removeDialog(3);
        // Clearing trackInfoTask first marks the lookup as finished, whichever branch follows.
        this.audio.trackInfoTask = null;

        // Only null or the shared StreamMetadata.empty() instance, compared by identity, count as
        // no metadata.
        if ((metadata == null) || (metadata == StreamMetadata.empty()))
        {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        }
        else
        {
            String lineSeparator = System.getProperty("line.separator");

            // Example: item "A" with song "B" gives "A", two line separators, then "B"; an empty
            // song title leaves "A" alone.
            if (metadata.getSongTitle().length() > 0)
                this.audio.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle());
            else
                this.audio.trackInfoTitle = this.item.getTitle();

            // A status of 0 selects the offline string and any other value the online one. Five
            // lines are joined by the platform separator, with no separator after the bitrate
            // line.
            this.audio.trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0 ? this.audio.getString(R.string.metadata_status_online) : this.audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                .append(this.audio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) })).append(lineSeparator)
                .append(this.audio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) })).append(lineSeparator)
                .append(this.audio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) })).append(lineSeparator)
                .append(this.audio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) }))
                .toString();
        }

        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        // The description comes from the item in both branches; trackInfoItem is cleared just
        // before the dialog opens.
        this.audio.trackInfoItem = null;
        this.audio.showDialog(2);
    }
}
