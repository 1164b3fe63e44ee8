package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles cache entries with the playlist and playback state off the UI thread; returns whether
 * any entry changed.
 */
final class CacheSyncTask83106 extends AsyncTask {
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
			boolean flag1 = NetworkState.isOnline();
			boolean flag2 = NetworkState.isDownloadAllowed();
			if (activity.service != null) {
				// flag3 is true when the service plays this same playlist; only then can an item
				// be the current one.
				boolean flag3 = activity.playlist.isSameAs(activity.service
						.getPlaylist());
				AudioItem audioitem;
				if (flag3)
					audioitem = activity.service.getCurrentItem();
				else
					audioitem = AudioItem.empty();
				int i = activity.playlist.size();
				flag = false;
				// Cancellation is checked per item; changes already made stay in place.
				for (int j = 0; j < i && !isCancelled(); j++) {
					AudioItem audioitem1 = activity.playlist.get(j);
					if (audioitem1 == null)
						continue;
					String s = audioitem1.getKey();
					boolean flag4 = audioitem1.isSameAs(audioitem);
					if (activity.cacheService.contains(s)) {
						CacheItem cacheitem = activity.cacheService.get(s);
						// Marks are cleared unless the device is online and the key is pinned.
						if (cacheitem.isMarked() && !(flag1 && Audio83106.isPinned(activity, s))) {
							activity.cacheService.setMarked(s, false);
							flag = true;
						}
						CacheState cachestate = cacheitem.getState();
						// Passing queued remote items to updateQueue does not count as a change.
						if (flag2 && cachestate == CacheState.QUEUED) {
							if (audioitem1.isRemote() && !audioitem1.getSource().isLocal())
								activity.cacheService.updateQueue(audioitem1.getKey(), false, false);
						} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
								&& (!flag3 || !flag4)) {
							activity.cacheService.setState(s, CacheState.STOPPED);
							flag = true;
						}
					}
					// The current item gets a live state even when it has no cache entry.
					if (!flag3 || !flag4)
						continue;
					if (activity.service.isPlaying()) {
						if (!activity.service.isStreaming()) {
							activity.cacheService.setState(s, CacheState.PLAYING);
							flag = true;
							continue;
						}
						activity.cacheService.setState(s, CacheState.STREAMING);
						flag = true;
					} else if (activity.service.isPaused()) {
						activity.cacheService.setState(s, CacheState.PAUSED);
						flag = true;
					}
				}
			} else {
				// With no playback service, only the marks are reconciled.
				int l = activity.playlist.size();
				flag = false;
				for (int i1 = 0; i1 < l && !isCancelled(); i1++) {
					AudioItem audioitem2 = activity.playlist.get(i1);
					if (audioitem2 == null)
						continue;
					String s1 = audioitem2.getKey();
					if (activity.cacheService.contains(s1)
							&& activity.cacheService.get(s1).isMarked()
							&& !(flag1 && Audio83106.isPinned(activity, s1))) {
						activity.cacheService.setMarked(s1, false);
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
