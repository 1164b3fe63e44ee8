/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and announces each result by broadcast. Loading goes through PlaylistStorage with a maximum-age
 * check, and a loaded playlist becomes the static current playlist. Expanding feeds that
 * playlist's id, name and description, plus tracks from four string-array resources, into
 * PlaylistExpander, and can then save the result; saving writes the current playlist to a given
 * file. Each stage is recorded as a PlaylistStatus in a field and in private SharedPreferences,
 * which static helpers read for polling. Cancellation arrives through onStartCommand on the main
 * thread, which flags the instance and cancels the storage or expander in use.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio83069_PlaylistManager extends IntentService {

	/**
	 * SharedPreferences file name shared by setStatus and loadStatus; the status is kept there
	 * under key STATUS.
	 */
	private static final String PREFERENCES_NAME = "com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager";
	private static final String EXTRA_FILENAME = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String EXTRA_PLAYLIST_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String BROADCAST_ERROR = "com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.broadcast.ERROR";
	private static final String EXTRA_STATUS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
	private static final String ACTION_LOAD = "com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83069.PlaylistManager.action.CANCEL";
	private static final String EXTRA_RESOURCES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String STATUS = "STATUS";
	/**
	 * Default maximum age for loads without a MAX_AGE extra: 24 × 3,600,000 = 86,400,000 ms.
	 */
	private static final long DAY_IN_MILLISECS = 24 * 3600000L; // 24 hrs x 3600
	                                                                 // secs/hr x
																	// 1000
																	// milliscs/sec

	private volatile PlaylistStorage storage;
	/**
	 * Replaced per request and volatile because onStartCommand cancels the current instance from
	 * the main thread while the worker thread runs it.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * The status most recently set on this instance; error and not-loaded broadcasts copy its
	 * name, so setStatus must precede them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so the playlist produced by a load or expand becomes the input of later expand and
	 * save requests and is reachable without a service instance.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Only a cancel intent sets this, and nothing here clears it, so every later load or expand on
	 * this instance is treated as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Creates the service with the name of its worker thread.
	 */
	public Audio83069_PlaylistManager() {
		// IntentService processes queued intents sequentially on a worker thread with this name.
		super("Audio83069_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null unless the stored data opened cleanly and passed the age check. The status left
	 * behind tells why: STALE, NOT_FOUND or ERROR_LOADING, the last also when open reported
	 * cancelled or failed.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		boolean storageReady = false;
		Playlist p = null;

		// Assigned to the field before loading so that a cancel during the read can mark this
		// storage object.
		storage = new PlaylistStorage();
		
		if (storage != null) {
			try {
				// The time is taken before the read, so the age is measured from the start of the
				// request.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				storageReady = !storage.isCancelled() && !storage.isFailed();

				if (!storageReady) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

				if (storageReady) {
					// With the default maximum of 86,400,000, data stamped 30 hours earlier has an
					// age of 108,000,000 and is STALE. A future timestamp gives a negative age and
					// is also STALE, and a maximum of 0 or less accepts any age.
					long age = now - storage.timestamp;
					
					// If we specified a max age for the data and it stale
					// or its just too old, don't use it!
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);							
					} else {
						// The playlist is built only for fresh data, so a STALE result always
						// returns null.
						p = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}	
				}
			} catch (FileNotFoundException ex) {
				// Caught before IOException, its superclass, so a missing file reports NOT_FOUND
				// rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);							
			} 	
		} 
				
		return p;
	}

	/**
	 * Reads the status from preferences, so any component can poll it. It returns UNKNOWN when no
	 * status has been stored, and valueOf throws IllegalArgumentException for a stored name that
	 * is not a constant.
	 */
	static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String statusName;

		SharedPreferences sp = contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

		if (sp != null && sp.contains(STATUS)) {
			statusName = sp.getString(STATUS, PlaylistStatus.UNKNOWN.name());

			status = PlaylistStatus.valueOf(statusName);
		}		

		return status;
	}	

	static void setCurrentPlaylist(Playlist fileListPlaylist) {
		currentPlaylist = fileListPlaylist;
	}

	/**
	 * Save playlist under filename.
	 * @param playlist playlist to save
	 * @param filename name of the file to save to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		// A null playlist, or a null or empty filename, bypasses the save and ends in ERROR_SAVING
		// with an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			storage = new PlaylistStorage(playlist);
				
			if (storage == null) {
				return;
			}

			try {
				// An IOException here skips SAVED and the saved broadcast, and falls through to
				// the error status below.
				storage.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				// Broadcast result of saving the playlist
				Intent i = new Intent();
				i.setAction(BROADCAST_PLAYLIST_SAVED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				
				// Store the filename:
				i.putExtra(EXTRA_FILENAME, filename);
				
				sendBroadcast(i);
				
				// Prevents a successful save from falling through to ERROR_SAVING.
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			} 
		} 
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		
		// Broadcast error status 
		broadcastError(filename, null);
	}
	
		
	/**
	 * Sets the field before writing preferences. commit is synchronous, so loadStatus returns the
	 * new status once this call returns.
	 */
	private void setStatus(PlaylistStatus status) {
		// Note how far we've got:
		this.status = status;
		
		SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

		if (sp != null) {
			SharedPreferences.Editor e = sp.edit();
			
			if (e != null) {
				// Store the status:
				e.putString(STATUS, status.name());
	
				e.commit();			
			}
		}		
	}

	/**
	 * Sends the current status field, so callers set the status first. A null filename or id is
	 * left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast error status 
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Store the status:
		i.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		sendBroadcast(i);		
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * True for LOADING and also for EXPANDING.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = loadStatus(contextWrapper);
		
		return 	status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * True for SAVING and also for EXPANDING.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = loadStatus(contextWrapper);
		
		return 	status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING;
	}

	@Override
    public void onCreate() {
		super.onCreate();
	}

	/**
	 * Storage is cancelled only when the status is not SAVING and the task is pending or running.
	 * A pending or running expander is always cancelled.
	 */
	@Override
    public void onDestroy() {
		// If the service is being terminated abnormally, 
		// cancel storage and any loading:
		if (status != PlaylistStatus.SAVING) {
			
			if (storage != null) {
				if (storage.isPending() || storage.isRunning()) {
					storage.state = TaskState.CANCELLED;
				}
			}			
		} 
		
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}

	/**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Routes by action on the worker thread; any action not matched below is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
		        // Recorded before validation, so pollers see LOADING even for a request that is
		        // rejected at once.
		        setStatus(PlaylistStatus.LOADING);

            	final String filename = intent.getStringExtra(EXTRA_FILENAME);

            	final long maxAgeMilliSecs = 
            			intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY_IN_MILLISECS);
            	
            	// A missing or empty filename yields ERROR_LOADING, and the broadcast has no
            	// filename extra when it is null.
            	if ( filename == null || "".equals(filename) ) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);                	
            	} else {

                    Playlist p = loadPlaylist(filename, maxAgeMilliSecs);
                    
            		// Cancellation wins over a loaded playlist; it covers the flag, the storage,
            		// and an expander left cancelled by an earlier expand. A storage cancelled
            		// during open left ERROR_LOADING, which is replaced here by CANCELLED_LOADING.
            		if ( cancelled || 
            				(storage != null && storage.isCancelled()) || 
            				(expander != null && expander.isCancelled())) {
            	        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
            		} else {
            	        if (p != null) {	                
            	        	if (p != null) {
            	                
				                // Broadcast result of loading the playlist
				                Intent i = new Intent();
				                i.setAction(BROADCAST_PLAYLIST_LOADED);
				                i.addCategory(Intent.CATEGORY_DEFAULT);
				                
				                // Set before broadcasting, so receivers that read
				                // getCurrentPlaylist get this playlist.
				                currentPlaylist = p;
				                
				                // Store the filename:
				                i.putExtra(EXTRA_FILENAME, filename);
				                
				                sendBroadcast(i);
            	        	}
            	        } else {
				            // Broadcast result of loading the playlist
				            Intent i = new Intent();
				            // Carries the status left by loadPlaylist, which is STALE, NOT_FOUND
				            // or ERROR_LOADING.
				            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				            i.addCategory(Intent.CATEGORY_DEFAULT);
				            
				            // Store the status:
				            i.putExtra(EXTRA_STATUS, status.name());
				            i.putExtra(EXTRA_FILENAME, filename);
				                
				            sendBroadcast(i);
            	        }
            	    } 
            	}
            	
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

            	// The source is the static current playlist; when it is null, the request ends
            	// with ERROR_EXPANDING and no id.
            	Playlist p = currentPlaylist;
            	
        		if (p != null) {
            		String playlistId = p.getId();
            		
                	// Each resource id defaults to 0 when its extra is missing, so callers must
                	// pass all four for getStringArray to resolve them.
                	final int filesResId = 
                			intent.getIntExtra(EXTRA_RESOURCES_ID, 0);

                	final int titlesResId = 
                			intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

                	final int descriptionsResId = 
                			intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

                	final int trackTypesResId = 
                			intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

        	    	final String filename = intent.getStringExtra(EXTRA_FILENAME);

        	    	// An empty filename forces false. A null filename still reads the flag, and a
        	    	// true flag then reaches savePlaylist, which rejects the null name with
        	    	// ERROR_SAVING.
        	    	final boolean saveAfterExpanding = 
        	    			"".equals(filename) ? 
        	    					false :
        	    					intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        	    	if (cancelled) {
        	            // A cancel before the build ends the request here with CANCELLED_EXPANDING
        	            // and the source id; nothing is built or saved, and the current playlist
        	            // is left unchanged.
        	            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());        	    		
        	    		p = null;
        	    		return;
        	    	} else if (p != null) {
                		Resources r = this.getResources();
                		
                		if (r != null) {
                			
                			// Published to the field before building, so onStartCommand or
                			// onDestroy can cancel this expander mid-build.
                			expander = new PlaylistExpander(p.getId(), p.getName());
                			
                    		if (expander == null) {							
                    			p = null;
                    		} else {
                        		final String[] files = r.getStringArray(filesResId),
                        		        titles = r.getStringArray(titlesResId),
                        				descriptions = r.getStringArray(descriptionsResId),
                        				trackTypes = r.getStringArray(trackTypesResId);
                        		
            	    			// The expanded playlist keeps the source's description. Only the tracks
            	    			// come from the resource
            	    			// arrays.
            	    			p = expander.setDescription(p.getDescription())
            	    					.setTracks(files, titles, descriptions, trackTypes)
            	    					.build();
                    		}
                		} else {
                			p = null; // Cannot retrieve resources
                		}
        	    	}
        	    	
            		// An expander cancelled during the build outranks any playlist it returned.
            		if ( expander != null && expander.isCancelled()) {
            	        
            	        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
            		} else if (p != null) {
            	        setStatus(PlaylistStatus.EXPANDED);

	        	    	if (p != null) {
			        	    	// Broadcast result of expanding the source playlist
			        	    	Intent i = new Intent();
			        	    	i.setAction(BROADCAST_PLAYLIST_EXPANDED);
			        	    	i.addCategory(Intent.CATEGORY_DEFAULT);
			        	    	
			        	    	// The expanded playlist replaces the source as current before the
			        	    	// broadcast, and the broadcast sends its id.
			        	    	currentPlaylist = p;
			        	    	
			        	    	// Store the playlist id:
			        	    	i.putExtra(EXTRA_PLAYLIST_ID, p.getId());
			        	    	
			        	    	sendBroadcast(i);
	        	    		}
                		
		        	    	// Save expanded playlist?
		        	    	if (saveAfterExpanding) {
		        	    		// Runs after the expanded broadcast; if the save fails, the status
		        	    		// goes from EXPANDED to ERROR_SAVING, with an error broadcast.
		        	    		savePlaylist(p, filename);
		        	    	}	        	    	
            		} else {
            	        // Reached when resources were unavailable or the build produced null.
            	        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
            		}	
        		} else {
        	        setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
        		}
        	   
            } else if (ACTION_SAVE.equals(action)) {
                // Set even when savePlaylist then rejects its input and records ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

		    	// The playlist saved is the static current one from the last successful load or
		    	// expand.
		    	final Playlist p = currentPlaylist;			    	
		    	
		    	final String filename = intent.getStringExtra(EXTRA_FILENAME);

		    	savePlaylist(p, filename);
        	    	
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand
            }
        }
    }
    
    /**
     * Called on the main thread, so cancellation reaches a request that is still running on the
     * worker thread. The cancel intent is also passed to super and queued, and it later reaches
     * the empty cancel branch of onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {            
    	
    	// Check if action was called to cancel playlist loading,
    	// saving or expansion
    	    	
        if (intent != null && 
        		ACTION_CANCEL.equals(intent.getAction())) {
        	
        	// Handle cancellation of loading, saving / expanding here

        	// Terminate any storage (load / save) or expansion operation that is in progress:
        	cancelled = true;
        	
        	if (storage != null) {
        		// Sets the state directly, which covers a storage task that is loading or saving.
        		storage.state = TaskState.CANCELLED;
        	}

        	if (expander != null) {
        		expander.cancel();
        	}
        	
        	// Stops the service, after which onDestroy applies its own cancellation checks.
        	this.stopSelf();
        }
          	    
    	return super.onStartCommand(intent, flags, startId);    	
    }
}
