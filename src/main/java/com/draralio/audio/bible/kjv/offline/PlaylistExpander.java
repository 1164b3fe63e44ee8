package com.draralio.audio.bible.kjv.offline;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from the four parallel track arrays (files, titles, descriptions, types).
 * The screens use new PlaylistExpander(activity).setPath(id).setTracks(activity, ids...)...build();
 * the playlist managers new PlaylistExpander(id, name).setDescription(..).setTracks(arrays).build()
 * on their worker thread, where cancel() from another thread stops the build.
 */
public class PlaylistExpander {
    /**
     * Track type values of the AudioNNNNN_track_types arrays.
     */
    static final String TYPE_ASSET = "asset";
    static final String TYPE_FILE = "file";
    static final String TYPE_STREAM = "stream";
    static final String TYPE_LIVE_STREAM = "live_stream";
    /**
     * An M3U playlist at a URL: expanding fetches it and adds its entries as tracks.
     */
    static final String TYPE_PLAYLIST = "playlist";
    /**
     * The asset folder that asset track files are relative to.
     */
    static final String ASSET_FOLDER = "audio";

    private String id;
    private final String name;
    private String description;
    private PlaylistSource source = PlaylistSource.AUTOMATIC;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String owner;
    private String[] files = new String[0];
    private String[] titles = new String[0];
    private String[] descriptions = new String[0];
    private String[] types = new String[0];
    private volatile TaskState state = TaskState.PENDING;

    public PlaylistExpander(Context context) {
        this(null, null);
        owner = context.getClass().getName();
    }

    public PlaylistExpander(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Sets the playlist's id.
     */
    public PlaylistExpander setPath(String id) {
        this.id = id;
        return this;
    }

    public PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander setSource(PlaylistSource source) {
        this.source = source;
        return this;
    }

    public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * The class name of the screen the playlist belongs to.
     */
    public PlaylistExpander setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
        Resources resources = context.getResources();
        return setTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
                resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
    }

    public PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.types = types;
        return this;
    }

    /**
     * Makes the playlist, fetching the entries of TYPE_PLAYLIST entries. Returns null when
     * cancelled or when a playlist entry cannot be read.
     */
    public Playlist build() {
        synchronized (this) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            state = TaskState.RUNNING;
        }
        List<AudioItem> items = new ArrayList<AudioItem>();
        try {
            for (int i = 0; i < files.length && state != TaskState.CANCELLED; i++) {
                if (TYPE_PLAYLIST.equals(types[i])) {
                    // An entry without a URL is skipped, as Playlist.isExpandable skips it.
                    if (files[i].length() > 0) {
                        addPlaylistEntries(files[i], items);
                    }
                } else {
                    items.add(new AudioItem(files[i], titles[i], descriptions[i], sourceOf(types[i])));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            state = TaskState.FAILED;
            return null;
        }
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.FINISHED;
        Playlist playlist = new Playlist(id, name, description, ASSET_FOLDER, source, owner, items);
        playlist.setPlayOrder(playOrder);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }

    private static Source sourceOf(String type) {
        if (TYPE_ASSET.equals(type)) {
            return Source.ASSET;
        } else if (TYPE_STREAM.equals(type)) {
            return Source.STREAM;
        } else if (TYPE_LIVE_STREAM.equals(type)) {
            return Source.LIVE_STREAM;
        }
        return Source.FILE;
    }

    /**
     * Reads an M3U file from its URL: each line not starting with '#' is a track, titled by the
     * "#EXTINF:seconds,title" line before it or else by its uri; web URLs become streams.
     */
    private void addPlaylistEntries(String url, List<AudioItem> items) throws IOException {
        URLConnection connection = new java.net.URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            String title = null;
            String line;
            while ((line = reader.readLine()) != null && state != TaskState.CANCELLED) {
                line = line.trim();
                if (line.startsWith("#EXTINF:") && line.indexOf(',') != -1) {
                    title = line.substring(line.indexOf(',') + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    boolean web = line.startsWith("http://") || line.startsWith("https://");
                    items.add(new AudioItem(line, (title != null) ? title : line, "", web ? Source.STREAM : Source.FILE));
                    title = null;
                }
            }
        } finally {
            reader.close();
        }
    }

    public void cancel() {
        synchronized (this) {
            state = TaskState.CANCELLED;
        }
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
