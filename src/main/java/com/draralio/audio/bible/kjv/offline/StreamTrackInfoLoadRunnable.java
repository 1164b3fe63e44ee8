/*
 * Shows Audio83079's track-info dialog for one AudioItem without loading any metadata: it closes
 * dialog 3, clears the task and the pending item, fills the title and description from the item,
 * blanks the other fields, resets the scroll offset and opens dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class StreamTrackInfoLoadRunnable
    implements Runnable
{

    StreamTrackInfoLoadRunnable(Audio83079 activity, AudioItem audioItem)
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
        audio.scrollOffset = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio83079 audio;
    final AudioItem item;
}
