package com.draralio.audio.bible.kjv.offline;

/**
 * Fills the info fields from loaded track metadata; null metadata blanks artist, album and genre.
 */
final class Audio83107PlaylistLoadCallback implements MetadataListener {
    final Audio83107 activity;
    final AudioItem item;

    Audio83107PlaylistLoadCallback(Audio83107 audio83107, AudioItem audioitem) {
        activity = audio83107;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audio83107.dismissInfo(activity);
        activity.title = item.getTitle();
        if (trackinfo != null) {
            activity.artist = trackinfo.getArtist();
            activity.album = trackinfo.getAlbum();
            activity.genre = trackinfo.getYear();
        } else {
            activity.artist = "";
            activity.album = "";
            activity.genre = "";
        }
        activity.details = "";
        activity.duration = item.getDescription();
        Audio83107.showInfoFields(activity);
        // This stays true until ClearFlagOnCancel or ClearFlagOnClick resets it.
        activity.infoShown = true;
        Audio83107.refreshDisplay(activity);
        activity.showDialog(2);
    }
}
