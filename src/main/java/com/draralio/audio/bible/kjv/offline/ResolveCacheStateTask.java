/*
 * Reconciles cache entries for the owner's playlist with network and playback state on a
 * background thread, returning whether any entry changed. onPostExecute then refreshes the list
 * adapter only after a changed, uncancelled run. The owner field must be set before execute
 * because doInBackground reads it directly. With an audio service the task also marks the current
 * item's playback status and starts queued downloads; without one it only clears stale completed
 * flags.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class ResolveCacheStateTask extends AsyncTask {
    Audio83065 owner;

    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // Without a playlist or a cache service nothing is checked and false is returned.
        if (this.owner.playlist != null && this.owner.cacheService != null) {
            boolean available = NetworkUtils.isAvailable(owner);
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed(owner);
            if (this.owner.audioService != null) {
                boolean isServicePlaylist = this.owner.playlist.isSamePlaylist(this.owner.audioService.getPlaylist());
                // When the service plays another playlist, current is AudioItem.empty(), and each
                // item's isCurrent test compares against that value.
                AudioItem current = isServicePlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.owner.playlist.size();
                changed = false;
                // isCancelled is checked before each item so a cancelled run stops early; entries
                // already updated stay updated.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameAs(current);
                        if (this.owner.cacheService.containsItem(key)) {
                            CacheItem cacheItem = this.owner.cacheService.getItem(key);
                            // A completed entry stays completed only while the network is up and
                            // its cached file exists; otherwise the flag is cleared.
                            if (cacheItem.isCompleted() && !(available && this.owner.isCached(key))) {
                                this.owner.cacheService.setCompleted(key, false);
                                changed = true;
                            }
                            // Queued items start downloading only when downloads are allowed and
                            // the item is downloadable. A PLAYING or STREAMING mark on
                            // a non-current item becomes STOPPED.
                            CacheState state = cacheItem.getState();
                            // A QUEUED item while downloads are not allowed matches neither branch
                            // and stays queued; starting a download does not set changed.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isDownloadable()) {
                                    this.owner.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isServicePlaylist || !isCurrent)) {
                                this.owner.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's status is written on every pass while it plays or is
                        // paused, so changed is true and the adapter refreshes on each such run; a
                        // current item that is neither playing nor paused keeps its state.
                        if (isServicePlaylist && isCurrent) {
                            if (this.owner.audioService.isPlaying()) {
                                if (this.owner.audioService.isStreaming()) {
                                    // Example: for the current item with the service playing and
                                    // streaming, the result is STREAMING; playing without
                                    // streaming gives PLAYING.
                                    this.owner.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.owner.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.owner.audioService.isPaused()) {
                                this.owner.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service no playback status is touched; only completed flags are
                // checked, with the same network and file test as above.
                int count = this.owner.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.owner.cacheService.containsItem(key) && this.owner.cacheService.getItem(key).isCompleted() && !(available && this.owner.isCached(key))) {
                            this.owner.cacheService.setCompleted(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Only a run that changed some entry notifies the adapter so its rows redraw; a null
        // adapter is skipped.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter baseAdapter = (BaseAdapter) this.owner.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
