/*
 * Opens info dialog 2 with only the item's title and description, blanking every other field.
 */
package com.draralio.audio.bible.kjv.offline;

/** Shows the track info dialog with only the item's own title and description. */
final class Audio83069TrackInfoRunnable implements Runnable {
    final Audio83069 activity;
    final AudioItem item;

    Audio83069TrackInfoRunnable(Audio83069 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Unlike the metadata callbacks, this leaves trackInfoTask and pendingTrackInfoItem
        // untouched.
        activity.removeDialog(3);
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
