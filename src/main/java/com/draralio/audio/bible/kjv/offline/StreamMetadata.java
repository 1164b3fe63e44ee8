package com.draralio.audio.bible.kjv.offline;

/**
 * The status of a stream as its server reports it: listeners, bitrate, online status and the
 * song playing.
 */
public final class StreamMetadata {

    /** The instance handed to listeners when no status could be read; callers compare by identity. */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The "no status" value.
     *
     * @return the shared empty stream metadata
     */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    public final int getCurrentListeners() {
        return currentListeners;
    }

    /** Non-zero when the server has a source connected (online). */
    public final int getStatus() {
        return status;
    }

    public final int getPeakListeners() {
        return peakListeners;
    }

    public final int getMaxListeners() {
        return maxListeners;
    }

    public final int getUniqueListeners() {
        return uniqueListeners;
    }

    public final int getBitrate() {
        return bitrate;
    }

    public final String getSongTitle() {
        return songTitle;
    }
}
