/*
 * Fills the track-info fields from the item alone, leaving artist, album, year and stream text
 * empty, and shows dialog 2. It first clears loadingTask and trackInfoItem.
 */
package com.draralio.audio.bible.kjv.offline;

final class ShowTrackInfoTask
  implements Runnable
{
  final Audio83108 audio;
  final AudioItem item;

  ShowTrackInfoTask(Audio83108 activity, AudioItem item)
  {
    this.audio = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.audio.removeDialog(3);
    this.audio.loadingTask = null;
    this.audio.trackInfoItem = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDetails = this.item.getDescription();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
