/*
 * Receives the loaded metadata for one AudioItem. It closes the loading dialog, drops the finished
 * task, and fills the activity's trackInfo fields from the item and the metadata. It then opens
 * the track info dialog.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83051TrackInfoCallback
    implements MetadataListener
{
    final Audio83051 audio;
    final AudioItem item;

    Audio83051TrackInfoCallback(Audio83051 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }

    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        audio.removeDialog(Audio83051.DIALOG_GETTING_TRACK_INFO);
        audio.loadTask = null;
        audio.trackInfoTitle = item.getTitle();
        // A null TrackInfo leaves artist, album and year as empty strings, never null.
        if (trackinfo != null)
        {
            audio.trackInfoArtist = trackinfo.getArtist();
            audio.trackInfoAlbum = trackinfo.getAlbum();
            audio.trackInfoYear = trackinfo.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // These tracks carry no stream status, so that field is blanked.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Resetting to 0 makes ScrollRunnable scroll a newly opened dialog to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoItem = null;
        audio.showDialog(Audio83051.DIALOG_TRACK_INFO);
    }
}
