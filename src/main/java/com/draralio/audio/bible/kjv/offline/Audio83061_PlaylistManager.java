/*
 * Runs as a background IntentService that loads a stored playlist, expands the shared current
 * playlist with tracks read from string-array resources, and saves it, taking one LOAD, EXPAND or
 * SAVE intent at a time on its worker thread. Every step records a PlaylistStatus through
 * setStatus, which updates the volatile field and commits the value to this class's private
 * preferences, where the static readStatus and the isLoading, isSaving and isExpanding helpers
 * read it. Outcomes are announced as broadcasts with the file name, the playlist id or the status
 * name. A CANCEL handled in onStartCommand on the main thread flags volatile fields that the
 * worker checks.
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

public class Audio83061_PlaylistManager extends IntentService {

    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile;
     * setStatus alone writes it, keeping it equal to the stored preference.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The storage task last made by loadPlaylist or savePlaylist, kept so CANCEL and onDestroy can
     * mark it cancelled from the main thread.
     */
    private volatile PlaylistStorage playlistStore;
    /**
     * Made by each EXPAND; CANCEL and onDestroy cancel it, and a LOAD drops its result while this
     * expander is cancelled.
     */
    private volatile PlaylistExpander playlistExpander;
    private static Playlist currentPlaylist = null; // THIS IS SHARED BY PlaylistManager INSTANCES
    /**
     * Set by a CANCEL in onStartCommand and never set back to false here, so every later LOAD or
     * EXPAND in this instance reports a cancel.
     */
    private volatile boolean cancelled = false;

    public Audio83061_PlaylistManager() {
        super("Audio83061_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file was read and is young enough. The status is then NOT_FOUND,
     * STALE or ERROR_LOADING (also when the store failed), or left unchanged if the store was
     * cancelled.
     */
    private Playlist loadPlaylist(String theFileName, long theMaxAge) {
        Playlist playlist = null;
        // A fresh store replaces the previous one in the field, so a cancel reaches the task now
        // running.
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // Taken before load, so reading time is not counted in the age.
                long sNow = System.currentTimeMillis();
                playlistStore.load(this, theFileName);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long age = sNow - playlistStore.timestamp;
                    // Zero or less disables the age check. Example: limit 86,400,000 and a
                    // timestamp 90,000,000 ms before sNow gives age 90,000,000, which is over the
                    // limit, so STALE; a future timestamp gives a negative age and is also STALE.
                    if (theMaxAge <= 0 || (age >= 0 && age <= theMaxAge)) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the status last committed to this class's preferences, or UNKNOWN if none was
     * stored; valueOf throws IllegalArgumentException for text that is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus pStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = contextWrapper.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83061.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains("STATUS")) {
            pStatus = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return pStatus;
    }

    /**
     * Replaces the shared playlist that SAVE writes and EXPAND expands.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Requires a non-null playlist and a non-empty name. Success moves the status from SAVING to
     * SAVED and broadcasts PLAYLIST_SAVED; bad arguments or an IOException end with ERROR_SAVING
     * and an ERROR broadcast with the file name.
     */
    private void savePlaylist(Playlist theCurrentPlaylist, String theFileName) {
        if (theCurrentPlaylist != null && theFileName != null && !"".equals(theFileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Keeping the task in the field lets CANCEL reach it; onDestroy skips it while the
            // status is SAVING.
            playlistStore = new PlaylistStorage(theCurrentPlaylist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, theFileName);
                setStatus(PlaylistStatus.SAVED);
                Intent pmIntentBroadcast = new Intent();
                pmIntentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83061.PlaylistManager.broadcast.PLAYLIST_SAVED");
                pmIntentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", theFileName);
                sendBroadcast(pmIntentBroadcast);
                // Skips the error report below, which only bad arguments or an IOException reach.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(theFileName, null);
    }

    /**
     * commit() is synchronous, so the value is stored before this returns and any later readStatus
     * sees it.
     */
    private void setStatus(PlaylistStatus theStatus) {
        status = theStatus;
        SharedPreferences sharedPref = getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83061.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra carries whatever status is current, so callers set the failure status
     * first; the other extras appear only when non-null.
     */
    private void broadcastError(String theFileName, String thePlaylistId) {
        Intent pmIntentBroadcast = new Intent();
        pmIntentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83061.PlaylistManager.broadcast.ERROR");
        pmIntentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
        if (theFileName != null) {
            pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", theFileName);
        }
        if (thePlaylistId != null) {
            pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", thePlaylistId);
        }
        sendBroadcast(pmIntentBroadcast);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading as well.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus pStatus = readStatus(contextWrapper);
        return pStatus == PlaylistStatus.LOADING || pStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as saving as well, and an EXPAND with SAVE_AFTER_EXPANDING goes on to save.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus pStatus = readStatus(contextWrapper);
        return pStatus == PlaylistStatus.SAVING || pStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A store that is pending or running is cancelled unless the status is SAVING, so a save
        // in progress finishes; a pending or running expander is always cancelled.
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent theIntent) {
        // Runs on the worker thread, one queued intent at a time in arrival order, so the actions
        // never overlap within this service.
        if (theIntent != null) {
            final String action = theIntent.getAction();

            if ("com.draralio.audio.bible.kjv.offline.Audio83061.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);
                String fileName = theIntent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                // Defaults to 86,400,000 ms, that is 24 hours, when the extra is absent; zero or
                // less accepts any age.
                long maxAge = theIntent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (fileName != null && !"".equals(fileName)) {
                    Playlist loadedPlaylist = loadPlaylist(fileName, maxAge);
                    // A cancel seen here, whether by flag, store or expander, beats any result and
                    // ends as CANCELLED_LOADING.
                    if (!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (loadedPlaylist != null) {
                            Intent pmIntentBroadcast = new Intent();
                            pmIntentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83061.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            pmIntentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist changes only on success and before the
                            // broadcast, so receivers read the new one.
                            currentPlaylist = loadedPlaylist;
                            pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(pmIntentBroadcast);
                        } else {
                            Intent pmIntentBroadcast = new Intent();
                            pmIntentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83061.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            pmIntentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is NOT_FOUND, STALE or ERROR_LOADING.
                            pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
                            pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(pmIntentBroadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                } else {
                    // A null or empty name fails before any storage work; a null name is left out
                    // of the ERROR broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83061.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                // Expands whatever shared playlist exists now, set by a LOAD, an EXPAND or
                // setCurrentPlaylist; with none, it ends as ERROR_EXPANDING and an ERROR broadcast
                // with no ids.
                Playlist thePlaylist = currentPlaylist;
                if (thePlaylist != null) {
                    String thePlaylistId = thePlaylist.getId();
                    // The four ids name the string arrays read below and passed together to
                    // setTracks; a missing extra gives 0.
                    int filesResId = theIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = theIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrResId = theIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResId = theIntent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = theIntent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                    // Needs the flag and a name other than the empty string; a null name passes,
                    // and savePlaylist then ends with ERROR_SAVING.
                    boolean saveExpandedPlaylist = !"".equals(fileName) && theIntent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // A CANCEL received before building reports CANCELLED_EXPANDING, and the
                    // return ends handling so no second ERROR broadcast follows.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        thePlaylistId = thePlaylist.getId();
                        broadcastError(null, thePlaylistId);
                        return;
                    } else if (thePlaylist != null) {
                        Resources rs = getResources();
                        if (rs != null) {
                            // Stored in the field before build() runs, so a CANCEL or onDestroy
                            // can cancel it mid-build.
                            playlistExpander = new PlaylistExpander(thePlaylist.getId(), thePlaylist.getName());
                            if (playlistExpander != null) {
                                String[] files = rs.getStringArray(filesResId);
                                String[] titles = rs.getStringArray(titlesResId);
                                String[] descriptions = rs.getStringArray(descrResId);
                                String[] trackTypes = rs.getStringArray(typesResId);
                                expandedPlaylist = playlistExpander.setDescription(thePlaylist.getDescription())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Reached only when no cancel was seen before building; a cancel during
                    // build() still wins over any result.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, thePlaylistId);
                    } else {
                        // A result becomes the shared playlist and is announced with its id; if
                        // asked, it is then saved, moving the status to SAVING and then SAVED or
                        // ERROR_SAVING.
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (expandedPlaylist != null) {
                                Intent pmIntentBroadcast = new Intent();
                                pmIntentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83061.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                pmIntentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = expandedPlaylist;
                                pmIntentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                                sendBroadcast(pmIntentBroadcast);
                            }
                            if (saveExpandedPlaylist) {
                                savePlaylist(expandedPlaylist, fileName);
                            }
                        } else {
                            // Null from build(), or a null Resources, ends here with the playlist
                            // id.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, thePlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83061.PlaylistManager.action.SAVE".equals(action)) {

                // savePlaylist sets SAVING again and reports ERROR_SAVING itself when there is no
                // current playlist or no file name.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, theIntent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME"));

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83061.PlaylistManager.action.CANCEL".equals(action)) {
                // Ignore ACTION_CANCEL, should have been received by onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent theIntent, int flags, int startId) {
        // Called on the main thread as each intent arrives, ahead of the queue, so a CANCEL can
        // stop a LOAD or EXPAND already running: it sets the flag, marks the store and expander
        // cancelled, and calls stopSelf.
        if (theIntent != null) {
            final String action = theIntent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.Audio83061.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }

        // The CANCEL intent is still queued, and onHandleIntent ignores it.
        return super.onStartCommand(theIntent, flags, startId);
    }
}
