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
 * An {@link IntentService} subclass to perform background tasks such as loading, expanding and
 * saving a user's Playlist.
 * <ul>
 *  <li>To load a user's Playlist, start the service with the action
 *      <code>ACTION_LOAD_PLAYLIST</code>, passing the name of the Playlist file in the
 *      <code>EXTRA_PLAYLIST_FILENAME</code> extra and optionally a maximum age in the
 *      <code>EXTRA_PLAYLIST_MAX_AGE_MILLISECS</code> extra.</li>
 *  <li>To expand the current Playlist, start the service with the action
 *      <code>ACTION_EXPAND_PLAYLIST</code>, passing the resource ids of the string arrays
 *      to expand it with. If a file name is given and <code>EXTRA_PLAYLIST_SAVE_AFTER_EXPANDING</code>
 *      is set, the expanded Playlist is saved afterwards.</li>
 *  <li>To save the current Playlist, start the service with the action
 *      <code>ACTION_SAVE_PLAYLIST</code> and the <code>EXTRA_PLAYLIST_FILENAME</code> extra.</li>
 *  <li>To cancel a running operation, start the service with the action
 *      <code>ACTION_CANCEL</code>.</li>
 * </ul>
 * While active, the service writes its {@link PlaylistStatus} to a shared preferences
 * setting called <code>"STATUS"</code>. This value can be read to determine the 
 * state of the service.
 * @see Playlist
 * @see PlaylistExpander
 */
public class Audio83115_PlaylistManager extends IntentService
{
	/** 
	 * The currently loaded {@link Playlist}, shared by all instances of the service.
	 */
	private static Playlist currentPlaylist = null;

// ACTIONS

	/** The Intent Action "load a PlayList". */
	private static final String ACTION_LOAD_PLAYLIST = "com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.action.LOAD";
	
	/** The Intent Action "expand an already loaded PlayList". */
	private static final String ACTION_EXPAND_PLAYLIST = "com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.action.EXPAND";

	/** The Intent Action "save the current PlayList". */
	private static final String ACTION_SAVE_PLAYLIST = "com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.action.SAVE";

	/** The Intent Action "cancel the current operation". */
	private static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.action.CANCEL";

// EXTRAS

	/** The Intent Extra key for a PlayList's file name. */
	private static final String EXTRA_PLAYLIST_FILENAME = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";

	/** The Intent Extra key for a PlayList's file's age in milliseconds. Defaults to 1 day. */
	private static final String EXTRA_PLAYLIST_MAX_AGE_MILLISECS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/** The Intent Extra key for a PlayList's id. */
	private static final String EXTRA_PLAYLIST_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";

	/** The Intent Extra key for the service's status name. */
	private static final String EXTRA_PLAYLIST_STATUS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";

	/** The Intent Extra key for the resource id of a String array of file paths. */
	private static final String EXTRA_PLAYLIST_FILES_RESOURCE_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";

	/** The Intent Extra key for the resource id of a String array of Track titles. */
	private static final String EXTRA_PLAYLIST_TITLES_RESOURCE_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";

	/** The Intent Extra key for the resource id of a String array of Track descriptions. */
	private static final String EXTRA_PLAYLIST_DESCRIPTIONS_RESOURCE_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/** The Intent Extra key for the resource id of a String array of Track types. */
	private static final String EXTRA_PLAYLIST_TRACK_TYPES_RESOURCE_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/** The Intent Extra key for a flag that determines whether an expanded PlayList
	 * should be saved. */
	private static final String EXTRA_PLAYLIST_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

// BROADCASTS

	/** The Broadcast Action sent when a stored Playlist has been loaded from a given
	 * Filename. */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/** The Broadcast Action sent when a stored Playlist under a given Filename
	 * could NOT be loaded. */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/** The Broadcast Action sent when a Playlist has been successfully expanded. */
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/** The Broadcast Action sent when a Playlist has been successfully saved
	 * under a given Filename. */
	private static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/** The Broadcast Action sent when an error occurs during any operation. */
	private static final String BROADCAST_ERROR = "com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager.broadcast.ERROR";

// SETTINGS

	/** The name of the shared preferences holding the service's status. */
	private static final String SETTINGS_CONTEXT = "com.draralio.audio.bible.kjv.offline.Audio83115.PlaylistManager";

// SETTING KEYS

	/** A Settings key for a manager's operational status. */
	private static final String SETTINGS_STATUS_KEY = "STATUS";

// FIELDS

	/** The Service's current status. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/** The saved Playlist store. */
	private volatile PlaylistStorage playlistStore;

	/** A long-running task to expand a Playlist. */
	private volatile PlaylistExpander playlistExpander;

	/** Flag to indicate whether the user has cancelled. */
    private volatile boolean cancelled;

	/**
	 * Get the currently loaded {@link Playlist}.
	 * @return The currently loaded Playlist, or <code>null</code>.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Set the currently loaded {@link Playlist}.
	 * @param playlist A Playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		// The playlist is held in a static field, so it outlives a single service instance and is
		// what the expand and save actions work on.
		currentPlaylist = playlist;
	}

	/**
	 * Read the {@link PlaylistStatus} from the service's settings.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		// A missing key yields UNKNOWN, so callers can poll before the service has ever run.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings =  
        		 context.getSharedPreferences(SETTINGS_CONTEXT, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(SETTINGS_STATUS_KEY))
        {
            String key = settings.getString(SETTINGS_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            // The stored string is only ever written by setStatus as an enum constant's name,
            // which valueOf maps back to that constant.
            status = PlaylistStatus.valueOf(key);
        }
        return status;
	}

	/**
	 * Set the service's {@link PlaylistStatus} in the service's settings for reference by other
	 * components of the application in which it resides.
	 */
	private void setStatus(PlaylistStatus status)
	{
		// The field is set first because broadcastError and the NOT_LOADED broadcast read it for
		// their status extra.
		this.status = status;
        SharedPreferences settings =  
        		 getSharedPreferences(SETTINGS_CONTEXT, Context.MODE_PRIVATE);
        if (settings != null)
        {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null)
        	{
        		editor.putString(SETTINGS_STATUS_KEY, status.name());
        		// commit() writes synchronously, so once setStatus returns, other components
        		// reading the preferences see the new status.
        		editor.commit();
        	}
        }
	}
	
	/**
	 * Save a {@link Playlist} under the given file name and broadcast the result.
	 * @param playlist      The Playlist to save.
	 * @param fileName      The name of the file to save it to.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		// A null playlist or a null or empty file name is reported as ERROR_SAVING; the error
		// broadcast then omits a null file name.
		if (playlist != null
		 && fileName != null && !"".equals(fileName))
		{
			// Set here as well because this method is also reached from the expand path, where the
			// status is EXPANDED until now.
			setStatus(PlaylistStatus.SAVING);
			this.playlistStore = new PlaylistStorage(playlist);
			if (this.playlistStore != null)
			{
				try 
				{
					// Status becomes SAVED and the success broadcast is sent only if writeFile
					// returns without throwing.
					this.playlistStore.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_PLAYLIST_FILENAME, fileName);
					sendBroadcast(intent);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Broadcast an error.
	 * @param fileName      A file Name associated with the error.
	 * @param playlistId    A Playlist Id associated with the error.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was last set, so every caller sets its error or cancel status
		// before calling this.
		intent.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
		// Null arguments are left out of the Intent rather than sent as null extras.
		if (fileName != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_FILENAME, fileName);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Is the service currently expanding a Playlist?
	 * @param context       A Context within which the Service is running.
	 * @return <code>true</code> if a Playlist is currently being expanded,
	 *         <code>false</code> if not.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		// These checks read the persisted status rather than the field, so any component with a
		// Context can use them without a reference to the service.
		return readStatus(context) == PlaylistStatus.EXPANDING; 
	}

	/**
	 * Is the service currently loading or expanding a Playlist?
	 * @param context       A Context within which the Service is running.
	 * @return <code>true</code> if a Playlist is currently being loaded or expanded,
	 *         <code>false</code> if not.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context); 
		return status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING; 
	}

	/**
	 * Is the service currently saving or expanding a Playlist?
	 * @param context       A Context within which the Service is running.
	 * @return <code>true</code> if a Playlist is currently being saved or expanded,
	 *         <code>false</code> if not.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context); 
		return status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING; 
	}

	/**
	 * Constructor.
	 */
	public Audio83115_PlaylistManager( )
	{
		// IntentService uses this name for its worker thread.
		super("Audio83115_PlaylistManager");
	}
	
	/** {@inheritDoc} */
	@Override
	public void onCreate()
    {
        super.onCreate();
    }

	/** {@inheritDoc} */
	@Override
	public void onDestroy() 
	{
		// During a save the store is left running so the file write is not interrupted; otherwise
		// a pending or running store is marked cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null 
				&& (playlistStore.isRunning() || playlistStore.isPending()))
		{
			playlistStore.state = TaskState.CANCELLED;
		}
		// The expander is cancelled whatever the status, so a build still in progress sees the
		// cancellation.
		if (playlistExpander != null
		 && (playlistExpander.isRunning() || playlistExpander.isPending()))
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/** {@inheritDoc} */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
	// Runs on the worker thread, one Intent at a time; a cancel arrives through onStartCommand on
	// the main thread and is seen here through the volatile fields.
	if (intent != null) 
		{
		final String action = intent.getAction();
		if (ACTION_LOAD_PLAYLIST.equals(action)) 
		{
			// Load a PlayList from an internal file.
			setStatus(PlaylistStatus.LOADING);
			final String fileName = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
			// Default maximum age is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day.
			final long maxAgeMilliSecs = intent.getLongExtra(
					/*name=*/EXTRA_PLAYLIST_MAX_AGE_MILLISECS, 
					/*defaultValue=*/1000L * 60L * 60L * 24L);
			// A null or empty file name skips loading and reports ERROR_LOADING.
			if (fileName != null && !"".equals(fileName))
			{
				Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
				// Cancellation is checked after loadPlaylist returns, so a load cancelled midway
				// is reported as CANCELLED_LOADING even if a playlist was read.
				if (!this.cancelled
				   && (this.playlistStore == null || !this.playlistStore.isCancelled())
				   && (this.playlistExpander == null || !this.playlistExpander.isCancelled()))
				{
					if (playlist != null)
					{
						if (playlist != null)
						{
							Intent loaded = new Intent();
							loaded.setAction(BROADCAST_PLAYLIST_LOADED);
							loaded.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast so a receiver
							// calling getCurrentPlaylist sees the new one.
							Audio83115_PlaylistManager.currentPlaylist = playlist;
							loaded.putExtra(EXTRA_PLAYLIST_FILENAME, fileName);
							sendBroadcast(loaded);
						}
					}
					else
					{
						// A null playlist covers STALE, NOT_FOUND, ERROR_LOADING and a failed
						// read; the status extra tells the receiver which. A read that failed
						// without throwing gives ERROR_LOADING.
						Intent notLoaded = new Intent();
						notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						notLoaded.putExtra(EXTRA_PLAYLIST_STATUS, status.name());
						notLoaded.putExtra(EXTRA_PLAYLIST_FILENAME, fileName);
						sendBroadcast(notLoaded);
					}
				}
				else // Loading was cancelled.
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				}
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(fileName, null);
			}
		} 
		else if (ACTION_EXPAND_PLAYLIST.equals(action)) 
		{
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion works on the playlist already in memory; with none loaded it reports
			// ERROR_EXPANDING without a playlist id.
			final Playlist unexpanded = Audio83115_PlaylistManager.currentPlaylist;
			Playlist expanded = null;
			String playlistId = null;
			if (unexpanded != null)
			{
				// Kept outside the expander so every error broadcast below can name the playlist.
				playlistId = unexpanded.getId();
				// All four ids must name string array resources; an id left out arrives as 0,
				// which names no resource.
				final int filesResourceId = intent.getIntExtra(
						EXTRA_PLAYLIST_FILES_RESOURCE_ID, /*defaultValue=*/0);
				final int titlesResourceId = intent.getIntExtra(
						EXTRA_PLAYLIST_TITLES_RESOURCE_ID, /*defaultValue=*/0);
				final int descriptionsResourceId = intent.getIntExtra(
						EXTRA_PLAYLIST_DESCRIPTIONS_RESOURCE_ID, /*defaultValue=*/0);
				final int trackTypesResourceId = intent.getIntExtra(
						EXTRA_PLAYLIST_TRACK_TYPES_RESOURCE_ID, /*defaultValue=*/0);
				final String fileName = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				// A missing file name gives null here, which passes this test; savePlaylist then
				// rejects it and reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(fileName)
						  && intent.getBooleanExtra(EXTRA_PLAYLIST_SAVE_AFTER_EXPANDING, 
						     					    /*defaultValue=*/false);

				// A cancel already received stops the expansion before any resources are read.
				if (this.cancelled) // User cancelled.
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(/*fileName=*/null, unexpanded.getId());
					return;
				}
				else if (unexpanded != null)
				{
					final Resources res = getResources();
					if (res != null)
					{
						this.playlistExpander = new PlaylistExpander(unexpanded.getId(), 
								                                     unexpanded.getName());
						if (this.playlistExpander != null)
						{
							String[] files = res.getStringArray(filesResourceId);
							String[] titles = res.getStringArray(titlesResourceId);
							String[] descriptions = res.getStringArray(descriptionsResourceId);
							String[] trackTypes = res.getStringArray(trackTypesResourceId);
							expanded = this.playlistExpander.setDescription(unexpanded.getDescription())
									.setTracks(files, titles, descriptions, trackTypes)
									.build();
						}
					}
				}
				// A cancel during build() takes precedence over any result, so the shared playlist
				// is left unchanged.
				if (this.playlistExpander != null && this.playlistExpander.isCancelled())
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(/*fileName=*/null, playlistId);
				}
				else if (expanded != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					if (expanded != null)
					{
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before broadcasting, for the same reason as after a load.
						Audio83115_PlaylistManager.currentPlaylist = expanded;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
						sendBroadcast(expandedIntent);
					}
					// Saving follows the EXPANDED broadcast, so receivers hear of the expansion
					// even if the save then fails.
					if (saveAfterExpanding)
					{
						savePlaylist(expanded, fileName);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(/*fileName=*/null, playlistId);
				}
			} // if unexpanded.
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(/*fileName=*/null, playlistId);
			}
		} // If action.
		else if (ACTION_SAVE_PLAYLIST.equals(action))
		{
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever playlist is currently shared; with none loaded savePlaylist reports
			// ERROR_SAVING.
			Playlist playlist = Audio83115_PlaylistManager.currentPlaylist;
			final String fileName = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
			savePlaylist(playlist, fileName);
		} // else if action == save
		else if (ACTION_CANCEL.equals(action))
		{
			// Do nothing here- it is handled in onStartCommand().
		}
	} // If intent.
	}

	/** {@inheritDoc} */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Runs on the main thread before the Intent is queued, which is how a cancel can reach an
		// operation onHandleIntent is still running.
		if (intent != null
		&& ACTION_CANCEL.equals(intent.getAction()))
		{
			// Set on this instance only and not cleared here, so later load and expand Intents
			// handled by the same instance are reported as cancelled.
			this.cancelled = true;
			if (this.playlistStore != null)
			{
				this.playlistStore.state = TaskState.CANCELLED;
			}
			if (this.playlistExpander != null)
			{
				this.playlistExpander.cancel();
			}
			// Stopping leads to onDestroy, which cancels an expander still pending or running.
			stopSelf();
		}
		// The cancel Intent is still queued by the superclass; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Load a Playlist from storage.
	 * @param fileName             A file name.
	 * @param maxAgeInMilliseconds The max age, in milliseconds, of a play list. If the file
	 *                             is older than this, the Playlist will not be loaded and the 
	 *                             status is set to {@link PlaylistStatus#STALE}. 
	 * @return a {@link Playlist} or <code>null</code> if it could not be loaded.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeInMilliseconds) 
	{
		Playlist playlist = null; 
		this.playlistStore = new PlaylistStorage();
		if (this.playlistStore != null)
		{
			try
			{
				// The time is taken before reading, so time spent reading does not count toward
				// the file's age.
				long now = System.currentTimeMillis();
				this.playlistStore.load(this, fileName);
				// Only a file that was neither cancelled nor failed is checked.
				if (!this.playlistStore.isCancelled() && !this.playlistStore.isFailed()) 
				{
					// Good file, too old.
					if (maxAgeInMilliseconds > 0L
					         && (   (now - this.playlistStore.timestamp < 0L)
					             || (now - this.playlistStore.timestamp > maxAgeInMilliseconds)))
					{
						// A max age of 0 or less disables the check, and a timestamp later than
						// now also counts as stale. With the default, a file written 25 hours ago
						// is 90,000,000 ms old, over 86,400,000, so it is STALE.
						setStatus(PlaylistStatus.STALE);
					}
					// Good file, fresh.
					else
					{
						playlist = this.playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (this.playlistStore.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				// A missing file is NOT_FOUND, kept apart from other read errors, which give
				// ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) 
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		// Left null on every path except the FRESH one.
		return playlist; 
	}

}
