package com.draralio.audio.bible.kjv.offline;

final class TrackInfoCallback13 implements MetadataListener { TrackInfoCallback13(Audio83090 i, AudioItem j) { activity = i; item = j; } final AudioItem item; final Audio83090 activity;
/**
     * Handle metadata load completion
     */
    @Override
    public final void onMetadataLoaded(final TrackMetadata metadata) {
		activity.removeDialog(3);
        Audio83090.access$4400(activity);
        activity.trackInfoTitle = item.getTitle();

		// Without file metadata the artist, album and year show as empty strings.
		if (metadata != null) {
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Stream text is always cleared on this path.
		activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio83090.access$4800(activity);
        activity.showingTrackInfo = true;
        Audio83090.access$5100(activity);
        activity.showDialog(2);
    }
}
