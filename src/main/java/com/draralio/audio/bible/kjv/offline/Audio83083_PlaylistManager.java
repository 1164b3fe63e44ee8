/*
 * Runs load, expand and save requests for one shared playlist on the IntentService worker thread,
 * one intent at a time, and reports each outcome by broadcast. onHandleIntent dispatches on the
 * action: LOAD reads a stored playlist through PlaylistStorage and checks its age, EXPAND rebuilds
 * the current playlist from four string-array resources through PlaylistExpander, and SAVE writes
 * the current playlist back. The loaded or expanded playlist is kept in a static field that other
 * code reads with getCurrentPlaylist. Each status change goes through setStatus into
 * SharedPreferences, so the static getStatus helpers can follow progress from outside the service.
 * A CANCEL intent is caught in onStartCommand on the main thread, where it flags the running task
 * while the worker is still busy.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

public class Audio83083_PlaylistManager extends IntentService {
	/**
	 * Preferences file that holds only the persisted status under STATUS_KEY; setStatus writes it
	 * and getStatus reads it.
	 */
	static final String PREFS_NAME = "com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager";
	/**
	 * Sent by broadcastError for cancellations, a missing filename, and expand or save failures; a
	 * LOAD that yields no playlist sends PLAYLIST_NOT_LOADED instead.
	 */
	static final String BROADCAST_ACTION_ERROR = "com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * Actions handled by onHandleIntent; CANCEL is acted on earlier, in onStartCommand.
	 */
	static final String ACTION_LOAD = "com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.action.LOAD";
	static final String ACTION_EXPAND = "com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.action.EXPAND";
	static final String ACTION_SAVE = "com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.action.SAVE";
	static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83083.PlaylistManager.action.CANCEL";	
	static final String STATUS_KEY = "STATUS";
	/**
	 * Unlike the action and broadcast strings, these extra keys carry no class-specific segment.
	 */
	static final String EXTRA_STATUS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
	static final String EXTRA_FILENAME = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";	
	static final String EXTRA_FILES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";	
	static final String EXTRA_TITLES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";	
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";	
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";	
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_PLAYLIST_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Default staleness limit for LOAD: 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
	 */
	static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60L * 60L * 24L;
	/**
	 * Process-wide playlist: LOAD and EXPAND replace it, SAVE writes it, and setCurrentPlaylist
	 * lets other code install one.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Last value passed to setStatus, read by broadcastError and onDestroy; these fields are
	 * volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes them on the worker.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Storage task of the current load or save, replaced on each call; onStartCommand and
	 * onDestroy mark it cancelled.
	 */
	private volatile PlaylistStorage playlistTask;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL intent; LOAD and EXPAND check it after validating input and report
	 * cancellation instead of a result.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist installs a playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only if it loaded and is fresh. Otherwise it returns null with status
	 * STALE, NOT_FOUND or ERROR_LOADING (also when the task failed without throwing), or with the
	 * caller's LOADING if the task was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
				
		// Each load gets a new storage task in the field, so onStartCommand can cancel it while
		// load runs.
		playlistTask = new PlaylistStorage();
		Playlist playlist = null;
        if (playlistTask != null) {        	
            try {
                    // The clock is read before the file is read, so the age is measured from when
                    // loading began.
                    long now = System.currentTimeMillis();
                    playlistTask.load(this, filename);                    
                    // A cancel during load leaves the status at LOADING here; onHandleIntent then
                    // turns it into CANCELLED_LOADING.
                    if (!playlistTask.isCancelled()) {
                    	if (!playlistTask.isFailed()) {
                    		// A saved playlist older than maxAgeMillis counts as stale
                    		long age = now - playlistTask.timestamp;
                    		// A maxAgeMillis of 0 or less turns the check off. With the default
                    		// 86,400,000 and a timestamp 90,000,000 ms before now, age exceeds the
                    		// limit and the result is STALE; a timestamp later than now gives a
                    		// negative age and is stale as well.
                    		if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                    			setStatus(PlaylistStatus.STALE);
                    		} else {
                    			playlist = playlistTask.getPlaylist(this);
                        		setStatus(PlaylistStatus.FRESH);
                    		}               		
                    	} else {
                    		setStatus(PlaylistStatus.ERROR_LOADING);
                    	}
                    }
            } catch (final java.io.FileNotFoundException fne) {
                    setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final java.io.IOException ioe) {
            		ioe.printStackTrace();
            		setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }	
        return playlist;
	}
	
	/**
	 * Reads the persisted status, or UNKNOWN when none was ever stored; valueOf throws
	 * IllegalArgumentException if the stored string names no PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus retval = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if ((preferences != null) && (preferences.contains(STATUS_KEY))) {
    		String s = preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
    		retval = PlaylistStatus.valueOf(s);
    	}		
		return retval;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio83083_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Writes playlist to filename and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty
	 * filename, or an IOException ends in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;			
		} 
		// SAVING is set again for calls coming from EXPAND; onDestroy checks it to leave a running
		// save alone.
		setStatus(PlaylistStatus.SAVING);
		playlistTask = new PlaylistStorage(playlist);
		if (playlistTask == null) {
			return;
		}
		try {
			playlistTask.save(this, filename);
			// SAVED is persisted before the broadcast, so receivers calling getStatus see the
			// final state.
			setStatus(PlaylistStatus.SAVED);
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
			return;
		} catch (final java.io.IOException ioe) {
			ioe.printStackTrace();
		}
		// Reached only after save threw an IOException; the success path returns above.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
		
	public Audio83083_PlaylistManager() {
		// The name labels the IntentService worker thread.
		super("Audio83083_PlaylistManager");
	}
	
    @Override
    public void onCreate() {
            super.onCreate();
    }

    @Override
    public void onDestroy() {
    		// While SAVING, the storage task is not flagged cancelled, so a save in progress can
    		// finish; a load or expansion that is pending or running is cancelled.
    		if (status != PlaylistStatus.SAVING) {
    			if ((playlistTask != null) && (playlistTask.isPending() || playlistTask.isRunning())) {
    				playlistTask.state = TaskState.CANCELLED;		
    			}
    		}
    		if ((playlistExpander != null) && (playlistExpander.isPending() || (playlistExpander.isRunning()))) {
    			playlistExpander.cancel();
    		}
    		super.onDestroy();
    }
    
	/**
	 * Updates the in-memory status and persists it; commit writes synchronously, so the value is
	 * stored before this returns.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
    	SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(STATUS_KEY, value.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the status as it stands, so each caller sets the failure status first; filename and
		// playlistId are added only when non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);		
	}
	
	/**
	 * These helpers read the persisted status rather than the in-memory field, so they work from
	 * any Context without a service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before validation, so isLoadingOrExpanding reports true
				// from the start.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra gives the one-day default; pass 0 or less to accept a playlist
				// of any age.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
						Playlist playlist = loadPlaylist(filename, maxAgeMillis);
						// Cancellation wins over a loaded result: the CANCEL flag, a cancelled
						// storage task, or a cancelled expander left from an earlier EXPAND all
						// yield CANCELLED_LOADING.
						if (cancelled || (playlistTask != null && playlistTask.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
							setStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(filename, null);
						} else {
							if (playlist != null) {
								if (playlist != null) {
									final Intent localIntent = new Intent();
									localIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
									localIntent.addCategory(Intent.CATEGORY_DEFAULT);
									// The shared playlist is set before sending, so receivers can
									// read it with getCurrentPlaylist.
									Audio83083_PlaylistManager.currentPlaylist = playlist;
									localIntent.putExtra(EXTRA_FILENAME, filename);
									sendBroadcast(localIntent);
								}
							} else {
								final Intent localIntent = new Intent();
								localIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Says why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING,
								// also when the task failed without throwing.
								localIntent.putExtra(EXTRA_STATUS, status.name());
								localIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(localIntent);
							}
						}					
				}
			} else if (ACTION_EXPAND.equals(action)) {
				Playlist expanded = null;
				setStatus(PlaylistStatus.EXPANDING);				
				// EXPAND works on the shared playlist, so a LOAD or setCurrentPlaylist must come
				// first; with none it reports ERROR_EXPANDING with no filename or ID.
				Playlist playlist = Audio83083_PlaylistManager.currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Each ID falls back to 0 when absent; Resources.getStringArray throws
					// NotFoundException for an ID it cannot resolve, so callers pass all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables the save; a null one does not, and savePlaylist
					// then ends in ERROR_SAVING.
					boolean saveAfterExpanding = (!("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander is stored in the field before build, so a CANCEL
							// arriving meanwhile can reach it.
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (playlistExpander != null) {
								String[] resourceFilenames = resources.getStringArray(filesResId);
								String[] trackTitles = resources.getStringArray(titlesResId);
								String[] trackDescriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expanded = playlistExpander.setDescription(playlist.getDescription())
										.setTracks(resourceFilenames, trackTitles, trackDescriptions, trackTypes)
										.build();
							}
						}
					}					
					// Cancellation is checked before the result, so an expander cancelled during
					// build reports CANCELLED_EXPANDING even if build returned a playlist.
					if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expanded != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (expanded != null) {
								final Intent localIntent = new Intent();
								localIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
								localIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the shared one before the
								// broadcast and before any save.
								Audio83083_PlaylistManager.currentPlaylist = expanded;
								localIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
								sendBroadcast(localIntent);
							}						
							// The save runs after the EXPANDED broadcast, so receivers get
							// EXPANDED first, then SAVED or an error.
							if (saveAfterExpanding) {
								savePlaylist(expanded, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever playlist is shared now; with none, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(Audio83083_PlaylistManager.currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Received in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistTask != null) {
					playlistTask.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still queued here; its branch in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
