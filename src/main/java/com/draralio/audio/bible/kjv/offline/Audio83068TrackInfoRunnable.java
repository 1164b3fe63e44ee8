package com.draralio.audio.bible.kjv.offline;

/**
 * Shows the track info dialog without extra metadata.
 */
final class Audio83068TrackInfoRunnable implements Runnable {
    
    final Audio83068 audio;
    
    final AudioItem item;
    
    Audio83068TrackInfoRunnable(final Audio83068 activity, final AudioItem audioItem) {
        this.audio = activity;
        this.item = audioItem;
    }

    @Override
    public void run() {
        audio.removeDialog(Audio83068.DIALOG_PREPARE_TRACK_INFO);
        audio.pendingItem = null;
        // The task is cleared before the fields are filled. Only title and description come
        // from the item; the rest are blanked.
        audio.expandTask = null;
        audio.infoName = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoStreamStatus = "";
        audio.infoDetails = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.infoDialogShown = true;
        audio.showDialog(Audio83068.DIALOG_TRACK_INFO);        
    }
}
