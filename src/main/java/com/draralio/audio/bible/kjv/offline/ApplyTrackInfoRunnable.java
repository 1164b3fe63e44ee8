package com.draralio.audio.bible.kjv.offline;

final class ApplyTrackInfoRunnable implements Runnable {
    final Audio83094 audioActivity;
    final AudioItem item;

    ApplyTrackInfoRunnable(Audio83094 audioActivity, AudioItem item) {
        this.audioActivity = audioActivity;
        this.item = item;
    }

    /**
     * Same dialog flow without metadata: only title and description come from the item. Here the
     * pending item is cleared before the fields are set, not after.
     */
    public final void run() {
        audioActivity.removeDialog(Audio83094.DIALOG_GETTING_TRACK_INFO);
        Audio83094 audioactivity = audioActivity;
        audioactivity.infoTask = null;
        audioactivity.pendingTrackItem = null;
        audioactivity.trackInfoTitle = item.getTitle();
        audioactivity.trackInfoArtist = "";
        audioactivity.trackInfoAlbum = "";
        audioactivity.trackInfoYear = "";
        audioactivity.trackInfoShoutcast = "";
        audioactivity.trackInfoDescription = item.getDescription();
        audioactivity.trackInfoScrollY = 0;
        audioactivity.showingTrackInfo = true;
        audioActivity.showDialog(Audio83094.DIALOG_TRACK_INFO);
    }
}
