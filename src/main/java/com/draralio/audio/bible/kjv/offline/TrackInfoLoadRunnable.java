/*
 * Shows Audio83078's track-info dialog for one AudioItem without loading metadata: it closes
 * dialog 3, clears the task and the pending item, fills the title and description from the item,
 * blanks the other fields, resets trackInfoScrollY and opens dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackInfoLoadRunnable
    implements Runnable
{

    TrackInfoLoadRunnable(Audio83078 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.pendingTrackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio83078 audio;
    final AudioItem item;
}
