/*
 * Walks the owner's playlist on a background thread and brings the cache service's per-item states
 * in line with the network and the player. Cached items are un-completed unless the device is
 * online and the file is in use, and queued items are downloaded. Stray playing or streaming
 * states become STOPPED, and the service's playing, streaming or paused state is copied onto the
 * current item. A Boolean tells whether any status changed, and onPostExecute then notifies the
 * list adapter on the UI thread.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Handles cache bookkeeping.
 * Clears stale items, stops items that are no longer playing
 * and updates the cache state of the playing item.
 */
final class Audio83083CacheSyncTask extends AsyncTask {
    /**
     * No constructor assigns this, so it must be set before execute, as doInBackground
     * dereferences it at once.
     */
    Audio83083 owner;

    // Do the lengthy operation in a background thread
    @Override
    protected final Object doInBackground(Object[] params) {
        // Set by any status or completion change. A started download alone leaves it false.
        boolean needRefresh = false;

        if ((owner.playlist != null) && (owner.cacheService != null)) {
            // Both network checks are read once, so every item in a run is judged by the same
            // snapshot.
            final boolean onlineState = NetworkUtils.isAvailable(owner);
            final boolean queueEnabled = NetworkUtils.isDownloadAllowed(owner);

            if (owner.audioService != null) {
                // Update the playing item and handle active items
                final boolean itemIsPlaying = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());

                AudioItem currentAudioItem;
                if (itemIsPlaying) {
                    currentAudioItem = owner.audioService.getCurrentItem();
                }
                else {
                    // The isCurrentItem results do not matter when the playlists differ, because
                    // every use also requires itemIsPlaying.
                    currentAudioItem = AudioItem.empty();
                }

                final int count = owner.playlist.size();

                int currentPosition;
                AudioItem itemToCheck;
                boolean isCurrentItem;
                CacheItem cacheItem;
                CacheState currentState;

                // Cancellation is checked before each item, so a cancelled run keeps the changes
                // already made.
                for (currentPosition = 0; (currentPosition < count) && !isCancelled(); ++currentPosition) {
                    itemToCheck = owner.playlist.getItem(currentPosition);

                    if (itemToCheck != null) {
                        isCurrentItem = itemToCheck.isSameAs(currentAudioItem);

                        // Check cache items for need to clear
                        if (owner.cacheService.containsItem(itemToCheck.getUri())) {
                            cacheItem = owner.cacheService.getItem(itemToCheck.getUri());
                            if (cacheItem.isCompleted()) {
                                // Clear from cache unless online and the file is in use
                                if ((onlineState && owner.isFileInUse(itemToCheck.getUri())) == false) {
                                    owner.cacheService.setCompleted(itemToCheck.getUri(), false);
                                    needRefresh = true;
                                }
                            }

                            currentState = cacheItem.getState();

                            // A queued downloadable item with no cached file is downloaded; this
                            // alone does not set needRefresh.
                            if (queueEnabled && currentState == CacheState.QUEUED) {
                                if (itemToCheck.isDownloadable()) {
                                    if (!owner.isFileInUse(itemToCheck.getUri())) {
                                        owner.cacheService.download(itemToCheck.getUri(), false, false);
                                    }
                                }
                            }
                            else if ((currentState == CacheState.PLAYING) || (currentState == CacheState.STREAMING)) {
                                // Ensure that there is not more than one item in a playing state.
                                if (!itemIsPlaying || !isCurrentItem) {
                                    owner.cacheService.setStatus(itemToCheck.getUri(), CacheState.STOPPED);
                                    needRefresh = true;
                                }
                            }
                        }

                        // The status is rewritten on each run during playback or pause, so
                        // needRefresh is then always true and the adapter is notified every time.
                        if (itemIsPlaying && isCurrentItem) {
                            // Make sure that the cache shows the state of the playing item.
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.cacheService.setStatus(itemToCheck.getUri(), CacheState.STREAMING);
                                    needRefresh = true;
                                }
                                else {
                                    owner.cacheService.setStatus(itemToCheck.getUri(), CacheState.PLAYING);
                                    needRefresh = true;
                                }
                            }
                            else if (owner.audioService.isPaused()) {
                                owner.cacheService.setStatus(itemToCheck.getUri(), CacheState.PAUSED);
                                needRefresh = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // No player service: only take care of stale items.
                final int count = owner.playlist.size();

                int currentPosition;
                AudioItem itemToCheck;
                CacheItem cacheItem;

               // Same stale-item rule as above, but nothing is downloaded and no playing states
               // change without the player service.
               for (currentPosition = 0; (currentPosition < count) && !isCancelled(); ++currentPosition) {
                   itemToCheck = owner.playlist.getItem(currentPosition);
                   if (itemToCheck != null)
                   {
                        if (owner.cacheService.containsItem(itemToCheck.getUri()))
                        {
                            cacheItem = owner.cacheService.getItem(itemToCheck.getUri());
                            if (cacheItem.isCompleted())
                            {
                                if ((onlineState && owner.isFileInUse(itemToCheck.getUri())) == false)
                                {
                                    owner.cacheService.setCompleted(itemToCheck.getUri(), false);
                                    needRefresh = true;
                                }
                            }
                        }
                   }
                }
            }
        }
        else {
            if (owner.playlist != null) {
                if (owner.cacheService != null) {
                }
            }
        }

        return new Boolean(needRefresh);
    }

    // Handle results in UI thread
    @Override
    protected final void onPostExecute(Object result) {
        final Boolean bResult = (Boolean)result;

        if (!this.isCancelled()) {
            // With no change, the list is not redrawn.
            if (bResult) {
                // If anything changed, update the list
                final BaseAdapter currentAdapter = (BaseAdapter)owner.getListAdapter();
                if (currentAdapter != null) {
                    currentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A cancelled run refreshes nothing, even if it changed cache states before stopping.
     */
    @Override
    protected final void onCancelled() {}
}
