/*
 * Reconciles the cache service's records with the host's playlist on a background thread, then
 * redraws the list if anything changed. With an audio service bound, doInBackground walks every
 * playlist item: it clears completed flags according to the network check, starts downloads for
 * queued items, and moves play marks so that only the service's current item keeps PLAYING,
 * STREAMING or PAUSED. Without an audio service, only the completed flags are checked.
 * onPostExecute notifies the host's adapter on the UI thread. The host field is read with no null
 * check, so it must be set before execute.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83110CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
	/**
	 * Activity whose playlist, services and list adapter are read and changed; it is assigned by
	 * the caller, since there is no constructor.
	 */
	Audio83110 host;

	@Override
	protected Boolean doInBackground(Object... params) {
		// Set true by any completion or status change and by nothing else, so a download start
		// alone does not trigger a redraw.
		boolean updated = false;

		// With no playlist or cache service there is nothing to reconcile, so the result is false
		// and the list is not redrawn.
		if (host.playlist == null || host.audioCacheService == null) {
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
				// When playlistActive is false, isActive has no effect, because every use of it
				// below is also gated on playlistActive.
				boolean isActive = item.isSameAs(activeItem);

				if (host.audioCacheService.containsItem(path)) {
					CacheItem cache = host.audioCacheService.getItem(path);

					if (cache.isCompleted()) {
						// With onlyCurrent off every matching entry is reset. With it on, only
						// paths whose cached file is missing are reset.
						if (!onlyCurrent || !host.isCached(path)) {
							host.audioCacheService.setCompleted(path, false);
							updated = true;
						}
					}

					CacheState state = cache.getState();
					// A queued item is downloaded only while downloads are allowed; otherwise
					// QUEUED falls into the else branch, which ignores it because it is neither
					// PLAYING nor STREAMING.
					if (useQueue && state == CacheState.QUEUED) {
						if (item.isDownloadable()) {
							host.audioCacheService.download(item.getUri(), false, false);
						}
					} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
						// A stale mark is cleared: PLAYING on item 3 while the service plays item
						// 4 becomes STOPPED, and item 4's mark is rewritten just below.
						if (!playlistActive || !isActive) {
							host.audioCacheService.setStatus(path, CacheState.STOPPED);
							updated = true;
						}
					}
				}

				// The active item's mark follows the service: STREAMING or PLAYING while playing,
				// PAUSED while paused, and unchanged otherwise.
				if (playlistActive && isActive) {
					if (host.audioService.isPlaying()) {
						if (host.audioService.isStreaming()) {
							host.audioCacheService.setStatus(path, CacheState.STREAMING);
							updated = true;
						} else {
							host.audioCacheService.setStatus(path, CacheState.PLAYING);
							updated = true;
						}
					} else if (host.audioService.isPaused()) {
						host.audioCacheService.setStatus(path, CacheState.PAUSED);
						updated = true;
					}
				}
			}
		} else {
			// Without an audio service no item can be active, so play marks stay as they are and
			// only completed flags are reconciled.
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
				if (host.audioCacheService.containsItem(path)) {
					CacheItem cache = host.audioCacheService.getItem(path);

					if (cache.isCompleted()) {
						if (!onlyCurrent || !host.isCached(path)) {
							host.audioCacheService.setCompleted(path, false);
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
			// The adapter is cast to BaseAdapter to reach notifyDataSetChanged; a null adapter
			// means there is no list to redraw.
			BaseAdapter adapter = (BaseAdapter) host.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * No cleanup is needed; the loops stop at their next isCancelled check, and AsyncTask does not
	 * call onPostExecute after a cancel.
	 */
	@Override
	protected void onCancelled() {
	}
}
