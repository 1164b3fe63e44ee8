package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the info dialog from loaded track metadata, then shows dialog 2.
 */
final class TrackInfoListener2 implements MetadataListener {
    final Audio83065 activity;
    final AudioItem item;

    TrackInfoListener2(Audio83065 audio83065, AudioItem audioItem) {
        this.activity = audio83065;
        this.item = audioItem;
    }

    @Override // com.draralio.audio.bible.kjv.offline.MetadataListener
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        // Dialog 3 is closed first so only one of the two is visible.
        this.activity.removeDialog(3);
        Audio83065.clearMetadata(this.activity);
        this.activity.infoText = this.item.getTitle();
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.getArtist();
            this.activity.trackAlbum = trackInfo.getAlbum();
            this.activity.trackYear = trackInfo.getYear();
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackYear = "";
        }
        this.activity.statusText = "";
        this.activity.infoDescription = this.item.getDescription();
        Audio83065.resetTrackState(this.activity);
        // Set before showing; the dismiss and button listeners clear it.
        this.activity.dialogActive = true;
        Audio83065.formatDialogFields(this.activity);
        this.activity.showDialog(2);
    }
}
