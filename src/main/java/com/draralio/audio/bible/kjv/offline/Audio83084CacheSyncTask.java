/*
 * Brings the cache entries of the owner's playlist in line with the player, off the UI thread, and
 * asks the list adapter to redraw when an entry changed. Each playlist item held in the cache
 * loses its completed mark unless the device is online and the file is in use. With a player
 * service bound, the task also starts downloads of queued items, stops stray playing or streaming
 * states and writes the player's state onto the current item. The owner field must be set before
 * execute, and doInBackground returns a Boolean that onPostExecute reads.
 */
package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio83084CacheSyncTask extends AsyncTask {
    /**
     * Set by the creator before execution; doInBackground dereferences it without a null check,
     * and it is read on both the worker and the UI thread.
     */
    Audio83084 owner;

    // Do the lengthy operation in a background thread
    @Override
    protected final Object doInBackground(Object [] params) {
        // Set by each completed-flag or status write below, and passed to onPostExecute to decide
        // whether to redraw.
        boolean needRefresh = false;

        if ((owner.playlist != null) && (owner.audioCacheService != null)) {
            // Both network checks are taken once per pass, so a connectivity change during the
            // loop is only seen on the next run.
            final boolean onlineState = NetworkUtils.isAvailable(owner);
            final boolean queueEnabled = NetworkUtils.isDownloadAllowed(owner);

            if (owner.audioService != null) {
                // Update the playing item and handle active items
                boolean itemIsPlaying = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());

                AudioItem currentAudioItem;
                // When the player runs a different playlist, an empty item is used so that no item
                // in this list matches as current.
                if (itemIsPlaying) {
                    currentAudioItem = owner.audioService.getCurrentItem();
                }
                else {
                    currentAudioItem = AudioItem.empty();
                }

                int count = owner.playlist.size();

                int currentPosition;
                AudioItem itemToCheck;
                boolean isCurrentItem;
                CacheItem cacheItem;
                CacheState currentState;

                // The loop checks isCancelled before each item, so a cancel stops the pass between
                // items while changes already made stay in the cache.
                for (currentPosition = 0; (currentPosition < count) && !isCancelled(); ++currentPosition) {
                    itemToCheck = owner.playlist.getItem(currentPosition);

                    if (itemToCheck != null) {
                        isCurrentItem = itemToCheck.isSameAs(currentAudioItem);

                        // Check cache items for need to clear
                        if (owner.audioCacheService.containsItem(itemToCheck.getUri())) {
                            cacheItem = owner.audioCacheService.getItem(itemToCheck.getUri());
                            if (cacheItem.isCompleted()) {
                                // Clear from cache unless online and the file is in use
                                if ((onlineState && owner.isFileInUse(itemToCheck.getUri())) == false) {
                                    owner.audioCacheService.setCompleted(itemToCheck.getUri(), false);
                                    needRefresh = true;
                                }
                            }

                            currentState = cacheItem.getState();

                            // A queued downloadable item with no cached file is downloaded; this
                            // alone does not set needRefresh.
                            if (queueEnabled && (currentState == CacheState.QUEUED)) {
                                if (itemToCheck.isDownloadable()) {
                                    if (owner.isFileInUse(itemToCheck.getUri()) == false) {
                                        owner.audioCacheService.download(itemToCheck.getUri(), false, false);
                                    }
                                }
                            }
                            else if ((currentState == CacheState.PLAYING) || (currentState == CacheState.STREAMING)) {
                                // Ensure that there is not more than one item in a playing state.
                                if ((itemIsPlaying == false) || (isCurrentItem == false)) {
                                    owner.audioCacheService.setStatus(itemToCheck.getUri(), CacheState.STOPPED);
                                    needRefresh = true;
                                }
                            }
                        }

                        // While the player is playing or paused, these writes set needRefresh on
                        // every pass, so the list redraws after each run; when it is neither, the
                        // current item's cache state is left as it is.
                        if (itemIsPlaying && isCurrentItem) {
                            // Make sure that the cache shows the state of the playing item.
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.audioCacheService.setStatus(itemToCheck.getUri(), CacheState.STREAMING);
                                    needRefresh = true;
                                }
                                else {
                                    owner.audioCacheService.setStatus(itemToCheck.getUri(), CacheState.PLAYING);
                                    needRefresh = true;
                                }
                            }
                            else if (owner.audioService.isPaused()) {
                                owner.audioCacheService.setStatus(itemToCheck.getUri(), CacheState.PAUSED);
                                needRefresh = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // No player service: only take care of stale items.
                int count = owner.playlist.size();

                int currentPosition;
                AudioItem itemToCheck;
                CacheItem cacheItem;

                // Without a player, queued entries are not downloaded and no status is written;
                // only completed marks can change.
                for (currentPosition = 0; (currentPosition < count) && !isCancelled(); ++currentPosition) {
                    itemToCheck = owner.playlist.getItem(currentPosition);
                    if (itemToCheck != null) {
                        if (owner.audioCacheService.containsItem(itemToCheck.getUri())) {
                            cacheItem = owner.audioCacheService.getItem(itemToCheck.getUri());
                            if (cacheItem.isCompleted()) {
                                if ((onlineState && owner.isFileInUse(itemToCheck.getUri())) == false) {
                                    owner.audioCacheService.setCompleted(itemToCheck.getUri(), false);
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
                if (owner.audioCacheService != null) {
                }
            }
        }

        // The flag is boxed so onPostExecute can cast it back to Boolean.
        return new Boolean(needRefresh);
    }

    // Handle results in UI thread
    @Override
    protected final void onPostExecute(Object endResult) {
        final Boolean result = (Boolean)endResult;

        // A cancelled task skips the redraw even if the background pass already changed cache
        // entries.
        if (!isCancelled()) {
            if (result) {
                // If anything changed, update the list
                final BaseAdapter currentAdapter = (BaseAdapter)owner.getListAdapter();
                if (currentAdapter != null) {
                    currentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * No cleanup is needed on cancel, because the background loop and onPostExecute both check
     * isCancelled.
     */
    @Override
    protected final void onCancelled() {}
}
