package com.draralio.audio.bible.kjv.offline;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache index: an entry per track URI and the folder the files are downloaded to. It goes to
 * AudioCacheSaver and comes back from AudioCacheLoader as a parcelable extra; they store it with
 * write and read. The listener hears every status change and is neither parcelled nor stored.
 */
public final class AudioCacheMap implements PlaylistTask, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap("");

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(final Parcel source) {
			final AudioCacheMap map = new AudioCacheMap(source.readString());
			for (int count = source.readInt(); count > 0; count--) {
				map.items.put(source.readString(), CacheItem.CREATOR.createFromParcel(source));
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(final int size) {
			return new AudioCacheMap[size];
		}
	};

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private final String cacheDirectory;
	private CacheListener listener;

	AudioCacheMap(final String cacheDirectory) {
		this.cacheDirectory = cacheDirectory;
	}

	/** A new, empty index whose files go to the "audio" folder of the app's cache folder. */
	AudioCacheMap(final Context context) {
		this(new File(context.getCacheDir(), "audio").getPath());
	}

	@Override
	public synchronized String getFilePath(final String uri) {
		return getItem(uri).path;
	}

	@Override
	public String getFileName(final String uri) {
		return new File(getFilePath(uri)).getName();
	}

	@Override
	public synchronized CacheState getStatus(final String uri) {
		return getItem(uri).status;
	}

	@Override
	public synchronized boolean isCached(final String uri) {
		return getItem(uri).cached;
	}

	@Override
	public synchronized boolean containsItem(final String uri) {
		return items.containsKey(uri);
	}

	/** The file is named by the URI's hash and keeps the URI's extension. */
	@Override
	public String generateFilePath(final String uri) {
		final String name = Integer.toHexString(uri.hashCode());
		final String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
		return new File(cacheDirectory, extension.length() > 0 ? name + "." + extension : name).getPath();
	}

	@Override
	public synchronized void setListener(final CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setStatus(final String uri, final CacheState status) {
		final CacheItemBuilder builder = new CacheItemBuilder(getItem(uri));
		builder.status = status;
		items.put(uri, builder.build());
		if (listener != null) {
			listener.onStatusChanged(uri, status);
		}
	}

	@Override
	public synchronized void setFilePath(final String uri, final String filePath) {
		final CacheItemBuilder builder = new CacheItemBuilder(getItem(uri));
		builder.path = filePath;
		items.put(uri, builder.build());
	}

	@Override
	public synchronized void setCompleted(final String uri, final boolean completed) {
		final CacheItemBuilder builder = new CacheItemBuilder(getItem(uri));
		builder.cached = completed;
		items.put(uri, builder.build());
	}

	@Override
	public synchronized void setProgress(final String uri, final int progress) {
		final CacheItemBuilder builder = new CacheItemBuilder(getItem(uri));
		builder.index = progress;
		items.put(uri, builder.build());
	}

	/** An absent URI gives an empty item (status NONE, not completed, empty path). */
	@Override
	public synchronized CacheItem getItem(final String uri) {
		final CacheItem item = items.get(uri);
		return item != null ? item : CacheItem.emptyItem();
	}

	@Override
	public String getCacheDirectory() {
		return cacheDirectory;
	}

	@Override
	public synchronized void setProgressWithStatus(final String uri, final int progress,
			final CacheState status) {
		setProgress(uri, progress);
		setStatus(uri, status);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(cacheDirectory);
		dest.writeInt(items.size());
		for (final Map.Entry<String, CacheItem> entry : items.entrySet()) {
			dest.writeString(entry.getKey());
			entry.getValue().writeToParcel(dest, flags);
		}
	}

	/** Stores the folder and the entries; read gives the same index back. */
	synchronized void write(final DataOutputStream out) throws IOException {
		out.writeUTF(cacheDirectory);
		out.writeInt(items.size());
		for (final Map.Entry<String, CacheItem> entry : items.entrySet()) {
			final CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeInt(item.index);
			out.writeUTF(item.status.name());
			out.writeBoolean(item.cached);
			out.writeUTF(item.path);
		}
	}

	static AudioCacheMap read(final DataInputStream in) throws IOException {
		final AudioCacheMap map = new AudioCacheMap(in.readUTF());
		for (int count = in.readInt(); count > 0; count--) {
			final String uri = in.readUTF();
			final CacheItemBuilder builder = new CacheItemBuilder();
			builder.index = in.readInt();
			builder.status = CacheState.valueOf(in.readUTF());
			builder.cached = in.readBoolean();
			builder.path = in.readUTF();
			map.items.put(uri, builder.build());
		}
		return map;
	}
}
