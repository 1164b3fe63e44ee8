package com.draralio.audio.bible.kjv.offline;

/**
 * Shows the track info dialog with only the item's title and description; every other field is
 * empty.
 */
final class TrackInfoRunnable3 implements Runnable { TrackInfoRunnable3(Audio83090 i, AudioItem j) { activity = i; item = j; } final AudioItem item; final Audio83090 activity;
/**
     * Show track info with only title and description
     */
@Override
public final void run() {
        activity.removeDialog(3);
        Audio83090.access$4400(activity);
        Audio83090.access$5100(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio83090.access$4800(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
