/*
 * Shows dialog 2 with only the item's own title and description. Before that, it removes dialog 3,
 * clears infoTask and pendingTrackItem, empties artist, album, year and shoutcast text, and resets
 * the scroll offset to the top.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83091TrackInfoFallback implements Runnable {
    final Audio83091 audio;
    final AudioItem item;

    Audio83091TrackInfoFallback(Audio83091 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    public final void run() {
        this.audio.removeDialog(3);
        this.audio.infoTask = null;
        this.audio.pendingTrackItem = null;
        this.audio.infoTitle = this.item.getTitle();
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoYear = "";
        this.audio.infoShoutcast = "";
        this.audio.infoDescription = this.item.getDescription();
        this.audio.infoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
