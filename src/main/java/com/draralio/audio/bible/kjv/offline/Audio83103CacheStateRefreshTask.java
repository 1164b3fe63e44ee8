/*
 * Brings the cache service's per-track records in line with the current network and playback state
 * on a background thread, then redraws the list on the UI thread if anything changed.
 * doInBackground walks the activity's playlist and resets completed entries that cannot be served
 * right now. When a playback service is present, it also starts queued downloads, stops stale
 * PLAYING or STREAMING entries and stamps the current track with the service's live state. The
 * Boolean it returns reaches onPostExecute. The audio field must be set before execute, since both
 * phases read it without a null check.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Asynchronous task for making sure caching services carry
 * up-to-date playback info.
 */
final class Audio83103CacheStateRefreshTask extends AsyncTask {
    
    /** The activity hosting this task. */
    Audio83103 audio;
    
    /**
     * Asynchronously initializes states for the cache map.
     * 
     * @param params The asynchronous parameters
     * @return True if the cache map was changed by any item
     */
    @Override
    protected Object doInBackground(final Object[] params) {
        // Set by every change this task makes to the cache service's records; downloads started
        // below do not set it.
        boolean cacheStateChange  = false;
        // With no playlist or no cache service there is nothing to reconcile, so the task returns
        // false.
        final boolean playlistInvalid = audio.playlist == null || audio.audioCacheService == null;
        if (playlistInvalid) {
            // Nothing to reconcile; cacheStateChange stays false.
        } else {            
            // Both network checks are read once, before the loop, so every item is judged against
            // the same network state.
            final boolean allowImmediate  = NetworkUtils.isAvailable(audio);
            final boolean allowQueue      = NetworkUtils.isDownloadAllowed(audio);
            // With no playback service, only the completed marks are reconciled, since no track's
            // live state can be read.
            if (audio.audioService == null) {
                final int count = audio.playlist.size();
                // isCancelled is checked on each pass, so a cancelled task stops early and keeps
                // whatever changes it already made.
                for (int pos = 0; pos < count && !this.isCancelled(); pos++) {
                    final AudioItem item = audio.playlist.getItem(pos);
                    if (item != null) {
                        final String cacheKey = item.getUri();
                        if (audio.audioCacheService.containsItem(cacheKey)) {
                            final CacheItem cacheItem = audio.audioCacheService.getItem(cacheKey);
                            final boolean cacheStopped = cacheItem.isCompleted();
                            if (cacheStopped) {
                                // A completed entry keeps its mark only if the network is
                                // available and the activity reports the key as cached; for
                                // example, offline, every completed entry is reset to not
                                // completed.
                                final boolean allowed = allowImmediate && audio.isCached(cacheKey);
                                if (!allowed) {
                                    audio.audioCacheService.setCompleted(cacheKey, false);
                                    cacheStateChange = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // The service's current item is compared only when the service holds this same
                // playlist; otherwise each item is compared with AudioItem.empty().
                final boolean bound = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                final AudioItem playing = bound ? audio.audioService.getCurrentItem() : AudioItem.empty();
                final int count = audio.playlist.size();
                for (int pos = 0; pos < count && !this.isCancelled(); pos++) {
                    final AudioItem item = audio.playlist.getItem(pos);
                    if (item != null) {
                        final String cacheKey = item.getUri();
                        final boolean isPlaying = item.isSameAs(playing);
                        if (audio.audioCacheService.containsItem(cacheKey)) {
                            final CacheItem cacheItem = audio.audioCacheService.getItem(cacheKey);
                            final boolean cacheStopped = cacheItem.isCompleted();
                            if (cacheStopped) {
                                final boolean allowed = allowImmediate && audio.isCached(cacheKey);
                                if (!allowed) {
                                    audio.audioCacheService.setCompleted(cacheKey, false);
                                    cacheStateChange = true;
                                }
                            }
                            final CacheState cacheState = cacheItem.getState();
                            // A QUEUED entry starts a download only if downloads are allowed, the
                            // item is downloadable and the entry is not completed; starting one is
                            // not counted as a change.
                            if (allowQueue && cacheState == CacheState.QUEUED) {
                                if (item.isDownloadable() && !cacheItem.isCompleted()) {
                                    audio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else {
                                // An entry left in PLAYING or STREAMING is set to STOPPED unless
                                // it is the bound playlist's current item, for example the
                                // previous track after the service moved on.
                                final boolean inProgress = cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING;
                                if (inProgress && (!bound || !isPlaying)) {
                                    audio.audioCacheService.setStatus(cacheKey, CacheState.STOPPED);
                                    cacheStateChange = true;
                                }
                            }
                        }
                        // The current track then takes the service's live state: STREAMING or
                        // PLAYING while playing, PAUSED when paused, and otherwise it keeps the
                        // state set above.
                        if (bound && isPlaying) {
                            if (audio.audioService.isPlaying()) {
                                final boolean streaming = audio.audioService.isStreaming();
                                if (streaming) {
                                    audio.audioCacheService.setStatus(cacheKey, CacheState.STREAMING);
                                    cacheStateChange = true;
                                } else {
                                    audio.audioCacheService.setStatus(cacheKey, CacheState.PLAYING);
                                    cacheStateChange = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(cacheKey, CacheState.PAUSED);
                                cacheStateChange = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed because the task is declared without type parameters; onPostExecute casts it back.
        return new Boolean(cacheStateChange);
    }
    
    /**
     * Does nothing when the task is cancelled.
     */
    @Override
    protected void onCancelled() {
        
    }
    
    /**
     * Refreshes the list if any cache state changed.
     *
     * @param result The asynchronous parameter
     */
    @Override
    protected void onPostExecute(final Object result) {
        final Boolean cacheChange = (Boolean) result;
        // onPostExecute runs on the UI thread; a task cancelled after its background work finished
        // skips the redraw.
        if (!this.isCancelled()) {
            if (cacheChange) {
                // The adapter is cast to BaseAdapter so that notifyDataSetChanged can redraw the
                // rows with the updated cache states.
                final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {                    
                    adapter.notifyDataSetChanged();
                }                
            }
        }
    }
}
