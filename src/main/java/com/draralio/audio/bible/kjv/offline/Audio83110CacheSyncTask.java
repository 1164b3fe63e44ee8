package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Walks the host playlist in the background, adjusts cache entries and returns whether any entry
 * changed. The adapter is refreshed only when one did.
 */
final class Audio83110CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
	Audio83110 host;

	@Override
	protected Boolean doInBackground(Object... params) {
		boolean updated = false;

		// With no playlist or cache service there is nothing to walk, so the task reports no
		// change.
		if (host.playlist == null || host.audioCacheService == null) {
			return new Boolean(updated);
		}

		boolean onlyCurrent = PlaybackPrefs.a();
		boolean useQueue = PlaybackPrefs.b();

		// Without a bound audio service only the first cache check runs below, and playback marks
		// are left as they are.
		if (host.audioService != null) {
			boolean playlistActive = host.playlist.b(host.audioService.t());

			AudioItem activeItem = playlistActive ? host.audioService.z() : AudioItem.a();

			int total = host.playlist.c();
			for (int i = 0; i < total; i++) {
				// Task cancellation support
				if (isCancelled()) {
					break;
				}

				AudioItem item = host.playlist.b(i);
				if (item == null) {
					continue;
				}

				String path = item.b();
				boolean isActive = item.a(activeItem);

				if (host.audioCacheService.b(path)) {
					CacheItem cache = host.audioCacheService.a(path);

					if (cache.c()) {
						// With onlyCurrent off every matching entry is reset. With it on, only
						// paths for which access$3300 returns false are reset.
						if (!onlyCurrent || !Audio83110.access$3300(host, path)) {
							host.audioCacheService.a(path, false);
							updated = true;
						}
					}

					CacheState state = cache.b();
					if (useQueue && state == CacheState.QUEUED) {
						// This queued branch never sets updated, so on its own it does not trigger
						// a list refresh.
						if (item.l() && !item.e().b()) {
							host.audioCacheService.a(item.b(), false, false);
						}
					} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
						// A PLAYING or STREAMING mark drops to STOPPED unless this item is the
						// active one in the playlist the service holds.
						if (!playlistActive || !isActive) {
							host.audioCacheService.a(path, CacheState.STOPPED);
							updated = true;
						}
					}
				}

				// The active item's mark follows the service: STREAMING or PLAYING while B() is
				// true, PAUSED when C() is true, and unchanged when neither is.
				if (playlistActive && isActive) {
					if (host.audioService.B()) {
						if (host.audioService.F()) {
							host.audioCacheService.a(path, CacheState.STREAMING);
							updated = true;
						} else {
							host.audioCacheService.a(path, CacheState.PLAYING);
							updated = true;
						}
					} else if (host.audioService.C()) {
						host.audioCacheService.a(path, CacheState.PAUSED);
						updated = true;
					}
				}
			}
		} else {
			int total = host.playlist.c();

			for (int i = 0; i < total; i++) {
				// Task cancellation support
				if (isCancelled()) {
					break;
				}

				AudioItem item = host.playlist.b(i);
				if (item == null) {
					continue;
				}

				String path = item.b();
				if (host.audioCacheService.b(path)) {
					CacheItem cache = host.audioCacheService.a(path);

					if (cache.c()) {
						if (!onlyCurrent || !Audio83110.access$3300(host, path)) {
							host.audioCacheService.a(path, false);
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
			BaseAdapter adapter = (BaseAdapter) host.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {
	}
}
