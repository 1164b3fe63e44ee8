/*
 * Handles playlist jobs on an IntentService worker thread, taking one queued intent at a time and
 * broadcasting each outcome. LOAD reads a saved playlist with PlaylistStorage and refuses it when
 * its timestamp is older than the allowed age. EXPAND rebuilds the current playlist from four
 * string-array resources with PlaylistExpander and can then save it, while SAVE writes the current
 * playlist out. The playlist moves between jobs and to receivers through the static
 * loadedPlaylist, with broadcasts carrying only a filename, playlist ID or status. Each status
 * change is committed to a private preferences file that the static helpers read, and CANCEL is
 * handled in onStartCommand before the queue.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83054_PlaylistManager extends IntentService
{
	// intent start commands
	public static final String ACTION_LOAD = "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.action.CANCEL";

	// broadcast flags 
	public static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager.broadcast.ERROR";

	// broadcast extras
	public static final String EXTRA_PLAYLIST_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILENAME = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// preferences
	public static final String PREFS_FILE = "com.draralio.audio.bible.kjv.offline.Audio83054.PlaylistManager";

	// preferences keys
	public static final String PREFS_STATUS = "STATUS";

	/**
	 * Load or save task in progress, replaced by each loadPlaylist or savePlaylist call; it is
	 * volatile because main-thread callbacks read it too.
	 */
	private volatile PlaylistStorage playlistStore;
	/**
	 * Expander from the latest EXPAND; the LOAD branch also checks it for cancellation.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Once a CANCEL sets this, it stays set for this instance, so every later LOAD or EXPAND it
	 * handles finishes as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Latest status as held in memory; broadcastError and onDestroy use this copy, not the
	 * preferences value.
	 */
	private volatile PlaylistStatus status;
	
	/**
	 * Shared static slot that outlives the service instance; receivers read it after a broadcast,
	 * successful LOAD and EXPAND jobs overwrite it, and EXPAND and SAVE take their input from it.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * The string given to super becomes the worker thread name; the UNKNOWN status is not
	 * persisted until setStatus runs.
	 */
	public Audio83054_PlaylistManager()
	{
		super("Audio83054_PlaylistManager");

		playlistStore = null;
		expander = null;

		status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}

	/**
	 * Yields the playlist only when it loads and is young enough, else null; status records FRESH,
	 * STALE, NOT_FOUND or ERROR_LOADING. A maxAge of 0 or less skips the age test.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		playlistStore = new PlaylistStorage();
		if (playlistStore != null)
		{
			try
			{
				// Read before loading so the loading time itself is not counted in the age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// If the store reports cancelled or failed without throwing, status becomes
				// ERROR_LOADING and null is returned.
				if (playlistStore.isCancelled() || playlistStore.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					long age = now - playlistStore.timestamp;
					// Example: with maxAge 86400000, a playlist stored 3600000 ms ago has age
					// 3600000, within the limit, so it is returned as FRESH; a timestamp ahead of
					// now makes age negative and gives STALE.
					if (maxAge > 0L && (age < 0L || age > maxAge))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// A missing file gives NOT_FOUND; this catch must stay above the IOException one,
				// since FileNotFoundException extends it.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Gives the last status any instance persisted, or UNKNOWN if the key was never written.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, MODE_PRIVATE); // file location - /data/data/package name/shared_prefs/<PREFS_FILE_NAME>.xml
		if (prefs != null && prefs.contains(PREFS_STATUS))
		{
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Installs the playlist that later EXPAND or SAVE intents will act on.
	 */
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename yields ERROR_SAVING plus an error broadcast. A
	 * valid request moves through SAVING to SAVED with BROADCAST_PLAYLIST_SAVED, or to
	 * ERROR_SAVING with BROADCAST_ERROR when the write throws an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			// something seriously went wrong... 
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field so a cancel or onDestroy during the write can reach this task.
			playlistStore = new PlaylistStorage(playlist);
			if (playlistStore == null)
			{
				return;
			}

			try
			{
				playlistStore.save(this, filename);

				// saved successfully...
				setStatus(PlaylistStatus.SAVED);

				// notify success
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Sets the field and persists the name; commit() writes synchronously, so the is* helpers read
	 * the new value as soon as it returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(PREFS_FILE, MODE_PRIVATE); // file location - /data/data/package name/shared_prefs/<PREFS_FILE_NAME>.xml
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREFS_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reports whatever status the field holds, so setStatus must come first; null filename or
	 * playlistId are simply left out.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * The helpers query preferences, not a live instance, so they answer even when the service is
	 * not running.
	 */
	static boolean isExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Also true while a SAVE intent runs, because its branch sets SAVING before calling
	 * savePlaylist.
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Unless status is SAVING, a pending or running storage task is marked CANCELLED. A pending or
	 * running expander is cancelled in every case.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING)
		{
			// a save in progress is left to finish
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
			{
				playlistStore.state = TaskState.CANCELLED;
			}
		}

		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order; each action first records
	 * an in-progress status for the helpers to see.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				Playlist playlist = null;

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The maximum age defaults to 86400000 ms, one day, when the extra is absent.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (filename == null || "".equals(filename))
				{
					// something seriously went wrong... 
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					playlist = loadPlaylist(filename, maxAge);
					// Tested after the load, so a cancel that arrives mid-load replaces the status
					// loadPlaylist left; an expander cancelled during an earlier EXPAND on this
					// instance also counts.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							// notify success
							Intent broadcastIntent = new Intent();
							// Status stays FRESH from loadPlaylist, and the static field is set
							// before sendBroadcast, so receivers can read the playlist when they
							// get the broadcast.
							broadcastIntent.setAction(Audio83054_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = playlist; // receivers pick the playlist up via getLoadedPlaylist()
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// notify failure
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(Audio83054_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}

			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Takes the playlist published by a prior LOAD or setLoadedPlaylist; if there is
				// none, it fails immediately with ERROR_EXPANDING and no ID.
				final Playlist playlist = loadedPlaylist;
				if (playlist == null)
				{
					// something seriously went wrong... 
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					final String playlistID = playlist.getId();

					// A missing extra leaves its resource ID at 0.
					final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables saving. A null filename with the flag true still
					// calls savePlaylist, which ends with ERROR_SAVING.
					final boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist expandedPlaylist = null;

					// A cancel received earlier stops the job here, and the return skips
					// everything below.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
						return;
					}
					else
					{
						if (playlist != null)
						{
							final Resources resources = getResources();
							if (resources != null)
							{
								// The expander keeps the original ID, name and description and
								// takes the four resource arrays as tracks; storing it in the
								// field lets CANCEL and onDestroy reach it.
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								if (expander != null)
								{
									String[] files = resources.getStringArray(filesResID);
									String[] titles = resources.getStringArray(titlesResID);
									String[] descriptions = resources.getStringArray(descriptionsResID);
									String[] trackTypes = resources.getStringArray(trackTypesResID);
									expandedPlaylist = expander.setDescription(playlist.getDescription())
											.setTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}

					// A cancelled expander means CANCELLED_EXPANDING even when build produced a
					// playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null)
						{
							// notify success
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Audio83054_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							loadedPlaylist = expandedPlaylist; // receivers pick the playlist up via getLoadedPlaylist()
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}

						// The save comes after BROADCAST_PLAYLIST_EXPANDED, so receivers hear of
						// the expansion before the SAVED or ERROR broadcast.
						if (saveAfterExpanding)
						{
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else
					{
						// No result and no cancel means ERROR_EXPANDING.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// Saves the current contents of loadedPlaylist, whether or not they were expanded.
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlist = loadedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// nothing to do, cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * Called on the main thread as each intent arrives, before it is queued, so a CANCEL takes
	 * effect while the worker is busy. It sets the flag, marks both task objects cancelled and
	 * calls stopSelf; super still queues the CANCEL intent, which onHandleIntent then ignores.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;

			if (playlistStore != null)
			{
				// set state to cancelled to stop/prevent load/save (unless finished successfully)
				playlistStore.state = TaskState.CANCELLED;
			}

			if (expander != null)
			{
				expander.cancel();
			}

			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
