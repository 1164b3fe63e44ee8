/*
 * Receives loaded metadata for one audio item, closes the progress dialog, fills the activity's
 * trackInfo fields from the item and the metadata, and opens the track-info dialog. The task
 * reference is cleared first, so a later cancel of the progress dialog finds no task to stop.
 */
package com.draralio.audio.bible.kjv.offline;

final class ServiceTrackInfoCallback
    implements MetadataListener
{

    ServiceTrackInfoCallback(Audio83053 activity1, AudioItem item1)
    {
        activity = activity1;
        item = item1;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo metadata)
    {
        activity.removeDialog(Audio83053.GETTING_TRACK_INFO_DIALOG);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Null metadata still opens the dialog, with artist, album and year left empty.
        if(metadata != null)
        {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        activity.showDialog(Audio83053.TRACK_INFO_DIALOG);
    }

    final Audio83053 activity;
    final AudioItem item;
}
