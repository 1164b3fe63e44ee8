/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. LOAD reads a
 * playlist file through PlaylistStorage and checks its age. EXPAND rebuilds the cached playlist
 * from four string-array resources through PlaylistExpander, and SAVE writes the cached playlist
 * back. Outcomes go out as broadcasts in the default category, and each setStatus call also
 * persists the status to private SharedPreferences so the static readStatus helpers can see it.
 * The static cachedPlaylist is the shared state: successful LOAD and EXPAND replace it and SAVE
 * reads it, while CANCEL acts in onStartCommand on the running store or expander.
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

/**
 * An {@link IntentService} subclass for loading, expanding and saving playlists
 * in a background worker thread.
 */
public class Audio83055_PlaylistManager extends IntentService {

	/**
	 * Actions carry this class's own prefix and are matched by string equality; CANCEL is acted on
	 * in onStartCommand before the intent is queued.
	 */
	public static final String ACTION_LOAD   = "com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE   = "com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.action.CANCEL";
	
	/**
	 * FILENAME is read from incoming intents and echoed on outgoing broadcasts; STATUS and
	 * PLAYLIST_ID are only put on outgoing ones, and resource id extras default to 0 when absent.
	 */
	public static final String EXTRA_FILENAME             = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID         = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID        = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID  = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID   = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS    = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS               = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID          = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Static, so it outlives any one service instance and the next start of the service still sees
	 * the last loaded or expanded playlist.
	 */
	private static Playlist cachedPlaylist;
	
	/**
	 * The task in progress is published here so onStartCommand and onDestroy, on the main thread,
	 * can cancel it; volatile makes the worker thread's assignments visible there.
	 */
	private volatile PlaylistStorage store;
	private volatile PlaylistExpander expander;
	/**
	 * Mirrors the last setStatus value; broadcastError and the NOT_LOADED broadcast report it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent; once true, later LOAD and EXPAND intents on this instance take their
	 * cancelled branches.
	 */
	private volatile boolean cancelled;
	
	public Audio83055_PlaylistManager() {
		// The name is given to the worker thread that IntentService creates.
		super("Audio83055_PlaylistManager");
	}
	
	
	
	/******************************************
	 * Cached playlist
	 ******************************************/
	
	static Playlist getPlaylist() {
		// Null until a LOAD, EXPAND or setPlaylist has stored a playlist.
		return cachedPlaylist;
	}

	/**
	 * Loads a {@link Playlist} from persistent storage.
	 * 
	 * @param filename    File name from which to load the playlist
	 * @param maxAgeMsecs Maximum age in milliseconds for an playlist stored on disk to be
	 *                    considered fresh; if equal to or less than 0, no age check is performed
	 * @return The loaded playlist, or null if no playlist could be loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMsecs) {
		Playlist result = null;
		// Assigned to the field before loading so a CANCEL arriving meanwhile marks this very
		// store.
		store = new PlaylistStorage();
		if (store != null) {
			try {
				// now is taken before the read, so time spent loading does not count toward the
				// age. Example: with maxAgeMsecs 86400000 and a timestamp 90000000 ms before now,
				// msecs exceeds the limit and the result is STALE with a null playlist.
				long now = System.currentTimeMillis();
				
				store.load(this, filename);
				if (!store.isFailed() && !store.isCancelled()) {
					// check for playlist currency
					long msecs = now - store.timestamp;
					// A negative msecs, a timestamp later than now, fails the check; maxAgeMsecs
					// of 0 or less skips it.
					if ( maxAgeMsecs <= 0 || (msecs >= 0 && msecs <= maxAgeMsecs) ) {
						result = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						// cached playlist present, but outdated
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is NOT_FOUND rather than an error; this catch must stay before
				// IOException, its superclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		// Null for stale, missing, failed or cancelled loads; the caller tells them apart through
		// status and store state.
		return result;
		
	}
	
	/**
	 * Reads the persisted status of the playlist manager.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The prefs name must match the one in setStatus; Enum.valueOf throws if the stored text
		// is not a PlaylistStatus constant name.
		SharedPreferences pref = cw.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager", Context.MODE_PRIVATE);
		if (pref != null && pref.contains("STATUS")) {
			String pStatus = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(pStatus);
		}
		return status;
	}
	
	/**
	 * The next EXPAND or SAVE works on the playlist set here.
	 */
	static void setPlaylist(Playlist p) {
		cachedPlaylist = p;
	}

	/**
	 * Saves a {@link Playlist} to persistent storage.
	 * 
	 * @param p The playlist to save
	 * @param filename File name with which to save the playlist
	 */
	private void savePlaylist(Playlist p, String filename) {
		
		boolean error = false;
		// A null playlist, or a null or empty filename, goes straight to the error path without
		// creating a store.
		if (p != null && filename != null && !"".equals(filename)) {
			// SAVING is set before the store exists, so onDestroy never cancels this store.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStorage(p);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent i = new Intent();
					i.setAction("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(i);
				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				}
			}
		} else {
			error = true;
		}
		
		if (error) {
			// Status is set before broadcastError because the broadcast reads the status field.
			setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
		
	}
	
	private void setStatus(PlaylistStatus status) {
		// The field is updated first, then the name is persisted with the synchronous commit, so
		// readStatus sees it once this returns.
		this.status = status;
		
		SharedPreferences pref = getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager", Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor ed = pref.edit();
			if (ed != null) {
				ed.putString("STATUS", status.name());
				ed.commit();
			}
		}
	}
	
	/**
	 * Sends the ERROR broadcast with the current status; filename and playlist id are added only
	 * when non-null, so receivers must treat both as optional.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(i);
	}
	
	/**
	 * Reads the persisted status rather than the field, so it works from any ContextWrapper
	 * without a service instance.
	 */
	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		boolean result = false;
		PlaylistStatus status = readStatus(cw);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		boolean result = false;
		PlaylistStatus status = readStatus(cw);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			result = true;
		}
		return result;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		/**
		 * Cancel running store and expander work, except a save in progress.
		 */
		if (status != PlaylistStatus.SAVING 
				&& store != null 
				&& (store.isPending() || store.isRunning()) ) {
			// Setting state directly marks the store cancelled; the load path then sees
			// isCancelled().
			store.state = TaskState.CANCELLED;
		}

		if (expander != null 
				&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	/**
	 * IntentService runs this on its worker thread in arrival order, so LOAD, EXPAND and SAVE
	 * never overlap within one instance.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			String action = intent.getAction();
		
			if (ACTION_LOAD.equals(action)) {
				// Persisted first so isLoadingOrExpanding reports true while the load runs.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, a stored playlist counts as fresh for 86400000 ms, one day.
				long maxAgeMsecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				Playlist p = null;
				if (filename != null && !"".equals(filename)) {
					
					p = loadPlaylist(filename, maxAgeMsecs);
					
					// Cancellation is taken from the instance flag, the store, or an expander left
					// from an earlier EXPAND on this instance.
					boolean byUserRequest = this.cancelled;
					// A cancelled store also takes the cancelled branch, while a store error
					// is reported as PLAYLIST_NOT_LOADED with ERROR_LOADING.
					byUserRequest = (byUserRequest || (this.store != null && this.store.isCancelled()));
					byUserRequest = (byUserRequest || (this.expander != null && this.expander.isCancelled()));
					if (byUserRequest) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (p != null) {
						// notify main thread/activity that the playlist has been
						// loaded from persisted storage
						if (p != null) {
							Intent i = new Intent();
							i.setAction("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The cache changes only on a successful load; stale, missing or
							// failed loads leave the previous playlist cached.
							cachedPlaylist = p;
							i.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(i);
						}
					} else {
						// notify main thread/activity that the playlist could
						// not be loaded from persisted storage
						if (this.store != null && this.store.isFailed()) {
							setStatus(PlaylistStatus.ERROR_LOADING);
						}
						// EXTRA_STATUS lets receivers tell why the load failed, for example STALE
						// for an outdated file or NOT_FOUND for a missing one.
						Intent i = new Intent();
						i.setAction("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, this.status.name());
						i.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(i);
					}
				} else {
					// A null or empty filename never reaches the store.
					setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				Playlist p = null;
				setStatus(PlaylistStatus.EXPANDING);
				// The cache is read once into a local so a concurrent setPlaylist cannot swap the
				// playlist mid-expansion.
				Playlist current = cachedPlaylist;
				if (current != null) {
					String playlistId = current.getId();
					
					// Each id names a string-array resource; the arrays go to setTracks in files,
					// titles, descriptions, types order.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0); 
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// An empty filename leaves saveAfterExpanding false.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// A CANCEL received before this point ends the expansion before any resource
					// is read.
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, current.getId());
						return;
					} else if (current != null) {
						Resources res = getResources();
						if (res != null) {
							// Published to the field before build so CANCEL or onDestroy can stop
							// it mid-build.
							expander = new PlaylistExpander(current.getId(), current.getName());
							if (expander != null) {

								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descs = res.getStringArray(descsResId);
								String[] types = res.getStringArray(typesResId);

								// The expander is seeded with the cached playlist's id, name and
								// description; tracks come from the resource arrays.
								p = expander.setDescription(current.getDescription())
										.setTracks(files, titles, descs, types)
										.build();
							}
						}
					} 
					
					/**
					 * Check if expansion completed successfully or was cancelled
					 * externally, in which case we should not broadcast an 
					 * update to the main thread activity to alter its internal state.
					 */
					if ( expander != null && expander.isCancelled() ) {
						// A cancelled build reports the pre-expansion id even if build returned a
						// playlist, and the cache stays unchanged.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// notify main thread/activity that the playlist has been
						// expanded
						if (p != null) {
							Intent i = new Intent();
							i.setAction("com.draralio.audio.bible.kjv.offline.Audio83055.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The cache is replaced before sendBroadcast, so receivers calling
							// getPlaylist see the expanded playlist.
							cachedPlaylist = p;
							i.putExtra(EXTRA_PLAYLIST_ID, p.getId());
							sendBroadcast(i);
						}
						// The save runs within this same intent, after EXPANDED is broadcast,
						// moving status on to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							// flag for saving the playlist
							savePlaylist(p, filename);
						}
					} else {
						// build returned null without being cancelled.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				} else {
					// No cached playlist, so neither filename nor id is reported.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// The playlist saved is whatever the cache holds when this intent is reached, so
				// LOAD or EXPAND intents queued earlier decide it.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// savePlaylist() reports an error if no playlist is cached
				savePlaylist(cachedPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}

		}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when the intent arrives, before it is queued, so CANCEL reaches
		// the running task instead of waiting behind it; the intent is still passed to super and
		// queued.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction() ) ) {
			cancelled = true;
			// signals onHandleIntent() to not execute further work
			if (this.store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (this.expander != null) {
				expander.cancel();
			}
			// stopSelf asks the system to destroy the service, which leads to onDestroy.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	
}
