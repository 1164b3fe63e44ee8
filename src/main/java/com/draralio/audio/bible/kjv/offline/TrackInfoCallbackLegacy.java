/*
 * When the metadata for one AudioItem finishes loading, this removes Audio83058's progress dialog,
 * clears the task reference, fills the activity's track-info fields and shows the info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

final class TrackInfoCallbackLegacy
        implements MetadataListener
{

    TrackInfoCallbackLegacy(Audio83058 audio83058, AudioItem audioitem)
    {
        activity = audio83058;
        item = audioitem;
    }

    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        activity.removeDialog(Audio83058.DIALOG_TRACK_INFO_PROGRESS);
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null TrackInfo leaves artist, album and year as empty strings, never null; title and
        // details come from the item either way.
        if(trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = item.getDescription();
        // Resetting the scroll opens the info dialog at the top for each item.
        activity.infoScrollY = 0;
        activity.infoDialogShown = true;
        activity.gettingTrackInfoItem = null;
        activity.showDialog(Audio83058.DIALOG_TRACK_INFO);
    }

    final Audio83058 activity;
    final AudioItem item;
}
