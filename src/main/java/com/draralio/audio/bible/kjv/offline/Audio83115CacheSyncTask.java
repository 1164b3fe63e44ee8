/*
 * Background task that brings the cache service's entries for the current playlist in line with
 * what the playback service is doing. Completed entries lose their completed flag unless the
 * network is available and the file is still cached. Queued entries are downloaded when downloads
 * are allowed. Entries marked playing or streaming that are no longer current are stopped, and the
 * current item is marked playing, streaming or paused. The task returns true if it called any
 * setter, and onPostExecute then refreshes the list adapter.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83115CacheSyncTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Must be assigned before execute: doInBackground dereferences it with no null check.
	 */
	Audio83115 audio;

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean r = false;
		if (audio.playlist == null || audio.audioCacheService == null) {
			// Nothing to do - no playlist or cache service yet
			return false;
		}
		// Both flags are read once per run. When allowClearing is false, every completed entry in
		// the playlist has its completed flag cleared.
		boolean allowClearing = NetworkUtils.isAvailable(audio);
		boolean enqueueDownloads = NetworkUtils.isDownloadAllowed(audio);
		if (audio.audioService != null) {
			// When the service plays a different playlist, AudioItem.empty() stands in for the
			// current item, and playlistMatched stays false, so the status block below marks no
			// item.
			boolean playlistMatched = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
			AudioItem playingItem = playlistMatched ? audio.audioService.getCurrentItem() : AudioItem.empty();
			final int len = audio.playlist.size();
			for (int i = 0; i < len; i++) {
				// A cancel skips the work for the remaining items, but the loop still counts up to
				// len.
				if (!isCancelled()) {
					AudioItem item = audio.playlist.getItem(i);
					if (item == null) {
						continue;
					}
					String url = item.getUri();
					boolean equivalent = item.isSameAs(playingItem);
					if (audio.audioCacheService.containsItem(url)) {
						CacheItem cacheItem = audio.audioCacheService.getItem(url);
						if (cacheItem.isCompleted()) {
							if (allowClearing && Audio83115.isCachedFile(audio, url)) {
								// still in use, leave it
							} else {
								audio.audioCacheService.setCompleted(url, false);
								r = true;
							}
						}
						// bring the cached state in line with what the service is playing
						CacheState cacheState = cacheItem.getState();
						// Downloads are started only for QUEUED entries, and only when downloads
						// are allowed and the item itself is downloadable.
						if (enqueueDownloads && cacheState == CacheState.QUEUED) {
							if (item.isDownloadable()) {
								audio.audioCacheService.download(item.getUri(), false, false);
							}
						} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
							if (playlistMatched && equivalent) {
								// leave this one alone
							} else {
								// This isn't supposed to be playing anymore
								audio.audioCacheService.setStatus(url, CacheState.STOPPED);
								r = true;
							}
						}
					}

					// Runs after the stop step above, so the current item keeps or regains
					// PLAYING/STREAMING/PAUSED status. If the service is neither playing nor
					// paused, this item's status is left as it is.
					if (playlistMatched && equivalent) {
						if (audio.audioService.isPlaying()) {
							if (audio.audioService.isStreaming()) {
								audio.audioCacheService.setStatus(url, CacheState.STREAMING);
								r = true;
							} else {
								audio.audioCacheService.setStatus(url, CacheState.PLAYING);
								r = true;
							}
						} else if (audio.audioService.isPaused()) {
							audio.audioCacheService.setStatus(url, CacheState.PAUSED);
							r = true;
						}
					}
				}
			}
		} else {
			// No audio service yet, so nothing is playing
			final int len = audio.playlist.size();
			for (int i = 0; i < len; i++) {
				if (!isCancelled()) {
					AudioItem item = audio.playlist.getItem(i);
					if (item == null) {
						continue;
					}
					String url = item.getUri();
					if (audio.audioCacheService.containsItem(url)) {
						CacheItem cacheItem = audio.audioCacheService.getItem(url);
						if (cacheItem.isCompleted()) {
							if (allowClearing && Audio83115.isCachedFile(audio, url)) {
								// still in use, leave it
							} else {
								audio.audioCacheService.setCompleted(url, false);
								r = true;
							}
						}
					}
				}
			}
		}
		// r is true as soon as any setCompleted or setStatus call was made, even when the call
		// wrote the value the entry already had.
		return new Boolean(r);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// A cancelled task never touches the adapter, and the list is redrawn only when some entry
		// was written.
		if (!isCancelled()) {
			if (result) {
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
