package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Anonymous: AsyncTask of cache synch for Audio83067
final class Audio83067CacheSyncTask
        extends AsyncTask<Object, Integer, Object> {

    /**
     * Must be set before execute(), because every path of doInBackground dereferences it.
     */
    Audio83067 activity;                          // Default access


    /**
     * Runs off the UI thread and returns whether any cache entry changed, which onPostExecute uses
     * to refresh the list. Returns false when there is no playlist or no cache service.
     */
    @Override
    protected final Object doInBackground
            (final Object[] params) {

        boolean hasChanges = false;

        if (activity.playlist == null) {

            // Always return boolean upon completion
            return new Boolean(hasChanges);

        }  // if

        if (activity.cacheService == null) {

            // Always return boolean upon completion
            return new Boolean(hasChanges);

        }  // if

        // Fetch session preferences
        final boolean autoRemove =
                NetworkUtils.isAvailable(activity);

        final boolean autoQueue =
                NetworkUtils.isDownloadAllowed(activity);

        // With the audio service, entries are matched against the item it holds. Without it, only
        // the cached flag is reconciled.
        if (activity.audioService != null) {

            // Get current playlist and state
            final boolean sameList =
                    activity.playlist
                            .isSamePlaylist(activity.audioService.getPlaylist());

            // When sameList is false, every PLAYING or STREAMING entry is set to STOPPED and the
            // playback state step is skipped.
            final AudioItem currentItem =
                    (sameList == true) ? activity.audioService
                            .getCurrentItem() : AudioItem.empty
                            ();

            // Synchronize audio cache and playlist
            final int itemCount = activity.playlist.size();

            // Traverse current playlist
            for (int th = 0; th < itemCount; th++) {

                // Checked once per item, so a cancel stops between entries. Entries already
                // changed stay changed and the partial result is still returned.
                if (isCancelled() == true) {

                    break;            // Exit immediately

                }  // if

                // Null entries are skipped without affecting hasChanges.
                final AudioItem item = activity.playlist.getItem(th);

                if (item != null) {

                    final String hash = item.getUri();
                    // isCurrent counts only together with sameList. A current item that is neither
                    // playing nor paused keeps the state the cache service already holds.
                    final boolean isCurrent = item.isSameAs(currentItem);

                    if (activity.cacheService.containsItem(hash) == true) {

                        final CacheItem cacheItem =
                                activity.cacheService.getItem(hash);

                        // The cached flag is cleared unless autoRemove is on and isCached
                        // returns true for this key.
                        if ((cacheItem.isCompleted() == true) &&
                                !(autoRemove && activity.isCached(hash))) {

                            activity.cacheService.setCompleted(hash, false);
                            hasChanges = true;

                        }  // if

                        // Check for queued or playing entry
                        final CacheState state = cacheItem.getState();

                        // Under autoQueue, a queued entry that is downloadable but not complete
                        // is downloaded, without setting hasChanges. Any other item stays
                        // queued.
                        if ((autoQueue == true) && (state == CacheState.QUEUED)) {

                            if ((item.isDownloadable() == true) &&
                                    (cacheItem.isCompleted() == false)) {

                                activity.cacheService
                                        .download(item.getUri(), false, false);

                            }  // if

                        }  // if
                        else if (((state == CacheState.PLAYING) ||
                                (state == CacheState.STREAMING)) &&
                                ((sameList == false) || (isCurrent == false))) {

                            activity.cacheService
                                    .setStatus(hash, CacheState.STOPPED);

                            hasChanges = true;

                        }  // else if

                    }  // if

                    // Check for playback state
                    if ((sameList == true) && (isCurrent == true)) {

                        // Determine playback state
                        if (activity.audioService.isPlaying() == true) {

                            // When the service reports both playing and streaming, the entry gets
                            // STREAMING.
                            if (activity.audioService.isStreaming() == true) {

                                activity.cacheService
                                        .setStatus(hash, CacheState.STREAMING);

                                hasChanges = true;

                            }  // if
                            else {

                                activity.cacheService
                                        .setStatus(hash, CacheState.PLAYING);

                                hasChanges = true;

                            }  // else

                        }  // if
                        else if (activity.audioService.isPaused() == true) {

                            // Force cache service to reflect paused state
                            activity.cacheService
                                    .setStatus(hash, CacheState.PAUSED);

                            hasChanges = true;

                        }  // else if

                    }  // if

                }  // if

            }  // for

        }  // if
        else {

            // Perform limited cache synchronization without audio service playlist
            final int itemCount = activity.playlist.size();

            // Traverse current playlist
            for (int th = 0; th < itemCount; th++) {

                // Check if task was cancelled
                if (isCancelled() == true) {

                    break;            // Exit immediately

                }  // if

                final AudioItem item = activity.playlist.getItem(th);

                if (item != null) {

                    final String hash =
                            item.getUri();

                    // Same cached-flag rule as the bound branch. Without the audio service, no
                    // queued or playback state is touched.
                    if ((activity.cacheService.containsItem(hash) == true) &&
                            (activity.cacheService.getItem(hash).isCompleted() == true) &&
                            !(autoRemove && activity.isCached(hash))) {

                        activity.cacheService
                                .setCompleted(hash, false);

                        hasChanges = true;

                    }  // if

                }  // if

            }  // for

        }  // else

        // Always return boolean upon completion
        return new Boolean(hasChanges);

    }  // doInBackground


    /**
     * A cancelled task skips onPostExecute, so no list refresh happens.
     */
    @Override
    @SuppressWarnings ("synthetic-access")
    protected final void onCancelled() {

        // Do nothing

    }  // onCancelled


    @Override
    @SuppressWarnings ("synthetic-access")
    protected final void onPostExecute(
            final Object result) {

        // Call completion callback
        if (isCancelled() == false) {

            // The cast holds because doInBackground always returns a Boolean. The comparison below
            // unboxes it.
            final Boolean hasChanges =
                    (Boolean) result;

            // Refresh list view display when changes occur
            if (hasChanges == true) {

                final BaseAdapter adapter =
                        (BaseAdapter) activity.getListAdapter();

                // With no adapter set yet, nothing is refreshed.
                if (adapter != null) {

                    adapter.notifyDataSetChanged();

                }  // if

            }  // if

        }  // if

    }  // onPostExecute

}  // Audio83067CacheSyncTask
