/*
 * Runs playlist load, expand and save jobs one at a time on a background worker thread, each
 * started by an action intent, and reports every outcome through broadcasts. A LOAD reads a stored
 * playlist, rejects it when it is older than a maximum age, and on success makes it the shared
 * current playlist. An EXPAND rebuilds that current playlist with tracks taken from four resource
 * string arrays and may then save it, while a SAVE writes the current playlist to a file. Each
 * step records a PlaylistStatus both in a field and in private SharedPreferences, so the static
 * helpers can answer from any context. A CANCEL intent is caught in onStartCommand on the main
 * thread and flags the running job through volatile fields.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83062_PlaylistManager extends IntentService {

    /**
     * Action names a caller puts on the intent that starts this service; onHandleIntent compares
     * the action against each of them, and any other action is ignored.
     */
    public final static String PLAYLIST_MANAGER_ACTION_LOAD =
            "com.draralio.audio.bible.kjv.offline.Audio83062.PlaylistManager.action.LOAD";
    public final static String PLAYLIST_MANAGER_ACTION_EXPAND =
            "com.draralio.audio.bible.kjv.offline.Audio83062.PlaylistManager.action.EXPAND";
    public final static String PLAYLIST_MANAGER_ACTION_SAVE =
            "com.draralio.audio.bible.kjv.offline.Audio83062.PlaylistManager.action.SAVE";
    public final static String PLAYLIST_MANAGER_ACTION_CANCEL =
            "com.draralio.audio.bible.kjv.offline.Audio83062.PlaylistManager.action.CANCEL";

    /**
     * Broadcast actions sent with CATEGORY_DEFAULT when a job ends; ERROR carries the status name
     * in the STATUS extra, plus the filename or playlist id where one is known.
     */
    public final static String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED =
            "com.draralio.audio.bible.kjv.offline.Audio83062.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public final static String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED =
            "com.draralio.audio.bible.kjv.offline.Audio83062.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public final static String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED =
            "com.draralio.audio.bible.kjv.offline.Audio83062.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public final static String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED =
            "com.draralio.audio.bible.kjv.offline.Audio83062.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public final static String PLAYLIST_MANAGER_BROADCAST_ERROR =
            "com.draralio.audio.bible.kjv.offline.Audio83062.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys read from incoming intents and written to outgoing broadcasts; MAX_AGE_MILLISECS
     * defaults to 86400000 (24 hours) when absent, and STATUS holds a PlaylistStatus constant
     * name.
     */
    public final static String PLAYLIST_MANAGER_EXTRA_FILENAME =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
    public final static String PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public final static String PLAYLIST_MANAGER_EXTRA_STATUS =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
    public final static String PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
    public final static String PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Resource ids of four string arrays that EXPAND reads and hands together to the expander as
     * files, titles, descriptions and track types.
     */
    public final static String PLAYLIST_MANAGER_EXTRA_FILES_RES_ID =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
    public final static String PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
    public final static String PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID =
            "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Returns the playlist shared by LOAD, EXPAND and SAVE; it stays null until a load or expand
     * succeeds or setCurrentPlaylist is called, and EXPAND and SAVE both end in an error without
     * it.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Storage and expander of the job in progress, replaced on each load, save or expand; volatile
     * because the worker thread writes them while onStartCommand and onDestroy read them on the
     * main thread.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistExpander expander;
    /**
     * Static so the playlist outlives each service instance, which IntentService destroys once its
     * queue is empty.
     */
    private static Playlist currentPlaylist;

    /**
     * Set only by a CANCEL intent in onStartCommand and checked by the worker after a load and
     * before an expand.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written by setStatus; broadcasts and onDestroy read this
     * field rather than the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio83062_PlaylistManager() {
        super("Audio83062_PlaylistManager");
    }

    /**
     * Reads the stored playlist and grades it by age, setting the status on each path and
     * returning the playlist only when it is FRESH. The time is captured before the read, so the
     * read's own duration is not counted as age. For example, with the default maxAge of 86400000
     * and a stored timestamp 90000000 ms before now, age exceeds maxAge, so the status is STALE
     * and null is returned. A maxAge of zero or below skips the age check, and a timestamp ahead
     * of now gives a negative age that also counts as STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist lastPlaylist = null;

        store = new PlaylistStorage();
        if (store != null) {
            try {
                long now = System.currentTimeMillis();

                store.load(this, filename);

                // If the store was cancelled, status stays LOADING and null is returned; if it
                // failed, status becomes ERROR_LOADING and null is returned.
                if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                if (!store.isCancelled() && !store.isFailed()) {
                    long age = now - store.timestamp; // age in milliseconds
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // The playlist is too old.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        lastPlaylist = store.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException, its superclass, so a missing
                // file is reported as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return lastPlaylist;
    }

    /**
     * Reads the status last committed by setStatus from the private preferences file, so any
     * component holding a context can query it; the result is UNKNOWN when nothing was ever
     * stored. Enum.valueOf throws IllegalArgumentException if the stored text is not a constant
     * name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus curStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.Audio83062.PlaylistManager", MODE_PRIVATE);
        if (prefs != null
                && prefs.contains("STATUS")
                ) {
            curStatus = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return curStatus;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes a playlist through a new storage object and then sends SAVED with the filename. If
     * the playlist or filename is null or empty, or the write throws, it sets ERROR_SAVING and
     * sends an error broadcast instead. SAVING is set here as well as by the SAVE action, so the
     * EXPAND path, which calls this method directly, also shows SAVING and is shielded from
     * cancellation in onDestroy.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;

        if (playlist != null
                && filename != null
                && ! "".equals(filename)
                ) {
            setStatus(PlaylistStatus.SAVING);
    
            // Replacing the store field is what lets onStartCommand and onDestroy reach this save.
            store = new PlaylistStorage(playlist);
            if (store == null) {
                return;
            }
    
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
    
                Intent broadcast = new Intent();
                broadcast.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME,
                        filename);
                sendBroadcast(broadcast);
            } catch (IOException e) {
                e.printStackTrace();
                error = true;
            }
        } else {
            error = true;
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the preferences in step. commit writes synchronously, so getStatus sees
     * the new value as soon as this returns; every caller sets the status before broadcasting, so
     * the STATUS extra is current.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.Audio83062.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast with the current status name; a null filename or id is left out of
     * the extras, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_MANAGER_BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS,
                status.name());
        if (filename != null) {
            broadcast.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME,
                    filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID,
                    playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * This helper and the two below answer from the persisted status, so they reflect the last
     * status written even after the service instance is gone.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus curStatus = getStatus(contextWrapper);
        return (curStatus == PlaylistStatus.LOADING
                || curStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus curStatus = getStatus(contextWrapper);
        return (curStatus == PlaylistStatus.SAVING
                || curStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish, so only a pending or running load is marked
        // CANCELLED here; an expander that is still pending or running is cancelled whatever the
        // status.
        if (status != PlaylistStatus.SAVING) {
            if (store != null
                    && (store.isPending() || store.isRunning())
                    ) {
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null
                && (expander.isPending() || expander.isRunning())
                ) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order, so a LOAD
     * queued before an EXPAND has already set the current playlist by the time the EXPAND runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;

        if (intent != null) {
            final String action = intent.getAction();
            if (PLAYLIST_MANAGER_ACTION_LOAD.equals(action)) {
                // LOADING is stored before anything else, so isLoadingOrExpanding reports true for
                // the whole read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS,
                        86400000L);

                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);

                    // Any cancel flag, including one set by onStartCommand during the read, turns
                    // the outcome into CANCELLED_LOADING even when a playlist came back, so the
                    // current playlist is not replaced.
                    if (cancelled
                            || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())
                            ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // Let anyone know the playlist is loaded.

                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist changes only on a successful load; the
                                // STALE, NOT_FOUND and error outcomes keep the previous one.
                                currentPlaylist = playlist;
                                broadcast.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME,
                                        filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                            Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS,
                                    status.name());
                            broadcast.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME,
                                    filename);
                            sendBroadcast(broadcast);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (PLAYLIST_MANAGER_ACTION_EXPAND.equals(action)) {
                // EXPAND needs a playlist already in memory; without one it goes straight to
                // ERROR_EXPANDING, and the error broadcast carries no filename or id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist loadedPlaylist = getCurrentPlaylist();
                String playlistId = null;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;

                if (loadedPlaylist != null) {
                    playlistId = loadedPlaylist.getId();
                    filesResId = intent.
                            getIntExtra(PLAYLIST_MANAGER_EXTRA_FILES_RES_ID,
                                    0);
                    titlesResId = intent.
                            getIntExtra(PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID,
                                    0);
                    descriptionsResId = intent.
                            getIntExtra(PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID,
                                    0);
                    trackTypesResId = intent.
                            getIntExtra(PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID,
                                    0);

                    filename = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                    // A missing filename extra gives null, which passes the empty check here;
                    // savePlaylist then rejects it and reports ERROR_SAVING after the expand has
                    // already succeeded.
                    saveAfterExpanding = (
                            !"".equals(filename)
                            && intent.getBooleanExtra(PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING,
                                    false));

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.getId());
                    } else if (loadedPlaylist != null) {
                        Resources resources = null;

                        resources = getResources();
                        if (resources != null) {
                            // The new playlist keeps the loaded one's id, name and description and
                            // takes its tracks from the four resource arrays.
                            expander = new PlaylistExpander(loadedPlaylist.getId(),
                                    loadedPlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(loadedPlaylist.getDescription())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // This check comes first to stop a second report: after an early cancel the
                    // playlist is still null and would otherwise fall through to ERROR_EXPANDING.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported when the cancel was seen above.
                    } else if (expander != null
                            && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Let anyone know the playlist is expanded and loaded.
                        if (playlist != null) {
                            // The expanded playlist replaces the current one before the broadcast
                            // goes out, so a receiver that calls getCurrentPlaylist sees it.
                            currentPlaylist = playlist;

                            Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID,
                                    playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // The save runs in this same worker call after the EXPANDED broadcast, so
                        // the status then moves on to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (PLAYLIST_MANAGER_ACTION_SAVE.equals(action)) {
                // SAVE writes whatever playlist is current; when there is none, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist loadedPlaylist = getCurrentPlaylist();
                String filename = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);

                savePlaylist(loadedPlaylist, filename);
            } else if (PLAYLIST_MANAGER_ACTION_CANCEL.equals(action)) {
                // The cancel is handled in onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before the base class queues it. A CANCEL
     * therefore reaches the job on the worker thread at once instead of waiting its turn.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null
                && PLAYLIST_MANAGER_ACTION_CANCEL.equals(intent.getAction())
                ) {
            // Lets onHandleIntent() stop early.
            cancelled = true;

            if (store != null) {
                // Unlike onDestroy, this marks the store CANCELLED even while a save is in
                // progress.
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf(); // (will destroy the IntentService)
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
