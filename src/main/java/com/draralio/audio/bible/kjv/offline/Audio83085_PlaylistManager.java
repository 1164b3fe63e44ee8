/*
 * Loads, expands and saves a playlist on an IntentService worker thread so that the user interface
 * is not blocked. LOAD keeps a stored playlist only if it is recent enough, EXPAND rebuilds the
 * in-memory playlist from four string-array resources, and SAVE writes it to a file. Each step
 * commits a PlaylistStatus to a field and to private shared preferences that static helpers read,
 * and each outcome goes out as a broadcast. The playlist is held in a static field that EXPAND and
 * SAVE read, so a LOAD or setCurrentPlaylist must come first, while CANCEL is caught in
 * onStartCommand and flags the running task.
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
 * Playlist manager service in charge of loading, unmarshalling, expanding and saving in a the
 * background to avoid blocking the user interface. It broadcasts intents when a fresh playlist
 * has been loaded, an already up-to-date unmarshalled playlist is/has been expanded
 * or some error has occurred.
 */
public class Audio83085_PlaylistManager extends IntentService {

    /**
     * Task for the latest load or save. It is replaced on each call so that a CANCEL or onDestroy
     * can mark the one in flight as cancelled.
     */
    private volatile PlaylistStorage storage;
    /**
     * Builder for the latest expansion. It is kept so that it can be cancelled from outside the
     * worker and asked afterwards whether it was.
     */
    private volatile PlaylistExpander expander;
    /**
     * Static so that it survives the service instance. LOAD and EXPAND write it, EXPAND and SAVE
     * read it, and broadcast receivers fetch it through getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Set by a CANCEL in onStartCommand and never reset, so each later LOAD or EXPAND on this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Last status set by setStatus. broadcastError and the not-loaded broadcast copy it into their
     * extras, so the status must be set before they run.
     */
    private volatile PlaylistStatus status;


    /**
     * The superclass name labels the worker thread, and the status is UNKNOWN until the first
     * intent is handled.
     */
    public Audio83085_PlaylistManager() {
        super("Audio83085_PlaylistManager");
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
     * Returns the stored playlist only if the load neither failed nor was cancelled and its age is
     * within maxAgeMillis; otherwise it returns null with the reason left in the status. A
     * cancelled load does not touch the status, which the caller turns into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis){
        Playlist playlist = null;

        storage = new PlaylistStorage();
        if (storage == null) return playlist;

        try {
            // Taken before loading, so the time the load takes is not counted as age.
            long now = System.currentTimeMillis();

            storage.load(this, filename);
            // A failure sets ERROR_LOADING, while a cancellation returns quietly so that
            // onHandleIntent reports it.
            if (storage.isCancelled() || storage.isFailed()) {
                if (storage.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }

            // With the default of 86400000 ms, an age of 90000000 ms marks the file STALE and
            // returns null, while 3600000 ms marks it FRESH and returns the playlist. A negative
            // age from a future stamp is STALE too, and maxAgeMillis of 0 or less turns the check
            // off.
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
     * Gives any component with a context the status last committed by setStatus, or UNKNOWN when
     * nothing has been stored. valueOf can parse the value because setStatus stores enum names.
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
     * Installs the playlist that EXPAND and SAVE work on, without going through LOAD.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio83085_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Saves the playlist to filename and broadcasts PLAYLIST_SAVED. A null playlist, a null or
     * empty filename, or an IOException sets ERROR_SAVING and sends the error broadcast, whose
     * filename extra is omitted when filename is null.
     */
    private void savePlaylist(final Playlist playlist, String filename){
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Kept in the field so that onDestroy can find it; onDestroy leaves it alone while the
        // status is SAVING.
        storage = new PlaylistStorage(playlist);

        if (storage == null) return;

        try {
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            // Notify that the playlist has been saved
            Intent intentBroadcast = new Intent();
            intentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83085.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Instance and static code share this private preferences file, which is what lets readStatus
     * see the worker's progress.
     */
    private static SharedPreferences getSharedPreferences(ContextWrapper context) {
        String PREFERENCES_NAME = "com.draralio.audio.bible.kjv.offline.Audio83085.PlaylistManager";

        return context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * commit is synchronous, so the new status is readable through readStatus before any broadcast
     * sent after this call.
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
     * Broadcasts ERROR with the current status name, adding filename and playlist id only when
     * they are not null. Callers set the failure status first.
     */
    private void broadcastError(String filename, String playlistId) {
        // Notify that the error has occurred
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83085.PlaylistManager.broadcast.ERROR");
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
     * Checks whether the status of {@link Audio83085_PlaylistManager} is {@link PlaylistStatus#EXPANDING}.
     * @param context The context to access the {@link Audio83085_PlaylistManager} shared preferences
     *                to check the current {@link #status} of {@link Audio83085_PlaylistManager}
     * @return {@code true} if the status of {@link Audio83085_PlaylistManager} is
     * {@link PlaylistStatus#EXPANDING} {@code false} otherwise.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether the status of {@link Audio83085_PlaylistManager} is {@link PlaylistStatus#LOADING} or
     * {@link PlaylistStatus#EXPANDING}.
     * @param context The context to access the {@link Audio83085_PlaylistManager} shared preferences
     *                to check the current {@link #status} of {@link Audio83085_PlaylistManager}
     * @return {@code true} if the status of {@link Audio83085_PlaylistManager} is
     * {@link PlaylistStatus#LOADING} or {@link PlaylistStatus#EXPANDING} {@code false} otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks whether the status of {@link Audio83085_PlaylistManager} is {@link PlaylistStatus#SAVING} or
     * {@link PlaylistStatus#EXPANDING}.
     * @param context The context to access the {@link Audio83085_PlaylistManager} shared preferences
     *                to check the current {@link #status} of {@link Audio83085_PlaylistManager}
     * @return {@code true} if the status of {@link Audio83085_PlaylistManager} is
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
     * Leaves a running save alone: the storage task is marked cancelled only when it is pending or
     * running and the status is not SAVING. A pending or running expander is cancelled.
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
     * Intents are handled one at a time on the worker thread, so a LOAD sent before an EXPAND or
     * SAVE has set currentPlaylist by the time they run. LOAD, EXPAND and SAVE each first commit
     * their in-progress status.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.draralio.audio.bible.kjv.offline.Audio83085.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                // Falls back to 86400000 ms, one day, when the intent carries no max age.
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
                                intentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83085.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Published before the broadcast, which carries only the filename,
                                // so receivers read the playlist through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                intentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intentBroadcast);
                            }
                        } else {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83085.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason nothing was loaded, such as STALE, NOT_FOUND or
                            // ERROR_LOADING from loadPlaylist.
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
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83085.PlaylistManager.action.EXPAND".equals(action)) {
                // Logic to handle the expand action in the given Intent
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                String playlistId = null;
                String filename = null;
                boolean save = false;
                // Works on whatever LOAD or setCurrentPlaylist stored. With none, the step ends in
                // ERROR_EXPANDING and the error broadcast carries no ids.
                final Playlist original = currentPlaylist;
                if (original != null) {
                    // Expand it with the received resources
                    playlistId = original.getId();

                    // Each id names a string-array resource fetched through getResources, and an
                    // id absent from the intent reads as 0.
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
                    // Saving after expansion needs the flag and a filename that is not empty. A
                    // null filename passes here, and savePlaylist then turns it into ERROR_SAVING.
                    save = !"".equals(filename)
                            && intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A CANCEL seen this early skips reading resources, and the status it sets
                    // stops the later check from broadcasting a second time.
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

                                // The new playlist copies the original's id, name and description
                                // and takes its tracks from the four arrays; currentPlaylist keeps
                                // the original until this succeeds.
                                playlist = expander.setDescription(original.getDescription())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Check we have not been cancelled
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        // Prevents a second error broadcast when the early check already reported
                        // the cancellation.
                        if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.draralio.audio.bible.kjv.offline.Audio83085.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Swapped in before the broadcast, so receivers calling
                            // getCurrentPlaylist see the expanded playlist; the broadcast carries
                            // its id.
                            currentPlaylist = playlist;
                            intentBroadcast.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intentBroadcast);
                        }

                        // Runs after the EXPANDED broadcast, so the status then moves to SAVED or
                        // ERROR_SAVING with a broadcast of its own.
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

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83085.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist repeats SAVING and validates its arguments, so a missing playlist
                // or filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME"));

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83085.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before queuing, so a CANCEL can reach a task
     * the worker is still running. The CANCEL is still passed to the superclass and queued, and
     * onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.draralio.audio.bible.kjv.offline.Audio83085.PlaylistManager.action.CANCEL".equals(intent.getAction())) {

                // volatile, so the worker thread sees the change at its next check.
                cancelled = true;

                if (storage != null) {
                    // Marks a load or save in flight as cancelled, a running save included, which
                    // onDestroy would spare.
                    storage.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Requests that the service stop, so that onDestroy then cancels anything still
                // pending or running.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
