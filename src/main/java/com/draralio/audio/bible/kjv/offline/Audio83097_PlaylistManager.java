package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Manages on a background thread  the asynchronous tasks of loading  playlist files and
 * expanding loaded playlists, or saving newly-expanded ones.
 * If given an explicit Intent, it can cancel a asynchronous task (of loading  or expanding) that 
 * currently is or isn't running.
 * 
 * It communicates the results of these asynchronous tasks to other components of the app by
 * broadcasting Intents.
 */
public class Audio83097_PlaylistManager extends IntentService {
	/* Unique value to be used in intent filter to identify a load playlist action.
	 */
	public static final String ACTION_LOAD = "com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.action.LOAD";

	/* Unique value to be used in intent filter to identify a save playlist action.
	 */
	public static final String ACTION_SAVE = "com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.action.SAVE";
	
	/* Unique value to be used in intent filter to identify a expand playlist action.
	 */
	public static final String ACTION_EXPAND = "com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.action.EXPAND";
	
	/* Unique value to be used in intent filter to identify a cancel action - which is to cancel
	 * whatever asynchronous process is running.
	 */
	public static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.action.CANCEL";
	
	/**
	 * Error broadcasts carry the status that caused them in EXTRA_STATUS, plus the filename or
	 * playlist id when known.
	 */
	public static final String BROADCAST_ERROR = 
	  "com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.broadcast.ERROR";
	/**
	 * The EXTRA_ keys carry no per-service prefix, so they are the same strings in Audio83096 and
	 * Audio83097, while the actions and broadcasts differ.
	 */
	public static final String EXTRA_STATUS = 
  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";

  public static final String BROADCAST_PLAYLIST_LOADED =
	  "com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED =
	  "com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public static final String EXTRA_FILENAME = 
	  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
	
  public static final String EXTRA_MAX_AGE_MILLISECS = 
	  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";

  public static final String BROADCAST_PLAYLIST_SAVED =
	  "com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.broadcast.PLAYLIST_SAVED";
  
  public static final String BROADCAST_PLAYLIST_EXPANDED =
	  "com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  
  public static final String EXTRA_FILES_RES_ID = 
	  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = 
	  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = 
	  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID =
	  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = 
	  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_PLAYLIST_ID = 
	  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
  
  // Name of the preferences file in which this Audio83097_PlaylistManager stores status.
  private final static String PREFS_NAME = "com.draralio.audio.bible.kjv.offline.Audio83097.PlaylistManager";

  //= Fields.
  private volatile boolean cancelled;
  /**
   * Mirrors the value persisted by setStatus(), so sendErrorBroadcast() and onDestroy() can read
   * it without touching preferences. Fields are volatile because onStartCommand() and onDestroy()
   * run on the main thread while onHandleIntent() runs on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
  /**
   * Holds the last load or save task so a cancel request can mark it CANCELLED from the main
   * thread.
   */
  private volatile PlaylistStorage playlistFile;
  private volatile PlaylistExpander expander;
  
  // Cached "current playlist". Loading or expanding a playlist will store a reference to it 
  // here. That allows a different component (an Activity or a Fragment) of the application 
  // to retrieve the current playlist. It is null until a playlist is loaded, expanded or set.
  private static Playlist currentPlaylist;



  //= Static methods.
  /** Retrieves (a pointer to) the current playlist.
   * 
   * @return the "current playlist" that was created by the last load or expand processes. 
   */
  static Playlist getCurrentPlaylist() {
  	return currentPlaylist;
  }
  
  /** Retrieves status from shared preferences, returning its most recent value. 
   * 
   * @param c the Context (e.g. Activity).
   * @return the last status stored for this Audio83097_PlaylistManager.
   */
  static PlaylistStatus getStatus(ContextWrapper c) {
  	// With no stored value, or no preferences, the status reads as UNKNOWN.
  	PlaylistStatus retcode = PlaylistStatus.UNKNOWN; 
  	SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  	if (prefs != null &&  prefs.contains("STATUS")) {
      // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
      // constant, for example after a constant is renamed.
      retcode = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())); 
  	}
  	return retcode;
  }

  /** Sets the "current playlist" that is be returned by subsequent calls to getCurrentPlaylist().
   * Setting the current playlist DOES NOT update the status of a Audio83097_PlaylistManager
   * Intent Service.
   * 
   * @param playlist the new "current" playlist.
   */
  static void setCurrentPlaylist(Playlist playlist) {
  	currentPlaylist = playlist;
  }
  
  //= Constructors.
	public Audio83097_PlaylistManager() {
		// This name is given to the worker thread on which onHandleIntent() runs.
		super("Audio83097_PlaylistManager");
	}
	
  //= Private methods.
	
	/**
	 * Loads a playlist from the given file, updating the status accordingly.
	 * 
	 * @param filename the name of the playlist file.
	 * @param maxAgeMillisecs if negative or zero, loaded playlist cannot become "stale".
	 * @return the current Playlist - or null if it failed to load it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist retval = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null) {
			try {
				// The time is taken before loading, so time spent reading the file does not add to
				// the playlist's age.
				long currentTimeMillis = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled load that throws nothing leaves the status at LOADING and returns null;
				// a failed one sets ERROR_LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long ageMillisecs = currentTimeMillis - playlistFile.timestamp;
					// With a limit of 86,400,000 ms, a file stamped 25 hours ago is 90,000,000 ms
					// old and is STALE. A timestamp in the future gives a negative age and is also
					// STALE.
					if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						retval = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);	
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fe) {
				// FileNotFoundException must be caught before IOException, which it extends.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ie) {
				ie.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return retval;
	}
	
	
	private void savePlaylist(Playlist playlist, String filename) {
		// The request is rejected before the status becomes SAVING, so an invalid request ends as
		// ERROR_SAVING.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;	
		}
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new PlaylistStorage(playlist);
		if (playlistFile == null) {
			return;
		}
		try {
			playlistFile.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
		} catch (IOException ie) {
			ie.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
			return;
		}
		
		// PLAYLIST_SAVED is sent only after the status is SAVED; failures send BROADCAST_ERROR
		// instead.
		Intent msg = new Intent();
  	msg.setAction(BROADCAST_PLAYLIST_SAVED);
  	msg.addCategory(Intent.CATEGORY_DEFAULT);
  	msg.putExtra(EXTRA_FILENAME, filename);
  	sendBroadcast(msg);
	}
  
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// commit() writes synchronously, so getStatus() called from another component sees the new
		// value as soon as this returns.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
      	editor.putString("STATUS", newStatus.name());
      	editor.commit();
      }
		}
	}
	
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent msg = new Intent();
  	msg.setAction(BROADCAST_ERROR);
  	msg.addCategory(Intent.CATEGORY_DEFAULT);
  	// This reads the current status, so callers must set the error status before calling it.
  	msg.putExtra(EXTRA_STATUS, status.name());
  	if (filename != null)
  		msg.putExtra(EXTRA_FILENAME, filename);
  	if (playlistId != null)
  		msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
  	sendBroadcast(msg);
	}
	
  //= Status queries and service callbacks.
	
  static boolean isExpanding(ContextWrapper c) {
	  return getStatus(c) == PlaylistStatus.EXPANDING;
  }

	static boolean isLoadingOrExpanding(ContextWrapper c) {
	  PlaylistStatus status = getStatus(c);
	  return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

	static boolean isSavingOrExpanding(ContextWrapper c) {
	  PlaylistStatus status = getStatus(c);
	  return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

	@Override
  public void onCreate() {
	  super.onCreate();
  }

	@Override
  public void onDestroy() {
		// A save in progress is left to finish; only pending or running loads are marked cancelled
		// here.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
			  playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
	  super.onDestroy();
  }

	@Override
  protected void onHandleIntent(Intent intent) {
		// Intents are handled one at a time, in arrival order, on the worker thread.
		if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
      	setStatus(PlaylistStatus.LOADING);
      	String filename = intent.getStringExtra(EXTRA_FILENAME);
      	// Without the extra, a playlist older than one day (24*60*60*1000 = 86,400,000 ms) is
      	// reported STALE; a value of zero or less disables the check.
      	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
      	    24 * 60 * 60 * 1000L); // 1 day.
      	if (filename == null || "".equals(filename)) {
      		setStatus(PlaylistStatus.ERROR_LOADING);
      		sendErrorBroadcast(filename, null);
      		return;	
      	}
      	
      	Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
      	// The expander check also catches a cancellation made during an earlier expand, since the
      	// expander field outlives the request.
      	if (cancelled || ((playlistFile != null) && playlistFile.isCancelled())
          || ((expander != null)	&& expander.isCancelled())) {
    			setStatus(PlaylistStatus.CANCELLED_LOADING);
    			sendErrorBroadcast(filename, null);
      	} else {
      		if (playlist != null) {
      			if (playlist != null) { 
      				// currentPlaylist is set before the broadcast, so receivers calling
      				// getCurrentPlaylist() get the new playlist.
      				Intent msg = new Intent();
      			  msg.setAction(BROADCAST_PLAYLIST_LOADED);
      			  msg.addCategory(Intent.CATEGORY_DEFAULT);
      			  // Stored for later retrieval through getCurrentPlaylist().
      			  currentPlaylist = playlist;
      			  msg.putExtra(EXTRA_FILENAME, filename);
      			  sendBroadcast(msg);
      			}
      		} else {
      			Intent msg = new Intent();
      		  msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
      		  msg.addCategory(Intent.CATEGORY_DEFAULT);
      		  // The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
      		  // ERROR_LOADING.
      		  msg.putExtra(EXTRA_STATUS, status.name());
      		  msg.putExtra(EXTRA_FILENAME, filename);
      			sendBroadcast(msg);
      		}
      	}
      } else if (ACTION_EXPAND.equals(action)) {
      	setStatus(PlaylistStatus.EXPANDING);
      	// Expansion works on a snapshot of the current playlist; a null one ends as
      	// ERROR_EXPANDING.
      	Playlist simplePlaylist = currentPlaylist;
      	String simpleListId = null;
      	if (simplePlaylist != null) {
      		simpleListId = simplePlaylist.getId();
      		// A missing resource-id extra stays 0, which names no resource, so getStringArray()
      		// below throws Resources.NotFoundException.
      		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
      		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
      		int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
      		int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        	String filename = intent.getStringExtra(EXTRA_FILENAME);
        	// A null filename passes this check; savePlaylist() then rejects it with ERROR_SAVING.
        	boolean saveAfterExpanding = 
        	  (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
        	
        	Playlist expandedPlaylist = null;
        	// Once a cancel has arrived, this flag stays set for the rest of this service
        	// instance, so every later expand or load in it ends as cancelled.
        	if (cancelled) {
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		sendErrorBroadcast(null, simplePlaylist.getId());
        		return;
          } else if (simplePlaylist != null) {
      			Resources res = getResources();
      			if (res != null) {
      				expander = new PlaylistExpander(simplePlaylist.getId(), simplePlaylist.getName()); 
      				if (expander != null) {
        				String[] fileNames = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] trackDescr = res.getStringArray(descrResId);
                String[] trackTypes = res.getStringArray(typesResId);
                expandedPlaylist = expander.setDescription(simplePlaylist.getDescription())
                        .setTracks(fileNames, titles, trackDescr, trackTypes)
                        .build();
        			}
      			}
      		}
      		// The expander may be from an earlier request, so a cancel of that one also reports
      		// this expand as cancelled.
      		if ((expander != null) && expander.isCancelled()) {
      			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		sendErrorBroadcast(null, simpleListId);
      		} else {
	      		if (expandedPlaylist != null) {
	      			setStatus(PlaylistStatus.EXPANDED);
	      			if (expandedPlaylist != null) { 
	      				// As with loading, currentPlaylist is replaced before the broadcast goes
	      				// out.
	      				Intent msg = new Intent();
	      			  msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
	      			  msg.addCategory(Intent.CATEGORY_DEFAULT);
	      			  // Stored for later retrieval through getCurrentPlaylist().
	      			  currentPlaylist = expandedPlaylist;
	      			  msg.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
	      			  sendBroadcast(msg);	
	      			}
      			} else {
      				setStatus(PlaylistStatus.ERROR_EXPANDING);
            	sendErrorBroadcast(null, simpleListId);
      				return;	
      			}
	      		
	      		// Saving runs after the EXPANDED broadcast, so the final stored status becomes
	      		// SAVED or ERROR_SAVING.
	      		if (saveAfterExpanding) {
	      			savePlaylist(expandedPlaylist, filename);
	      		}
      		}
      	} else {
      		setStatus(PlaylistStatus.ERROR_EXPANDING);
      		sendErrorBroadcast(null, simpleListId);
      	}
      } else if (ACTION_SAVE.equals(action)) {
      	setStatus(PlaylistStatus.SAVING);
      	Playlist simplePlaylist = currentPlaylist;
      	String filename = intent.getStringExtra(EXTRA_FILENAME);
      	// savePlaylist() sets SAVING again and handles a null playlist or filename.
      	savePlaylist(simplePlaylist, filename);
        return;
      } else if (ACTION_CANCEL.equals(action)) {
      	// The cancelling work is done in onStartCommand().
      }
		}
	}

	
	/**
	 * Runs on the main thread before the intent is queued, so a cancel takes effect while the
	 * worker is still busy. A CANCEL handled only in onHandleIntent() would wait behind the
	 * running task.
	 */
	@Override
  public int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
    		cancelled = true;
      	if (playlistFile != null) {
      		playlistFile.state = TaskState.CANCELLED;
      	}
      	if (expander != null) {
      		expander.cancel();
      	}
      	// The cancel intent is still passed to super and queued; onHandleIntent() does nothing for
      	// it.
      	stopSelf();
      }
		}
	  return super.onStartCommand(intent, flags, startId);
  }
}
