/*
 * Reconciles the cache state of every playlist item with network conditions and the player, off
 * the main thread, then refreshes the list if anything changed. doInBackground reads the
 * activity's playlist, cache service and optional audio service; without a playlist or cache
 * service it reports no change. Every write to the cache sets a flag, which is returned as a
 * Boolean, and onPostExecute uses it to decide whether to notify the adapter.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83106CacheSyncTask extends AsyncTask {
	/**
	 * Must be assigned before execute, since every step reads state through it.
	 */
	Audio83106 activity;

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean changed;
		if (activity.playlist == null || activity.cacheService == null) {
			if (activity.playlist != null) {
				AudioCacheService cacheservice = activity.cacheService;
			}
			changed = false;
		} else {
			boolean online = NetworkUtils.isAvailable(activity);
			boolean downloadAllowed = NetworkUtils.isDownloadAllowed(activity);
			if (activity.audioService != null) {
				// samePlaylist is true when the service plays this same playlist; only then can an
				// item be the current one.
				boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService
						.getPlaylist());
				AudioItem currentItem;
				if (samePlaylist)
					currentItem = activity.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();
				int count = activity.playlist.size();
				changed = false;
				// Cancellation is checked each iteration, so a cancelled run stops partway with
				// earlier writes kept.
				for (int pos = 0; pos < count && !isCancelled(); pos++) {
					AudioItem item = activity.playlist.getItem(pos);
					if (item == null)
						continue;
					String uri = item.getUri();
					boolean isCurrent = item.isSameAs(currentItem);
					if (activity.cacheService.containsItem(uri)) {
						CacheItem cacheItem = activity.cacheService.getItem(uri);
						// A completed entry stays completed only when the device is online and the
						// URI is pinned; for example, an offline pinned item is marked incomplete.
						if (cacheItem.isCompleted() && !(online && activity.isPinned(uri))) {
							activity.cacheService.setCompleted(uri, false);
							changed = true;
						}
						CacheState state = cacheItem.getState();
						// Passing queued downloadable items to download does not count as a change.
						if (downloadAllowed && state == CacheState.QUEUED) {
							if (item.isDownloadable())
								activity.cacheService.download(item.getUri(), false, false);
						} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
								&& (!samePlaylist || !isCurrent)) {
							// Leftover playing or streaming status on any item other than the
							// current one is reset.
							activity.cacheService.setStatus(uri, CacheState.STOPPED);
							changed = true;
						}
					}
					if (!samePlaylist || !isCurrent)
						continue;
					// Playing and streaming gives STREAMING, playing otherwise gives PLAYING,
					// paused gives PAUSED; any other player state leaves the status as it is.
					if (activity.audioService.isPlaying()) {
						if (!activity.audioService.isStreaming()) {
							activity.cacheService.setStatus(uri, CacheState.PLAYING);
							changed = true;
							continue;
						}
						activity.cacheService.setStatus(uri, CacheState.STREAMING);
						changed = true;
					} else if (activity.audioService.isPaused()) {
						activity.cacheService.setStatus(uri, CacheState.PAUSED);
						changed = true;
					}
				}
			} else {
				// Without an audio service, only the completed flag is reconciled.
				int count = activity.playlist.size();
				changed = false;
				for (int pos = 0; pos < count && !isCancelled(); pos++) {
					AudioItem item = activity.playlist.getItem(pos);
					if (item == null)
						continue;
					String uri = item.getUri();
					if (activity.cacheService.containsItem(uri)
							&& activity.cacheService.getItem(uri).isCompleted()
							&& !(online && activity.isPinned(uri))) {
						activity.cacheService.setCompleted(uri, false);
						changed = true;
					}
				}
			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A cancelled run skips the refresh even though it may already have changed the cache.
		if (!isCancelled() && changed.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) activity
					.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
