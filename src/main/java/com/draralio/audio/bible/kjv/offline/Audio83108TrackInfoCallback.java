package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the track-info fields from loaded tag data (artist, album, year), then shows dialog 2.
 */
final class Audio83108TrackInfoCallback
  implements MetadataListener
{
  final Audio83108 audio;
  final AudioItem item;

  Audio83108TrackInfoCallback(Audio83108 paramAudio83108, AudioItem paramAudioItem)
  {
    this.audio = paramAudio83108;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo paramTrackInfo)
  {
    this.audio.removeDialog(3);
    this.audio.loadingTask = null;
    this.audio.trackInfoTitle = this.item.getTitle();

    // A null TrackInfo leaves artist, album and year as empty strings, not null.
    if (paramTrackInfo != null)
    {
      this.audio.trackInfoArtist = paramTrackInfo.getArtist();
      this.audio.trackInfoAlbum = paramTrackInfo.getAlbum();
      this.audio.trackInfoYear = paramTrackInfo.getYear();
    }
    else
    {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }

    // The stream-status text is always empty on this path.
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDetails = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.trackInfoItem = null;
    this.audio.showDialog(2);
  }
}
