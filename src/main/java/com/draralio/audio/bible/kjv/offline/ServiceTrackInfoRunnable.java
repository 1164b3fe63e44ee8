/*
 * Shows the track-info dialog for one item without any metadata. It closes the progress dialog and
 * clears the task and pending item. It then sets title and description from the item, leaves
 * artist, album, year and shoutcast empty, resets the scroll offset to the top and marks the
 * dialog as showing.
 */
package com.draralio.audio.bible.kjv.offline;

final class ServiceTrackInfoRunnable
    implements Runnable
{

    ServiceTrackInfoRunnable(Audio83053 activity1, AudioItem item1)
    {
        activity = activity1;
        item = item1;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(Audio83053.GETTING_TRACK_INFO_DIALOG);
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio83053.TRACK_INFO_DIALOG);
    }

    final Audio83053 activity;
    final AudioItem item;
}
