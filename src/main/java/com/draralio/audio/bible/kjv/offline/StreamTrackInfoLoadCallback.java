/*
 * Receives tag info for one AudioItem and fills Audio83079's track-info fields before showing
 * dialog 2 in place of dialog 3. The title always comes from the item, and artist, album and year
 * come from the TrackInfo. The stream status text is emptied in every case.
 */
package com.draralio.audio.bible.kjv.offline;

final class StreamTrackInfoLoadCallback
    implements MetadataListener
{

    StreamTrackInfoLoadCallback(Audio83079 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo)
    {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with only the title and the description filled.
        if(trackInfo != null)
        {
            audio.trackInfoArtist = trackInfo.getArtist();
            audio.trackInfoAlbum = trackInfo.getAlbum();
            audio.trackInfoYear = trackInfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.scrollOffset = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackInfoItem = null;
        audio.showDialog(2);
    }

    final Audio83079 audio;
    final AudioItem item;
}
