/*
 * Runs playlist jobs on an IntentService worker thread, one queued intent at a time. LOAD reads a
 * stored playlist and checks its age. EXPAND rebuilds the current playlist from four resource
 * string arrays and may save it. SAVE writes the current playlist to a file. The static
 * currentPlaylist links these actions: a fresh load or a finished expansion sets it, and expansion
 * and saving read it. Each action records its progress both in a field and in a private
 * preferences file, so the static readStatus helpers can report it to other components, and each
 * outcome goes out as a broadcast. A CANCEL intent is acted on in onStartCommand on the main
 * thread, which sets flags that the worker checks around its load and expansion steps.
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

/** Worker thread to take care offline queued processing of data. Queue managed by the system. */
public class Audio83086_PlaylistManager extends IntentService
{
	/*-- Fields ----------------------------------------------------------------*/
	private static Playlist currentPlaylist;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and mark this task
	 * cancelled while the worker thread may still be using it; a new instance replaces it on every
	 * load and save.
	 */
	private volatile PlaylistStorage playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL intent; the worker tests it after loading and before expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * Last value given to setStatus. broadcastError and the PLAYLIST_NOT_LOADED broadcast copy its
	 * name, and onDestroy reads it to spare a save in progress.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/*-- Constructor Methods --------------------------------------------------*/
	public Audio83086_PlaylistManager()
	{
		// The name is given to the IntentService worker thread.
		super("Audio83086_PlaylistManager");
	}

	/*-- Static accessors ------------------------------------------------------*/
	static Playlist getCurrentPlaylist()
	{
		// Static, so the worker thread writes it while other components may read it here.
		return currentPlaylist;
	}

	

	/**
	 * Returns the playlist only when the load finished uncancelled and is fresh enough; otherwise
	 * it returns null and leaves the reason in status. A maxAge of zero or less turns the age
	 * check off.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;
		playlistLoader = new PlaylistStorage();
		if (playlistLoader != null)
			try
			{
				// The clock is read before the load, so time spent reading is not counted in the
				// age.
				long now = System.currentTimeMillis();
				/*-- A missing file is reported as NOT_FOUND. */
				playlistLoader.load(this, filename);
				// A cancelled or failed load returns null. A failed one sets ERROR_LOADING, so the
				// caller broadcasts PLAYLIST_NOT_LOADED carrying it.
				if (!playlistLoader.isCancelled() && !playlistLoader
						.isFailed())
				{
					/*-- A negative age (timestamp in the future) also counts
					     as stale. */
					long age = now - playlistLoader.timestamp;
					// Example: with maxAge 86400000 and a timestamp 90000000 ms before now, age is
					// 90000000, which is over the limit, so STALE is set and null returned without
					// building the playlist.
					if (maxAge > 0 && (age < 0 || age > maxAge))
						setStatus(PlaylistStatus.STALE);
					else
					{
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistLoader.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e)
			{
				// This catch must stay ahead of the IOException one, its superclass, or the code
				// would not compile.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		// A load that was cancelled without failing still has status LOADING here; onHandleIntent
		// then sets CANCELLED_LOADING.
		return playlist;
	}

	/**
	 * Reads the status last committed by setStatus from the same private preferences file, so it
	 * works without a running service instance. It returns UNKNOWN when nothing is stored; a
	 * stored name matching no PlaylistStatus constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus currPlaylistStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences sharedPrefs = context
			.getSharedPreferences(
								  "com.draralio.audio.bible.kjv.offline.Audio83086.PlaylistManager",
								  Context.MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			/*-- Pull the recorded status --*/
			if (sharedPrefs.contains("STATUS"))
				currPlaylistStatus = PlaylistStatus
					.valueOf(sharedPrefs.getString("STATUS", currPlaylistStatus.name()));
		}
		return currPlaylistStatus;
	}

	/**
	 * Lets other code put a playlist in place for a later EXPAND or SAVE intent.
	 */
	static void setCurrentPlaylist(Playlist thePlaylist)
	{
		currentPlaylist = thePlaylist;
	}

	/*-- Private methods -------------------------------------------------------*/
	private void savePlaylist(Playlist thePlaylist, String playlistFile)
	{
		// A null playlist or a null or empty filename skips straight to the ERROR_SAVING broadcast
		// at the end.
		if (thePlaylist != null && playlistFile != null
				&& !"".equals(playlistFile))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so CANCEL targets this save task; the SAVING status keeps
			// onDestroy from cancelling it.
			playlistLoader = new PlaylistStorage(thePlaylist);
			try
			{
				if (playlistLoader != null)
				{
					playlistLoader.save(this, playlistFile);
					setStatus(PlaylistStatus.SAVED);

					Intent intent = new Intent();
					intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83086.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", playlistFile);
					sendBroadcast(intent);
					// Returning here leaves the error status and broadcast below to bad input and
					// to an IOException from save.
					return;
				}
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFile, null);
	}

	private void setStatus(PlaylistStatus newStatus)
	{
		// The field is set before persisting, so a broadcast made right after this call reads the
		// new value.
		status = newStatus;

		SharedPreferences sharedPrefs = getSharedPreferences(
			"com.draralio.audio.bible.kjv.offline.Audio83086.PlaylistManager",
			Context.MODE_PRIVATE);
		if (sharedPrefs != null)
		{
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// status once this returns.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Callers must call setStatus first, because the STATUS extra is taken from the current field.
	 * A null filename or id leaves that extra out.
	 */
	private void broadcastError(String fromFilename, String fromPlaylistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83086.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
			"com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS",
			status.name());
		if (fromFilename != null)
			intent
				.putExtra(
						  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
						  fromFilename);
		if (fromPlaylistId != null)
			intent
				.putExtra(
						  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID",
						  fromPlaylistId);
		sendBroadcast(intent);
	}

	/*-- static convenience methods --------------------------------------------*/
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus currPlaylistStatus = readStatus(context);
		// EXPANDING counts as loading as well.
		return (currPlaylistStatus == PlaylistStatus.LOADING || currPlaylistStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus currPlaylistStatus = readStatus(context);
		return (currPlaylistStatus == PlaylistStatus.SAVING || currPlaylistStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		/*-- Cancel a pending or running load, but never a save. */
		if (status != PlaylistStatus.SAVING && playlistLoader != null
				&& (playlistLoader.isPending() || playlistLoader.isRunning()))
			playlistLoader.state = TaskState.CANCELLED;
		/*-- Cancel a pending or running expansion. */
		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, one intent at a time in arrival order. Every action but CANCEL
	 * ends in one broadcast, plus the save broadcast when an expansion is saved.
	 */
	@Override
	protected void onHandleIntent(Intent theIntent)
	{
		if (theIntent != null)
		{
			final String action = theIntent.getAction();
			if ("com.draralio.audio.bible.kjv.offline.Audio83086.PlaylistManager.action.LOAD"
				.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				final String filename = theIntent
					.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
				// The default age limit is 86400000 ms, which is 24 hours.
				long maxAge = theIntent
					.getLongExtra(
								  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
								  86400000L);

				if (filename != null && !"".equals(filename))
				{
					// Cancellation is tested after the load returns, so a CANCEL that arrived
					// during the load wins over any result.
					Playlist playlist = loadPlaylist(filename, maxAge);
					/*-- Post-processing tasks: */
					if (cancelled || playlistLoader != null
							&& playlistLoader.isCancelled() || playlistExpander != null
							&& playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent intent = new Intent();
							intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83086.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast, so receivers
							// calling getCurrentPlaylist get the new one; status stays FRESH.
							currentPlaylist = playlist;
							intent
								.putExtra(
										  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
										  filename);
							sendBroadcast(intent);
						}
					}
					else
					{
						// Covers STALE, NOT_FOUND and ERROR_LOADING. The STATUS extra tells them
						// apart.
						Intent intent = new Intent();
						intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83086.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent
							.putExtra(
									  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS",
									  status.name());
						intent
							.putExtra(
									  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
									  filename);
						sendBroadcast(intent);
					}
				}
				else
				{
					// A null or empty filename is reported as ERROR_LOADING without touching
					// storage.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}

			else if ("com.draralio.audio.bible.kjv.offline.Audio83086.PlaylistManager.action.EXPAND"
				.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// This local shadows the static field for the rest of the branch.
				Playlist currentPlaylist = getCurrentPlaylist();
				if (currentPlaylist != null)
				{
					final String playlistId = currentPlaylist.getId();

					/*-- Extract expansion arrays if provided: */
					int fileResId = theIntent
						.getIntExtra(
									 "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",
									 0);
					int titlesResId = theIntent
						.getIntExtra(
									 "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",
									 0);
					int descResId = theIntent
						.getIntExtra(
									 "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									 0);
					int typesResId = theIntent
						.getIntExtra(
									 "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									 0);
					String savedPlaylistFilename = theIntent
						.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
					// With a null filename, !"".equals(null) is true, so the flag alone decides,
					// and savePlaylist then reports ERROR_SAVING.
					boolean saveExpandedPlaylist = !"".equals(savedPlaylistFilename) && theIntent
						.getBooleanExtra(
										 "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										 false);

					Playlist expandedPlaylist = null;
					// The flag is checked before any resource is read, so an earlier CANCEL ends
					// the expansion at once.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					}
					else
					{
						/*-- Dynamic expansion: ----------------------------------------*/
						if (currentPlaylist != null)
						{
							Resources resources = getResources();
							if (resources != null)
							{
								// Stored in the field before building, so onStartCommand or
								// onDestroy can cancel it during the build.
								playlistExpander = new PlaylistExpander(
									currentPlaylist.getId(),
									currentPlaylist.getName());
								if (playlistExpander != null)
								{
									String[] files = resources
										.getStringArray(fileResId);
									String[] titles = resources
										.getStringArray(titlesResId);
									String[] descriptions = resources
										.getStringArray(descResId);
									String[] types = resources
										.getStringArray(typesResId);
									// The four arrays are passed in files, titles, descriptions,
									// types order; the result is built from the current playlist's
									// id, name and description.
									expandedPlaylist = playlistExpander.setDescription(currentPlaylist.getDescription())
											.setTracks( files, titles, descriptions, types)
											.build();
								}
							}
						}
					}

					/*-- Post-processing tasks: */
					if (playlistExpander != null
							&& playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null)
						{
							Intent intent = new Intent();
							intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83086.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the shared playlist before broadcasting, so the next SAVE
							// or EXPAND works on the expanded one.
							Audio83086_PlaylistManager.currentPlaylist = expandedPlaylist;
							intent
								.putExtra(
										  "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID",
										  expandedPlaylist.getId());
							sendBroadcast(intent);
						}
						// Saving moves status from EXPANDED to SAVING and then to SAVED or
						// ERROR_SAVING, and sends its own broadcast.
						if (saveExpandedPlaylist)
							savePlaylist(expandedPlaylist, savedPlaylistFilename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// No playlist was loaded or set, so the error carries neither a filename nor
					// an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}

			else if ("com.draralio.audio.bible.kjv.offline.Audio83086.PlaylistManager.action.SAVE"
				.equals(action))
			{
				// Setting SAVING first means onDestroy already leaves the loader alone;
				// savePlaylist sets it again.
				setStatus(PlaylistStatus.SAVING);
				final String filename = theIntent
					.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
				// Saves the static shared playlist; if it is null, the result is ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83086.PlaylistManager.action.CANCEL"
				.equals(action))
			{
				/*-- Cancellation is handled in onStartCommand(). */
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
	 * effect while an earlier intent is still being handled.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null
			&& "com.draralio.audio.bible.kjv.offline.Audio83086.PlaylistManager.action.CANCEL"
				.equals(intent.getAction()))
		{
			cancelled = true;
			if (playlistLoader != null)
				playlistLoader.state = TaskState.CANCELLED;
			if (playlistExpander != null)
				playlistExpander.cancel();
			// The CANCEL intent is still handed to super below and queued, and onHandleIntent does
			// nothing with it.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
