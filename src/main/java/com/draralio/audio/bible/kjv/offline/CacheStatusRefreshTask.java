package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Background pass that brings the playlist items' cache states in line with the player and the
 * network. It returns Boolean.TRUE when anything changed, so the list gets redrawn.
 */
final class CacheStatusRefreshTask extends AsyncTask {
    
    Audio83079 audio;
    
    protected final void onCancelled() {}
    
    protected final Object doInBackground(Object[] objects) {
        
        boolean refresh = false;
        
        if ((this.audio.playlist != null) && (this.audio.cacheService != null)) {
            
            // Network state is read once per pass, so every item is judged against the same
            // snapshot.
            boolean networkConnected = NetworkUtils.isAvailable(this.audio);
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed(this.audio);
            
            // bring the cache states of the Playlist's AudioItems in line with the player
            // - this stops the states of items in the cache getting lost or lagging behind
            if (this.audio.audioService != null) {
                
                // True only when the service plays this very playlist; otherwise no item here may
                // be treated as the current one.
                boolean itemPlaying = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
                AudioItem nowPlayingItem = CacheStatusRefreshTask.getNowPlayingItem(itemPlaying, this.audio.audioService);
                int numItems = this.audio.playlist.size();
                
                // isCancelled() is checked per item so a cancelled pass stops early; changes
                // already written to the cache service stay.
                for(int i = 0; i < numItems && !isCancelled(); i++) {
                    
                    AudioItem audioItem = this.audio.playlist.getItem(i);
                    
                    if (audioItem != null) {
                    
                        String fileName = audioItem.getUri();
                        boolean isNowPlayingItem = audioItem.isSameAs(nowPlayingItem);
                    
                        // check if the item is in the cache
                        if (this.audio.cacheService.containsItem(fileName)) {
                            
                            CacheItem cacheItem = this.audio.cacheService.getItem(fileName);

                            // clear the completed flag without network access or without the cached file
                            if (cacheItem.isCompleted() && (!networkConnected || !this.audio.isCacheTaskActive(fileName))) {
                                this.audio.cacheService.setCompleted(fileName, false);
                                refresh = true;
                            }

                            // change status of "stuck in queue" items
                            
                            CacheState cacheState = cacheItem.getState();
                            
                            // When downloads are allowed, a queued item whose file is not on disk
                            // yet is downloaded. This change does not set refresh.
                            if (downloadAllowed && cacheState == CacheState.QUEUED) {
                                
                                if (audioItem.isDownloadable() && !this.audio.isCacheTaskActive(fileName)) {
                                    
                                    this.audio.cacheService.download(audioItem.getUri(), false, false);
                                }
                            }
                            else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!itemPlaying || !isNowPlayingItem)) {
                                this.audio.cacheService.setStatus(fileName, CacheState.STOPPED);
                                refresh = true;
                            }
                        }

                        // check if using streaming or stopped for active AudioItem
                        if (itemPlaying && isNowPlayingItem) {

                            // This runs even when the cache did not contain the item. A player
                            // that is neither playing nor paused leaves the state as it is.
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(fileName, CacheState.STREAMING);
                                    refresh = true;
                                }
                                else {
                                    this.audio.cacheService.setStatus(fileName, CacheState.PLAYING);
                                    refresh = true;
                                }
                            }
                            else {
                                if (this.audio.audioService.isPaused()) {
                                    this.audio.cacheService.setStatus(fileName, CacheState.PAUSED);
                                    refresh = true;
                                }
                            }
                        }
                    }
                }
            }
            else {
                
                // service not bound, only clear stale completed flags
                
                int numItems = this.audio.playlist.size();
                
                // Without a bound service the play states cannot be checked, so only completed
                // flags are reconciled.
                for(int i = 0; i < numItems && !isCancelled(); i++) {
                    
                    AudioItem audioItem = this.audio.playlist.getItem(i);
                    
                    if (audioItem != null) {
                        
                        String fileName = audioItem.getUri();

                        // check if the item is in the cache
                        if (this.audio.cacheService.containsItem(fileName)) {
                            
                            CacheItem cacheItem = this.audio.cacheService.getItem(fileName);

                            // clear the completed flag without network access or without the cached file
                            if (cacheItem.isCompleted() && (!networkConnected || !this.audio.isCacheTaskActive(fileName))) {
                                this.audio.cacheService.setCompleted(fileName, false);
                                refresh = true;
                            }
                        }
                    }
                }
            }
        }
        else {
            
            // list adapter not yet bound or cache service not running
            if (this.audio.playlist != null) {
                AudioCacheService cacheService = this.audio.cacheService;
            }
        }

        // The result is never null; onPostExecute unboxes it.
        return (Object) (refresh ? Boolean.TRUE : Boolean.FALSE);
    }
    
    /**
     * When the service plays another playlist, the empty item is returned, so no entry of a
     * foreign playlist is compared against this one.
     */
    private static AudioItem getNowPlayingItem(boolean nowPlayingListEnabled, AudioService service) {
        
        AudioItem nowPlayingItem;
        if (nowPlayingListEnabled) {
            nowPlayingItem = service.getCurrentItem();
        }
        else
            nowPlayingItem = AudioItem.empty();
        
        return nowPlayingItem;
    }
    
    /**
     * Redraws only when the pass changed something and was not cancelled. The cast requires the
     * list adapter to extend BaseAdapter.
     */
    protected final void onPostExecute(Object result) {
        
        Boolean refresh = (Boolean) result;
        
        // check if task is cancelled
        if (!isCancelled()) {
        
            if (refresh) {
                
                // update list
                ListAdapter listAdapter = this.audio.getListAdapter();
                
                if (listAdapter != null) {
                    BaseAdapter baseAdapter = (BaseAdapter) listAdapter;
                    baseAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
