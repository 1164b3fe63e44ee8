package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Refreshes the cache states of the playlist items in the background
final class Audio83060CacheRefreshTask extends AsyncTask {
	/** Reference to main activity. */
	Audio83060 activity;

	@ Override
	protected final Object doInBackground(final Object ... params) {
		// Returns TRUE only when a cache entry was changed, so onPostExecute redraws the list only
		// then.
		boolean changed = false;
		
		if (activity.playlist != null && activity.cacheService != null) {
			boolean wifi = NetworkUtils.isAvailable(activity);
			boolean background = NetworkUtils.isDownloadAllowed(activity);
			
			if (activity.audioService != null) {
				// Whether the service plays this playlist
				boolean currentService = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem serviceItem;
				if (currentService) {
					serviceItem = activity.audioService.getCurrentItem();
				} else {
					serviceItem = AudioItem.empty();
				}
				
				int playlistSize = activity.playlist.size();
				
				AudioItem item;
				String itemKey;
				boolean activeServiceItem;
				CacheItem cacheItem;
				CacheState cacheState;
				
				// The loop stops early once cancelled, but changes already made stay in the cache
				// service.
				for (int i=0;i < playlistSize && !isCancelled(); i++) {
					item = activity.playlist.getItem(i);
					if (item != null) {
						itemKey = item.getUri();
						activeServiceItem = item.isSameAs(serviceItem);
						
						if (activity.cacheService.containsItem(itemKey)) {
							cacheItem = activity.cacheService.getItem(itemKey);
								
							if (cacheItem.isCompleted()) {
								// A completed entry stays completed only on WiFi and when
								// isCached accepts the key; otherwise it is reset.
								if (!wifi || !activity.isCached(itemKey)) {
									// Item is not to be trusted if not on WiFi
									activity.cacheService.setCompleted(itemKey, false);
									changed = true;
								}
							}
							
							cacheState = cacheItem.getState();
							
							// Background downloads start only for queued items that are downloadable.
							if (background && cacheState == CacheState.QUEUED) {
								// Start background item downloads
								if (item.isDownloadable()) {
									activity.cacheService.download(item.getUri(), false, false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// A playing or streaming mark becomes STOPPED unless this is the
								// item the service is playing now.
								if (!currentService || !activeServiceItem) {
									activity.cacheService.setStatus(itemKey, CacheState.STOPPED);
									changed = true;
								}
							}
						}
						
						// The active item then takes its state from the live service. An item that
						// is neither playing nor paused keeps its status.
						if (currentService && activeServiceItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(itemKey, CacheState.STREAMING);
									changed = true;
								} else {
									activity.cacheService.setStatus(itemKey, CacheState.PLAYING);
									changed = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(itemKey, CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// No playback service connected
				
				int playlistSize = activity.playlist.size();
				
				AudioItem listItem;
				String itemKey;
				CacheItem cacheItem;
				
				// Without a playback service, only completion is rechecked and playing states are
				// left as they are.
				for (int i=0;i < playlistSize && !isCancelled(); i++) {
					listItem = activity.playlist.getItem(i);
					if (listItem != null) {
						itemKey = listItem.getUri();
						
						if (activity.cacheService.containsItem(itemKey)) {
							cacheItem = activity.cacheService.getItem(itemKey);
								
							if (cacheItem.isCompleted()) {
								if (!wifi || !activity.isCached(itemKey)) {
									// Item is not to be trusted if not on WiFi
									activity.cacheService.setCompleted(itemKey, false);
									changed = true;
								}
							}
						}
					}
				}
			}
		} else {
			if (activity.playlist != null) {
				AudioCacheService cacheService = activity.cacheService;
			}
		}
		
		return new Boolean(changed);
	}
	
	@ Override
	protected final void onCancelled() {
	}
	
    @ Override
    protected final void onPostExecute(final Object result) {
    	Boolean changed = (Boolean) result;
    	
    	// Update user interface
    	if (!isCancelled()) {
    		// The redraw is skipped when the task was cancelled or nothing changed.
    		if (changed) {
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged(); 
				}
    		}
    	}
    }
}
