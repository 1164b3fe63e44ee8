package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Reconciles the playlist's cache entries in the background and returns whether the list view
 * needs a refresh.
 */
final class CacheStateSyncTask extends AsyncTask {
    Audio83058 activity;


    // Brings the cache states of the playlist items in line with the files and the player.
    @Override
    protected Object doInBackground(Object[] paramArrayOfObject) {
        boolean changed;
        if ((this.activity.playlist != null) && (this.activity.cacheService != null)) {
            // Both network states are read once per run, so a change made mid-run only takes effect
            // on the next run.
            boolean checkCache = NetworkUtils.isAvailable(this.activity);
            boolean downloadAllowed = NetworkUtils.isDownloadAllowed(this.activity);
            if (this.activity.audioService != null) {
                boolean samePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
                // Outside the service's playlist no item counts as current. isCurrent is only used
                // together with samePlaylist.
                AudioItem currentItem = samePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.activity.playlist.size();
                changed = false;
                // Cancelling stops the scan early. changed then covers only the items already
                // visited.
                for (int j = 0; (j < count) && (!isCancelled()); j++) {
                    AudioItem localAudioItem = this.activity.playlist.getItem(j);
                    if (localAudioItem != null) {
                        String str = localAudioItem.getUri();
                        boolean isCurrent = localAudioItem.isSameAs(currentItem);
                        if (this.activity.cacheService.containsItem(str)) {
                            CacheItem localCacheItem = this.activity.cacheService.getItem(str);
                            // The cached flag is cleared unless the cache check is on and
                            // isCached accepts the URL.
                            if ((localCacheItem.isCompleted()) && (!(checkCache && this.activity.isCached(str)))) {
                                this.activity.cacheService.setCompleted(str, false);
                                changed = true;
                            }
                            CacheState localCacheState = localCacheItem.getState();
                            // While downloads are allowed, a queued item that is downloadable is sent
                            // to download. This alone does not set changed.
                            if ((downloadAllowed) && (localCacheState == CacheState.QUEUED)) {
                                if (localAudioItem.isDownloadable()) {
                                    this.activity.cacheService.download(localAudioItem.getUri(), false, false);
                                }
                            } else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING))
                                    && ((!samePlaylist) || (!isCurrent))) {
                                // A PLAYING or STREAMING mark on any item other than the service's
                                // current one is reset to STOPPED.
                                this.activity.cacheService.setStatus(str, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is rewritten on every run, and changed is set
                        // even if the state already matched. If the player is neither playing nor
                        // paused, the state is left as is.
                        if ((samePlaylist) && (isCurrent)) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(str, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.cacheService.setStatus(str, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(str, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without a player, only the cached flags are reconciled. Playback states are left
                // untouched.
                int count = this.activity.playlist.size();
                changed = false;
                for (int j = 0; (j < count) && (!isCancelled()); j++) {
                    AudioItem localAudioItem2 = this.activity.playlist.getItem(j);
                    if (localAudioItem2 != null) {
                        String str = localAudioItem2.getUri();
                        if ((this.activity.cacheService.containsItem(str)) && (this.activity.cacheService.getItem(str).isCompleted())
                                && (!(checkCache && this.activity.isCached(str)))) {
                            this.activity.cacheService.setCompleted(str, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            if (this.activity.playlist != null) {
                AudioCacheService localAudioCacheService = this.activity.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }


    @Override
    protected void onCancelled() {
    }


    @Override
    protected void onPostExecute(Object paramObject) {
        boolean bool = ((Boolean) paramObject).booleanValue();
        if ((!isCancelled()) && (bool)) {
            // The adapter must be a BaseAdapter. With no adapter the refresh is skipped.
            ListAdapter localListAdapter = this.activity.getListAdapter();
            if (localListAdapter != null) {
                ((BaseAdapter) localListAdapter).notifyDataSetChanged();
            }
        }
    }
}
