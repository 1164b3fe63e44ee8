/*
 * Runs playlist work on a background queue: LOAD reads a saved playlist file and checks its age,
 * EXPAND builds a full track list for the current playlist from string-array resources, and SAVE
 * writes the current playlist to a file. Each step records its progress through setStatus, which
 * keeps the value in a field and in private preferences so the static queries can read it from any
 * context. Results leave only as broadcasts with the default category, and the loaded or expanded
 * playlist is kept in one static field that all three actions share. A CANCEL intent is acted on
 * in onStartCommand on the main thread, so it can flag work that onHandleIntent is running on the
 * worker thread, and the volatile fields carry that signal between the two threads.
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

public class Audio83098_PlaylistManager extends IntentService
{
	/**
	 * Shared by every instance and by static callers: LOAD and EXPAND replace it on success, and
	 * EXPAND and SAVE read it, so EXPAND or SAVE before any load or setCurrentPlaylist call ends
	 * in an error status.
	 */
	private static Playlist	currentPlaylist;

	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared here, so each LOAD or EXPAND this instance
	 * handles afterwards ends as cancelled.
	 */
	private volatile boolean cancelled;

	private volatile PlaylistStorage storage;
	/**
	 * Mirrors the value last written to preferences; error and not-loaded broadcasts copy its name
	 * into the STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * Returns the playlist only when the load is neither cancelled nor failed and the file is
	 * fresh; every other outcome returns null and leaves the reason in status. The time is taken
	 * before loading, so read time does not count toward the age. Example: with maxAge 86400000
	 * and a file stamped 90000000 ms before now, the age exceeds maxAge, status becomes STALE and
	 * null is returned. A load that was cancelled without failing sets no status here, and the
	 * caller reports it as cancelled.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge)
	{
		Playlist pl = null;
		storage = new PlaylistStorage();
		if (storage != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				storage.load(this, fileName);

				if (!storage.isCancelled() && !storage.isFailed())
				{
					long age = now - storage.timestamp;
					// a non-positive maximum age means the file never goes stale
					if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						pl = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (storage.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException fnfe)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}


	/**
	 * Lets other components poll progress without an instance of the service; returns UNKNOWN
	 * until a status has been stored.
	 */
	static PlaylistStatus loadStatus(ContextWrapper _context)
	{
		PlaylistStatus stat = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = _context.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS")))
		{
			stat = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return stat;
	}


	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	/**
	 * Writes pl to filePath and broadcasts PLAYLIST_SAVED with the file name. A null playlist, a
	 * null or empty path, or an IOException falls through to ERROR_SAVING and an error broadcast
	 * carrying the path.
	 */
	private void savePlaylist(Playlist pl, String filePath)
	{
		if ((pl != null) && (filePath != null) && (!"".equals(filePath)))
		{
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStorage(pl);
			if (storage != null)
			{
				try
				{
					storage.save(this, filePath);
					setStatus(PlaylistStatus.SAVED);

					// broadcast intent to result receivers, if any
					Intent response = new Intent();
					response.setAction("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.broadcast.PLAYLIST_SAVED");
					response.addCategory(Intent.CATEGORY_DEFAULT);

					response.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filePath);
					sendBroadcast(response);
					// Returning here skips the shared failure ending below, which every other path
					// reaches.
					return;
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filePath, null);
	}


	/**
	 * commit writes synchronously, so the stored value is in place before the following broadcast
	 * is sent and before static queries run.
	 */
	private void setStatus(PlaylistStatus stat)
	{
		this.status = stat;
		SharedPreferences prefs = this.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", stat.name());
				editor.commit();
			}
		}
	}


	/**
	 * Builds the broadcast from the current status, so setStatus must be called first; the file
	 * name and playlist ID extras are added only when non-null.
	 */
	private void broadcastError(String filePath, String playlistID)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
		if (filePath != null)
		{
			errorIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filePath);
		}
		if (playlistID != null)
		{
			errorIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(errorIntent);
	}


	/**
	 * Each of these helpers reads preferences again on every call.
	 */
	static boolean isExpanding(ContextWrapper _context)
	{ return (loadStatus(_context) == PlaylistStatus.EXPANDING); }

	static boolean isLoadingOrExpanding(ContextWrapper _context)
	{
		PlaylistStatus stat = loadStatus(_context);
		return (stat == PlaylistStatus.LOADING) || (stat == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper _context)
	{
		PlaylistStatus stat = loadStatus(_context);
		return (stat == PlaylistStatus.SAVING) || (stat == PlaylistStatus.EXPANDING);
	}


	public Audio83098_PlaylistManager()
	{
		super("Audio83098_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// On teardown a storage task is flagged cancelled unless the status shows a save under
		// way, which is left to finish; a pending or running expander is always cancelled.
		if ((status != PlaylistStatus.SAVING) && (storage != null) && (storage.isPending() || storage.isRunning()))
		{
			storage.state = TaskState.CANCELLED;
		}

		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent)
	{
		// A null intent or an unrecognised action does nothing.
		if (workIntent != null)
		{
			String action = workIntent.getAction();
			if ("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				// get the file name from the intent
				String filePath = workIntent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");

				// get the maximum age of the file from the intent
				long maxAge = workIntent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// Without a MAX_AGE extra the limit is 86400000 ms, one day. An absent or empty
				// file name is reported as ERROR_LOADING without trying to load.
				if ((filePath != null) && (!"".equals(filePath)))
				{
					// read the file
					Playlist pl = loadPlaylist(filePath, maxAge);

					// broadcast intent to result receivers, if any
					if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()))
					{
						if (pl != null)
						{
							if (pl != null)
							{
								Intent response = new Intent();
								response.setAction("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.broadcast.PLAYLIST_LOADED");
								response.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist becomes current before PLAYLIST_LOADED is sent, so
								// receivers can fetch it at once through getCurrentPlaylist.
								currentPlaylist = pl;
								response.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filePath);
								sendBroadcast(response);
							}
						}
						else
						{
							// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
							// ERROR_LOADING.
							Intent failIntent = new Intent();
							failIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							failIntent.addCategory(Intent.CATEGORY_DEFAULT);
							failIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
							failIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filePath);
							sendBroadcast(failIntent);
						}
					}
					else
					{
						// Taken when a CANCEL arrived at any point, even if the load itself
						// finished; whatever was loaded is dropped and currentPlaylist stays
						// unchanged.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filePath, null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filePath, null);
				}
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion starts from whatever playlist is current; without one the result is
				// ERROR_EXPANDING with neither ID nor file name in the broadcast.
				Playlist srcPL = currentPlaylist;

				if (srcPL != null)
				{
					String plID = srcPL.getId();
					// The four extras name string-array resources holding files, titles,
					// descriptions and track types, which are passed to the expander together.
					int filesID = workIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesID = workIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsID = workIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesID = workIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filePath = workIntent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
					// Saving is off for an empty file name. A null name still reads the extra, and
					// savePlaylist then rejects it with ERROR_SAVING.
					boolean saveWhenDone = (!"".equals(filePath)) ?
						workIntent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) : false;

					Playlist expandedPlaylist = null;

					// A cancel that came before expansion began ends the request here, before any
					// resource is read.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, srcPL.getId());
						return;
					}
					else if (srcPL != null)
					{
						Resources res = getResources();
						if (res != null)
						{
							// The expander starts from the source playlist's ID and name; its
							// output replaces the source only if the build yields a playlist and
							// was not cancelled.
							expander = new PlaylistExpander(srcPL.getId(), srcPL.getName());
							if (expander != null)
							{
								String[] files = res.getStringArray(filesID);
								String[] titles = res.getStringArray(titlesID);
								String[] descriptions = res.getStringArray(descriptionsID);
								String[] trackTypes = res.getStringArray(trackTypesID);
								expandedPlaylist = expander.setDescription(srcPL.getDescription())
										.setTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Checked before the result, so a cancelled expander never publishes a
					// playlist even when build returned one.
					if ((expander != null) && (expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plID);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						// broadcast intent to result receivers, if any
						if (expandedPlaylist != null)
						{
							Intent response = new Intent();
							response.setAction("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							response.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							response.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(response);
						}

						// Runs after the EXPANDED broadcast, so receivers hear of the new playlist
						// first; status then moves from EXPANDED through SAVING to SAVED or
						// ERROR_SAVING.
						if (saveWhenDone)
						{
							savePlaylist(expandedPlaylist, filePath);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plID);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.action.SAVE".equals(action))
			{
				// SAVING is written here and again inside savePlaylist, which always works on
				// currentPlaylist.
				setStatus(PlaylistStatus.SAVING);

				// get the file name from the intent
				String filePath = workIntent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filePath);
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs as each intent arrives, before it is queued, so a CANCEL reaches work already running
	 * in onHandleIntent instead of waiting behind it. The CANCEL still goes on to super, and once
	 * queued it does nothing.
	 */
	@Override
	public int onStartCommand(Intent workIntent, int flags, int startId)
	{
		// check intent for cancellation signal
		if ((workIntent != null) && ("com.draralio.audio.bible.kjv.offline.Audio83098.PlaylistManager.action.CANCEL".equals(workIntent.getAction())))
		{
			// set cancelled flag and stop self
			cancelled = true;
			if (storage != null) storage.state = TaskState.CANCELLED;
			if (expander != null)
			{
				expander.cancel();
			}
			stopSelf();
		}

		return super.onStartCommand(workIntent, flags, startId);
	}
}
