/*
 * Runs playlist load, expand and save requests one at a time on a background worker, choosing the
 * work by intent action, and reports each outcome by broadcast. Each step records a PlaylistStatus
 * both in a field and in private shared preferences, so the static query methods can read progress
 * from any component. The working playlist lives in a static field: LOAD and EXPAND replace it on
 * success, and EXPAND and SAVE read it, so a playlist must be loaded or set before either runs. A
 * CANCEL request is acted on in onStartCommand, which flags cancellation and cancels the active
 * storage or expander task before stopping the service.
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

/**
 * Background service that loads, expands and saves playlists and reports
 * the outcome through broadcasts.
 */
public class Audio83064_PlaylistManager extends IntentService
{
	// @formatter:off

	private static Playlist  currentPlaylist;

	/**
	 * Set from onStartCommand while onHandleIntent runs on the worker thread, hence volatile; it
	 * is checked after a load and before an expansion starts.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Holds the latest expander so onStartCommand and onDestroy can cancel it; a LOAD also checks
	 * it for cancellation.
	 */
	private
	volatile PlaylistExpander playlistExpander;

	/**
	 * Holds the latest load or save task; each loadPlaylist and savePlaylist call replaces it, and
	 * the cancel paths set its state directly.
	 */
	private
	volatile PlaylistStorage  playlistStore;

	/**
	 * Mirrors the last status written by setStatus; broadcastError and the not-loaded broadcast
	 * read it, and onDestroy uses it to leave a save running.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio83064_PlaylistManager()
	{
		// The name labels the IntentService worker thread.
		super("Audio83064_PlaylistManager");
	}

	/**
	 * @return the playlist currently held in memory
	 */
	static Playlist getCurrentPlaylist()
	{
		// Static, so the playlist outlives a single service instance and is shared across the
		// process; it is null until a load, an expansion or setCurrentPlaylist supplies one.
		return currentPlaylist;
	}

	/**
	 * @param file
	 * @param maxAge
	 * @return a playlist object loaded from disk
	 */
	private
	Playlist loadPlaylist(String file, long maxAge)
	{
		// Returns null for a stale, missing, unreadable, cancelled or failed file, and the status
		// records which. A cancelled load sets no status of its own and leaves whatever the caller
		// set; a failed load records ERROR_LOADING.
		Playlist p = null;

		playlistStore = new PlaylistStorage();

		if (playlistStore != null) {
			try {
				long p1 = System.currentTimeMillis();

				playlistStore.load(this, file);

				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// Age in milliseconds between the start of this load and the timestamp stored
					// with the file.
					long p3 = p1 - playlistStore.timestamp;
	
					// A maxAge of zero or less turns the age check off, and a future timestamp
					// (negative age) also counts as stale. With the 86400000 default, a file saved
					// 90000000 ms earlier is over the limit, so STALE is set and null is returned.
					if (maxAge > 0 && (p3 < 0 || p3 > maxAge))
						setStatus(PlaylistStatus.STALE);
					else {   // file is new enough
						// Reached only for a fresh file, after load finished without failure or
						// cancellation.
						p = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistStore.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException one because FileNotFoundException is
				// its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return p;
	}

	/**
	 * @param context
	 * @return the last status stored in the shared preferences
	 */
	static
	PlaylistStatus getStatus(ContextWrapper context)
	{
		// UNKNOWN is returned when nothing has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences p;

		// The preferences name must match the one setStatus writes to, or queries will only see
		// UNKNOWN.
		p = context.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83064.PlaylistManager", Context.MODE_PRIVATE);
		// valueOf needs the stored value to be an exact PlaylistStatus name; setStatus only ever
		// writes status.name(), which keeps that true.
		if (p != null && p.contains("STATUS"))
			status = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}

	/**
	 * @param playlist
	 */
	static
	void setCurrentPlaylist(Playlist playlist)
	{
		// Lets a caller supply the playlist that a later EXPAND or SAVE request works on.
		currentPlaylist = playlist;
	}

	/**
	 * @param playlist
	 * @param file
	 */
	private void savePlaylist(Playlist playlist, String file)
	{
		// A null playlist or a null or empty file name skips the save and ends on the ERROR_SAVING
		// path below.
		if (playlist != null && file != null && !"".equals(file)) {
			setStatus(PlaylistStatus.SAVING);

			// Replacing playlistStore makes this save the task CANCEL can reach; onDestroy leaves
			// it alone while the status is SAVING.
			playlistStore = new PlaylistStorage(playlist);

			if (playlistStore == null)
				return;  // should not happen

			try {
				playlistStore.save(this, file);
				// SAVED is recorded before the broadcast, so receivers that call getStatus see the
				// finished state.
				setStatus(PlaylistStatus.SAVED);

				Intent x = new Intent();
				x.setAction("com.draralio.audio.bible.kjv.offline.Audio83064.PlaylistManager.broadcast.PLAYLIST_SAVED");
				x.addCategory(Intent.CATEGORY_DEFAULT);
				x.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", file);

				sendBroadcast(x);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}    // fall through only when an error ocurred
		// Reached on a missing argument or an IOException from save; the status is set first
		// because broadcastError reads it.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(file, null);
	}

	/**
	 * @param status
	 */
	private
	void setStatus(PlaylistStatus status)
	{
		SharedPreferences p;
		
		// save the status so It can be queryied by other activities
		this.status = status;
		
		// Uses the same preferences name as getStatus; changing one without the other breaks the
		// static queries.
		p = getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83064.PlaylistManager", Context.MODE_PRIVATE);

		if (p != null) {
			SharedPreferences.Editor e = p.edit();
			
			if (e != null) {
				e.putString("STATUS", status.name());
				// commit writes synchronously, so the status is stored before this method returns
				// and before any broadcast that follows.
				e.commit();
			}
		}    
	}

	/**
	 * @param file
	 * @param playlist
	 */
	private
	void broadcastError(String file, String playlist)
	{
		Intent x = new Intent();
		x.setAction("com.draralio.audio.bible.kjv.offline.Audio83064.PlaylistManager.broadcast.ERROR");
		x.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the status field, so setStatus must run before this call for the extra to describe
		// the failure.
		x.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());

		// The filename and playlist id extras are added only when given, so receivers must handle
		// either being absent.
		if (file != null)
			x.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", file);

		if (playlist != null)
			x.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlist);

		sendBroadcast(x);
	}

	/**
	 * @param context
	 * @return true if the playlist is expanding
	 */
	static
	boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		
		// Reflects the last persisted status, which stays in place until the next setStatus call.
		return (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * @param context
	 * @return true if the playlist is either loading or expanding
	 */
	static
	boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * @param context
	 * @return true if the playlist is either saving or expanding
	 */
	static
	boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public
	void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public
	void onDestroy()
	{
		// A storage task is marked cancelled only when the status is not SAVING, so a pending or
		// running save is allowed to finish.
		if (status != PlaylistStatus.SAVING) {     // never cancel saving
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status.
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()) ) {
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected
	void onHandleIntent(Intent intent)
	{
		// IntentService calls this on its single worker thread with one queued intent at a time,
		// so LOAD, EXPAND and SAVE do not overlap within one instance.
		if(intent != null) {
			String action = intent.getAction();
			
			if ("com.draralio.audio.bible.kjv.offline.Audio83064.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
					
				final String file = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
				// Without the extra, the file may be at most one day old (24 × 3600000 ms);
				// passing 0 or less accepts any age.
				final long maxage = intent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// An empty or missing name reports ERROR_LOADING without touching storage.
				if (file == null || "".equals(file)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(file, null);
				}
				else {
					Playlist playlist = loadPlaylist(file, maxage);
	
					// Cancellation takes priority over the result: the flag, a cancelled storage
					// task or a cancelled leftover expander all give CANCELLED_LOADING, even when
					// a playlist was read.
					if (cancelled || playlistStore != null && playlistStore.isCancelled() || playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(file, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent x = new Intent();
							x.setAction("com.draralio.audio.bible.kjv.offline.Audio83064.PlaylistManager.broadcast.PLAYLIST_LOADED");
							x.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Stored before sending, so a receiver that calls getCurrentPlaylist
							// gets the new playlist.
							currentPlaylist = playlist;

							x.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", file);
							 
							sendBroadcast(x);
						}
					}
					else {		// load failed 
						Intent x = new Intent();
						x.setAction("com.draralio.audio.bible.kjv.offline.Audio83064.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						x.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist recorded, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						x.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
						x.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", file);
						
						sendBroadcast(x);
					}
				}
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83064.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion starts from the current playlist; without one, the final else reports
				// ERROR_EXPANDING with no ids.
				final Playlist playlist = currentPlaylist;
				Playlist newPlaylist = null;
				
				if(playlist != null) {
					final String playlistId = playlist.getId();
					// Each of the four ids must name a string-array resource for getStringArray
					// below; the 0 default names none.
					int filesId = intent.getIntExtra( "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",  0);
					int titlesId = intent.getIntExtra( "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descIds = intent.getIntExtra( "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesId = intent.getIntExtra( "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",  0);
					final String file = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
					// Only an empty string blocks saving. A missing FILENAME with
					// SAVE_AFTER_EXPANDING set still calls savePlaylist, which then reports
					// ERROR_SAVING.
					boolean saveafter = "".equals(file) == false && intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					// A cancel that arrived earlier stops the request before any resources are
					// read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if(playlist != null) {
						Resources resources = getResources();
						
						if(resources != null) {
							// Stored in the field before building, so a CANCEL arriving during the
							// build can reach it.
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
							
							if(playlistExpander != null) {
								String[] BuiltinFiles = resources.getStringArray(filesId);
								String[] BuiltinFilesTitles = resources.getStringArray(titlesId);
								String[] BuiltinFilesDescriptions = resources.getStringArray(descIds);
								String[] BuiltinFilesTrackTypes = resources.getStringArray(typesId);
								
								newPlaylist = playlistExpander.setDescription(playlist.getDescription())
										.setTracks(BuiltinFiles, BuiltinFilesTitles, BuiltinFilesDescriptions, BuiltinFilesTrackTypes)
										.build();
							}
						}
					}
					
					// Cancellation is checked before the result, so a playlist built by a
					// cancelled expander is dropped.
					if(playlistExpander != null && playlistExpander.isCancelled()) {    	// expansion interrupted
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if(newPlaylist != null) {	// expansion successful
						setStatus(PlaylistStatus.EXPANDED);
						
						if (newPlaylist != null) {
							
							Intent x = new Intent();
							x.setAction("com.draralio.audio.bible.kjv.offline.Audio83064.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							x.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Replaced before the broadcast, so receivers read the expanded
							// playlist.
							currentPlaylist = newPlaylist;
	
							x.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							 
							sendBroadcast(x);
						}
						
						// The save runs after the EXPANDED broadcast, so receivers see the
						// expanded event first and SAVED or ERROR_SAVING afterwards.
						if (saveafter)
							savePlaylist(newPlaylist, file);
					}
					else {		// unspecified error
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {		// unspecified error
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83064.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again and then either SAVED or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
					
				final Playlist playlist = currentPlaylist;
				final String file = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
				
				savePlaylist(playlist, file);
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83064.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}
	
	@Override
	public
	int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null) {
			String action = intent.getAction();
			
			// Runs on the main thread as each intent arrives, before it is queued, so cancellation
			// takes effect while the worker is still busy.
			if ("com.draralio.audio.bible.kjv.offline.Audio83064.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				
				if(playlistStore != null)
					playlistStore.state = TaskState.CANCELLED;
				
				if(playlistExpander != null)  
					playlistExpander.cancel();

				// Stopping leads to onDestroy, which cancels any task still pending or running.
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, and onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

	// @formatter:on

}
