/*
 * Walks Audio83058's playlist on a background thread and brings each item's cache record in line
 * with isCached and the audio service. It clears stale completed flags, starts queued downloads,
 * stops items wrongly marked playing and gives the service's current item its live status.
 * doInBackground returns whether any record was edited, and onPostExecute then refreshes the list
 * adapter on the UI thread. The task reads and writes the activity's playlist, cacheService and
 * audioService fields directly.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheStateSyncTask extends AsyncTask {
    /**
     * No constructor sets this, so it must be assigned before execute; doInBackground reads it
     * first thing and throws if it is null.
     */
    Audio83058 activity;


    // Brings the cache states of the playlist items in line with the files and the player.
    @Override
    protected Object doInBackground(Object[] params) {
        // Only edits to the completed flag or the status make this true, and it decides whether
        // onPostExecute refreshes the list.
        boolean changed;
        if ((this.activity.playlist != null) && (this.activity.cacheService != null)) {
            // Both network states are read once per run, so a change made mid-run only takes effect
            // on the next run.
            boolean checkCache = NetworkUtils.isAvailable(this.activity);
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed(this.activity);
            if (this.activity.audioService != null) {
                // When the service plays another playlist, currentItem is AudioItem.empty() and
                // the checks below also need samePlaylist, so no item in this list is marked
                // playing, streaming or paused.
                boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                // The size is read once, so items added during the run are not visited.
                int count = this.activity.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancel stops the walk between
                // items.
                for (int i = 0; (i < count) && (!isCancelled()); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        // Items without a cache record skip this block but can still be given a
                        // status in the current-item step below.
                        if (this.activity.cacheService.containsItem(uri)) {
                            CacheItem cacheItem = this.activity.cacheService.getItem(uri);
                            // The cached flag is cleared unless the cache check is on and
                            // isCached accepts the URL.
                            if ((cacheItem.isCompleted()) && (!(checkCache && this.activity.isCached(uri)))) {
                                this.activity.cacheService.setCompleted(uri, false);
                                changed = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // While downloads are allowed, a queued item that is downloadable is sent
                            // to download. This alone does not set changed.
                            if ((downloadAllowed) && (cacheState == CacheState.QUEUED)) {
                                if (item.isDownloadable()) {
                                    this.activity.cacheService.download(item.getUri(), false, false);
                                }
                            } else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                                    && ((!samePlaylist) || (!isCurrent))) {
                                // Example: the service has moved from item 2 to item 3, so item 2,
                                // still marked PLAYING, is set to STOPPED.
                                this.activity.cacheService.setStatus(uri, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // changed is set even when the record already held that status, so each
                        // run during playback or pause refreshes the list; when the service
                        // neither plays nor is paused, the status is left alone.
                        if ((samePlaylist) && (isCurrent)) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(uri, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(uri, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(uri, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only the completed flags are checked; statuses stay as
                // they are and no queued download is started.
                int count = this.activity.playlist.size();
                changed = false;
                for (int i = 0; (i < count) && (!isCancelled()); i++) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String uri = item.getUri();
                        // containsItem is tested first, so getItem is only called for URLs the
                        // cache knows.
                        if ((this.activity.cacheService.containsItem(uri)) && (this.activity.cacheService.getItem(uri).isCompleted())
                                && (!(checkCache && this.activity.isCached(uri)))) {
                            this.activity.cacheService.setCompleted(uri, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService cacheService = this.activity.cacheService;
            }
            // With no playlist or no cache service nothing is checked and false is returned, so
            // the list is not refreshed.
            changed = false;
        }
        return new Boolean(changed);
    }


    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled run never
     * refreshes the list, even if it already edited records.
     */
    @Override
    protected void onCancelled() {
    }


    @Override
    protected void onPostExecute(Object result) {
        boolean changed = ((Boolean) result).booleanValue();
        if ((!isCancelled()) && (changed)) {
            // The adapter must be a BaseAdapter, or the cast below throws.
            ListAdapter adapter = this.activity.getListAdapter();
            if (adapter != null) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
    }
}
