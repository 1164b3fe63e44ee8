/*
 * Fills the Audio83081 track-info fields from a file's tags and opens the track-info dialog. It
 * closes the waiting dialog first and leaves the stream text empty.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83081TrackInfoCallback implements MetadataListener {
    final AudioItem item;
    final Audio83081 audio;

    Audio83081TrackInfoCallback(Audio83081 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackInfo info) {
        this.audio.removeDialog(Audio83081.DIALOG_GETTING_TRACK_INFO);
        this.audio.infoLoadTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with the title and description but blank tag
        // fields.
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        // The dismiss listener resets this flag when a dialog button is clicked.
        this.audio.showingTrackInfo = true;
        this.audio.pendingTrackInfoItem = null;
        this.audio.showDialog(Audio83081.DIALOG_TRACK_INFO);
    }
}
