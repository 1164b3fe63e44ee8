/*
 * Opens Audio83052's track-info dialog from the item alone. It first removes
 * DIALOG_GETTING_TRACK_INFO and clears loadTask and the pending item. It then fills title and
 * description, leaves artist, album, year and shoutcast empty, scrolls to the top and marks the
 * dialog as showing.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackInfoRunnable
    implements Runnable
{

    TrackInfoRunnable(Audio83052 activity1, AudioItem item1)
    {
        activity = activity1;
        item = item1;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(Audio83052.DIALOG_GETTING_TRACK_INFO);
        activity.loadTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio83052.DIALOG_TRACK_INFO);
    }

    final Audio83052 activity;
    final AudioItem item;
}
