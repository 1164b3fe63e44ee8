/*
 * Extracts metadata off the main thread. doInBackground reads title, artist, album, year, duration
 * and genre from the first path argument with MediaMetadataRetriever and builds a TrackInfo
 * through TrackMetadataBuilder. onPostExecute then hands the result to the listener on the UI
 * thread, unless the task was cancelled. A null or empty path, or a failed read, yields
 * TrackInfo.empty() instead.
 */
package com.draralio.audio.bible.kjv.offline;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.util.HashMap;

/**
 * An asynchronous task that extracts metadata from the given media path.
 */
public final class MetadataExtractTask extends AsyncTask<String, Integer, TrackInfo> implements TaskHandle {

    /** The listener. */
    private MetadataListener listener;

    /**
     * Instantiates a new metadata extract task.
     *
     * @param listener the listener
     */
    public MetadataExtractTask(MetadataListener listener) {
        this.listener = listener;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected final TrackInfo doInBackground(String... params) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        if (params[0] != null && params[0].length() > 0) {
            try {
                // From ICE_CREAM_SANDWICH on, the overload taking a header map is used, with an
                // empty map; older releases only accept the bare path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    metaRetriever.setDataSource(params[0], new HashMap<String, String>());
                } else {
                    metaRetriever.setDataSource(params[0]);
                }
                // Artist falls back to the album artist when the artist key is absent, and the
                // builder stores any other missing value as an empty string.
                return new TrackMetadataBuilder().setTitle(metaRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Running in finally frees the retriever both after a successful build and
                    // after a caught exception.
                    metaRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the path was null or empty, or when extraction threw and the catch blocks
        // fell through.
        return TrackInfo.empty();
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected final void onCancelled() {
        // Dropping the listener on cancel ensures that a result arriving later is never delivered.
        this.listener = null;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(Result)
     */
    @Override
    protected final void onPostExecute(TrackInfo track) {
        // Both checks are needed, since onCancelled clears the listener and a cancelled task must
        // not report.
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(track);
        }
    }
}
