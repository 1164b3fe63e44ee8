package com.draralio.audio.bible.kjv.offline;

/** Default-state callback when no metadata is available. */
final class TrackInfoRunnable2 implements Runnable {

    final Audio83088 audio;
    final AudioItem item;

    TrackInfoRunnable2(Audio83088 activity, AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        Audio83088.resetTrackInfo(audio);
        // Dialog state is reset before the fields are filled here, unlike the metadata callback.
        Audio83088.resetDialogState(audio);

        // Only title and URL are shown; every other field is empty.
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();

        Audio83088.refreshTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
