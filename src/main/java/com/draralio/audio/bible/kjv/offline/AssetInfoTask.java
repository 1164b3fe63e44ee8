/*
 * Reads the title, artist, album, year and genre tags of an asset track in the background and
 * passes the resulting TrackInfo to a MetadataListener on the main thread. Only the first
 * descriptor is used, and the finally block releases the retriever and closes that descriptor
 * whether or not extraction succeeded. A cancelled task never delivers a result.
 */
package com.draralio.audio.bible.kjv.offline;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * An asynchronous task that reads the tags of an asset track from its file descriptor, which it
 * closes when done.
 */
public final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Integer, TrackInfo> implements TaskHandle {

    /** The listener. */
    private MetadataListener listener;

    public AssetInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(AssetFileDescriptor... params) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            // Offset and length limit the reads to this asset's bytes, since one descriptor can
            // span more than the file.
            metaRetriever.setDataSource(params[0].getFileDescriptor(), params[0].getStartOffset(), params[0].getLength());
            String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // The album-artist tag is used only when the artist tag is absent.
            return new TrackMetadataBuilder()
                    .setTitle(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist != null ? artist : metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setGenre(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                metaRetriever.release();
                params[0].close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a RuntimeException, since the try block otherwise returns first.
        return TrackInfo.empty();
    }

    @Override
    protected final void onCancelled() {
        // Dropping the listener backs up the isCancelled check in onPostExecute.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo track) {
        if (!this.isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(track);
        }
    }
}
