/*
 * Background pass over the activity's playlist that brings each cache entry in line with network
 * permission and with what the player service is doing. It returns a Boolean that tells whether
 * any entry changed, so the list can redraw. The audio field must be set before execute. With no
 * player service, only completed flags are checked. With one, stale PLAYING or STREAMING states
 * are stopped, queued entries may start downloading, and the current item gets its live state.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83104CacheStateRefreshTask extends AsyncTask {
    
    /**
     * Assigned by the caller before execute; doInBackground reads the playlist and both services
     * through it.
     */
    Audio83104 audio;
    
    @Override
    protected Object doInBackground(final Object[] params) {
        boolean cacheStateChange  = false;
        // With no playlist or no cache service, the pass changes nothing and reports false.
        final boolean playlistInvalid = audio.playlist == null || audio.cacheService == null;
        if (playlistInvalid) {
            if (audio.playlist != null) {
                final AudioCacheService crs = audio.cacheService;
            }
        } else {            
            // allowImmediate decides whether a completed flag may stay; allowQueue decides whether
            // QUEUED entries start downloading.
            final boolean allowImmediate  = NetworkUtils.isAvailable(audio);
            final boolean allowQueue      = NetworkUtils.isDownloadAllowed(audio);
            if (audio.audioService == null) {
                final int count = audio.playlist.size();
                // The loop checks for cancellation before each item, so a cancelled task stops at
                // the next item and returns what it has changed so far.
                for (int pos = 0; pos < count && !this.isCancelled(); pos++) {
                    final AudioItem item = audio.playlist.getItem(pos);
                    if (item != null) {
                        final String cacheKey = item.getUri();
                        if (audio.cacheService.containsItem(cacheKey)) {
                            final CacheItem cacheItem = audio.cacheService.getItem(cacheKey);
                            final boolean cacheStopped = cacheItem.isCompleted();
                            if (cacheStopped) {
                                // The cached flag survives only if immediate access is allowed and
                                // the file is cached.
                                final boolean allowed = allowImmediate && audio.isCached(cacheKey);
                                // Example: allowImmediate true with isCached false clears the
                                // flag; allowImmediate false clears it whatever isCached says.
                                if (!allowed) {
                                    audio.cacheService.setCompleted(cacheKey, false);
                                    cacheStateChange = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // bound means the service holds this same playlist; otherwise playing is the empty
                // item and the current item block at the end is skipped.
                final boolean bound = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                final AudioItem playing = bound ? audio.audioService.getCurrentItem() : AudioItem.empty();
                final int count = audio.playlist.size();
                for (int pos = 0; pos < count && !this.isCancelled(); pos++) {
                    final AudioItem item = audio.playlist.getItem(pos);
                    if (item != null) {
                        final String cacheKey = item.getUri();
                        final boolean isPlaying = item.isSameAs(playing);
                        if (audio.cacheService.containsItem(cacheKey)) {
                            final CacheItem cacheItem = audio.cacheService.getItem(cacheKey);
                            final boolean cacheStopped = cacheItem.isCompleted();
                            if (cacheStopped) {
                                final boolean allowed = allowImmediate && audio.isCached(cacheKey);
                                if (!allowed) {
                                    audio.cacheService.setCompleted(cacheKey, false);
                                    cacheStateChange = true;
                                }
                            }
                            final CacheState cacheState = cacheItem.getState();
                            // Queued items that can be downloaded and are not complete are
                            // downloaded, without marking a change.
                            if (allowQueue && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !cacheItem.isCompleted()) {
                                    audio.cacheService.download(item.getUri(), false, false);
                                }
                            } else {
                                final boolean inProgress = cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING;
                                // Example: the player moves from item one to item two; item one
                                // still says PLAYING and is set to STOPPED here. A player on
                                // another playlist stops every such entry.
                                if (inProgress && (!bound || !isPlaying)) {
                                    audio.cacheService.setStatus(cacheKey, CacheState.STOPPED);
                                    cacheStateChange = true;
                                }
                            }
                        }
                        // The current item's state is written on every pass while the player plays
                        // or is paused, so those passes always report a change; a stopped player
                        // leaves the entry as the code above set it.
                        if (bound && isPlaying) {
                            if (audio.audioService.isPlaying()) {
                                final boolean streaming = audio.audioService.isStreaming();
                                if (streaming) {
                                    audio.cacheService.setStatus(cacheKey, CacheState.STREAMING);
                                    cacheStateChange = true;
                                } else {
                                    audio.cacheService.setStatus(cacheKey, CacheState.PLAYING);
                                    cacheStateChange = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setStatus(cacheKey, CacheState.PAUSED);
                                cacheStateChange = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed so that onPostExecute can cast the Object result back to Boolean.
        return new Boolean(cacheStateChange);
    }
    
    @Override
    protected void onCancelled() {
        
    }
    
    @Override
    protected void onPostExecute(final Object result) {
        final Boolean cacheChange = (Boolean) result;
        // onPostExecute runs on the UI thread, and a cancelled task skips the redraw.
        if (!this.isCancelled()) {
            // The Boolean is auto-unboxed here; a false result leaves the list as it is.
            if (cacheChange) {
                final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {                    
                    adapter.notifyDataSetChanged();
                }                
            }
        }
    }
}
