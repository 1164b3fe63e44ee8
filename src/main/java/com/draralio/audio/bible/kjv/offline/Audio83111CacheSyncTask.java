package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Same pass as the other sync task, run against cacheService. Returns whether any entry changed so
 * the adapter refreshes only then.
 */
final class Audio83111CacheSyncTask extends AsyncTask<Object, Object, Boolean> {
	Audio83111 host;

	@Override
	protected Boolean doInBackground(Object... params) {
		boolean updated = false;

		// With no playlist or cache service the task reports no change.
		if (host.playlist == null || host.cacheService == null) {
			return new Boolean(updated);
		}

		boolean onlyCurrent = PlaybackPrefs.a();
		boolean useQueue = PlaybackPrefs.b();

		// Without a bound audio service only the first cache check runs, and playback marks stay
		// untouched.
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

				if (host.cacheService.b(path)) {
					CacheItem cache = host.cacheService.a(path);

					if (cache.c()) {
						// With onlyCurrent off every matching entry is reset. With it on, only
						// paths for which access$3300 returns false are reset.
						if (!onlyCurrent || !Audio83111.access$3300(host, path)) {
							host.cacheService.a(path, false);
							updated = true;
						}
					}

					CacheState state = cache.b();
					if (useQueue && state == CacheState.QUEUED) {
						// The queued branch leaves updated alone, so it never forces a refresh by
						// itself.
						if (item.l() && !item.e().b()) {
							host.cacheService.a(item.b(), false, false);
						}
					} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
						// A PLAYING or STREAMING mark becomes STOPPED unless this is the active
						// item in the service's playlist.
						if (!playlistActive || !isActive) {
							host.cacheService.a(path, CacheState.STOPPED);
							updated = true;
						}
					}
				}

				// The active item's mark follows the service: STREAMING or PLAYING while B() is
				// true, PAUSED when C() is true, and unchanged otherwise.
				if (playlistActive && isActive) {
					if (host.audioService.B()) {
						if (host.audioService.F()) {
							host.cacheService.a(path, CacheState.STREAMING);
							updated = true;
						} else {
							host.cacheService.a(path, CacheState.PLAYING);
							updated = true;
						}
					} else if (host.audioService.C()) {
						host.cacheService.a(path, CacheState.PAUSED);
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
				if (host.cacheService.b(path)) {
					CacheItem cache = host.cacheService.a(path);

					if (cache.c()) {
						if (!onlyCurrent || !Audio83111.access$3300(host, path)) {
							host.cacheService.a(path, false);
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
