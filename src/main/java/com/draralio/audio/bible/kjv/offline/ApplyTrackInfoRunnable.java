package com.draralio.audio.bible.kjv.offline;

final class ApplyTrackInfoRunnable implements Runnable {
    final Audio83094 audioActivity;
    final AudioItem item;

    ApplyTrackInfoRunnable(Audio83094 audioActivity, AudioItem item) {
        this.audioActivity = audioActivity;
        this.item = item;
    }

    /**
     * Same dialog flow without metadata: only title and path come from the item. Here access$5100
     * runs before the fields are set, not after.
     */
    public final void run() {
        audioActivity.removeDialog(3);
        Audio83094 audioactivity = audioActivity;
        Audio83094.access$4400(audioactivity);
        Audio83094.access$5100(audioactivity);
        audioactivity.trackInfoTitle = item.getTitle();
        audioactivity.trackInfoArtist = "";
        audioactivity.trackInfoAlbum = "";
        audioactivity.trackInfoYear = "";
        audioactivity.trackInfoShoutcast = "";
        audioactivity.trackInfoPath = item.getPath();
        Audio83094.access$4800(audioactivity);
        audioactivity.showingTrackInfo = true;
        audioActivity.showDialog(2);
    }
}
