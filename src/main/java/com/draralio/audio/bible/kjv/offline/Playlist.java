package com.draralio.audio.bible.kjv.offline;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A book's tracks with the selected index, the play order (a shuffled sequence of item indices
 * under SHUFFLE), the repeat mode and the playback state last seen. Built by PlaylistExpander,
 * stored as JSON by PlaylistStorage.
 */
public class Playlist {
    private final String id;
    private final String name;
    private final String description;
    private final String folder;
    private final PlaylistSource source;
    private final String owner;
    private final List<AudioItem> items;
    private int[] order;
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState state = PlaybackState.Stopped;

    Playlist(String id, String name, String description, String folder, PlaylistSource source, String owner, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.folder = folder;
        this.source = source;
        this.owner = owner;
        this.items = items;
        this.order = new int[items.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }

    /**
     * True when the track arrays hold an entry that only the playlist manager can turn into
     * tracks, in the background: a playlist file (PlaylistExpander.TYPE_PLAYLIST) with a name.
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        String[] types = context.getResources().getStringArray(typesResId);
        String[] files = context.getResources().getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (PlaylistExpander.TYPE_PLAYLIST.equals(types[i]) && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The id the screen gives, e.g. "Audio83052/playlist_513004_530702_83052".
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The asset folder that asset items' uris are relative to; empty for none.
     */
    public String getFolder() {
        return folder;
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /**
     * The uri of the item at index, the key the cache knows it by; null for an invalid index.
     */
    public String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).getUri() : null;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * The selected item's index, -1 for none.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public PlayOrder getPlayOrder() {
        return playOrder;
    }

    /**
     * Sets the order only; shuffle() makes a new shuffled sequence.
     */
    public void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlaybackState getState() {
        return state;
    }

    public void setState(PlaybackState state) {
        this.state = state;
    }

    /**
     * Makes a new random sequence for SHUFFLE that starts with the selected item.
     */
    public void shuffle() {
        List<Integer> shuffled = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            shuffled.add(i);
        }
        Collections.shuffle(shuffled);
        if (isValidIndex(currentIndex)) {
            shuffled.remove(Integer.valueOf(currentIndex));
            shuffled.add(0, currentIndex);
        }
        for (int i = 0; i < order.length; i++) {
            order[i] = shuffled.get(i);
        }
    }

    /**
     * Selects the next item in play order. A track that ended (not a MANUAL advance) is repeated
     * under ONE_TRACK. After the last item the playlist starts again unless repeat is OFF, when
     * nothing is selected (-1).
     */
    public void advance(AdvanceReason reason) {
        if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
            return;
        }
        int next = (currentIndex == -1) ? 0 : position() + 1;
        if (next < items.size()) {
            currentIndex = itemAt(next);
        } else {
            currentIndex = (repeatMode != RepeatMode.OFF && !items.isEmpty()) ? itemAt(0) : -1;
        }
    }

    /**
     * Selects the previous item in play order; before the first one comes the last under
     * ALL_TRACKS, else the first stays selected.
     */
    public void previous() {
        if (items.isEmpty()) {
            return;
        }
        int position = (currentIndex == -1) ? 0 : position();
        if (position > 0) {
            currentIndex = itemAt(position - 1);
        } else {
            currentIndex = itemAt(repeatMode == RepeatMode.ALL_TRACKS ? items.size() - 1 : 0);
        }
    }

    private int position() {
        if (playOrder == PlayOrder.SHUFFLE) {
            for (int p = 0; p < order.length; p++) {
                if (order[p] == currentIndex) {
                    return p;
                }
            }
        }
        return currentIndex;
    }

    private int itemAt(int position) {
        return (playOrder == PlayOrder.SHUFFLE) ? order[position] : position;
    }

    /**
     * True only for this very object.
     */
    public boolean isIdentical(Object other) {
        return other == this;
    }

    /**
     * True when other has this id and the same items, whatever its selection and modes.
     */
    public boolean isSamePlaylist(Playlist other) {
        if (other == null || !id.equals(other.id) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameAs(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when other is the same playlist and plays its items in the same sequence.
     */
    public boolean hasSameOrder(Playlist other) {
        return isSamePlaylist(other) && playOrder == other.playOrder
                && (playOrder == PlayOrder.SEQUENTIAL || Arrays.equals(order, other.order));
    }

    JSONObject toJson() throws JSONException {
        JSONArray itemArray = new JSONArray();
        JSONArray orderArray = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            itemArray.put(items.get(i).toJson());
            orderArray.put(order[i]);
        }
        return new JSONObject().put("id", id).putOpt("name", name).putOpt("description", description)
                .put("folder", folder).put("source", source.name()).putOpt("owner", owner)
                .put("playOrder", playOrder.name()).put("repeatMode", repeatMode.name())
                .put("state", state.name()).put("currentIndex", currentIndex)
                .put("order", orderArray).put("items", itemArray);
    }

    static Playlist fromJson(JSONObject json) throws JSONException {
        JSONArray itemArray = json.getJSONArray("items");
        JSONArray orderArray = json.getJSONArray("order");
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < itemArray.length(); i++) {
            items.add(AudioItem.fromJson(itemArray.getJSONObject(i)));
        }
        Playlist playlist = new Playlist(json.getString("id"), json.optString("name", null),
                json.optString("description", null), json.getString("folder"),
                PlaylistSource.valueOf(json.getString("source")), json.optString("owner", null), items);
        for (int i = 0; i < items.size(); i++) {
            playlist.order[i] = orderArray.getInt(i);
        }
        playlist.playOrder = PlayOrder.valueOf(json.getString("playOrder"));
        playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
        playlist.state = PlaybackState.valueOf(json.getString("state"));
        playlist.setCurrentIndex(json.getInt("currentIndex"));
        return playlist;
    }
}
