/*
 * Reconciles each playlist entry's cache record with network and playback state on a background
 * thread, and reports whether any record changed. The caller sets the audio field before
 * execute(). doInBackground reads the playlist and both services from it. onPostExecute, on the UI
 * thread, redraws the list only for a true result. With a playback service, stale PLAYING or
 * STREAMING marks are cleared and the current entry gets its live state; without one, only
 * completed flags are checked.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83091CacheRefreshTask extends AsyncTask {
    /**
     * Must be assigned before the task runs, because doInBackground dereferences it at once with
     * no null check.
     */
    Audio83091 audio;

    Audio83091CacheRefreshTask() {
    }

    protected final Object doInBackground(Object... params) {
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false and no redraw follows.
        if (this.audio.playlist == null || this.audio.audioCacheService == null) {
            return Boolean.valueOf(false);
        }
        boolean changed;
        boolean autoCacheEnabled = NetworkUtils.isAvailable(this.audio);
        boolean downloadsAllowedNow = NetworkUtils.isDownloadAllowed(this.audio);
        if (this.audio.audioService != null) {
            // When the service plays another playlist, the current item is AudioItem.empty(). The
            // current-entry branch below is skipped anyway, because playingThisPlaylist is false.
            boolean playingThisPlaylist = this.audio.playlist.isSamePlaylist(this.audio.audioService.getPlaylist());
            AudioItem currentDialogAudioItem = playingThisPlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.audio.playlist.size();
            changed = false;
            for (int i = 0; i < count; i++) {
                // Cancellation stops the scan between items. The partial result then goes to the
                // empty onCancelled instead of onPostExecute, so nothing is redrawn.
                if (isCancelled()) {
                    break;
                }
                AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    String audioId = item.getUri();
                    boolean thisIsCurrent = item.isSameAs(currentDialogAudioItem);
                    if (this.audio.audioCacheService.containsItem(audioId)) {
                        CacheItem existingItem = this.audio.audioCacheService.getItem(audioId);
                        if (existingItem.isCompleted()) {
                            // The completed flag survives only while connected and while the
                            // track's file is cached. Otherwise it is cleared.
                            if (!(autoCacheEnabled && this.audio.isCached(audioId))) {
                                this.audio.audioCacheService.setCompleted(audioId, false);
                                changed = true;
                            }
                        }
                        CacheState status = existingItem.getState();
                        // Queued entries start downloading only when downloads are allowed now and
                        // the item is downloadable. In every other case, a
                        // PLAYING or STREAMING mark on a non-current entry is reset to STOPPED.
                        if (!downloadsAllowedNow || status != CacheState.QUEUED) {
                            if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!playingThisPlaylist || !thisIsCurrent)) {
                                this.audio.audioCacheService.setStatus(audioId, CacheState.STOPPED);
                                changed = true;
                            }
                        } else if (item.isDownloadable()) {
                            // Starting a download leaves changed untouched, so a download on its
                            // own triggers no redraw.
                            this.audio.audioCacheService.download(item.getUri(), false, false);
                        }
                    }
                    // This runs for the current entry whether or not it has a cache record, and
                    // after the reset above, so its fresh state wins. For example, a QUEUED
                    // current entry, while the service plays a stream and downloads are allowed,
                    // is first sent to download and then marked STREAMING. A service that is
                    // neither playing nor paused writes nothing here.
                    if (playingThisPlaylist && thisIsCurrent) {
                        if (this.audio.audioService.isPlaying()) {
                            if (this.audio.audioService.isStreaming()) {
                                this.audio.audioCacheService.setStatus(audioId, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.audio.audioCacheService.setStatus(audioId, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.audio.audioService.isPaused()) {
                            this.audio.audioCacheService.setStatus(audioId, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without a playback service, only the completed flags are checked.
            int count = this.audio.playlist.size();
            changed = false;
            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }
                AudioItem item = this.audio.playlist.getItem(i);
                if (item != null) {
                    String audioId = item.getUri();
                    if (this.audio.audioCacheService.containsItem(audioId)) {
                        if (this.audio.audioCacheService.getItem(audioId).isCompleted()) {
                            if (!(autoCacheEnabled && this.audio.isCached(audioId))) {
                                this.audio.audioCacheService.setCompleted(audioId, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        return Boolean.valueOf(changed);
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Redraws only on a true result; a false one, including the early return, leaves the list
        // as it is.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empty, so a cancelled run updates nothing on screen.
     */
    protected final void onCancelled() {
    }
}
