/*
 * Loads, saves and expands a playlist on the IntentService worker thread, one request at a time,
 * and announces each result as a broadcast. Every step stores a PlaylistStatus in a field and in
 * private SharedPreferences, so the static status queries can be answered from any ContextWrapper.
 * The current playlist lives in a static field shared by load, expand and save, and it outlives
 * the service instance. Cancel requests are handled in onStartCommand on the main thread by
 * setting a shared flag and marking the active store and expander; the worker checks these after
 * loading and expanding.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages access to a {@link Playlist} in a background thread.
 * A playlist may be loaded from or saved to a local file, and expanded
 * with the file, title, description and track type arrays whose
 * resource IDs are supplied with the request.
 */
public class Audio83073_PlaylistManager extends IntentService {

	/**
	 * Preferences file that holds just the last status name under PREF_KEY_STATUS, written by
	 * updateStatus and read by getStatus.
	 */
	private static final String PREFERENCES_NAME
			= "com.draralio.audio.bible.kjv.offline.Audio83073.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";
	/**
	 * Request actions dispatched in onHandleIntent; CANCEL is also acted on earlier, in
	 * onStartCommand.
	 */
	private static final String ACTION_LOAD 
			= "com.draralio.audio.bible.kjv.offline.Audio83073.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE 
			= "com.draralio.audio.bible.kjv.offline.Audio83073.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND 
			= "com.draralio.audio.bible.kjv.offline.Audio83073.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL
			= "com.draralio.audio.bible.kjv.offline.Audio83073.PlaylistManager.action.CANCEL";
	/**
	 * Result broadcasts use CATEGORY_DEFAULT; error and not-loaded broadcasts include
	 * EXTRA_STATUS, taken from the status field when sent.
	 */
	static final String BROADCAST_PLAYLIST_LOADED
			= "com.draralio.audio.bible.kjv.offline.Audio83073.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED
			= "com.draralio.audio.bible.kjv.offline.Audio83073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED
			= "com.draralio.audio.bible.kjv.offline.Audio83073.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR
			= "com.draralio.audio.bible.kjv.offline.Audio83073.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_EXPANDED
			= "com.draralio.audio.bible.kjv.offline.Audio83073.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * Public extra keys used both in incoming requests and in outgoing result broadcasts.
	 */
	public static final String EXTRA_FILENAME = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Volatile because the worker thread running onHandleIntent shares these with onStartCommand
	 * and onDestroy on the main thread.
	 */
	private volatile PlaylistStatus status;
	private volatile PlaylistStorage store;
	private volatile PlaylistExpander expander;
	/**
	 * Never reset once a cancel request sets it, so later load and expand requests in the same
	 * instance end as cancelled; saving ignores it.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so it survives service restarts within the process; expand replaces it and save
	 * writes it to the given file.
	 */
	private static Playlist playlist;
	
	/**
	 * Gets a reference to the Playlist stored in memory by the {@link Audio83073_PlaylistManager}.
	 * 
	 * @return the current in-memory playlist data or null if none is set
	 */
	static Playlist getPlaylist() {
		return playlist;
	}
	
	/**
	 * Sets a reference to the Playlist stored in memory.
	 * 
	 * @param newPlaylist - reference to a playlist
	 */
	static void setPlaylist(Playlist newPlaylist) {
		
		playlist = newPlaylist;
	}
	
	/**
	 * Yields UNKNOWN if the key is absent. The stored string must name a PlaylistStatus constant,
	 * because valueOf throws IllegalArgumentException otherwise.
	 */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs 
				= contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(PREF_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * The field is updated first because broadcastError and the not-loaded intent read it. commit
	 * is synchronous, so readers see the new value immediately afterwards.
	 */
	private void updateStatus(final PlaylistStatus status) {
		
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Gives back a playlist only after a load that was neither cancelled nor failed and is not too
	 * old. Otherwise null, with status STALE, NOT_FOUND or ERROR_LOADING, or left as it was if the
	 * store reports cancelled or failed.
	 */
	private Playlist loadPlaylist(final String filename, final long millisecondsBeforeReloading) {
		
		Playlist result = null;
		store = new PlaylistStorage();
		if (store != null) {
			try {
				// Taking the time before load keeps the load's own duration out of the age.
				long beforeLoad = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					long age = beforeLoad - store.timestamp;
					// A limit of zero or less disables the check, and a timestamp ahead of the
					// clock (negative age) counts as stale. Example: clock 50000 and timestamp
					// 20000 give age 30000, which is STALE under a limit of 10000 and FRESH under
					// a limit of 40000.
					if ((millisecondsBeforeReloading > 0)
							&& ((age < 0) || (age > millisecondsBeforeReloading))) {
						updateStatus(PlaylistStatus.STALE);
					} else {
						result = store.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Rejects a null playlist and a null or empty filename with ERROR_SAVING and an error
	 * broadcast, without creating a store.
	 */
	private void savePlaylist(final Playlist toBeSaved, final String filename) {
		
		if ((toBeSaved == null) || (filename == null) || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		updateStatus(PlaylistStatus.SAVING);
		// Stored in the field so a cancel request can mark the running save; onDestroy skips it
		// while status is SAVING.
		store = new PlaylistStorage(toBeSaved);
		if (store == null) {
			return;
		}
		try {
			store.save(this, filename);
			updateStatus(PlaylistStatus.SAVED);
			Intent savedIntent = new Intent();
			savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			savedIntent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(savedIntent);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Reads the status field for EXTRA_STATUS, so the error status must be set before calling;
	 * null filename or ID extras are omitted.
	 */
	private void broadcastError(final String filename, final String playlistID) {
		Intent playlistErrorIntent = new Intent();
		playlistErrorIntent.setAction(BROADCAST_ERROR);
		playlistErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		playlistErrorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			playlistErrorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			playlistErrorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(playlistErrorIntent);
	}
	
	/**
	 * The string given to IntentService names its worker thread.
	 */
	public Audio83073_PlaylistManager() {
		
		super("Audio83073_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
	}
	
	/**
	 * Leaves a save in progress running, because status SAVING is excluded, but marks an
	 * unfinished load cancelled and cancels a pending or running expansion.
	 */
	@Override
	public void onDestroy() {
		
		if ((status != PlaylistStatus.SAVING) && (store != null)
				&& (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING makes both isLoading and isSaving return true, since an expansion reads resources
	 * and may save.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSaving(final ContextWrapper contextWrapper) {
		
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Invoked by IntentService on its one worker thread, one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// If the extra is absent, data up to 86400000 ms (one day) old is accepted; zero
				// or less accepts any age.
				final long millisecondsBeforeReloading = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);
				if ((filename == null) || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist loadedPlaylist = loadPlaylist(filename, millisecondsBeforeReloading);
				// The cancel check comes first, so a playlist that loaded while a cancel arrived
				// is discarded.
				if (cancelled || ((store != null) && store.isCancelled())
						|| ((expander != null) && expander.isCancelled())) {
					updateStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (loadedPlaylist != null) {
					if (loadedPlaylist != null) {
						Intent successIntent = new Intent();
						successIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						successIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The shared playlist changes only on success and stays as it was after a
						// failed load.
						playlist = loadedPlaylist;
						successIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(successIntent);
					}
				} else {
		        	// LOADING here means loadPlaylist changed nothing, for example when the store
		        	// ends failed without an exception; it becomes ERROR_LOADING, while STALE,
		        	// NOT_FOUND and ERROR_LOADING are broadcast unchanged.
		        	if (status == PlaylistStatus.LOADING) {
		        		updateStatus(PlaylistStatus.ERROR_LOADING);
		        	}
		        	Intent notLoadedIntent = new Intent();
		        	notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		        	notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        	notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
		        	notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
		        	sendBroadcast(notLoadedIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// Expands the shared static playlist; with none set, the request ends right away
				// with ERROR_EXPANDING and no playlist ID.
				Playlist originalPlaylist = playlist;
				Playlist expandedPlaylist = null;
				String playlistID = null;
				
				int filesResID = 0;
				int titlesResID = 0;
				int descriptionsResID = 0;
				int trackTypesResID = 0;
				String filename = null;
				boolean saveAfterExpanding = false;
				
				if (originalPlaylist != null) {
					playlistID = originalPlaylist.getId();
					// Absent IDs default to 0, and each ID must name a string array resource for
					// getStringArray below.
					filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        	titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        	descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        	trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        	filename = intent.getStringExtra(EXTRA_FILENAME);
		        	// A null filename also passes, so with the save flag set, savePlaylist
		        	// receives null and reports ERROR_SAVING.
		        	if (("".equals(filename) == false)
		        			&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
		        		saveAfterExpanding = true;
		        	}
		        	// A cancel received before this request started stops it before any resources
		        	// are read.
		        	if (cancelled) {
		        		updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, originalPlaylist.getId());
		        		expandedPlaylist = null;
		        	} else if (originalPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
				        	expander = new PlaylistExpander(originalPlaylist.getId(), originalPlaylist.getName());
				        	if (expander != null) {
								String[] filesArray = resources.getStringArray(filesResID);
								String[] titlesArray = resources.getStringArray(titlesResID);
								String[] descriptionsArray = resources.getStringArray(descriptionsResID);
								String[] trackTypesArray = resources.getStringArray(trackTypesResID);
								// The builder keeps the original description and adds entries from
								// the four resource arrays.
								expandedPlaylist = expander.setDescription(originalPlaylist.getDescription())
										.setTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
										.build();
				        	}
						}
		        	}
		        	// A cancel seen here is reported only if the early check above has not already
		        	// reported it, keeping to one error broadcast; cancellation wins over a built
		        	// playlist.
		        	if (cancelled || ((expander != null) && expander.isCancelled())) {
		        		if (status != PlaylistStatus.CANCELLED_EXPANDING) {
		        			updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        			broadcastError(null, playlistID);
		        		}
		        	} else if (expandedPlaylist != null) {
		        		updateStatus(PlaylistStatus.EXPANDED);
		        		if (expandedPlaylist != null) {
							Intent successIntent = new Intent();
							successIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							successIntent.addCategory(Intent.CATEGORY_DEFAULT);
							playlist = expandedPlaylist;
							successIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(successIntent);
		        		}
		        		// The save runs after the expanded broadcast, so PLAYLIST_EXPANDED always
		        		// precedes PLAYLIST_SAVED or the save error.
		        		if (saveAfterExpanding) {
		        			savePlaylist(expandedPlaylist, filename);
		        		}
		        	} else {
		        		updateStatus(PlaylistStatus.ERROR_EXPANDING);
		        		broadcastError(null, playlistID);
		        	}
				} else {
	        		updateStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, playlistID);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Writes the shared playlist set by an earlier load or expand; if there is none,
				// savePlaylist reports ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread before queueing, so a cancel reaches work already running on the
	 * worker thread. The cancel intent still goes to super and is ignored in onHandleIntent.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Setting the flag first means the worker sees the cancel even between steps when
				// no store or expander exists yet.
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
