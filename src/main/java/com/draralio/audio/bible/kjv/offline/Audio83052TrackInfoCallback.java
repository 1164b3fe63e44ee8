/*
 * Takes loaded track metadata for an Audio83052 item and opens the track-info dialog scrolled to
 * the top. Before that it removes the loading dialog, clears loadTask, and copies the title,
 * artist, album, year and description into the track-info fields.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83052TrackInfoCallback
    implements MetadataListener
{

    Audio83052TrackInfoCallback(Audio83052 activity1, AudioItem item1)
    {
        activity = activity1;
        item = item1;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo metadata)
    {
        activity.removeDialog(Audio83052.DIALOG_GETTING_TRACK_INFO);
        activity.loadTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year. The stream
        // status text is always empty on this path.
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
        activity.showDialog(Audio83052.DIALOG_TRACK_INFO);
    }

    final Audio83052 activity;
    final AudioItem item;
}
