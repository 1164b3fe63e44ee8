/*
 * Runs LOAD, EXPAND and SAVE intents for a playlist one at a time on the IntentService worker
 * thread, and broadcasts each result or error. All instances share one static working playlist.
 * LOAD reads it from storage, EXPAND rebuilds it from four string-array resources through a
 * PlaylistExpander, and SAVE writes it out, so EXPAND and SAVE need a prior LOAD or
 * setCurrentPlaylist. Every status change is committed to shared preferences, where the static
 * query helpers read it. CANCEL is handled on the main thread in onStartCommand, which flags the
 * running storage or expander task so the worker reports cancellation.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83059_PlaylistManager extends IntentService {
	
	/**
	 * The current load or save task and the current expansion task. They are volatile because the
	 * main thread cancels them in onStartCommand and onDestroy while the worker thread uses them.
	 */
	private volatile PlaylistStorage storage;
	private volatile PlaylistExpander expander;
	/**
	 * The latest status from setStatus. broadcastError sends it, and onDestroy checks it to spare
	 * a running save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent in onStartCommand.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Shared across instances and with callers of getCurrentPlaylist and setCurrentPlaylist; this
	 * class overwrites it only after a successful load or expansion.
	 */
	private static Playlist currentPlaylist;
	
	public Audio83059_PlaylistManager() {
		// The name becomes the name of the worker thread.
		super(Audio83059_PlaylistManager.class.getSimpleName()); 
	}

	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}
	
	
@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.draralio.audio.bible.kjv.offline.Audio83059.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
				// The default max age is 86,400,000 ms, or 24 hours; a value of zero or less makes
				// any stored playlist count as fresh.
				long maxAgeMilliseconds = intent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// A null or empty filename is reported as ERROR_LOADING without touching storage.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
					// Tested after load returns, because a CANCEL can arrive on the main thread
					// during the open; a playlist read in the meantime is then discarded.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83059.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before sending, since the broadcast holds only the filename
								// and receivers read the playlist through getCurrentPlaylist.
								currentPlaylist = playlist;
								broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						}
						else {
							Intent broadcast = new Intent();
							broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83059.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Passes on the reason that loadPlaylist recorded, such as NOT_FOUND
							// or STALE.
							broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83059.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Uses the playlist left by the last LOAD, EXPAND or setCurrentPlaylist; if there
				// is none, ERROR_EXPANDING is broadcast with no id.
				Playlist compactPlaylist = currentPlaylist;
				String playlistId;
				Playlist expandedPlaylist = null;
				if (compactPlaylist != null) {
					playlistId = compactPlaylist.getId();
					// Each extra must be the id of a string-array resource; an absent extra gives
					// 0, for which getStringArray throws Resources.NotFoundException.
					int versesOnlyResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
					int introductionsOnlyResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
					int versesAndIntroductionsResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int introductionsAndVersesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
					// Saving requires the SAVE_AFTER_EXPANDING flag and a name that is not empty;
					// a null filename passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A CANCEL that came in earlier ends the intent right after reporting
					// CANCELLED_EXPANDING, before any resources are read or an expander is
					// created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, compactPlaylist.getId());
						return;
					}
					else {
						if (compactPlaylist != null) {
							Resources res = getResources();
							if (res != null) {
								// Assigned to the field before build() runs so that the main
								// thread can cancel it through onStartCommand or onDestroy.
								expander = new PlaylistExpander(compactPlaylist.getId(), compactPlaylist.getName());
								if (expander != null) {
									String[] versesOnly = res.getStringArray(versesOnlyResId);
									String[] introductionsOnly = res.getStringArray(introductionsOnlyResId);
									String[] versesAndIntroductions = res.getStringArray(versesAndIntroductionsResId);
									String[] introductionsAndVerses = res.getStringArray(introductionsAndVersesResId);
									// If build() returns null, the expansion is reported below as
									// ERROR_EXPANDING.
									expandedPlaylist = expander.setDescription(compactPlaylist.getDescription())
											.setTracks(versesOnly, introductionsOnly, versesAndIntroductions, introductionsAndVerses)
											.build();
								}
							}
						}
					}
					// Cancellation takes precedence over any result returned by build().
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83059.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before broadcasting because the broadcast carries only the
							// id; receivers fetch the expanded playlist from getCurrentPlaylist.
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcast);
						}
						// The save follows the expansion broadcast, so PLAYLIST_EXPANDED always
						// reaches listeners before PLAYLIST_SAVED or the ERROR_SAVING error.
						if (saveAfterExpand) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
 
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83059.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set here and again in savePlaylist; a missing playlist or filename
				// ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(currentPlaylist, intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.draralio.audio.bible.kjv.offline.Audio83059.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
			
		}
	}

	/**
	 * Loads through a new PlaylistStorage and returns the playlist only if its stored timestamp is
	 * within the max age; otherwise it returns null with the cause in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist playlist = null;
		// Kept in the field so that a CANCEL or onDestroy can mark this load cancelled from the
		// main thread.
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// The time is taken before load(), so the duration of the open does not count
				// toward the age.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				// A cancelled open leaves status at LOADING and returns null; a failed one sets ERROR_LOADING.
				if (!storage.isCancelled() && !storage.isFailed()) {
					long previousLoadTime = storage.timestamp;
					long age = now - previousLoadTime;
					// For example, with a limit of 86,400,000, now at 300,000,000 and a timestamp
					// of 100,000,000, the age is 200,000,000, which is over the limit, so the
					// result is STALE; a negative age is also STALE.
					if (maxAgeMilliseconds <= 0 || (age >= 0 && age <= maxAgeMilliseconds)) {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// The more specific FileNotFoundException is caught first, so a missing file
				// becomes NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e){
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		return playlist;
	}
	
	
	/**
	 * Reads the status last committed by setStatus, or returns UNKNOWN if none exists. valueOf
	 * throws IllegalArgumentException when the stored text is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper){
		PlaylistStatus curStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83059.PlaylistManager", 0);
		if (sp != null && sp.contains("STATUS")) {
			curStatus = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return curStatus;
	}
	
	/**
	 * Sets the playlist that later EXPAND and SAVE intents act on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves through a new PlaylistStorage and broadcasts PLAYLIST_SAVED on success; bad input or
	 * an IOException sets ERROR_SAVING and sends an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// From here on, CANCEL and onDestroy see this save task; onDestroy skips it while
			// status is SAVING.
			storage = new PlaylistStorage(playlist);
			if(storage == null){
				return;
			}
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcast = new Intent();
				broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83059.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast);
				// The early return keeps a successful save out of the shared failure path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Commits synchronously so that readStatus, called from any thread, sees the new status once
	 * this method returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83059.PlaylistManager", 0);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends ERROR with the status name every time, adding the filename and playlist id only when
	 * they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83059.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcast);
	}
	
	/**
	 * These helpers read the last committed status and say nothing about whether the service is
	 * alive.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is not interrupted; a pending or running load is marked cancelled and
		// a pending or running expansion is cancelled.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Runs on the main thread ahead of the worker queue, so a CANCEL reaches the running task
		// at once instead of waiting behind earlier intents.
		if (intent != null && "com.draralio.audio.bible.kjv.offline.Audio83059.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf() stops the service, and onDestroy then cancels any task that is still
			// pending or running.
			stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
