/*
 * Finishes a track-info request once metadata arrives. It closes the progress dialog, clears the
 * pending task and item, copies the title, artist, album, year and description into the activity's
 * fields, and opens the track-info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

final class ItemInfoCallback
    implements MetadataListener
{

    ItemInfoCallback(Audio83063 activity, AudioItem audioItem)
    {
        owner = activity;
        item = audioItem;
    }

    public final void onMetadataLoaded(TrackInfo trackInfo)
    {
        owner.removeDialog(Audio83063.DIALOG_PROGRESS);
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year.
        if (trackInfo != null)
        {
            owner.trackInfoArtist = trackInfo.getArtist();
            owner.trackInfoAlbum = trackInfo.getAlbum();
            owner.trackInfoYear = trackInfo.getYear();
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // Reset so that the dialog, via ScrollToSavedOffset, opens scrolled to the top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingItem = null;
        owner.showDialog(Audio83063.DIALOG_TRACK_INFO);
    }

    final Audio83063 owner;
    final AudioItem item;
}
