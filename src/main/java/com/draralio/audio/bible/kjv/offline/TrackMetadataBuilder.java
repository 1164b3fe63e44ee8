package com.draralio.audio.bible.kjv.offline;

/**
 * Builder for track metadata; null values are stored as empty strings.
 */
public final class TrackMetadataBuilder {

    /**
     * Instantiates a new track metadata builder.
     */
    public TrackMetadataBuilder() {
    }

    /**
     * Builds the track info.
     *
     * @return the track info
     */
    public final TrackInfo build() {
        // Fields that were never set stay empty strings.
        return new TrackInfo(this, (byte) 0);
    }

    /** The title. */
    String title = "";


    /**
     * Sets the title.
     *
     * @param title the title
     * @return the track metadata builder
     */
    public final TrackMetadataBuilder setTitle(String title) {
        // Null becomes an empty string, so no field is ever null. Each setter returns this for
        // chaining, and a later call overwrites an earlier one.
        this.title = title != null ? title : "";
        return this;
    }

    /** The artist. */
    String artist = "";


    /**
     * Sets the artist.
     *
     * @param artist the artist
     * @return the track metadata builder
     */
    public final TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist != null ? artist : "";
        return this;
    }

    /** The album. */
    String album = "";

    /**
     * Sets the album.
     *
     * @param album the album
     * @return the track metadata builder
     */
    public final TrackMetadataBuilder setAlbum(String album) {
        this.album = album != null ? album : "";
        return this;
    }

    /** The year. */
    String year = "";

    /**
     * Sets the year.
     *
     * @param year the year
     * @return the track metadata builder
     */
    public final TrackMetadataBuilder setYear(String year) {
        this.year = year != null ? year : "";
        return this;
    }

    /** The duration. */
    String duration = "";

    /**
     * Sets the duration.
     *
     * @param duration the duration
     * @return the track metadata builder
     */
    public final TrackMetadataBuilder setDuration(String duration) {
        this.duration = duration != null ? duration : "";
        return this;
    }

    /** The genre. */
    String genre = "";

    /**
     * Sets the genre.
     *
     * @param genre the genre
     * @return the track metadata builder
     */
    public final TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre != null ? genre : "";
        return this;
    }

}
