/*
 * Runs playlist work on an IntentService worker thread. LOAD reads a stored playlist and keeps it
 * only if it is recent enough. EXPAND rebuilds the in-memory playlist with tracks from four
 * string-array resources, and SAVE writes the in-memory playlist to a file. Each step records a
 * PlaylistStatus both in a field and in private shared preferences, so the static helpers let
 * other components poll progress, and each outcome is announced by a broadcast. The playlist lives
 * in a static field read by EXPAND and SAVE, so a LOAD or setCurrentPlaylist must fill it first,
 * while CANCEL is caught in onStartCommand and flags the task in flight.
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
 * Playlist manager service that loads, expands and saves the playlist in the background and
 * broadcasts the outcome of each operation.
 */
public class Audio83084_PlaylistManager extends IntentService {

    /**
     * Task for the most recent load or save. It is replaced on each call so that onStartCommand
     * and onDestroy can mark the one in flight as cancelled.
     */
    private volatile PlaylistStorage storage;
    /**
     * Builder for the most recent expansion. It is kept so that a CANCEL or onDestroy can stop it
     * and the expand step can ask whether it was cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Static so that it outlives the service instance. LOAD and EXPAND store their result here,
     * EXPAND and SAVE read from it, and receivers of the loaded or expanded broadcasts fetch it
     * through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Set by a CANCEL in onStartCommand and never cleared, so every later LOAD or EXPAND handled
     * by this instance reports a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to setStatus. broadcastError and the not-loaded
     * broadcast read it, so setStatus must run before them.
     */
    private volatile PlaylistStatus status;


    /**
     * The name given to the superclass names the worker thread, and the status stays UNKNOWN until
     * the first intent is handled.
     */
    public Audio83084_PlaylistManager() {
        super("Audio83084_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns the current loaded playlist in or <code>null</code> if no
     * playlist has been loaded yet.
     * @return the playlist loaded in memory or <code>null</code> if nothing
     * has been loaded yet.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when it loaded without failure or cancellation and is no
     * older than maxAgeMillis; otherwise it returns null and leaves the reason in the status
     * (STALE, NOT_FOUND or ERROR_LOADING). A cancelled load leaves the status unchanged for the
     * caller to report.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis){
        Playlist playlist = null;

        storage = new PlaylistStorage();
        if (storage == null) return playlist;

        try {
            // The clock is read before loading, so the time spent reading the file does not add to
            // the age.
            long now = System.currentTimeMillis();

            storage.load(this, filename);
            if (storage.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (storage.isCancelled() || storage.isFailed()) return playlist;

            // With the default of 86400000 ms, a file stamped 90000000 ms ago is STALE and yields
            // null, while one stamped 3600000 ms ago is FRESH. A stamp in the future gives a
            // negative age and is also STALE, and a maxAgeMillis of 0 or less skips the check.
            long age = now - storage.timestamp;
            if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = storage.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }

        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Reads the status last committed by setStatus, so any component with a context can poll
     * progress without binding to the service. It yields UNKNOWN when nothing has been stored yet,
     * and it relies on setStatus storing enum names, which valueOf parses back.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = getSharedPreferences(context);
        if (preferences != null && preferences.contains("STATUS"))
            status = PlaylistStatus.valueOf(
                    preferences.getString("STATUS",
                            PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Lets other code install the playlist that EXPAND and SAVE will use, without going through
     * LOAD.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio83084_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Writes the playlist to filename and broadcasts PLAYLIST_SAVED on success. A null playlist, a
     * null or empty filename, or an IOException sets ERROR_SAVING and sends the error broadcast,
     * which leaves out the filename extra when filename is null.
     */
    private void savePlaylist(final Playlist playlist, String filename){
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Kept in the field so that onDestroy can see it; onDestroy does not cancel it while the
        // status is SAVING.
        storage = new PlaylistStorage(playlist);

        if (storage == null) return;

        try {
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            // Notify that the playlist has been saved
            Intent intentBroadcast = new Intent();
            intentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83084.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            intentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intentBroadcast);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The instance and the static helpers open the same private preferences file, so readStatus
     * sees what the worker wrote.
     */
    private static SharedPreferences getSharedPreferences(ContextWrapper context) {
        String PREFERENCES_NAME = "com.draralio.audio.bible.kjv.offline.Audio83084.PlaylistManager";

        return context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously before returning, so a receiver that calls readStatus after the
     * next broadcast already sees this value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(this);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast with the current status name, adding the filename and playlist id
     * only when they are not null. Callers set the failure status first so that the extra names
     * the failure.
     */
    private void broadcastError(String filename, String playlistId) {
        // Notify that the error has occurred
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83084.PlaylistManager.broadcast.ERROR");
        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        intentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intentBroadcast);
    }

    /**
     * Checks whether the status of {@link Audio83084_PlaylistManager} is {@link PlaylistStatus#EXPANDING}.
     * @param context The context to access the {@link Audio83084_PlaylistManager} shared preferences
     *                to check the current {@link #status} of {@link Audio83084_PlaylistManager}
     * @return {@code true} if the status of {@link Audio83084_PlaylistManager} is
     * {@link PlaylistStatus#EXPANDING} {@code false} otherwise.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether the status of {@link Audio83084_PlaylistManager} is {@link PlaylistStatus#LOADING} or
     * {@link PlaylistStatus#EXPANDING}.
     * @param context The context to access the {@link Audio83084_PlaylistManager} shared preferences
     *                to check the current {@link #status} of {@link Audio83084_PlaylistManager}
     * @return {@code true} if the status of {@link Audio83084_PlaylistManager} is
     * {@link PlaylistStatus#LOADING} or {@link PlaylistStatus#EXPANDING} {@code false} otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks whether the status of {@link Audio83084_PlaylistManager} is {@link PlaylistStatus#SAVING} or
     * {@link PlaylistStatus#EXPANDING}.
     * @param context The context to access the {@link Audio83084_PlaylistManager} shared preferences
     *                to check the current {@link #status} of {@link Audio83084_PlaylistManager}
     * @return {@code true} if the status of {@link Audio83084_PlaylistManager} is
     * {@link PlaylistStatus#SAVING} or {@link PlaylistStatus#EXPANDING} {@code false} otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The storage task is marked cancelled only when it is pending or running and no save is in
     * progress, so a save is not cut short here. The expander is cancelled when it is pending or
     * running.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && storage != null) {
            if (storage.isPending() || storage.isRunning()) {
                storage.state = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread one intent at a time, so a LOAD queued before an EXPAND or SAVE
     * fills currentPlaylist before they read it. LOAD, EXPAND and SAVE each begin by committing
     * their in-progress status so that pollers see the work has started.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.draralio.audio.bible.kjv.offline.Audio83084.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                // Defaults to 86400000 ms, one day, when the sender gives no max age.
                final long maxAgeMillisecs = intent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Check we have not been cancelled
                    if (!cancelled && !(storage != null && storage.isCancelled())
                            && !(expander != null && expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent intentBroadcast = new Intent();
                                intentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83084.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before sending, so a receiver of PLAYLIST_LOADED can read
                                // the playlist through getCurrentPlaylist; the broadcast itself
                                // carries only the filename.
                                currentPlaylist = playlist;
                                intentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intentBroadcast);
                            }
                        } else {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83084.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status extra tells receivers why nothing was loaded, for example
                            // STALE or NOT_FOUND as set by loadPlaylist.
                            intentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
                            intentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentBroadcast);
                        }

                    } else {
                        // The invocation has been cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83084.PlaylistManager.action.EXPAND".equals(action)) {
                // Logic to handle the expand action in the given Intent
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                String playlistId = null;
                String filename = null;
                boolean save = false;
                // Expansion works on whatever LOAD or setCurrentPlaylist left here. With nothing
                // there, the step ends in ERROR_EXPANDING with neither filename nor id.
                final Playlist original = currentPlaylist;
                if (original != null) {
                    // Expand it with the received resources
                    playlistId = original.getId();

                    // The four ids name string-array resources read through getResources; an id
                    // missing from the intent comes back as 0.
                    final int filesResourceId =
                            intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResourceId =
                            intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResourceId =
                            intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResourceId =
                            intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    // Filename & save flag are only relevant when expanding
                    // if we're saving the playlist afterwards
                    filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                    // A save follows only when the flag is set and the filename is not empty. A
                    // null filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    save = !"".equals(filename)
                            && intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL that arrived before this point ends the step before any resources
                    // are read, and the status it sets keeps the later check from reporting it
                    // again.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                    } else if (original != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            expander = new PlaylistExpander(original.getId(),
                                    original.getName());
                            if (expander != null) {
                                String[] files =
                                        resources.getStringArray(filesResourceId);
                                String[] titles =
                                        resources.getStringArray(titlesResourceId);
                                String[] descriptions =
                                        resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes =
                                        resources.getStringArray(trackTypesResourceId);

                                // Builds a new playlist from the original's id, name and
                                // description plus the tracks from the four arrays.
                                // currentPlaylist still holds the original until the build
                                // succeeds.
                                playlist = expander.setDescription(original.getDescription())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Check we have not been cancelled
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation has already been reported above
                    } else if (expander != null && expander.isCancelled()) {
                        // Covers an expander that reports cancellation after the early check; the
                        // playlist it may have built is not published.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83084.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before broadcasting, so receivers
                            // that call getCurrentPlaylist get the expanded one; the broadcast
                            // carries its id.
                            currentPlaylist = playlist;
                            intentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intentBroadcast);
                        }

                        // Runs after the EXPANDED broadcast, so on success the status moves on to
                        // SAVED and a PLAYLIST_SAVED broadcast follows.
                        if (save) savePlaylist(playlist, filename);

                    } else {
                        // Reached when no resources were available or build returned no playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83084.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again and runs its own checks, so a missing playlist or
                // filename still ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME"));

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83084.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, which is how a CANCEL
     * reaches work the worker thread is already doing. The superclass call still queues the
     * CANCEL, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.draralio.audio.bible.kjv.offline.Audio83084.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

                // volatile, so the worker thread sees the flag at its next check.
                cancelled = true;

                if (storage != null) {
                    // Marks a load or save in flight as cancelled; unlike onDestroy, this does not
                    // spare a running save.
                    storage.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Requests that the service stop, after which onDestroy cancels whatever is still
                // pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
