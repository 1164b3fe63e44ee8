package com.draralio.audio.bible.kjv.offline;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track of a playlist. The uri is an asset path (relative to the playlist's folder), a file
 * path or a URL, as the track files array gives it.
 */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", Source.FILE);

    private final String uri;
    private final String title;
    private final String description;
    private final Source type;
    private String artist;
    private String album;
    private String year;

    AudioItem(String uri, String title, String description, Source type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * The item that stands for "no track"; its uri is empty.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * True when both are null, or both name the same uri with the same source kind.
     */
    public static boolean isSameItem(AudioItem first, AudioItem second) {
        return (first == null) ? (second == null) : first.isSameAs(second);
    }

    public boolean isSameAs(AudioItem other) {
        return (other != null) && uri.equals(other.uri) && (type == other.type);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Source getType() {
        return type;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public boolean isAsset() {
        return type == Source.ASSET;
    }

    /**
     * A web URL that is not a live stream can be downloaded into the cache.
     */
    public boolean isDownloadable() {
        return !type.isLiveStream() && shouldShowUri();
    }

    /**
     * Web URLs are shown after the title and shared; asset and file paths are not.
     */
    public boolean shouldShowUri() {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("uri", uri).put("title", title).put("description", description)
                .put("type", type.name()).putOpt("artist", artist).putOpt("album", album).putOpt("year", year);
    }

    static AudioItem fromJson(JSONObject json) throws JSONException {
        AudioItem item = new AudioItem(json.getString("uri"), json.optString("title"),
                json.optString("description"), Source.valueOf(json.getString("type")));
        item.artist = json.optString("artist", null);
        item.album = json.optString("album", null);
        item.year = json.optString("year", null);
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(type.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), Source.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
