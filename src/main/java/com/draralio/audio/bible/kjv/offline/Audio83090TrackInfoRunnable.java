/*
 * Shows track info for one item from its own title and description alone: closes dialog 3, drops
 * the pending task and item, empties artist, album, year and stream status, resets the scroll
 * offset and opens dialog 2.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83090TrackInfoRunnable implements Runnable { Audio83090TrackInfoRunnable(Audio83090 activity, AudioItem item) { this.activity = activity; this.item = item; } final AudioItem item; final Audio83090 activity;
/**
     * Show track info with only title and description
     */
@Override
public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
