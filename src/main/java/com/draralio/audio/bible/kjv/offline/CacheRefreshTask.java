/*
 * Background task that brings the cache entries of the activity's playlist in line with network
 * and cache-file state and with the playback service, then asks the list to redraw if anything
 * changed. doInBackground walks audio.playlist and clears completed flags that no longer hold.
 * With a bound audio service it also starts queued downloads, stops stale PLAYING or STREAMING
 * entries and marks the current track. It returns a Boolean that onPostExecute reads on the UI
 * thread.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

	/**
	 * Must be set before execute, because doInBackground dereferences it without a null check.
	 */
	Audio83105 audio;

	@Override
	protected Object doInBackground(final Object[] objArray) {
		// Set to true on every status or completion change so onPostExecute knows whether the list
		// needs redrawing; starting a download does not set it.
		boolean updated = false;
		if (audio.playlist != null && audio.cacheService != null) {
			final boolean keepalive = NetworkUtils.isAvailable(audio);
			final boolean autostart = NetworkUtils.isDownloadAllowed(audio);
			if (audio.audioService != null) {
				final Playlist current = audio.audioService.getPlaylist();
				// When the service holds a different playlist, currentTrack is AudioItem.empty(),
				// so no item matches it and every PLAYING or STREAMING entry becomes STOPPED.
				final boolean issame = audio.playlist.isSamePlaylist(current);
				final AudioItem currentTrack = (issame ? audio.audioService.getCurrentItem() : AudioItem.empty());
				int itemIndex = 0;
				final int trackCount = audio.playlist.size();
				for (; itemIndex < trackCount; ++itemIndex) {
					// Cancellation is checked before each item, and changes already made to
					// earlier items stay in place.
					if (isCancelled()) {
						break;
					}
					final AudioItem item = audio.playlist.getItem(itemIndex);
					if (item != null) {
						final String key = item.getUri();
						final boolean isCurrentTrack = item.isSameAs(currentTrack);
						if (audio.cacheService.containsItem(key)) {
							final CacheItem cacheItem = audio.cacheService.getItem(key);
							// The completed flag is cleared unless the network is available and
							// audio.isCached reports the key; for example, with no network every
							// completed entry is reset.
							if (cacheItem.isCompleted() && !(keepalive && audio.isCached(key))) {
								audio.cacheService.setCompleted(key, false);
								updated = true;
							}
							final CacheState status = cacheItem.getState();
							// A QUEUED entry is only started when downloads are allowed and the
							// item itself is downloadable.
							if (autostart && status == CacheState.QUEUED) {
								if (item.isDownloadable()) {
									audio.cacheService.download(item.getUri(), false, false);
								}
							}
							else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
								// No longer the current track; mark as stopped.
								if (!issame || !isCurrentTrack) {
									audio.cacheService.setStatus(key, CacheState.STOPPED);
									updated = true;
								}
							}
						}
						// Update current track markers, if applicable
						if (issame && isCurrentTrack) {
							// isPlaying wins over isPaused; a current track that is neither
							// playing nor paused keeps its stored status.
							if (audio.audioService.isPlaying()) {
								if (audio.audioService.isStreaming()) {
									// Mark as streaming
									audio.cacheService.setStatus(key, CacheState.STREAMING);
									updated = true;
								}
								else {
									// Mark as playing
									audio.cacheService.setStatus(key, CacheState.PLAYING);
									updated = true;
								}
							}
							else if (audio.audioService.isPaused()) {
								// Mark as paused
								audio.cacheService.setStatus(key, CacheState.PAUSED);
								updated = true;
							}
						}
					}
				}
			}
			else {
				// Without the playback service, only completed flags are reconciled and statuses
				// are left as they are.
				int itemIndex = 0;
				final int trackCount = audio.playlist.size();
				for (; itemIndex < trackCount; ++itemIndex) {
					if (isCancelled()) {
						break;
					}
					final AudioItem item = audio.playlist.getItem(itemIndex);
					if (item != null) {
						final String key = item.getUri();
						if (audio.cacheService.containsItem(key)) {
							final CacheItem cacheItem = audio.cacheService.getItem(key);
							if (cacheItem.isCompleted() && !(keepalive && audio.isCached(key))) {
								audio.cacheService.setCompleted(key, false);
								updated = true;
							}
						}
					}
				}
			}
		}
		else if (audio.playlist != null) {
			if (audio.cacheService == null) {
				// We have no cache service to check downloaded and completed tracks against.
			}
		}
		return updated;
	}

	@Override
	protected void onCancelled() {
		// Do nothing.
	}

	@Override
	protected void onPostExecute(Object result) {
		final boolean updated = (Boolean) result;
		// Runs on the UI thread, so it can notify the adapter; a cancelled or unchanged run leaves
		// the list alone.
		if (!isCancelled() && updated) {
			final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
