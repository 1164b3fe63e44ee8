package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles each playlist item's cache state with the player in the background. It returns
 * whether anything changed, so the list redraws only then.
 */
final class Audio83061CacheRefreshTask extends AsyncTask {
	Audio83061 activity;

	protected final Object doInBackground(Object[] arrayOfObject) {
		boolean update;
		// Without a playlist or a cache service nothing is touched and the result is false.
		if ((activity.playlist != null) && (activity.cacheService != null)) {
			boolean bool1 = NetworkUtils.isAvailable(activity);
			boolean bool2 = NetworkUtils.isDownloadAllowed(activity);
			if (activity.audioService != null) {
				boolean sameAlbum = activity.playlist
						.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem localAudioItem1;
				if (sameAlbum) {
					localAudioItem1 = activity.audioService.getCurrentItem();
				} else {
					// If the service is playing another playlist, items are compared against an
					// empty item and every playing or streaming entry here is stopped.
					localAudioItem1 = AudioItem.empty();
				}
				int size = activity.playlist.size();
				update = false;
				// isCancelled is checked before each item so a cancelled task stops early.
				for (int i = 0; (i < size) && (!isCancelled()); i++) {
					AudioItem localAudioItem2 = activity.playlist.getItem(i);
					if (localAudioItem2 != null) {
						String str = localAudioItem2.getUri();
						boolean bool = localAudioItem2.isSameAs(localAudioItem1);
						if (activity.cacheService.containsItem(str)) {
							CacheItem localCacheItem = activity.cacheService.getItem(str);
							// A completed flag is cleared unless keep-playing is on and this is
							// the playback track.
							if ((localCacheItem.isCompleted())
									&& ((!bool1) || (!activity
											.isCached(str)))) {
								activity.cacheService.setCompleted(str,
										false);
								update = true;
							}
							CacheState cacheState = localCacheItem.getState();
							// Downloads start only when downloads are queued, the item is
							// queueable and its download isn't complete.
							if ((bool2) && (cacheState == CacheState.QUEUED)) {
								//Start downloading
								if ((localAudioItem2.isDownloadable())
										&& (!activity.cacheService.isCached(str))) {
									activity.cacheService.download(localAudioItem2.getUri(),
											false, false);
								}
							} else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
									&& ((!sameAlbum) || (!bool))) {
								activity.cacheService.setStatus(str, CacheState.STOPPED);
								update = true;
							}
						}
						// The current track's status is rewritten from live player state on every
						// pass, even if it has no cache entry.
						if ((sameAlbum) && (bool)) {
							if(activity.audioService.isPlaying()) {
								if(activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(str, CacheState.STREAMING);
									update = true;
								} else {
									activity.cacheService.setStatus(str, CacheState.PLAYING);
									update = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(str, CacheState.PAUSED);
								update = true;
							}
						}
					}
				}
			} else {
				int size = activity.playlist.size();
				update = false;
				for (int i = 0; (i < size) && (!isCancelled()); i++) {
					AudioItem localAudioItem2 = activity.playlist.getItem(i);
					if (localAudioItem2 != null) {
						String str = localAudioItem2.getUri();
						if ((activity.cacheService.containsItem(str))
								&& (activity.cacheService.getItem(str)
										.isCompleted())
								&& ((!bool1) || (!activity
										.isCached(str)))) {
							activity.cacheService.setCompleted(str, false);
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

	protected final void onPostExecute(Object paramObject) {
		paramObject = (Boolean) paramObject;
		// The adapter is refreshed only if the task wasn't cancelled and something changed.
		if ((!isCancelled())
				&& (((Boolean) paramObject).booleanValue())) {
			BaseAdapter localBaseAdapter = (BaseAdapter) activity
					.getListAdapter();
			if (localBaseAdapter != null) {
				localBaseAdapter.notifyDataSetChanged();
			}
		}
	}
}
