package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and playback state off the UI thread; returns whether
 * any entry changed.
 */
final class Audio83106CacheSyncTask extends AsyncTask {
	Audio83106 activity;

	@Override
	protected final Object doInBackground(Object[] aobj) {
		boolean flag;
		// With no playlist or no cache service, nothing is touched and false is returned.
		if (activity.playlist == null || activity.cacheService == null) {
			if (activity.playlist != null) {
				AudioCacheService cacheservice = activity.cacheService;
			}
			flag = false;
		} else {
			boolean flag1 = NetworkUtils.isAvailable(activity);
			boolean flag2 = NetworkUtils.isDownloadAllowed(activity);
			if (activity.audioService != null) {
				// flag3 is true when the service plays this same playlist; only then can an item
				// be the current one.
				boolean flag3 = activity.playlist.isSamePlaylist(activity.audioService
						.getPlaylist());
				AudioItem audioitem;
				if (flag3)
					audioitem = activity.audioService.getCurrentItem();
				else
					audioitem = AudioItem.empty();
				int i = activity.playlist.size();
				flag = false;
				// Cancellation is checked per item; changes already made stay in place.
				for (int j = 0; j < i && !isCancelled(); j++) {
					AudioItem audioitem1 = activity.playlist.getItem(j);
					if (audioitem1 == null)
						continue;
					String s = audioitem1.getUri();
					boolean flag4 = audioitem1.isSameAs(audioitem);
					if (activity.cacheService.containsItem(s)) {
						CacheItem cacheitem = activity.cacheService.getItem(s);
						// Marks are cleared unless the device is online and the key is pinned.
						if (cacheitem.isCompleted() && !(flag1 && activity.isPinned(s))) {
							activity.cacheService.setCompleted(s, false);
							flag = true;
						}
						CacheState cachestate = cacheitem.getState();
						// Passing queued downloadable items to download does not count as a change.
						if (flag2 && cachestate == CacheState.QUEUED) {
							if (audioitem1.isDownloadable())
								activity.cacheService.download(audioitem1.getUri(), false, false);
						} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
								&& (!flag3 || !flag4)) {
							activity.cacheService.setStatus(s, CacheState.STOPPED);
							flag = true;
						}
					}
					// The current item gets a live state even when it has no cache entry.
					if (!flag3 || !flag4)
						continue;
					if (activity.audioService.isPlaying()) {
						if (!activity.audioService.isStreaming()) {
							activity.cacheService.setStatus(s, CacheState.PLAYING);
							flag = true;
							continue;
						}
						activity.cacheService.setStatus(s, CacheState.STREAMING);
						flag = true;
					} else if (activity.audioService.isPaused()) {
						activity.cacheService.setStatus(s, CacheState.PAUSED);
						flag = true;
					}
				}
			} else {
				// With no playback service, only the marks are reconciled.
				int l = activity.playlist.size();
				flag = false;
				for (int i1 = 0; i1 < l && !isCancelled(); i1++) {
					AudioItem audioitem2 = activity.playlist.getItem(i1);
					if (audioitem2 == null)
						continue;
					String s1 = audioitem2.getUri();
					if (activity.cacheService.containsItem(s1)
							&& activity.cacheService.getItem(s1).isCompleted()
							&& !(flag1 && activity.isPinned(s1))) {
						activity.cacheService.setCompleted(s1, false);
						flag = true;
					}
				}
			}
		}
		return new Boolean(flag);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean boolean1 = (Boolean) obj;
		// After cancellation or with no change, the list is not redrawn.
		if (!isCancelled() && boolean1.booleanValue()) {
			BaseAdapter baseadapter = (BaseAdapter) activity
					.getListAdapter();
			if (baseadapter != null)
				baseadapter.notifyDataSetChanged();
		}
	}
}
