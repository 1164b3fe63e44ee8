/*
 * Handles LOAD, EXPAND, SAVE and CANCEL intents for playlists on an IntentService worker thread,
 * using its own preferences file and action and broadcast strings with the Audio83087 prefix. A
 * static currentPlaylist links the actions: a fresh load or a finished expansion sets it, and
 * expansion and saving read it. setStatus keeps the status field and the stored STATUS entry in
 * step, so the static helpers can answer without the service, and broadcasts carry each outcome.
 * CANCEL is caught in onStartCommand on the main thread and marks the loader and expander
 * cancelled.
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
public class Audio83087_PlaylistManager extends IntentService {
	/*-- Fields ----------------------------------------------------------------*/
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the main thread changes its state in onStartCommand or onDestroy while the
	 * worker may be loading or saving with it.
	 */
	private volatile PlaylistStorage playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Raised only by a CANCEL intent, and checked by the worker after a load and before an
	 * expansion.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the stored STATUS entry; error broadcasts take their STATUS extra from here.
	 */
	private volatile PlaylistStatus status=PlaylistStatus.UNKNOWN;

/*-- Constructor Methods --------------------------------------------------*/
public Audio83087_PlaylistManager() {
super("Audio83087_PlaylistManager");
}

/*-- Static accessors ------------------------------------------------------*/
static Playlist getCurrentPlaylist() {
return currentPlaylist;
}

/**
 * Yields a playlist only for a completed, uncancelled load within maxAge; every other outcome
 * returns null and leaves its cause in status.
 */
private Playlist loadPlaylist(String filename, long maxAge)
{
	Playlist playlist = null;
	playlistLoader=new PlaylistStorage();
	if (playlistLoader!=null) try
	{ long now=System.currentTimeMillis();
	/*-- A missing file is reported as NOT_FOUND. */
	playlistLoader.load(this, filename);
	// On cancel or failure nothing is returned; a failure sets ERROR_LOADING.
	if (!playlistLoader.isCancelled()&&
			!playlistLoader.isFailed())
	{ /*-- A negative age (timestamp in the future) also counts
		     as stale. */
		long age=now-playlistLoader.timestamp;
		// A maxAge of 0 or less skips the check. Example: with maxAge 3600000 and a timestamp
		// 7200000 ms old, age 7200000 exceeds the limit, so the result is STALE and null.
		if (maxAge>0&&(age<0||age>maxAge)) setStatus(PlaylistStatus.STALE);
		else
		{ playlist=playlistLoader.getPlaylist(this);
		setStatus(PlaylistStatus.FRESH);
		}
	} else if (playlistLoader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
	} catch (FileNotFoundException e)
	{ setStatus(PlaylistStatus.NOT_FOUND);
	} catch (IOException e)
	{ e.printStackTrace();
	// IOException is caught after its subclass FileNotFoundException, an order Java requires.
	setStatus(PlaylistStatus.ERROR_LOADING);
	}
	return playlist;
	}

/**
 * Static reader for the status that setStatus commits, returning UNKNOWN if none is stored. The
 * preferences name must stay equal to the one in setStatus.
 */
static PlaylistStatus readStatus(ContextWrapper context) {
PlaylistStatus currPlaylistStatus=PlaylistStatus.UNKNOWN;

SharedPreferences sharedPrefs=context.
getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager",
Context.MODE_PRIVATE);
if (sharedPrefs!=null) { /*-- Pull the recorded status --*/
if (sharedPrefs.contains("STATUS")) currPlaylistStatus=PlaylistStatus.
valueOf(sharedPrefs.getString("STATUS", currPlaylistStatus.name()));
}
return currPlaylistStatus;
}

/**
 * Sets the playlist that a later EXPAND or SAVE will use.
 */
static void setCurrentPlaylist(Playlist thePlaylist) {
currentPlaylist=thePlaylist;
}

/*-- Private methods -------------------------------------------------------*/
private void savePlaylist(Playlist thePlaylist, String playlistFile)
{
	// Invalid input and a failed save both fall through to the ERROR_SAVING broadcast at the end.
	if (thePlaylist!=null&&playlistFile!=null&&!"".
			equals(playlistFile))
	{ setStatus(PlaylistStatus.SAVING);
	// Held in the field so CANCEL can reach it; onDestroy leaves it alone while status is SAVING.
	playlistLoader=new PlaylistStorage(thePlaylist);
	try
	{ if (playlistLoader!=null)
	{ playlistLoader.save(this,playlistFile);
	setStatus(PlaylistStatus.SAVED);

	Intent intent=new Intent();
	intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.PLAYLIST_SAVED");
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",playlistFile);
	sendBroadcast(intent);
	// Skips the error status and broadcast that follow.
	return;
	}
	} catch (IOException e)
	{ e.printStackTrace();
	}
	}
			setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFile, null);
}

private void setStatus(PlaylistStatus newStatus)
{
	// The field changes first because broadcasts read it immediately after.
	status=newStatus;

	SharedPreferences sharedPrefs=getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager",
			Context.MODE_PRIVATE);
	if (sharedPrefs!=null)
	{ SharedPreferences.Editor prefsEditor=sharedPrefs.edit();
	if (prefsEditor!=null)
	{ prefsEditor.putString("STATUS",newStatus.name());
	// A synchronous write, so other components calling readStatus see it at once.
	prefsEditor.commit();
	}
	}}

/**
 * Sends the current status name, so callers set the status before calling. A null filename or id
 * is left out of the extras.
 */
private void broadcastError(String fromFilename, String fromPlaylistId)
{
	Intent intent=new Intent();
	intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.ERROR");
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS",status.name());
	if (fromFilename!=null)
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", fromFilename);	
	if (fromPlaylistId!=null)
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", fromPlaylistId);	
					sendBroadcast(intent);
	}

/*-- static convenience methods --------------------------------------------*/
static boolean isExpanding(ContextWrapper context)
{ return (readStatus(context)==PlaylistStatus.EXPANDING);
}

/**
 * True during EXPANDING as well as LOADING.
 */
static boolean isLoading(ContextWrapper context)
{ PlaylistStatus
currPlaylistStatus =readStatus(context);
return (currPlaylistStatus==PlaylistStatus.LOADING
||currPlaylistStatus==PlaylistStatus.EXPANDING);
}

static boolean isSavingOrExpanding(ContextWrapper context)
{ PlaylistStatus
currPlaylistStatus =readStatus(context);
return (currPlaylistStatus==PlaylistStatus.SAVING
||currPlaylistStatus==PlaylistStatus.EXPANDING);
}

@Override public void onCreate() {
super.onCreate();
}

@Override
public void onDestroy()
{
	/*-- Cancel a pending or running load, but never a save. */
	if (status!=PlaylistStatus.SAVING&&playlistLoader!=null&&
			(playlistLoader.isPending()||playlistLoader.isRunning()))
		playlistLoader.state = TaskState.CANCELLED;
	/*-- Cancel a pending or running expansion. */
	if (playlistExpander!=null&&(playlistExpander.isPending()||playlistExpander.isRunning()))
		playlistExpander.cancel();
	super.onDestroy(); 
	}

/**
 * Worker-thread entry point that handles intents one after another; LOAD, EXPAND and SAVE each
 * finish with a broadcast.
 */
@Override
protected void onHandleIntent(Intent theIntent)
{
	if (theIntent!=null) {
	final String action=theIntent.getAction();
	if ("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.action.LOAD"
	.equals(action)) {
	setStatus(PlaylistStatus.LOADING);

	final String filename=theIntent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
	// Defaults to 86400000 ms, which is one day.
	long maxAge=theIntent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
			86400000L);
			
	// An empty or missing filename goes straight to ERROR_LOADING.
	if (filename!=null&&!"".equals(filename))
	{ Playlist playlist=loadPlaylist(filename, maxAge);	
	/*-- Post-processing tasks: */
		if (cancelled||playlistLoader!=null&&playlistLoader.isCancelled
		()||playlistExpander!=null&&playlistExpander.isCancelled()) { setStatus(PlaylistStatus.CANCELLED_LOADING);
	broadcastError(filename, null); }
	else if (playlist!=null)
	{ if (playlist!=null)
	{ Intent intent=new Intent();
	intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.PLAYLIST_LOADED");
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	// Set before broadcasting, so PLAYLIST_LOADED receivers can fetch the playlist through
	// getCurrentPlaylist.
	currentPlaylist=playlist;
	intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
					filename);
	sendBroadcast(intent);
	}
		} else
		{ Intent intent=new Intent();
		// Sent for STALE, NOT_FOUND or ERROR_LOADING. The STATUS extra distinguishes them.
		intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS",
		status.name());
		intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",
		filename);
		sendBroadcast(intent);
		}
			} else { setStatus(PlaylistStatus.ERROR_LOADING);
	broadcastError(filename, null); }
	}
	
	else if ("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.action.EXPAND"
	.equals(action)) {
	setStatus(PlaylistStatus.EXPANDING);
	// A local copy of the static playlist that shadows the field inside this branch.
	Playlist currentPlaylist=getCurrentPlaylist();
	if (currentPlaylist!=null) { final String playlistId=currentPlaylist.getId();

	/*-- Extract expansion arrays if provided: */
	int fileResId=theIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
	int titlesResId=theIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
	int descResId=theIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	int typesResId=theIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	String savedPlaylistFilename=theIntent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
	// A null filename passes the empty-string test, so with the flag set savePlaylist runs and
	// reports ERROR_SAVING.
	boolean saveExpandedPlaylist=!"".equals(savedPlaylistFilename)&&theIntent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
			false);

	Playlist expandedPlaylist=null;
            // A CANCEL seen before expansion returns early without reading resources.
            if (cancelled) { setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	broadcastError(null, currentPlaylist.getId());
	return; }
            else
			{ /*-- Dynamic expansion: ----------------------------------------*/
				if (currentPlaylist!=null) { Resources resources=getResources();
	// Stored in the field before building, so onStartCommand can cancel it during the build.
	if (resources!=null) { playlistExpander=new PlaylistExpander(currentPlaylist.getId(),
	currentPlaylist.getName());
	if (playlistExpander!=null) { String[] files=resources.getStringArray(fileResId);
	String[] titles=resources.getStringArray(titlesResId);
	String[] descriptions=resources.getStringArray(descResId);
	String[] types=resources.getStringArray(typesResId);
	// Built from the current playlist's id, name and description plus the four resource arrays,
	// passed in files, titles, descriptions, types order.
	expandedPlaylist=playlistExpander.setDescription(currentPlaylist.getDescription())
			.setTracks(files, titles, descriptions, types)
			.build();
	}
	}
	}
            }
	
	/*-- Post-processing tasks: */
	if (playlistExpander!=null&&playlistExpander.isCancelled()) { setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	broadcastError(null, playlistId); } else if (expandedPlaylist!=null)
	{ setStatus(PlaylistStatus.EXPANDED);
	if (expandedPlaylist!=null)
	{ Intent intent=new Intent();
	intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	// The expanded playlist becomes the shared one before the broadcast, so later intents see it.
	Audio83087_PlaylistManager.currentPlaylist=expandedPlaylist;
	intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID",
	expandedPlaylist.getId());
	sendBroadcast(intent);
	}
	// Saving adds a second broadcast and moves status on to SAVED or ERROR_SAVING.
	if (saveExpandedPlaylist) savePlaylist(expandedPlaylist, savedPlaylistFilename);
	} else
	{ setStatus(PlaylistStatus.ERROR_EXPANDING);
	broadcastError(null, playlistId); }
	} else
	{ setStatus(PlaylistStatus.ERROR_EXPANDING);
	// With no current playlist, the error is sent without a filename or id.
	broadcastError(null, null); }

	}
	
	else if ("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.action.SAVE"
		.equals(action))
	{ setStatus(PlaylistStatus.SAVING);
	final String filename=theIntent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                // Writes the shared static playlist; a null playlist ends as ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
	}
	else if ("com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.action.CANCEL"
	.equals(action)) { /*-- Cancellation is handled in onStartCommand(). */ 
	}
}
}

/**
 * Called on the main thread for each intent before it is queued, so a CANCEL acts while other work
 * runs. super still queues the CANCEL intent, which then does nothing.
 */
@Override public int onStartCommand(Intent intent, int flags, int startId) {
if (intent!=null&&"com.draralio.audio.bible.kjv.offline.Audio83087.PlaylistManager.action.CANCEL".
equals(intent.getAction())) { cancelled=true;
if (playlistLoader!=null) playlistLoader.state=TaskState.CANCELLED;
if (playlistExpander!=null) playlistExpander.cancel();
stopSelf();
}
return super.onStartCommand(intent, flags, startId); }

}
