/*
 * Brings the cache service's per-item records in line with the playlist and the playback service,
 * then asks the list adapter to redraw when something changed. For each playlist item that the
 * cache holds, a completed flag is cleared unless the device is online and the item is cached.
 * Queued downloadable items get a download request when downloading is allowed. PLAYING or
 * STREAMING marks on items other than the service's current one become STOPPED. The current item
 * is then marked from the live playback state. With no playback service, only the completed flags
 * are handled.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Background cache check: clears completed flags and syncs playback state. */
final class Audio83088CacheRefreshTask extends AsyncTask {

    /**
     * doInBackground dereferences this field at once, so it must be set before the task is
     * executed.
     */
    Audio83088 audio;

    @Override
    protected Object doInBackground(Object[] params) {
        boolean cacheChanged = false;

        // With no playlist or no cache service, the task skips all work and returns false, so
        // nothing is redrawn.
        if (audio.playlist != null && audio.cacheService != null) {
            // shouldKeep holds network availability. Offline, no completed item is kept, so every
            // completed flag is cleared.
            boolean shouldKeep = NetworkUtils.isAvailable(audio);
            boolean downloadActive = NetworkUtils.isDownloadAllowed(audio);

            if (audio.audioService != null) {
                // When the service plays another playlist, items are compared against
                // AudioItem.empty() instead.
                boolean isActive = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentItem = isActive ? audio.audioService.getCurrentItem() : AudioItem.empty();

                int itemCount = audio.playlist.size();
                for (int scanIndex = 0; scanIndex < itemCount && !isCancelled(); scanIndex++) {
                    AudioItem scanItem = audio.playlist.getItem(scanIndex);
                    if (scanItem == null) {
                        continue;
                    }

                    String itemId = scanItem.getUri();
                    boolean isCurrent = scanItem.isSameAs(currentItem);

                    if (audio.cacheService.containsItem(itemId)) {
                        CacheItem existingItem = audio.cacheService.getItem(itemId);
                        // Clear the completed flag unless the item is kept
                        if (existingItem.isCompleted()) {
                            // For example, online with isCached true the flag stays. Online with
                            // isCached false, or offline in any case, the flag is cleared.
                            boolean isProtected = shouldKeep
                                    ? audio.isCached(itemId)
                                    : false;
                            if (!isProtected) {
                                audio.cacheService.setCompleted(itemId, false);
                                cacheChanged = true;
                            }
                        }

                        // Download queued items when downloading is enabled
                        CacheState existingState = existingItem.getState();
                        // QUEUED items start downloading only when the preference is on and the
                        // item is downloadable.
                        if (downloadActive && existingState == CacheState.QUEUED) {
                            // No isCached test is made here, so a downloadable item gets a request
                            // on every pass that finds it QUEUED. A request does not set
                            // cacheChanged.
                            if (scanItem.isDownloadable()) {
                                audio.cacheService.download(scanItem.getUri(), false, false);
                            }
                        } else if (existingState == CacheState.PLAYING
                                || existingState == CacheState.STREAMING) {
                            // When the service holds another playlist isActive is false, so every
                            // PLAYING or STREAMING mark in this playlist becomes STOPPED.
                            if (!isActive || !isCurrent) {
                                audio.cacheService.setStatus(itemId, CacheState.STOPPED);
                                cacheChanged = true;
                            }
                        }
                    }

                    // Synchronize active playlist state with cache
                    if (isActive && isCurrent) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.cacheService.setStatus(itemId, CacheState.STREAMING);
                                cacheChanged = true;
                            } else {
                                audio.cacheService.setStatus(itemId, CacheState.PLAYING);
                                cacheChanged = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.cacheService.setStatus(itemId, CacheState.PAUSED);
                            cacheChanged = true;
                        }
                    }
                }
            } else {
                // Without a playback service no item can be current, so playback marks are left as
                // they are.
                int itemCount = audio.playlist.size();
                for (int scanIndex = 0; scanIndex < itemCount && !isCancelled(); scanIndex++) {
                    AudioItem scanItem = audio.playlist.getItem(scanIndex);
                    if (scanItem != null) {
                        String itemId = scanItem.getUri();
                        // Short-circuit order matters: getItem is reached only for URLs the cache
                        // contains, and isCached is consulted only when online.
                        if (audio.cacheService.containsItem(itemId)
                                && audio.cacheService.getItem(itemId).isCompleted()
                                && !(shouldKeep && audio.isCached(itemId))) {
                            audio.cacheService.setCompleted(itemId, false);
                            cacheChanged = true;
                        }
                    }
                }
            }
        }

        return new Boolean(cacheChanged);
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;

        if (isCancelled()) {
            return;
        }
        // Auto-unboxing is safe here because doInBackground returns a non-null Boolean on every
        // path.
        if (changed) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCancelled() {}
}
