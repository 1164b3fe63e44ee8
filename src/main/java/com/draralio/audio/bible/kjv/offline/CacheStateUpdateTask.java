/*
 * Reconciles the cache service's per-item records with the activity's playlist on a background
 * thread, then refreshes the list adapter on the UI thread if a record changed. doInBackground
 * walks every playlist item. It clears the completed flag on completed items unless
 * NetworkUtils.isAvailable and activity.isCached both hold. When an audio service is bound, it
 * also starts queued downloads, resets stale PLAYING or STREAMING marks to STOPPED, and writes the
 * current item's live status. The Boolean it returns tells onPostExecute whether anything was
 * written.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask<Object, Void, Boolean> {
    /**
     * Read on the worker thread in doInBackground and on the UI thread in onPostExecute; it must
     * be assigned before execute, since neither method null-checks it.
     */
    Audio83082 activity;

    @Override
    protected final Boolean doInBackground(Object... params) {
        boolean updated;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and the adapter is not notified.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.cacheService;
            }
            updated = false;
        } else {
            // Both flags are read once per run, so every item in this pass is judged against the
            // same network state.
            boolean offlineAllowed = NetworkUtils.isAvailable(this.activity);
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed(this.activity);
            updated = false;
            if (this.activity.audioService != null) {
                // When the service plays a different playlist, AudioItem.empty() is the comparison
                // item, and the later checks also require matchesCurrentPlaylist, so no item is
                // marked as current.
                boolean matchesCurrentPlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = matchesCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                // The loop stops early on cancellation; writes already made stay, and
                // onPostExecute then skips the refresh.
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    // Null playlist entries are skipped, not treated as errors.
                    if (item == null) {
                        continue;
                    }
                    String key = item.getUri();
                    boolean isCurrentItem = item.isSameAs(currentItem);
                    if (this.activity.cacheService.containsItem(key)) {
                        CacheItem cacheItem = this.activity.cacheService.getItem(key);
                        // A completed item keeps its flag only when both NetworkUtils.isAvailable
                        // and isCached(key) are true; for example, isCached true with isAvailable
                        // false still clears it.
                        if (cacheItem.isCompleted() && !(offlineAllowed && this.activity.isCached(key))) {
                            this.activity.cacheService.setCompleted(key, false);
                            updated = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Starting a download does not set updated; a QUEUED item while downloads
                        // are disallowed fails both branches and stays queued.
                        if (downloadAllowed && state == CacheState.QUEUED) {
                            if (item.isDownloadable()) {
                                this.activity.cacheService.download(item.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!matchesCurrentPlaylist || !isCurrentItem)) {
                            // A PLAYING or STREAMING mark on an item that is not the service's
                            // current one is reset, so at most the current item shows as active.
                            this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                            updated = true;
                        }
                    }
                    // This sits outside the containsItem check, so setStatus runs for the current
                    // item either way; if the service is neither playing nor paused, its status is
                    // left as is.
                    if (matchesCurrentPlaylist && isCurrentItem) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                                updated = true;
                            } else {
                                this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                                updated = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                            updated = true;
                        }
                    }
                }
            } else {
                // Without an audio service only the completed flags are reconciled: no downloads
                // start and no playback status is written.
                int count = this.activity.playlist.size();
                for (int i = 0; i < count && !this.isCancelled(); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }
                    String key = item.getUri();
                    if (this.activity.cacheService.containsItem(key)) {
                        CacheItem cacheItem = this.activity.cacheService.getItem(key);
                        if (cacheItem.isCompleted() && !(offlineAllowed && this.activity.isCached(key))) {
                            this.activity.cacheService.setCompleted(key, false);
                            updated = true;
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(updated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean updated) {
        // notifyDataSetChanged runs only when some record changed and the task was not cancelled.
        if (!this.isCancelled() && updated.booleanValue()) {
            // The cast requires the list adapter to be a BaseAdapter, otherwise a
            // ClassCastException is thrown.
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
