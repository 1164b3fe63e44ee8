/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. LOAD reads a saved
 * playlist file and accepts it only if it is recent enough. EXPAND builds a full playlist from the
 * current one plus track data held in string-array resources, and SAVE writes the current playlist
 * to a file. Results reach the app as broadcasts, and the accepted playlist is kept in a static
 * field read through getCurrentPlaylist, so EXPAND and SAVE depend on an earlier LOAD or
 * setCurrentPlaylist. Each status change is persisted to private shared preferences, and CANCEL is
 * acted on in onStartCommand by raising flags the worker checks.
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

public class Audio83066_PlaylistManager extends IntentService
{
	/**
	 * Static, so it outlives a single service instance and is readable by classes that never bind
	 * to the service; LOAD and a successful EXPAND replace it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread and
	 * touch them while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStorage playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * In-memory copy of the last status; setStatus keeps it equal to the persisted STATUS value,
	 * and broadcasts take their STATUS extra from it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never cleared within this instance; checked after loading and
	 * around expanding.
	 */
	private volatile boolean cancelled;

	
	/**
	 * The name passed to super names the worker thread that IntentService creates.
	 */
	public Audio83066_PlaylistManager()
	{
		super("Audio83066_PlaylistManager");
	}

	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	
	/**
	 * Reads filename through a new PlaylistStorage kept in playlistFile, so CANCEL and onDestroy
	 * can mark it cancelled mid-read. Returns the playlist only when it is fresh; stale, missing
	 * or failed files return null with the reason left in status.
	 */
	private Playlist loadPlaylist(final String filename, final long maxFileAgeMillis)
	{
		Playlist loadedPlaylist = null;
		playlistFile = new PlaylistStorage();
		
		if (playlistFile == null) return loadedPlaylist;

		try
		{
			// The age is measured from the moment reading starts, not from when the read finishes.
			final long currentTimeMillis = System.currentTimeMillis();
			playlistFile.load(this, filename);
			// A cancelled read returns null without changing status; a failed read sets
			// ERROR_LOADING.
			if (playlistFile.isCancelled() || playlistFile.isFailed())
			{
				if (!playlistFile.isCancelled())
					setStatus(PlaylistStatus.ERROR_LOADING);
				return loadedPlaylist;
			}
			
			// Example with the default limit of 86,400,000 ms: a file stamped 10 hours ago has age
			// 36,000,000 and is FRESH, one stamped 25 hours ago (90,000,000) is STALE. A future
			// timestamp gives a negative age and counts as STALE, unless the limit is 0 or less,
			// which accepts any age.
			long playlistAgeMillis = currentTimeMillis - playlistFile.timestamp;
			if (maxFileAgeMillis <= 0L
			|| (playlistAgeMillis >= 0L && playlistAgeMillis <= maxFileAgeMillis))
			{
				// The playlist is built from storage only when fresh, so a stale file returns null
				// even though it was read.
				loadedPlaylist = playlistFile.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
			else
				setStatus(PlaylistStatus.STALE);
		}
		catch (FileNotFoundException e)
		{
			// FileNotFoundException is a subclass of IOException, so this catch must stay ahead of
			// the general one.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return loadedPlaylist;
	}
	
	
	/**
	 * Reads the persisted status so any component can poll progress without a reference to the
	 * service; returns UNKNOWN when nothing has been stored yet. The preferences name must match
	 * the one in setStatus.
	 */
	static PlaylistStatus getStatus(final ContextWrapper ctxt)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPrefs =
				ctxt.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83066.PlaylistManager", Context.MODE_PRIVATE);
		
		if (sharedPrefs != null && sharedPrefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	
	static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}


	/**
	 * Handles one queued intent at a time on the worker thread; a null intent or one without an
	 * action is ignored.
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		String action;
		if (intent != null && (action = intent.getAction()) != null)
		{
			if ("com.draralio.audio.bible.kjv.offline.Audio83066.PlaylistManager.action.LOAD".equals(action))
			{
				// LOADING is stored first so isLoadingOrExpanding reports true for the whole read.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
				// Default limit is 24*60*60*1000 = 86,400,000 ms, one day.
				final long maxFileAgeMillis = intent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L*60L*60L*1000L);
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, (String)null);
				}
				else
				{
					// loadPlaylist can return a playlist even if CANCEL arrived meanwhile; the
					// check below then drops it and reports CANCELLED_LOADING on the ERROR
					// broadcast.
					final Playlist loadedPlaylist = loadPlaylist(filename, maxFileAgeMillis);
					// broadcast only if not cancelled
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, (String)null);
					}
					else if (loadedPlaylist != null) 
					{
						if (loadedPlaylist != null)
						{
							final Intent broadcast = new Intent();
							broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83066.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The static playlist is replaced only on success, so a failed, stale
							// or cancelled load keeps the previous one.
							currentPlaylist = loadedPlaylist;
							broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
					else
					{
						final Intent broadcast = new Intent();
						broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						
						// STATUS tells receivers why nothing loaded: NOT_FOUND, STALE,
						// or ERROR_LOADING.
						broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83066.PlaylistManager.action.EXPAND".equals(action))
			{
				// Without a playlist from a prior LOAD or setCurrentPlaylist, EXPAND fails at once
				// with ERROR_EXPANDING and an ERROR broadcast that carries only STATUS.
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist loadedPlaylist = currentPlaylist;
				String filename = null;
				String playlistId = null;
				if (loadedPlaylist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(filename, playlistId);
				}
				else
				{
					playlistId = loadedPlaylist.getId();
					// The four extras are resource ids of string arrays handed together to the
					// expander; each defaults to 0 when absent.
					final int tracksFilesResId = intent.getIntExtra(("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID"), 0);
					final int tracksTitlesResId = intent.getIntExtra(("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID"), 0);
					final int tracksDescsResId = intent.getIntExtra(("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID"), 0);
					final int tracksTypesResId = intent.getIntExtra(("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID"), 0);

					filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
					// A save is requested only when SAVE_AFTER_EXPANDING is true and the filename
					// is not empty; savePlaylist repeats its own filename checks.
					final boolean saveAfterExpanding =
							(!"".equals(filename)
							&& intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// A CANCEL received before this point skips the expansion and is reported
					// here; the later checks test status so no second ERROR is sent.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, loadedPlaylist.getId());
						loadedPlaylist = null;
					}
					else if (loadedPlaylist != null)
					{
						final Resources ctxtRes = getResources();
						if (ctxtRes != null)
						{
							// Kept in the expander field so CANCEL and onDestroy can stop it while
							// build runs.
							expander = new PlaylistExpander(loadedPlaylist.getId(), loadedPlaylist.getName());
							if (expander != null)
							{
								String[] files = ctxtRes.getStringArray(tracksFilesResId);
								String[] titles = ctxtRes.getStringArray(tracksTitlesResId);
								String[] descs = ctxtRes.getStringArray(tracksDescsResId);
								String[] types = ctxtRes.getStringArray(tracksTypesResId);

								// The expanded playlist keeps the current one's id, name and
								// description but takes its tracks from the resource arrays.
								loadedPlaylist = expander.setDescription(loadedPlaylist.getDescription())
										.setTracks(files, titles, descs, types)
										.build();
							}
							else
								loadedPlaylist = null;
						}
						else
							loadedPlaylist = null;
					}

					// broadcast only if not cancelled
					if (status != PlaylistStatus.CANCELLED_EXPANDING && expander != null && expander.isCancelled())
					{
						// Reached when the expander was cancelled during build and no cancellation
						// had been reported earlier.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, playlistId);
					}
					else if (loadedPlaylist != null)
					{
						// EXPANDED is persisted before the broadcast so a receiver calling
						// getStatus already sees it.
						setStatus(PlaylistStatus.EXPANDED);
						if (loadedPlaylist != null)
						{
							final Intent broadcast = new Intent();
							broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83066.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							
							// A later SAVE intent will write this expanded version, since it now
							// replaces the static playlist.
							currentPlaylist = loadedPlaylist;
							broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.getId());
							sendBroadcast(broadcast);
						}
						
						// Saving follows the EXPANDED broadcast and moves status on to SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding)
							savePlaylist(loadedPlaylist, filename);
					}
					else if (status != PlaylistStatus.CANCELLED_EXPANDING)
					{
						// Covers the cases that left loadedPlaylist null without a cancellation
						// having been reported.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String)null, playlistId);
					}
				}
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83066.PlaylistManager.action.SAVE".equals(action))
			{
				// SAVING is set here too, so status moves even when savePlaylist rejects its input
				// and goes straight to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83066.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancellation is handled in onStartCommand()
			}
		}
	}
	

	/**
	 * Success sets SAVED and sends PLAYLIST_SAVED; a null playlist, a null or empty filename, or
	 * an IOException all end in ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(playlist);
			if (playlistFile == null) return;
			
			try
			{
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				final Intent broadcast = new Intent();
				broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83066.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				
				broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);

				// Returning here keeps the success path from reaching the error report below.
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, (String)null);
	}
	
	
	/**
	 * commit writes synchronously, so the stored value is in place before any broadcast that
	 * follows this call.
	 */
	private void setStatus(final PlaylistStatus curStatus)
	{
		status = curStatus;
		final SharedPreferences sharedPrefs =
				getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83066.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			final SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", curStatus.name());
				editor.commit();
			}
		}
	}
	

	/**
	 * Every failure goes out on one ERROR action; STATUS, read from the field, tells receivers
	 * which step failed, and filename and playlist id are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent broadcast = new Intent();
		broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83066.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			
		broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		sendBroadcast(broadcast);
	}
	
	
	/**
	 * These helpers read the persisted status, so they report the last recorded step even after
	 * the service has stopped.
	 */
	static boolean isExpanding(final ContextWrapper arg)
	{
		return (getStatus(arg) == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isLoadingOrExpanding(final ContextWrapper arg)
	{
		final PlaylistStatus dataStatus = getStatus(arg);
		return (dataStatus == PlaylistStatus.LOADING
				|| dataStatus == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isSavingOrExpanding(final ContextWrapper arg)
	{
		final PlaylistStatus dataStatus = getStatus(arg);
		return (dataStatus == PlaylistStatus.SAVING
				|| dataStatus == PlaylistStatus.EXPANDING);
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	
	@Override
	public void onDestroy()
	{
		// While status is SAVING the storage object is left unmarked so a save can finish;
		// otherwise a pending or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
				playlistFile.state = TaskState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
	 * is still busy with an earlier intent; the CANCEL intent still reaches onHandleIntent, which
	 * does nothing with it.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		String action;
		if (intent != null && (action = intent.getAction()) != null)
		{
			if ("com.draralio.audio.bible.kjv.offline.Audio83066.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				if (playlistFile != null)
					playlistFile.state = TaskState.CANCELLED;
				
				if (expander != null)
					expander.cancel();
				
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
