/*
 * Opens the track-info dialog for an item using only its title and description, and blanks the
 * artist, album, year and stream fields. Like the metadata callback, it first closes loading
 * dialog 3 and clears the load task and the getting-info state.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83073TrackInfoRunnable implements Runnable {
    final Audio83073 activity;
    final AudioItem item;

    Audio83073TrackInfoRunnable(Audio83073 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio83073.clearLoadTask(activity);
        Audio83073.clearGettingTrackInfo(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio83073.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // Opened only after showingTrackInfo is set and the scroll position has been reset.
        activity.showDialog(2);
    }
}
