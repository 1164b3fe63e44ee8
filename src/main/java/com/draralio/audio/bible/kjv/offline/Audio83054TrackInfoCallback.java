/*
 * Receives a track's metadata, or null when it can't be read, and copies it into the activity's
 * track-info fields that the dialog text is built from.
 */
package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the activity's track-info fields from the loaded metadata, then closes dialog 3 and opens
 * dialog 2.
 */
final class Audio83054TrackInfoCallback implements MetadataListener
{
    final Audio83054 activity;
    final AudioItem item;

    Audio83054TrackInfoCallback(Audio83054 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackInfo metadata)
    {
        activity.removeDialog(3);
        // Clearing the task here means a later cancel of dialog 3 finds no task and does nothing.
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null metadata leaves artist, album and year empty instead of failing, and
        // trackInfoShoutcast is always cleared.
        activity.trackInfoArtist = (metadata != null) ? metadata.getArtist() : "";
        activity.trackInfoAlbum = (metadata != null) ? metadata.getAlbum() : "";
        activity.trackInfoYear = (metadata != null) ? metadata.getYear() : "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog(2);
    }
}
