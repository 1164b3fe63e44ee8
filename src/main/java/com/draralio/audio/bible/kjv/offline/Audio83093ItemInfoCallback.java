/*
 * Takes loaded track metadata for one item, copies it into Audio83093's info fields and shows
 * dialog 2, after removing dialog 3 and dropping the info task.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83093ItemInfoCallback implements MetadataListener {
    final Audio83093 audio;
    final AudioItem item;

    Audio83093ItemInfoCallback(Audio83093 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackInfo info) {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.infoTitle = item.getTitle();
        // A null TrackInfo still opens the dialog, with artist, album and year left blank.
        if(info != null) {
            audio.infoArtist = info.getArtist();
            audio.infoAlbum = info.getAlbum();
            audio.infoYear = info.getYear();
        } else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoYear = "";
        }
        // The stream statistics text is cleared and infoScrollY reset to 0 so the dialog opens at
        // its top.
        audio.infoShoutcast = "";
        audio.infoDetail = item.getDescription();
        audio.infoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingTrackItem = null;
        audio.showDialog(2);
    }
}
