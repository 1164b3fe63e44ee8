/*
 * Receives the metadata lookup result for one playlist item, copies it into the activity's
 * track-info fields and shows dialog 2. Title and description always come from the item; artist,
 * album and year come from the TrackInfo when one is given.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83108TrackInfoCallback
  implements MetadataListener
{
  final Audio83108 audio;
  final AudioItem item;

  Audio83108TrackInfoCallback(Audio83108 activity, AudioItem item)
  {
    this.audio = activity;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo trackInfo)
  {
    this.audio.removeDialog(3);
    this.audio.loadingTask = null;
    this.audio.trackInfoTitle = this.item.getTitle();

    // A null TrackInfo still opens the dialog, with artist, album and year set to empty strings
    // rather than left null.
    if (trackInfo != null)
    {
      this.audio.trackInfoArtist = trackInfo.getArtist();
      this.audio.trackInfoAlbum = trackInfo.getAlbum();
      this.audio.trackInfoYear = trackInfo.getYear();
    }
    else
    {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    }

    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDetails = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    // With loadingTask and trackInfoItem cleared, a later cancel through CancelLoadingListener
    // finds no task and does nothing.
    this.audio.trackInfoItem = null;
    this.audio.showDialog(2);
  }
}
