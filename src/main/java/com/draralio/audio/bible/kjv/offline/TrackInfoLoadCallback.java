/*
 * Receives tag info for one AudioItem and fills Audio83078's track-info fields before showing
 * dialog 2 in place of dialog 3. The title always comes from the item, artist, album and year come
 * from the TrackInfo, and the stream status text is emptied.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackInfoLoadCallback
    implements MetadataListener
{

    TrackInfoLoadCallback(Audio83078 activity, AudioItem audioItem)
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
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackInfoItem = null;
        audio.showDialog(2);
    }

    final Audio83078 audio;
    final AudioItem item;
}
