/*
 * Loads, expands and saves one shared playlist on the IntentService worker thread, and reports
 * each outcome by broadcast and by a status string kept in private shared preferences.
 * onHandleIntent sends LOAD to loadPlaylist, runs EXPAND itself and sends SAVE to savePlaylist.
 * Every status change goes through setStatus, so the static getStatus and is… helpers can read it
 * from any context. A successful load or expansion replaces the static currentPlaylist, which
 * EXPAND and SAVE then read, so a LOAD or setCurrentPlaylist must come first. A CANCEL intent is
 * handled in onStartCommand on the main thread; it sets flags that the worker checks after loading
 * or expanding.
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

public class Audio83110_PlaylistManager extends IntentService {

	/**
	 * The expander and store are created on the worker thread but cancelled from onStartCommand
	 * and onDestroy on the main thread; volatile lets each thread see the reference the other last
	 * wrote.
	 */
	private volatile PlaylistExpander expander;
	
    /**
     * In-memory copy of the last status given to setStatus; broadcastError and the not-loaded
     * broadcast read it, so setStatus has to run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    private volatile PlaylistStorage store;

	/**
	 * Set by a CANCEL intent and never cleared in this class, so LOAD or EXPAND work on this
	 * instance afterwards is reported as cancelled.
	 */
	private volatile boolean cancelled;

	// The current playlist
	private static Playlist currentPlaylist;

	// Method to expose the current playlist
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	// Method to load a playlist; a non-positive maximum age accepts a playlist of any age
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist playlist = null;
		store = new PlaylistStorage();
		if (store != null) {
			try {
				// The time is taken before loading, so the time the load itself takes does not
				// count toward the age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// A failed open gives ERROR_LOADING; a cancelled one returns null and leaves the
				// status as the caller set it.
				if (!store.isCancelled() && !store.isFailed()) {
					// Example: with the one-day default of 86,400,000 ms, a stored timestamp of
					// 100,000,000 and a now of 190,000,000 give an age of 90,000,000, which is
					// over the limit, so the result is STALE and null; a negative age, from a
					// timestamp later than now, is also STALE.
					long age = now - store.timestamp;
					if (maxAgeMillis > 0) {
						if (age < 0  || age > maxAgeMillis) {
							setStatus(PlaylistStatus.STALE);
						} else {
							playlist = store.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
						}									
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				// A missing file is kept apart from other read errors, so the not-loaded broadcast
				// can carry NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return(playlist);

	}

	static PlaylistStatus getStatus(ContextWrapper context) {
    	// The status is UNKNOWN until something has been stored; the preference file name has to
    	// match the one setStatus writes.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = 
			context.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				String statusName = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored string is not the name of
				// a PlaylistStatus constant.
				status = PlaylistStatus.valueOf(statusName);
			}
		}
    	return(status);    
    }

	/**
	 * Replaces the shared playlist that EXPAND and SAVE read, without going through LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	// Method to save the current playlist
	private void savePlaylist(Playlist playlist, String filename) {
		
		// A missing playlist or a null or empty filename fails at once with ERROR_SAVING and an
		// error broadcast carrying whatever filename was given.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// SAVING is set here as well as in the SAVE branch because EXPAND also calls this method;
		// onDestroy leaves the store running while this status holds.
		setStatus(PlaylistStatus.SAVING);

		// The new store wraps the playlist and replaces any store left from an earlier load, so a
		// CANCEL now reaches this save.
		store = new PlaylistStorage(playlist);
		if (store == null) return;
		
	    try {
		    store.save(this, filename);
			// SAVED is set and announced only when save returns without an IOException.
			setStatus(PlaylistStatus.SAVED);
            // Signal to any interested activity that the playlist has been saved.
            Intent intent = new Intent();
            intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
	    } catch (IOException ex) {
	    	ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
	    }

	}

	// Method to set and save the status of the Playlist Manager
    private void setStatus(PlaylistStatus currentStatus) {
    	status = currentStatus;
    	// commit writes synchronously, so a getStatus call made right after sees the new value;
    	// every call in this class comes from the worker thread.
    	SharedPreferences settings = getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", currentStatus.name());
				editor.commit();
			}
		}
    }

	// Method to broadcast an error
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
        intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status the caller has just set, which tells receivers which failure
        // happened; the filename and playlist id are added only when known.
        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
        }
    	if (playlistId != null) {
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    	}
        sendBroadcast(intent);
	}
	
    static boolean isExpanding(ContextWrapper context) {
        // These helpers read the persisted status, so they answer from any context even when no
        // instance of the service exists.
        return(getStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
	
    
    // Standard constructor
    public Audio83110_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio83110_PlaylistManager");
    }

    
    @Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {
    	// A save in progress is left to finish so its write is not interrupted; otherwise a
    	// running or pending store is marked cancelled and a running or pending expander is
    	// cancelled.
    	if (status != PlaylistStatus.SAVING) {
    		if (store != null) {
    			if (store.isRunning() || store.isPending()) {
    				store.state = TaskState.CANCELLED;
    			}
    		}
    	}
    	if (expander != null) {
    		if (expander.isRunning() || expander.isPending()) {
    			expander.cancel();
    		}
    	}
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            final String action = intent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so isLoadingOrExpanding is
                // true for the whole attempt.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                final long maxAgeMillis = intent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                	// Leaves FRESH, STALE, NOT_FOUND or ERROR_LOADING in status, or leaves LOADING
                	// if the store was cancelled during the load.
                	Playlist loaded = loadPlaylist(filename, maxAgeMillis);
                	// A CANCEL that arrived during the load overrides any result: the loaded
                	// playlist is dropped and CANCELLED_LOADING is reported instead.
                	if (!cancelled && (store == null || !store.isCancelled())
                		&& (expander == null || !expander.isCancelled())) {
                		if (loaded != null) {
                			if (loaded != null) {
                				// Signal to any interested activity that a playlist has been loaded.
                                Intent intentLoaded = new Intent();
                                intentLoaded.setAction("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a successful load replaces the shared playlist; after a
                                // failure the previous one stays current.
                                currentPlaylist = loaded;
                                intentLoaded.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intentLoaded);
                			}
                		} else {
                    		// Signal to any interested activity that a playlist has not been loaded.
                            Intent intentNotLoaded = new Intent();
                            intentNotLoaded.setAction("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // This is the status loadPlaylist stored: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            intentNotLoaded.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
                            intentNotLoaded.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentNotLoaded);
                		}
                	} else {
        				setStatus(PlaylistStatus.CANCELLED_LOADING);
        				broadcastError(filename, null);
                	}                	
                } else {
                    // A null or empty filename counts as a load error and storage is not touched.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
            	// Retrieve current audio playlist
                Playlist current = currentPlaylist;
                // With no current playlist, from LOAD or setCurrentPlaylist, expansion fails at
                // once with ERROR_EXPANDING and no id.
                if (current != null) {
                	// Get playlist ID, if possible, to pass to status message
                	String playlistId = current.getId();
                    // Determine resource ids of resources to use for filling in the playlist
                    int filesResourceId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
                    // Each resource id is 0 when its extra is absent, and getStringArray throws
                    // Resources.NotFoundException for id 0; nothing here catches it.
                    int titlesResourceId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResourceId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResourceId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    // Determine filename to use for saving the expanded playlist
    	        	String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
    	        	// A null filename passes the empty-string test, so shouldSave can be true
    	        	// without a name, and savePlaylist then reports ERROR_SAVING; saving needs the
    	        	// SAVE_AFTER_EXPANDING extra to be true.
    	        	boolean shouldSave = (!"".equals(filename)) && intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist playlist = null;
    	        // A CANCEL that came before expansion began skips the work; status is then
    	        // CANCELLED_EXPANDING, so the check after this block sends no second broadcast.
    	        if (cancelled) {
    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    				broadcastError(null, current.getId());
    	        } else if (current != null) {
    	        	Resources resources = getResources();
    	        	if (resources != null) {
	        			// The expander is stored in the field before building, so a CANCEL that
	        			// arrives during build can reach it.
	        			expander = new PlaylistExpander(current.getId(), current.getName());
	        			if (expander != null) {
	        				String[] files = resources.getStringArray(filesResourceId);
	    	        		String[] titles = resources.getStringArray(titlesResourceId);
	    	        		String[] descriptions = resources.getStringArray(descriptionsResourceId);
	    	        		String[] trackTypes = resources.getStringArray(trackTypesResourceId);
	    	        		// The new playlist keeps the current one's id, name and description
	    	        		// and takes its tracks from the four string arrays.
	    	        		playlist = expander.setDescription(current.getDescription())
	    	        				.setTracks(files, titles, descriptions, trackTypes)
	    	        				.build();
	        			}
    	        	}
    	        }
    	        // Check if expansion was cancelled during the process
            	if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled()) {
    				// Reached when the expander was cancelled during build; the built playlist is
    				// dropped and currentPlaylist keeps its old value.
    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    				broadcastError(null, playlistId);
            	} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
            		if (playlist != null) {
            			setStatus(PlaylistStatus.EXPANDED);
            			if (playlist != null) {
                            // Signal to any interested activity that the current playlist has been expanded.
                            Intent intentExpanded = new Intent();
                            intentExpanded.setAction("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, so a receiver
                            // that calls getCurrentPlaylist gets the expanded one.
                            currentPlaylist = playlist;
                            intentExpanded.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intentExpanded);
            			}
    					if (shouldSave) {
    						// Runs after the EXPANDED broadcast, so status then moves on to SAVING
    						// and then to SAVED or ERROR_SAVING.
    						savePlaylist(playlist, filename);
    					}
            		} else {
        				// A null result from build, or no resources, ends in ERROR_EXPANDING.
        				setStatus(PlaylistStatus.ERROR_EXPANDING);
        				broadcastError(null, playlistId);
            		}
            	}
                } else {
                    // Reached only when there is no current playlist, so the error carries neither
                    // a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.action.SAVE".equals(action)) {
                // If no playlist is current, savePlaylist replaces this with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
            	// Retrieve current audio playlist
            	savePlaylist(currentPlaylist, intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME"));
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.action.CANCEL".equals(action)) {
            	// Cancellation is handled in onStartCommand
            }
        }
	}


	/**
	 * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, so a
	 * CANCEL can reach work already running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
            final String action = intent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.Audio83110.PlaylistManager.action.CANCEL".equals(action)) {
            	cancelled = true;
        		if (store != null) {
        			store.state = TaskState.CANCELLED;
        		}
        		if (expander != null) {
            		expander.cancel();
        		}
    			// stopSelf ends the service, and onDestroy then runs.
    			stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued; onHandleIntent does nothing for it.
        return(super.onStartCommand(intent, flags, startId));
	}

}
