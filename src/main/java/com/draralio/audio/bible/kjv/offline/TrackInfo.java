package com.draralio.audio.bible.kjv.offline;

/**
 * The tags of one track, as TrackMetadataBuilder collected them; no field is ever null.
 */
public final class TrackInfo {

    /** The instance handed to listeners when no tags could be read. */
    private static final TrackInfo EMPTY = new TrackMetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String genre;

    TrackInfo(TrackMetadataBuilder builder, byte unused) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
        this.genre = builder.genre;
    }

    /**
     * The track info with every field empty.
     *
     * @return the empty track info
     */
    public static TrackInfo empty() {
        return EMPTY;
    }

    public final String getTitle() {
        return title;
    }

    public final String getArtist() {
        return artist;
    }

    public final String getAlbum() {
        return album;
    }

    public final String getYear() {
        return year;
    }

    public final String getGenre() {
        return genre;
    }
}
