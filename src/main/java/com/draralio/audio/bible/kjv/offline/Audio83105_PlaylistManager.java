/*
 * Runs playlist load, expand and save requests on a background worker one intent at a time and
 * reports each result by broadcast. A static field holds the working playlist: loading sets it,
 * expanding builds a new one from string-array resources and swaps it in, and saving writes it to
 * a named file, optionally right after an expand. Every status change is committed to private
 * shared preferences so other components can poll it with the static queries. Cancel intents are
 * acted on in onStartCommand, which flags the worker and cancels storage or expander tasks, and a
 * cancel seen before expansion starts ends the expand request at once.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83105_PlaylistManager extends IntentService {
	
	/**
	 * One playlist for the whole process, read and replaced across requests; expand and save
	 * report errors when it is still null.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread and the main-thread callbacks onStartCommand and
	 * onDestroy both touch these fields.
	 */
	private volatile PlaylistStorage playlistStorage;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Raised by a cancel intent and never reset in this class; after that every load or expand on
	 * this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Last status set; error and not-loaded broadcasts copy it into STATUS_EXTRA, so it must be
	 * updated before they are built.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio83105_PlaylistManager() {
		super("Audio83105_PlaylistManager");
	}
	
	/**
	 * Entry point for callers to provide the playlist that expand and save operate on.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
		
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Updates the field and persists the name; commit is synchronous, so pollers using loadStatus
	 * see the change as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = getSharedPreferences(
			PREFERENCES_NAME, 
			MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status was ever committed; a stored name that is not a
	 * PlaylistStatus constant makes valueOf throw.
	 */
	static PlaylistStatus loadStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(
			PREFERENCES_NAME, 
			MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			String statusName = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	
	/**
	 * Each helper re-reads preferences, so it reflects the latest committed status, not this
	 * instance's field.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return loadStatus(context) == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return status == PlaylistStatus.LOADING  || status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = loadStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Produces a playlist only on an uncancelled, unfailed load with a timestamp inside the age
	 * limit; every other path returns null with the reason recorded in status.
	 */
	private Playlist loadPlaylist(String filename, long maxFileAgeMillisecs) {
		Playlist playlist = null;
		playlistStorage = new PlaylistStorage();
		if (playlistStorage != null) {
			try {
				// Taking the time before load keeps the read duration out of the age.
				long now = System.currentTimeMillis();
				playlistStorage.load(this, filename);
				// When storage reports cancelled or failed, nothing is read. A failed storage is
				// reported as ERROR_LOADING. A cancelled storage is then reported as a
				// cancelled load.
				if (playlistStorage.isCancelled() || playlistStorage.isFailed()) {
					if (!playlistStorage.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Example: storage stamped 90,000,000 ms before now against the default
					// 86,400,000 ms limit is over the limit, so STALE and null. A negative age,
					// from a timestamp later than now, is also STALE; a limit of zero or less
					// accepts any age.
					long fileAgeMillisecs = now - playlistStorage.timestamp;
					if (maxFileAgeMillisecs <= 0 || fileAgeMillisecs >= 0 && fileAgeMillisecs <= maxFileAgeMillisecs) {
						playlist = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Needs a non-null playlist and non-empty filename; missing arguments and IOException both end
	 * in ERROR_SAVING plus an error broadcast with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Storing the task in the field exposes it to onStartCommand and onDestroy.
			playlistStorage = new PlaylistStorage(playlist);
			if (playlistStorage != null) {
				try {
					playlistStorage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction(Audio83105_PlaylistManager.PLAYLIST_SAVED_BROADCAST);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(Audio83105_PlaylistManager.FILENAME_EXTRA, filename);
					sendBroadcast(broadcast);
					// The early return keeps a successful save off the shared failure path below.
					return;
				} catch (IOException ioe) {
					ioe.printStackTrace();;
				}
			}
		}	
		setStatus(PlaylistStatus.ERROR_SAVING);	
		broadcastError(filename, null);
	}

	/**
	 * Sends the error broadcast with the current status; filename and playlist id extras appear
	 * only when non-null.
	 */
	private void broadcastError(
		String filename, 
		String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(Audio83105_PlaylistManager.ERROR_BROADCAST);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) {
			broadcast.putExtra(Audio83105_PlaylistManager.FILENAME_EXTRA, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(Audio83105_PlaylistManager.PLAYLIST_ID_EXTRA, playlistId);
		}
		sendBroadcast(broadcast);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}	
	
	/**
	 * Skips cancelling storage while SAVING so an ongoing save is not marked cancelled; a pending
	 * or running expander is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())) {
				playlistStorage.state = TaskState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Called on the IntentService worker thread, one queued intent at a time; cancellation takes
	 * effect via onStartCommand rather than here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Committing LOADING first keeps isLoadingOrExpanding true throughout the load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME_EXTRA);
				final long maxFileAgeMillisecs = intent.getLongExtra(MAX_FILE_AGE_MILLISECS_EXTRA, DEFAULT_MAX_FILE_AGE_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxFileAgeMillisecs);
					// Any cancel signal, whether the flag, cancelled storage or a cancelled
					// expander, yields CANCELLED_LOADING even when a playlist was returned.
					if (cancelled || playlistStorage != null && playlistStorage.isCancelled() || playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(PLAYLIST_LOADED_BROADCAST);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Publishing before the broadcast lets receivers fetch the new
								// playlist through getPlaylist.
								currentPlaylist = playlist;
								broadcast.putExtra(FILENAME_EXTRA, filename);
								sendBroadcast(broadcast);
							}
						} else {
							Intent broadcast = new Intent();
							broadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// This is the status loadPlaylist left: STALE, NOT_FOUND or
							// ERROR_LOADING.
							broadcast.putExtra(STATUS_EXTRA, status.name());
							broadcast.putExtra(FILENAME_EXTRA, filename);
							sendBroadcast(broadcast);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The shared playlist is captured once; its id goes into every error broadcast of
				// this request.
				final Playlist playlist = currentPlaylist;
				final String playlistId = playlist != null ? playlist.getId() : null;
				Playlist expanded = null;
				boolean saveAfterExpanding = false;
				if (playlist != null) {
					Resources resources = getResources();
					if (cancelled) {
						expanded = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						// Ending here means a cancel seen before building sends exactly one error
						// broadcast.
						return;
					} else {
						if (resources != null) {
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (playlistExpander != null) {
								int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
								int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
								int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
								int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
								// Resource ids default to 0 when absent; saveAfterExpanding is
								// read only when the filename extra is not the empty string.
								final String filename = intent.getStringExtra(FILENAME_EXTRA);
								if (!"".equals(filename)) {
									saveAfterExpanding = intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
								}
								final String files[] = resources.getStringArray(filesResId);
								final String titles[] = resources.getStringArray(titlesResId);
								final String descriptions[] = resources.getStringArray(descriptionsResId);
								final String trackTypes[] = resources.getStringArray(trackTypesResId);
								expanded = playlistExpander.setDescription(playlist.getDescription())
										.setTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// Only the expander's own cancel flag is checked here, since an earlier cancel
					// already returned above.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expanded != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (expanded != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(PLAYLIST_EXPANDED_BROADCAST);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Swapping in the expanded playlist before broadcasting lets
								// receivers read it via getPlaylist.
								currentPlaylist = expanded;
								broadcast.putExtra(PLAYLIST_ID_EXTRA, expanded.getId());
								sendBroadcast(broadcast);
							}
							// The save follows the expanded broadcast in the same worker call, so
							// status moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expanded, intent.getStringExtra(FILENAME_EXTRA));							
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);								
							broadcastError(null, playlistId);
						}
					}
				} else {
					// Reached when there is no shared playlist, so the error carries no playlist
					// id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);								
					broadcastError(null, playlistId);				
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Committed here as well as in savePlaylist, so SAVING shows even before that
				// method's argument checks.
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(FILENAME_EXTRA);
				
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	/**
	 * Called on the main thread as each intent arrives, so it can reach tasks the worker is
	 * running. A cancel sets the flag, marks storage cancelled, cancels the expander and stops the
	 * service; the intent is still passed to super, and onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;				
				if (playlistStorage != null) {
					playlistStorage.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();			
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Name of the preferences file both setStatus and loadStatus use for the status.
	 */
	private static final String PREFERENCES_NAME = 
		"com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager";
	
	/**
	 * Default load age limit of 86,400,000 ms, which is 24 hours.
	 */
	public static final long DEFAULT_MAX_FILE_AGE_MILLISECS = 86400000L;
	
	/**
	 * Action strings include this class's name so they do not collide with other managers'
	 * actions.
	 */
	public static final String ACTION_CANCEL = 
		"com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.action.CANCEL";
	public static final String ACTION_LOAD = 
		"com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = 
		"com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = 
		"com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.action.EXPAND";
		
	/**
	 * Broadcast actions, sent with CATEGORY_DEFAULT, that receivers match on.
	 */
	public static final String PLAYLIST_LOADED_BROADCAST = 
		"com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_SAVED_BROADCAST = 
		"com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_EXPANDED_BROADCAST = 
		"com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_NOT_LOADED_BROADCAST = 
		"com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ERROR_BROADCAST = 
		"com.draralio.audio.bible.kjv.offline.Audio83105.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys use a prefix without the class name, unlike the action strings above.
	 */
	public static final String STATUS_EXTRA = 
		"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
	public static final String FILENAME_EXTRA = 
		"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
	public static final String MAX_FILE_AGE_MILLISECS_EXTRA = 
		"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String PLAYLIST_ID_EXTRA = 
		"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
	public static final String FILES_RES_ID_EXTRA = 
		"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID_EXTRA = 
		"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID_EXTRA = 
		"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID_EXTRA = 
		"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String SAVE_AFTER_EXPANDING_EXTRA = 
		"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
}
