/*
 * Loads, expands and saves one playlist on an IntentService worker thread, holding the result in a
 * static field and publishing progress both as a status stored in private SharedPreferences and as
 * broadcast intents. onHandleIntent routes by action: LOAD reads a file with PlaylistStorage and
 * rejects it when older than a limit, EXPAND builds a new playlist from the current one plus four
 * string-array resources with PlaylistExpander, and SAVE writes the current playlist. CANCEL takes
 * effect in onStartCommand on the main thread, which sets a flag and cancels the active storage or
 * expander. EXPAND and SAVE rely on a playlist set by a prior LOAD or setCurrentPlaylist.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83093_PlaylistManager extends IntentService {
	public Audio83093_PlaylistManager() {
		// The name is given to the IntentService worker thread, which handles queued intents
		// sequentially.
		super("Audio83093_PlaylistManager");
	}

	/**
	 * Static so it survives between service instances and is visible to callers in the same
	 * process; replaced only after a successful load or expansion.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Last status set through setStatus, kept volatile because the main thread reads it in
	 * onDestroy while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Raised on the main thread by onStartCommand and read by the worker.
	 */
	private volatile boolean cancelled;
	/**
	 * Each load or save creates a fresh storage object here, which cancellation and onDestroy then
	 * act on.
	 */
	private volatile PlaylistStorage playlistStore;
	private volatile PlaylistExpander expander;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields a playlist only for a successful, non-cancelled load of a fresh file; otherwise null,
	 * with the cause in status: STALE, NOT_FOUND, ERROR_LOADING, or LOADING unchanged when the
	 * store was cancelled without failing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
		Playlist playlist = null;
		playlistStore = new PlaylistStorage();

		if (playlistStore != null) {
			try {
				// Captured before the read so read time is not counted in the file's age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);

				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// Example: limit 86,400,000 ms, stored timestamp 5,000, now 100,000,000 gives
					// age 99,995,000, over the limit, so STALE; a future timestamp yields a
					// negative age and is stale too.
					long filesAge = now - playlistStore.timestamp;
					boolean saveAndExpandPlaylist = false;

					// if maxAgeInMilliSecs has a value greater than 0
					// then if it's older than the specified age
					// or its date is later that the current date,
					// the playlist is marked as stale
					if (maxAgeInMilliSecs > 0L) {
						// When the limit is zero or negative the age is not checked at all.
						if (filesAge < 0L || filesAge > maxAgeInMilliSecs) {
							saveAndExpandPlaylist = true;
						}
					}

					if (saveAndExpandPlaylist) {
						// No playlist is read, so the caller receives null and broadcasts
						// PLAYLIST_NOT_LOADED with STALE.
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistStore.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fnfEx) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioEx) {
				ioEx.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Shares its preferences file and key with setStatus, letting activities poll progress through
	 * any Context; UNKNOWN when no status was stored. valueOf throws IllegalArgumentException on
	 * text that is not a constant name.
	 */
	static PlaylistStatus getStoredStatus(final ContextWrapper activity) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences =
				activity.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager", Context.MODE_PRIVATE);

		if (preferences != null) {
			if (preferences.contains("STATUS")) {
				status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist newValue) {
		currentPlaylist = newValue;
	}

	/**
	 * Any of a null playlist, null filename or empty filename leads to ERROR_SAVING plus an ERROR
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field so that onDestroy, while status is SAVING, does not cancel this
			// write.
			playlistStore = new PlaylistStorage(playlist);

			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);

					setStatus(PlaylistStatus.SAVED);

					// the playlist has been saved so notify interested parties
					// with an intent
					final Intent intent = new Intent();
					intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);

					intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);

					sendBroadcast(intent);

					// Returning here keeps the success path out of the error reporting that
					// follows.
					return;
				}
				catch (IOException ioEx) {
					ioEx.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(filename, null);
	}

	/**
	 * commit is synchronous, so a status read from another thread after this returns is current;
	 * the preferences name must match getStoredStatus.
	 */
	private void setStatus(final PlaylistStatus newValue) {
		this.status = newValue;

		final SharedPreferences preferences =
				getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager", Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString("STATUS", newValue.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends whatever status is current, so callers must have set the failure status first.
	 */
	private void broadcastError(String filename, String playlistID) {
		// notify interested parties of the failure with an intent
		// carrying the current status
		final Intent intent = new Intent();
		intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistID != null) {
			intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}

		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper parent) {
		return (getStoredStatus(parent) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING is reported as loading too, and isSaving below treats it as saving.
	 */
	static boolean isLoading(ContextWrapper parent) {
		final PlaylistStatus status = getStoredStatus(parent);

		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper parent) {
		final PlaylistStatus status = getStoredStatus(parent);

		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Leaves a running save alone so the file is written in full, while a pending or running load
	 * is marked cancelled and any active expander is cancelled.
	 */
	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING) && (playlistStore != null)) {
			if (playlistStore.isPending() || playlistStore.isRunning()) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}

		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Null intents are dropped without changing status or broadcasting.
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
				// Default age limit of 86,400,000 ms, that is 24 hours.
				final long maxAgeInMilliSecs = intent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist playlist = null;

				if ((filename != null) && (!"".equals(filename))) {
					playlist = loadPlaylist(filename, maxAgeInMilliSecs);

					// before considering what to do if the list looks good, check first if
					// a cancel was requested to terminate this intent ASAP
					if (cancelled || ((playlistStore != null) && (playlistStore.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							// the playlist has been loaded so notify interested parties
							// with an intent
							if (playlist != null) {
								final Intent activityIntent = new Intent();
								activityIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.broadcast.PLAYLIST_LOADED");
								activityIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Stored before the broadcast so receivers reading
								// getCurrentPlaylist get this list.
								Audio83093_PlaylistManager.currentPlaylist = playlist;

								activityIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);

								sendBroadcast(activityIntent);
							}
						}
						else {
							// reaching here means that the playlist could not be loaded
							// so notify interested parties with an intent
							final Intent activityIntent = new Intent();
							activityIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							activityIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Receivers learn the cause from this extra, such as NOT_FOUND or
							// STALE.
							activityIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
							activityIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);

							sendBroadcast(activityIntent);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(filename, null);
				}
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist currentPlaylist = Audio83093_PlaylistManager.currentPlaylist;

				if (currentPlaylist != null) {
					final String currentListID = currentPlaylist.getId();
					// These ids must refer to string-array resources; absent extras default to 0.
					final int filesResID = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResID = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResID = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResID = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
					final boolean saveAfterExpanding =
							(!"".equals(filename)) && intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist playlistToExpand = null;
					Playlist result = null;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, currentPlaylist.getId());

						result = null;
						// Returns at once, so nothing is built and the current playlist stays
						// unchanged.
						return;
					}
					else {
						if (currentPlaylist != null) {
							final Resources resources = getResources();

							if (resources != null) {
								// Stored in the field before build so a cancel from onStartCommand
								// can reach it during expansion.
								expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());

								if (expander != null) {
									final String[] audioFiles = resources.getStringArray(filesResID);
									final String[] titles = resources.getStringArray(titlesResID);
									final String[] descriptions = resources.getStringArray(descriptionsResID);
									final String[] trackTypes = resources.getStringArray(trackTypesResID);

									// The four arrays are handed over as parallel track data, and
									// build produces the expanded playlist.
									playlistToExpand = expander.setDescription(currentPlaylist.getDescription())
											.setTracks(audioFiles, titles, descriptions, trackTypes)
											.build();
								}
							}
						}

						result = playlistToExpand;
					}

					// before considering what to do if the list looks good, check first if
					// a cancel was requested to terminate this intent ASAP
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, currentListID);
					}
					else {
						if (result != null) {
							setStatus(PlaylistStatus.EXPANDED);

							// the playlist has been expanded so notify interested parties
							// with an intent
							if (result != null) {
								final Intent activityIntent = new Intent();
								activityIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								activityIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Replaced before the broadcast so receivers reading the static
								// field get the expanded list.
								Audio83093_PlaylistManager.currentPlaylist = result;

								activityIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", result.getId());

								sendBroadcast(activityIntent);
							}

							// Happens after the EXPANDED broadcast, so status continues to SAVING
							// and then SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(result, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);

							broadcastError(null, currentListID);
						}
					}
				}
				else {
					// With no current playlist the ERROR broadcast carries neither filename nor
					// playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// savePlaylist turns a null current playlist or a missing filename into
				// ERROR_SAVING.
				savePlaylist(Audio83093_PlaylistManager.currentPlaylist, intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.action.CANCEL".equals(action)) {
				// notice that there is a special case for this scenario
				// that is handled in the onStartCommand
			}
		}
	}

	/**
	 * Called on the main thread for each start before the intent is queued, so a CANCEL takes
	 * effect while the worker is busy; afterwards the service asks to stop, and super still queues
	 * the intent, which onHandleIntent ignores.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		// since onHandleIntent is executed in a separate thread created by this
		// IntentService, a cancel request needs to run in the main thread or it will
		// block until the current operation completes on the other thread
		if ((intent != null) && ("com.draralio.audio.bible.kjv.offline.Audio83093.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			cancelled = true;

			if (playlistStore != null) {
				// Setting the state directly makes the running load read as cancelled when
				// loadPlaylist checks it.
				playlistStore.state = TaskState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startID);
	}

}
