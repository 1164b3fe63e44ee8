package com.draralio.audio.bible.kjv.offline;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache-service entries with the playlist and the player state.
 * Its Boolean result decides whether the list view is redrawn.
 */
final class Audio83113CacheStatusTask extends AsyncTask<Object, Boolean, Object> {

	/**
	 * Must be set before execute(), because doInBackground reads it without a null check.
	 */
	Audio83113 activity;
	/**
	 * Runs on a background thread and synchronizes the cache status of the
	 * items in the activity's playlist.
	 * 
	 * @param notUsed
	 *            This parameter is not used by the task.
	 * @return True if the cache status of any item changed and the list needs
	 *         to be refreshed.
	 */
	@Override
	protected Object doInBackground(final Object... notUsed) {
		// Set by any cache-service mutation, so onPostExecute refreshes the adapter once per run
		// rather than once per item.
		boolean changed = false;

		// Check that the playlist and cache service exist.
		if ((activity.playlist != null) && (activity.audioCacheService != null)) {

			// Setup to select network-related items.
			final boolean allowCache = NetworkUtils.isAvailable(activity);
			// Network state is read once per run, so a connection change mid-pass takes effect
			// only on the next run.
			final boolean useMobile = NetworkUtils.isDownloadAllowed(activity);

			if (activity.audioService != null) {
				// Check if the list is the service's playlist.
				final boolean listIsPlaylist = activity.playlist
						.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem current;
				if (listIsPlaylist) {
					current = activity.audioService.getCurrentItem();
				} else {
					// When this list is not the service playlist, no item counts as current, so
					// every PLAYING or STREAMING entry below is stopped.
					current = AudioItem.empty();
				}

				// Cycle through all items in the list. Clear completed items
				// that fail the cache criteria, resubmit queued items and set
				// the status of the current item.
				final int listSize = activity.playlist.size();
				for (int pos = 0; pos < listSize; pos++) {
					// Checked once per item. After cancel(), AsyncTask calls onCancelled instead
					// of onPostExecute, so changes already made here trigger no redraw.
					if (isCancelled()) {
						break;
					}
					final AudioItem item = activity.playlist.getItem(pos);
					if (item != null) {
						final String location = item.getUri();
						final boolean isCurrent = item.isSameAs(current);
						if (activity.audioCacheService.containsItem(location)) {
							// If are item is in the cache list, then check cached
							// item status.
							final CacheItem cacheItem = activity.audioCacheService
									.getItem(location);
							// Runs before the state checks, so an item can lose its completed flag
							// and still be resubmitted or stopped in the same pass.
							if (cacheItem.isCompleted()) {
								// If the item is marked as cached, but does not
								// comply with
								// criteria, then mark it as not completed.
								if (!allowCache
										|| !activity.isCached(location)) {
									activity.audioCacheService.setCompleted(location,
											false);
									changed = true;
								}
							}
							final CacheState cacheState = cacheItem.getState();
							// QUEUED items are resubmitted only while downloads are allowed. Otherwise
							// they stay queued.
							if (useMobile && (cacheState == CacheState.QUEUED)) {
								// Resubmit queued items that can be cached and
								// are not local.
								if (item.isDownloadable()) {
									activity.audioCacheService.download(
											item.getUri(), false, false);
								}
							} else if ((cacheState == CacheState.PLAYING)
									|| (cacheState == CacheState.STREAMING)) {
								// If marked as playing or streaming, but the
								// current list is not the service playlist, or the
								// item is not the current item, then mark as
								// stopped.
								if (!listIsPlaylist || !isCurrent) {
									// A stale playing or streaming mark, for example from a
									// previous session, is reset so only the current item shows as
									// active.
									activity.audioCacheService.setStatus(location,
											CacheState.STOPPED);
									changed = true;
								}
							}
						}

						// If playlist and item are current, then set the
						// playing, streaming or paused status.
						if (listIsPlaylist && isCurrent) {
							// This runs even if the item has no cache entry. If the service is
							// neither playing nor paused, the status is left unchanged.
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(location,
											CacheState.STREAMING);
									// Set even when the status was already STREAMING, so every run
									// during playback redraws the list.
									changed = true;
								} else {
									activity.audioCacheService.setStatus(location,
											CacheState.PLAYING);
									changed = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService.setStatus(location,
										CacheState.PAUSED);
								changed = true;
							}
						}
					}
				}
			} else {
				// Cycle through list and just clear completed caches that fail
				// the cache criteria.
				final int listSize = activity.playlist.size();
				// Without a playback service there is no current item, so only the completed flag
				// is checked.
				for (int pos = 0; pos < listSize; pos++) {
					if (isCancelled()) {
						break;
					}
					final AudioItem item = activity.playlist.getItem(pos);
					if (item != null) {
						final String location = item.getUri();
						if (activity.audioCacheService.containsItem(location) && activity.audioCacheService.getItem(
								location).isCompleted()) {
							if (!allowCache
									|| !activity.isCached(location)) {
								activity.audioCacheService.setCompleted(location, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected void onCancelled() {

	}

	/**
	 * The system calls this method on the foreground thread when
	 * {@link #doInBackground(Object...)} completes successfully.
	 * 
	 * @param oChanged
	 *            The return value of {@link #doInBackground(Object...)}. True if
	 *            the list needs to be refreshed.
	 */
	@Override
	protected void onPostExecute(final Object oChanged) {
		final Boolean changed = (Boolean) oChanged;
		// Also skips the redraw if cancel() came after the background work had finished.
		if (!isCancelled() && changed) {
			final BaseAdapter la = (BaseAdapter) activity
					.getListAdapter();
			if (la != null) {
				la.notifyDataSetChanged();
			}
		}

	}
}
