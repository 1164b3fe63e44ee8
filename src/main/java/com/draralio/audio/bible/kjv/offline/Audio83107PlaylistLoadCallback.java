/*
 * Receives loaded track metadata for an Audio83107 item. It removes dialog 3, calls dismissInfo,
 * fills the activity's info fields and shows dialog 2. When trackInfo is null, artist, album and
 * genre become empty, and genre is otherwise taken from getYear. Title and duration always come
 * from the item, with duration taken from its description.
 */
package com.draralio.audio.bible.kjv.offline;

final class Audio83107PlaylistLoadCallback implements MetadataListener {
    final Audio83107 activity;
    final AudioItem item;

    Audio83107PlaylistLoadCallback(Audio83107 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        activity.removeDialog(3);
        Audio83107.dismissInfo(activity);
        activity.title = item.getTitle();
        if (trackInfo != null) {
            activity.artist = trackInfo.getArtist();
            activity.album = trackInfo.getAlbum();
            activity.genre = trackInfo.getYear();
        } else {
            activity.artist = "";
            activity.album = "";
            activity.genre = "";
        }
        activity.details = "";
        activity.duration = item.getDescription();
        Audio83107.showInfoFields(activity);
        activity.infoShown = true;
        Audio83107.refreshDisplay(activity);
        activity.showDialog(2);
    }
}
