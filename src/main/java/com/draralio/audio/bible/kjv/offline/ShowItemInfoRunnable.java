/*
 * Opens the track-info dialog without metadata. It closes the progress dialog, clears the pending
 * task and item, and shows only the item's title and description, with the other fields empty and
 * the scroll position reset to the top.
 */
package com.draralio.audio.bible.kjv.offline;

final class ShowItemInfoRunnable
    implements Runnable
{

    ShowItemInfoRunnable(Audio83063 activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    public final void run()
    {
        owner.removeDialog(Audio83063.DIALOG_PROGRESS);
        owner.trackInfoTask = null;
        owner.pendingItem = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(Audio83063.DIALOG_TRACK_INFO);
    }

    final Audio83063 owner;
    final AudioItem item;
}
