/*
 * Puts the activity in the same state as TrackInfoCallback given no metadata. Title and
 * description come from the item, every other text field is empty, and the track info dialog opens
 * at the top.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83051TrackInfoRunnable
    implements Runnable
{
    final Audio83051 audio;
    final AudioItem item;

    Audio83051TrackInfoRunnable(Audio83051 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }

    public final void run()
    {
        // The loading dialog is removed first, so it is gone before the track info dialog is
        // shown.
        audio.removeDialog(Audio83051.DIALOG_GETTING_TRACK_INFO);
        audio.loadTask = null;
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio83051.DIALOG_TRACK_INFO);
    }
}
