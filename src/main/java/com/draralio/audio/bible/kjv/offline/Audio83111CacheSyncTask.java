/*
 * Background reconciliation of the cache service's records with the host's playlist. When the
 * audio service is bound, each item's completed flag is checked against the network state and the
 * cached file, queued items start downloading while downloads are allowed, and play marks are
 * moved so that only the service's current item holds PLAYING, STREAMING or PAUSED. When it is
 * unbound, only completed flags are checked. A true result makes onPostExecute refresh the host's
 * list adapter. The host field must be set before execute.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83111CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
	/**
	 * Assigned by the caller before execute; every step reads the playlist and services through
	 * it.
	 */
	Audio83111 host;

	@Override
	protected Boolean doInBackground(Object... params) {
		// Only completion or status changes set this, and it alone decides whether the list is
		// redrawn.
		boolean updated = false;

		// Returns false with no work when either the playlist or the cache service is missing.
		if (host.playlist == null || host.cacheService == null) {
			return new Boolean(updated);
		}

		boolean onlyCurrent = NetworkUtils.isAvailable(host);
		boolean useQueue = NetworkUtils.isDownloadAllowed(host);

		if (host.audioService != null) {
			boolean playlistActive = host.playlist.isSamePlaylist(host.audioService.getPlaylist());

			AudioItem activeItem = playlistActive ? host.audioService.getCurrentItem() : AudioItem.empty();

			int total = host.playlist.size();
			for (int i = 0; i < total; i++) {
				// Task cancellation support
				if (isCancelled()) {
					break;
				}

				AudioItem item = host.playlist.getItem(i);
				if (item == null) {
					continue;
				}

				String path = item.getUri();
				// isActive matters only together with playlistActive; each branch that reads it
				// checks both.
				boolean isActive = item.isSameAs(activeItem);

				if (host.cacheService.containsItem(path)) {
					CacheItem cache = host.cacheService.getItem(path);

					if (cache.isCompleted()) {
						// With onlyCurrent off every matching entry is reset. With it on, only
						// paths that are not cached files are reset.
						if (!onlyCurrent || !Audio83111.isCachedFile(host, path)) {
							host.cacheService.setCompleted(path, false);
							updated = true;
						}
					}

					CacheState state = cache.getState();
					// Downloads start only for queued, downloadable items and only while downloads
					// are allowed; this change does not set updated.
					if (useQueue && state == CacheState.QUEUED) {
						if (item.isDownloadable()) {
							host.cacheService.download(item.getUri(), false, false);
						}
					} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
						// A PLAYING or STREAMING mark left on an item the service is not playing,
						// e.g. item 2 after a skip to item 5, is reset to STOPPED.
						if (!playlistActive || !isActive) {
							host.cacheService.setStatus(path, CacheState.STOPPED);
							updated = true;
						}
					}
				}

				// The active item's mark follows the service: STREAMING or PLAYING while it plays,
				// PAUSED while it is paused, and unchanged otherwise.
				if (playlistActive && isActive) {
					if (host.audioService.isPlaying()) {
						if (host.audioService.isStreaming()) {
							host.cacheService.setStatus(path, CacheState.STREAMING);
							updated = true;
						} else {
							host.cacheService.setStatus(path, CacheState.PLAYING);
							updated = true;
						}
					} else if (host.audioService.isPaused()) {
						host.cacheService.setStatus(path, CacheState.PAUSED);
						updated = true;
					}
				}
			}
		} else {
			// With no audio service, no play marks are touched; only completed flags are
			// rechecked.
			int total = host.playlist.size();

			for (int i = 0; i < total; i++) {
				// Task cancellation support
				if (isCancelled()) {
					break;
				}

				AudioItem item = host.playlist.getItem(i);
				if (item == null) {
					continue;
				}

				String path = item.getUri();
				if (host.cacheService.containsItem(path)) {
					CacheItem cache = host.cacheService.getItem(path);

					if (cache.isCompleted()) {
						if (!onlyCurrent || !Audio83111.isCachedFile(host, path)) {
							host.cacheService.setCompleted(path, false);
							updated = true;
						}
					}
				}
			}
		}

		return new Boolean(updated);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Boolean modified = result;

		// Task cancellation support - verify not cancelled before UI updates
		if (!isCancelled() && modified) {
			// A null adapter means the list is not set up, so nothing is redrawn.
			BaseAdapter adapter = (BaseAdapter) host.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Empty, because the loops end at their isCancelled checks and onPostExecute is skipped after
	 * a cancel.
	 */
	@Override
	protected void onCancelled() {
	}
}
