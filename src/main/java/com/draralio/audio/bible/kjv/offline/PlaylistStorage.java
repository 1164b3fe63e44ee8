package com.draralio.audio.bible.kjv.offline;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a playlist file in the app's files folder: a JSON object holding the time it
 * was saved ("savedTime", milliseconds) and the playlist. A playlist manager loads on its worker
 * thread and may set state to TaskState.CANCELLED from the main thread.
 */
public class PlaylistStorage {
    public volatile TaskState state = TaskState.PENDING;
    /**
     * When the loaded file was saved, System.currentTimeMillis() time.
     */
    public long timestamp;
    private Playlist playlist;
    private JSONObject loaded;

    public PlaylistStorage() {
    }

    public PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file; the playlist is then had from getPlaylist. A missing file throws
     * FileNotFoundException, a read error IOException; content that is no playlist leaves the
     * storage failed.
     */
    public void load(Context context, String filename) throws IOException {
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = context.openFileInput(filename);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1 && state != TaskState.CANCELLED) {
                    bytes.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            state = TaskState.FINISHED;
            throw e;
        }
        if (state == TaskState.CANCELLED) {
            return;
        }
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            timestamp = json.getLong("savedTime");
            playlist = Playlist.fromJson(json.getJSONObject("playlist"));
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
        }
    }

    /**
     * The playlist loaded, or given to the constructor.
     */
    public Playlist getPlaylist(Context context) {
        return playlist;
    }

    /**
     * Writes the playlist with the current time as its saved time.
     */
    public void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            byte[] data = new JSONObject().put("savedTime", System.currentTimeMillis())
                    .put("playlist", playlist.toJson()).toString().getBytes("UTF-8");
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            state = TaskState.FINISHED;
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Playlist not saved to " + filename, e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }
}
