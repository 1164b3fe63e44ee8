package com.draralio.audio.bible.kjv.offline;

/**
 * Shows the track info dialog without extra metadata.
 */
final class ShowPlaybackDialogRunnable implements Runnable {
    
    final Audio83104 audio;
    
    final AudioItem item;
    
    ShowPlaybackDialogRunnable(final Audio83104 activity, final AudioItem item) {
        this.audio = activity;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(Audio83104.DIALOG_PREPARE_TRACK_INFO);
        audio.pendingItem = null;
        // The task is cleared before the fields are filled. Only title and description come
        // from the item; the rest are blanked.
        audio.expandTask = null;
        audio.infoTitle = item.getTitle();
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoYear = "";
        audio.infoShoutcast = "";
        audio.infoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(Audio83104.DIALOG_TRACK_INFO);        
    }
}
