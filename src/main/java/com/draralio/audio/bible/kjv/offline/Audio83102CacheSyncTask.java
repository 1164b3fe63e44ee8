/*
 * Background pass that brings each playlist item's cache entry in line with network permission and
 * with the player's state, then asks the list adapter to redraw if any entry changed. The caller
 * must set the audio field before execute: doInBackground reads the playlist, both services and
 * network state through it. onPostExecute runs on the UI thread with the Boolean result.
 * Cancelling stops the loop between items and skips the redraw.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83102CacheSyncTask extends AsyncTask {
	/**
	 * Set by the caller before execute; no constructor assigns it.
	 */
	Audio83102 audio;
	
	@Override
	protected final Object doInBackground(final Object[] params)
	{
		boolean cacheChanged = false;
		
		if (this.audio.playlist != null && this.audio.audioCacheService != null) {
			// Both are read once per pass: cachingAllowed decides whether completed flags may
			// stay, and queuedDownloadAllowed decides whether QUEUED entries start downloading.
			boolean cachingAllowed = NetworkUtils.isAvailable(this.audio);
			boolean queuedDownloadAllowed = NetworkUtils.isDownloadAllowed(this.audio);
			
			if (this.audio.audioService != null) {
				// When the service holds another playlist, playerItem is the empty item and no
				// entry is treated as current, so any entry still PLAYING or STREAMING is set to
				// STOPPED below.
				final boolean hasPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
				final AudioItem playerItem = hasPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
				int listSize = this.audio.playlist.size();
				
				for (int playlistIndex = 0; playlistIndex < listSize; ++playlistIndex) {
					if (this.isCancelled()) break;
					
					final AudioItem listItem = this.audio.playlist.getItem(playlistIndex);
					if (listItem == null) continue;
					
					String itemKey = listItem.getUri();
					boolean playerItemIsMatched = listItem.isSameAs(playerItem);
					
					if (this.audio.audioCacheService.containsItem(itemKey)) {
						CacheItem cacheItem = this.audio.audioCacheService.getItem(itemKey);
						CacheState cacheItemState;
						
						if (cacheItem.isCompleted()) {
							// Verificar se o item está protegido antes de marcá-lo como incompleto
							boolean isProtected = cachingAllowed && this.audio.isCached(itemKey);
							
							// Example: with no network, cachingAllowed is false, so every
							// completed entry is reset to incomplete whatever isCached returns.
							if (!isProtected) {
								this.audio.audioCacheService.setCompleted(itemKey, false);
								cacheChanged = true;
							}
						}
						
						cacheItemState = cacheItem.getState();
						
						// Only a QUEUED entry with queued downloads allowed reaches the else
						// branch. It starts a download when the item is downloadable and not
						// complete, and this does not set cacheChanged.
						if (!queuedDownloadAllowed || cacheItemState != CacheState.QUEUED) {
							// Item is not queued for download
							if (cacheItemState == CacheState.PLAYING || cacheItemState == CacheState.STREAMING) {
								// Check if the state should be changed to stopped (because play was stopped)
								if (!hasPlaylist || !playerItemIsMatched) {
									this.audio.audioCacheService.setStatus(itemKey, CacheState.STOPPED);
									cacheChanged = true;
								}
							}
						} else if (listItem.isDownloadable() && !cacheItem.isCompleted()) {
							this.audio.audioCacheService.download(listItem.getUri(), false, false);
						}
					}
					
					// Example: a playlist of three, with the service playing item two of this same
					// playlist, not streaming. Item two is set to PLAYING, and an item one still
					// marked PLAYING was set to STOPPED above. The current item's status is
					// rewritten on every pass, so each pass reports a change while the player
					// plays or is paused.
					if (hasPlaylist && playerItemIsMatched) {
						// Track is current track
						if (this.audio.audioService.isPlaying()) {
							// We're playing
							if (this.audio.audioService.isStreaming()) {
								// Track is streaming
								this.audio.audioCacheService.setStatus(itemKey, CacheState.STREAMING);
								cacheChanged = true;
							} else {
								// Track is playing
								this.audio.audioCacheService.setStatus(itemKey, CacheState.PLAYING);
								cacheChanged = true;
							}
						} else if (this.audio.audioService.isPaused()) {
							// We're paused
							this.audio.audioCacheService.setStatus(itemKey, CacheState.PAUSED);
							cacheChanged = true;
						}
					}
				}
			} else {
				// No service, just check completions
				int playlistIndex, listSize = this.audio.playlist.size();
				// Without a player service no status is touched; only completed flags are checked,
				// by the same rule as the branch above.
				for (playlistIndex = 0; playlistIndex < listSize; ++playlistIndex) {
					if (this.isCancelled()) break;
					
					final AudioItem listItem = this.audio.playlist.getItem(playlistIndex);
					if (listItem == null) continue;
					
					String itemKey = listItem.getUri();
					if (this.audio.audioCacheService.containsItem(itemKey) && this.audio.audioCacheService.getItem(itemKey).isCompleted()) {
						// Use same protection logic as main branch
						boolean isProtected = cachingAllowed && this.audio.isCached(itemKey);
						
						if (!isProtected) {
							this.audio.audioCacheService.setCompleted(itemKey, false);
							cacheChanged = true;
						}
					}
				}
			}
		}
		
		return Boolean.valueOf(cacheChanged);
	}
	
	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		if (!this.isCancelled()) {
			Boolean cacheChanged = (Boolean)result;
			
			if (cacheChanged.booleanValue()) {
				// A null adapter skips the redraw; the cache service was already updated in the
				// background.
				final BaseAdapter listAdapter = (BaseAdapter)this.audio.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}
		}
	}
}
