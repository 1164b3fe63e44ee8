/*
 * Reconciles each playlist item's cache record with network availability and with the playback
 * service on a background thread, then redraws the host's list if any record changed.
 * doInBackground walks the host's playlist in index order. It clears stale completed flags, and
 * when a playback service is present it also starts queued downloads, stops items marked playing
 * or streaming that are not the service's current item, and marks the current item with the
 * service's live state. The Boolean it returns reaches onPostExecute, which notifies the list
 * adapter on the UI thread.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83109CacheStateRefreshTask extends AsyncTask {
    /**
     * Host activity whose playlist, services and adapter every step reads through. It is assigned
     * by the caller, not through a constructor, so it must be set before execute is called.
     */
    Audio83109 audio;

    // Check all playlist items against cache state
    @Override
    protected final Object doInBackground(final Object[] params) {
            // With no playlist or no cache service there is nothing to reconcile, so the task
            // reports no change and onPostExecute leaves the list alone.
            if (audio.playlist == null || audio.audioCacheService == null) {
                return new Boolean(false);
            }
            boolean changed = false;
            // Both network checks are read once, before the loop, so every item in this pass is
            // judged against the same values even if connectivity changes midway.
            final boolean networkAvailable = NetworkUtils.isAvailable(audio);
            final boolean downloadOverCell = NetworkUtils.isDownloadAllowed(audio);
            // Without a playback service only the completed flags can be reconciled. Download
            // starts and playing, streaming or paused marks all depend on the service, so that
            // branch returns after this loop.
            if (audio.audioService == null) {
                final int count = audio.playlist.size();
                // isCancelled is checked before each item so a cancelled task stops early; changes
                // already written to the cache service stay in place.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = audio.playlist.getItem(index);
                    if (item != null) {
                        final String identifier = item.getUri();
                        if (audio.audioCacheService.containsItem(identifier)) {
                            final CacheItem cacheItem = audio.audioCacheService.getItem(identifier);
                            // A completed flag survives only while online and this item's file is
                            // on disk (isPlayingItem checks the file); otherwise it is cleared.
                            if (cacheItem.isCompleted() && !(networkAvailable && audio.isPlayingItem(identifier))) {
                                audio.audioCacheService.setCompleted(identifier, false);
                                changed = true;
                            }
                        }
                    }
                }
                return new Boolean(changed);
            }
            // When the service is on another playlist, the empty item stands in for its current
            // item, and because playingThisPlaylist is false the stop branch below applies to
            // every PLAYING or STREAMING item whatever isCurrentItem says.
            final boolean playingThisPlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
            final AudioItem currentItem = playingThisPlaylist
                    ? audio.audioService.getCurrentItem()
                    : AudioItem.empty();
            final int count = audio.playlist.size();
            for (int index = 0; index < count && !isCancelled(); index++) {
                AudioItem item = audio.playlist.getItem(index);
                if (item != null) {
                    final String identifier = item.getUri();
                    final boolean isCurrentItem = item.isSameAs(currentItem);
                    if (audio.audioCacheService.containsItem(identifier)) {
                        final CacheItem cacheItem = audio.audioCacheService.getItem(identifier);
                        if (cacheItem.isCompleted() && !(networkAvailable && audio.isPlayingItem(identifier))) {
                            audio.audioCacheService.setCompleted(identifier, false);
                            changed = true;
                        }
                        // The QUEUED check and the PLAYING or STREAMING check are an if and
                        // else-if, so an item gets at most one of a download start or a reset to
                        // STOPPED in one pass.
                        final CacheState cacheState = cacheItem.getState();
                        // Where downloads are allowed, queued downloadable items start downloading;
                        // other items stay queued.
                        if (downloadOverCell && cacheState == CacheState.QUEUED) {
                            if (item.isDownloadable()) {
                                audio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                && (!playingThisPlaylist || !isCurrentItem)) {
                            // Example: the service plays item 2 of this playlist while item 5
                            // still carries a STREAMING mark from earlier; item 5 is reset to
                            // STOPPED here and item 2 keeps its mark.
                            audio.audioCacheService.setStatus(identifier, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item gets its mark from the live service state even when it has
                    // no cache record, since setStatus is reached regardless of containsItem.
                    // changed is set on every such pass, so while the player is playing or paused
                    // the list is redrawn after each run; a player that is neither leaves the mark
                    // untouched.
                    if (playingThisPlaylist && isCurrentItem) {
                        if (audio.audioService.isPlaying()) {
                            if (audio.audioService.isStreaming()) {
                                audio.audioCacheService.setStatus(identifier, CacheState.STREAMING);
                                changed = true;
                            } else {
                                audio.audioCacheService.setStatus(identifier, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (audio.audioService.isPaused()) {
                            audio.audioCacheService.setStatus(identifier, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
            return new Boolean(changed);
    }

    // Task cancelled
    @Override
    protected final void onCancelled() {
        // Unused.
    }

    // Refresh list UI if cache state changed
    @Override
    protected final void onPostExecute(final Object result) {
        // The cast holds because doInBackground returns a Boolean on every path. A cancelled task
        // skips the redraw even if it changed records before stopping.
        final Boolean changed = (Boolean) result;
        if (!isCancelled() && changed) {
            final BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
