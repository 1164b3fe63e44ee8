/*
 * Opens track info dialog 2 for an item with no metadata. It closes progress dialog 3, clears the
 * pending load state, fills title and description from the item, and blanks artist, album, year
 * and status.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83064TrackInfoRunnable implements Runnable {
    final Audio83064 activity;
    final AudioItem item;

    Audio83064TrackInfoRunnable(Audio83064 audio83064, AudioItem audioItem) {
        this.activity = audio83064;
        this.item = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.syncTask = null;
        this.activity.pendingTrackItem = null;
        this.activity.infoTitle = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.infoStatus = "";
        this.activity.infoDescription = this.item.getDescription();
        // Reset to 0 so that a later scroll restore starts at the top.
        this.activity.scrollPosition = 0;
        this.activity.dialogActive = true;
        this.activity.showDialog(2);
    }
}
