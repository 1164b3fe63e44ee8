/*
 * Reconciles cache-service entries with the activity's playlist off the UI thread, then refreshes
 * the list adapter if any entry changed. Completed entries are reset when offline or when the
 * activity's isCached rejects them. With a playback service bound, queued downloadable uncached
 * items start downloading when allowed, stale PLAYING or STREAMING marks become STOPPED, and the
 * service's current item gets its live state. The loop checks isCancelled before each item.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83061CacheRefreshTask extends AsyncTask {
	/**
	 * Set by the caller before execution; doInBackground dereferences it without a null check.
	 */
	Audio83061 activity;

	protected final Object doInBackground(Object[] params) {
		boolean update;
		if ((activity.playlist != null) && (activity.cacheService != null)) {
			boolean online = NetworkUtils.isAvailable(activity);
			boolean downloadAllowed = NetworkUtils.isDownloadAllowed(activity);
			if (activity.audioService != null) {
				boolean sameAlbum = activity.playlist
						.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem currentItem;
				// sameAlbum is true only when the service plays this playlist; otherwise
				// AudioItem.empty() stands in as the current item, so no entry counts as current.
				if (sameAlbum) {
					currentItem = activity.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				int size = activity.playlist.size();
				update = false;
				for (int i = 0; (i < size) && (!isCancelled()); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String uri = item.getUri();
						boolean isCurrent = item.isSameAs(currentItem);
						if (activity.cacheService.containsItem(uri)) {
							CacheItem cacheItem = activity.cacheService.getItem(uri);
							if ((cacheItem.isCompleted())
									&& ((!online) || (!activity
											.isCached(uri)))) {
								activity.cacheService.setCompleted(uri,
										false);
								update = true;
							}
							CacheState cacheState = cacheItem.getState();
							// Only one branch runs per entry; for example, a PLAYING entry for
							// item 2 while the service plays item 5 becomes STOPPED.
							if ((downloadAllowed) && (cacheState == CacheState.QUEUED)) {
								//Start downloading
								if ((item.isDownloadable())
										&& (!activity.cacheService.isCached(uri))) {
									activity.cacheService.download(item.getUri(),
											false, false);
								}
							} else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
									&& ((!sameAlbum) || (!isCurrent))) {
								activity.cacheService.setStatus(uri, CacheState.STOPPED);
								update = true;
							}
						}
						// This runs even when the cache has no entry for the item, and after the
						// STOPPED check, so the current item keeps its live state.
						if ((sameAlbum) && (isCurrent)) {
							if(activity.audioService.isPlaying()) {
								if(activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(uri, CacheState.STREAMING);
									update = true;
								} else {
									activity.cacheService.setStatus(uri, CacheState.PLAYING);
									update = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(uri, CacheState.PAUSED);
								update = true;
							}
						}
					}
				}
			} else {
				// Without a playback service, only stale completion flags are reset.
				int size = activity.playlist.size();
				update = false;
				for (int i = 0; (i < size) && (!isCancelled()); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String uri = item.getUri();
						if ((activity.cacheService.containsItem(uri))
								&& (activity.cacheService.getItem(uri)
										.isCompleted())
								&& ((!online) || (!activity
										.isCached(uri)))) {
							activity.cacheService.setCompleted(uri, false);
							update = true;
						}
					}
				}
			}
		} else {
			update = false;
		}
		return new Boolean(update);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		if ((!isCancelled())
				&& (changed.booleanValue())) {
			BaseAdapter adapter = (BaseAdapter) activity
					.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
