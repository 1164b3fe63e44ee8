/*
 * Runs as a background intent service that loads a stored playlist, expands the cached playlist
 * with track data from string-array resources, and saves it, reporting each outcome by broadcast.
 * LOAD, EXPAND and SAVE intents are handled one at a time on the worker thread in onHandleIntent,
 * while CANCEL is acted on at once in onStartCommand, which flags the service and the current
 * storage or expander task. A static cached playlist links the steps: a successful LOAD sets it,
 * EXPAND reads and replaces it, and SAVE writes it out, so EXPAND and SAVE need an earlier LOAD or
 * setCachedPlaylist. Each status change is also written to private shared preferences, so the
 * static query methods can report progress without a service instance.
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

public class Audio83116_PlaylistManager extends IntentService {
	/**
	 * Private shared-preferences file that holds the single persisted status under the STATUS key.
	 */
	private static final String USER_PREFERENCES_FILENAME = "com.draralio.audio.bible.kjv.offline.Audio83116.PlaylistManager";
	private static final String USER_PREFERENCES_KEY_STATUS = "STATUS";

	private static final String ACTION_LOAD = "com.draralio.audio.bible.kjv.offline.Audio83116.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.draralio.audio.bible.kjv.offline.Audio83116.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.draralio.audio.bible.kjv.offline.Audio83116.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83116.PlaylistManager.action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.audio.bible.kjv.offline.Audio83116.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83116.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.audio.bible.kjv.offline.Audio83116.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.draralio.audio.bible.kjv.offline.Audio83116.PlaylistManager.broadcast.ERROR";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILENAME = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
	private static final String EXTRA_TITLES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms, which still fits in an int.
	 */
	private static final int DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	
	/**
	 * Static, so it belongs to the class rather than to any one service instance; other components
	 * read it through getCachedPlaylist after a LOADED or EXPANDED broadcast.
	 */
	private static Playlist cachedPlaylist;

	/**
	 * The fields below are volatile because onStartCommand and onDestroy run on the main thread
	 * while onHandleIntent reads and writes them on the worker thread.
	 */
	private volatile PlaylistExpander playlistExpander;
	private volatile PlaylistStorage playlistStore;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent in onStartCommand, and checked by the LOAD and EXPAND handling.
	 */
	private volatile boolean cancelled;

	public Audio83116_PlaylistManager() {
		super("Audio83116_PlaylistManager");
	}
	
	static Playlist getCachedPlaylist() {
		return cachedPlaylist;
	}
	
	/**
	 * Returns a playlist only when the stored copy is fresh; in every other case it returns null
	 * and leaves the reason in status. Example: with maxAgeMillisecs 86,400,000 and a timestamp
	 * 1,000 ms before now, age is 1,000, so the result is FRESH; a timestamp later than now gives
	 * a negative age and is STALE unless the maximum age is 0 or less.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		long now, timestamp, age;

		Playlist playlist = null;

		// Kept in the field so onStartCommand and onDestroy can mark this load as cancelled while
		// it runs.
		playlistStore = new PlaylistStorage();
		if (playlistStore != null) {
			try {
				// The time is read before loading, so time spent loading does not count toward the
				// age.
				now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// On a failed load without an exception the status is ERROR_LOADING; on a cancelled
				// one it is left unchanged. Either way null is returned.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					timestamp = playlistStore.timestamp;
					age = now - timestamp;
					// A non-positive maximum age means the stored playlist never goes stale
					if ((maxAgeMillisecs<=0) || ((age>=0) && (age<=maxAgeMillisecs))) {
						playlist = playlistStore.getPlaylist(this);
						status = PlaylistStatus.FRESH;
						setStatus(status);
					} else {
						status = PlaylistStatus.STALE;
						setStatus(status);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
				setStatus(status);
			} catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
				setStatus(status);
			}
		}		

		return playlist;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; a stored name that is not a
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences userPreferences = context.getSharedPreferences(USER_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
		String preferenceKey, statusName;

		if (userPreferences != null) {
			preferenceKey = USER_PREFERENCES_KEY_STATUS;
			if (userPreferences.contains(preferenceKey)) {
				statusName= userPreferences.getString(preferenceKey, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		
		return status;
	}
	
	static void setCachedPlaylist(Playlist playlist) {
		cachedPlaylist = playlist;
	}

	/**
	 * A null or empty filename, or a null playlist, is reported as ERROR_SAVING without touching
	 * storage; otherwise the status goes SAVING, then SAVED or ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		Intent sendBroadcast;

		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStorage(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					status = PlaylistStatus.SAVED;
					setStatus(PlaylistStatus.SAVED);
					sendBroadcast = new Intent();
					sendBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
					sendBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					sendBroadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(sendBroadcast);
				} catch (IOException e) {
					e.printStackTrace();
					status = PlaylistStatus.ERROR_SAVING;
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Updates the in-memory field and the persisted copy together; commit writes synchronously, so
	 * readStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		SharedPreferences userPreferences;
		SharedPreferences.Editor userPreferencesEditor;

		this.status = status;
		userPreferences = getSharedPreferences(USER_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
		if (userPreferences != null) {
			userPreferencesEditor = userPreferences.edit();
			if (userPreferencesEditor != null) {
				userPreferencesEditor.putString(USER_PREFERENCES_KEY_STATUS, status.name());
				userPreferencesEditor.commit();
			}
		}
	}

	/**
	 * The status extra is read from the field, so callers must call setStatus with the error
	 * status before this method.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent sendBroadcast = new Intent();
		
		sendBroadcast.setAction(BROADCAST_ERROR);
		sendBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			sendBroadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			sendBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(sendBroadcast);
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context)==PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return ((status==PlaylistStatus.LOADING)||(status==PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return ((status==PlaylistStatus.SAVING)||(status==PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A task is not cancelled while status is SAVING, so a save in progress is left to finish.
		if ((status != PlaylistStatus.SAVING) && (playlistStore != null) &&
			(playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		Playlist playlist;
		boolean saveAfterExpanding;
		Resources resources;
		String[] filenames, titles, descriptions, trackTypes;
		int filenamesResourceId, titlesResourceId, descriptionsResourceId, trackTypesResourceId;
		String playlistId, loadedPlaylistId;
		String filename;
		long maxAgeMillisecs;
		Intent sendBroadcast;

		if (intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, the maximum age defaults to one day.
				maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if ((filename != null) && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A cancel from any of three places (the service flag, the storage task or an
					// expander left from an earlier EXPAND) turns the result into
					// CANCELLED_LOADING, even if a playlist was loaded.
					if (cancelled || 
						((playlistStore != null) && playlistStore.isCancelled()) ||
						((playlistExpander != null) && playlistExpander.isCancelled())) {
						status = PlaylistStatus.CANCELLED_LOADING;						
						setStatus(status);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								sendBroadcast = new Intent();
								sendBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								sendBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The cache is set before the broadcast is sent, so a receiver
								// that calls getCachedPlaylist sees the new playlist.
								cachedPlaylist = playlist;
								sendBroadcast.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(sendBroadcast);
							}
						} else {
							sendBroadcast = new Intent();
							sendBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							sendBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// At this point the status is NOT_FOUND, STALE or ERROR_LOADING.
							sendBroadcast.putExtra(EXTRA_STATUS, status.name());
							sendBroadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(sendBroadcast);
						}					
					}
				} else {
					// A null or empty filename is treated as a load error without calling
					// loadPlaylist.
					status = PlaylistStatus.ERROR_LOADING;
					setStatus(status);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever LOAD or setCachedPlaylist last cached; if nothing is
				// cached, the status becomes ERROR_EXPANDING and the error broadcast carries no
				// playlist id.
				playlist = cachedPlaylist;
				if (playlist != null) {
					playlistId = playlist.getId();
					// A missing resource-id extra yields 0, which getStringArray rejects by
					// throwing Resources.NotFoundException.
					filenamesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename disables saving. For example, with no filename extra
					// and SAVE_AFTER_EXPANDING true, the value is true, and savePlaylist then
					// reports ERROR_SAVING for the null filename.
					saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						status = PlaylistStatus.CANCELLED_EXPANDING;
						setStatus(status);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					} else {
						resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (playlistExpander != null) {
								filenames = resources.getStringArray(filenamesResourceId);
								titles = resources.getStringArray(titlesResourceId);
								descriptions = resources.getStringArray(descriptionsResourceId);
								trackTypes = resources.getStringArray(trackTypesResourceId);
								// The four arrays are handed to setTracks in this order:
								// filenames, titles, descriptions, then track types.
								playlist = playlistExpander.setDescription(playlist.getDescription())
										.setTracks(filenames, titles, descriptions, trackTypes)
										.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// A cancel on the expander takes precedence over a built playlist, so a
					// playlist built after a cancel is dropped and not cached.
					if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						status = PlaylistStatus.CANCELLED_EXPANDING;
						setStatus(status);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						status = PlaylistStatus.EXPANDED;
						setStatus(status);
						if (playlist != null) {
							sendBroadcast = new Intent();
							sendBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							sendBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the cached one, so a later SAVE
							// writes the expanded version.
							cachedPlaylist = playlist;
							loadedPlaylistId = playlist.getId();
							sendBroadcast.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylistId);
							sendBroadcast(sendBroadcast);
						}
						// Saving happens after the EXPANDED broadcast, so receivers hear about the
						// expansion before any SAVED or error broadcast.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						status = PlaylistStatus.ERROR_EXPANDING;
						setStatus(status);
						broadcastError(null, playlistId);
					}
				} else {
					status = PlaylistStatus.ERROR_EXPANDING;
					setStatus(status);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// The status is set here as well as inside savePlaylist, so isSavingOrExpanding
				// already reports true before the argument checks in savePlaylist run.
				setStatus(PlaylistStatus.SAVING);
				playlist = cachedPlaylist;
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancellation is handled here because onHandleIntent processes queued intents one after
		// another, so a CANCEL handled there would only run after the job it is meant to stop. The
		// intent is still passed to super.onStartCommand and reaches onHandleIntent, which ignores
		// it.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore  != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
