/*
 * Handles a stream metadata lookup for one item, fills the activity's track-info fields and then
 * shows dialog 2. With no metadata only the item title is used. Otherwise the song title is added
 * to the title, and a five-line status summary is built from string resources. Artist, album and
 * year are always blanked on this path.
 */
package com.draralio.audio.bible.kjv.offline;

final class OnlineMetadataListener
  implements MetadataListener2
{
  final Audio83108 audio;
  final AudioItem item;

  OnlineMetadataListener(Audio83108 activity, AudioItem item)
  {
    this.audio = activity;
    this.item = item;
  }

  @Override
  public final void onStreamMetadataLoaded(StreamMetadata metadata)
  {
    this.audio.removeDialog(3);
    this.audio.loadingTask = null;

    // The comparison is by identity, so only the shared StreamMetadata.empty() instance counts as
    // empty; an equal but distinct object takes the else branch.
    if ((metadata == null) || (metadata == StreamMetadata.empty()))
    {
      this.audio.trackInfoTitle = this.item.getTitle();
      this.audio.trackInfoShoutcast = "";
    }
    else
    {
      String lineSeparator = System.getProperty("line.separator");

      // Example: item title "A" and song "B" give "A", two line separators, then "B"; an empty
      // song title leaves just "A".
      if (metadata.getSongTitle().length() > 0)
        this.audio.trackInfoTitle = (this.item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle());
      else
        this.audio.trackInfoTitle = this.item.getTitle();

      // Status 0 picks the offline string and any other value the online one. The listener, peak,
      // max and bitrate lines are joined by the platform line separator, with none after the last.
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
    this.audio.trackInfoDetails = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.trackInfoItem = null;
    this.audio.showDialog(2);
  }
}
