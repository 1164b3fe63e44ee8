/*
 * When run, it closes the preparing dialog and clears trackInfoTask and pendingTrackInfoItem. It
 * then fills the track-info fields and opens the track-info dialog, which gives the same result as
 * a null TrackInfo in the metadata callback.
 */
package com.draralio.audio.bible.kjv.offline;

/**
 * Shows dialog 2 without loading metadata. Only the title and details come from the item; every
 * other field is blanked.
 */
final class Audio83057ShowTrackInfoRunnable implements Runnable {
    final Audio83057 activity;
    final AudioItem item;

    Audio83057ShowTrackInfoRunnable(Audio83057 audio83057, AudioItem audioitem) {
        activity = audio83057;
        item = audioitem;
    }

    public final void run() {
        activity.removeDialog(Audio83057.DIALOG_PREPARING_TRACK_INFO_TASK);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Resetting to 0 makes the scroll runnable open the dialog at the top, not at an offset
        // saved earlier.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio83057.DIALOG_TRACK_INFO);
    }
}
