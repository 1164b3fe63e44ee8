/*
 * Processes queued playlist requests on an IntentService worker thread: LOAD reads a stored
 * playlist and rejects it when too old, EXPAND rebuilds the current playlist with tracks from four
 * string-array resources, and SAVE writes the current playlist to a file. The static
 * currentPlaylist links the steps, so EXPAND and SAVE depend on an earlier LOAD or
 * setCurrentPlaylist. Progress is persisted by setStatus for polling through readStatus and the
 * is... helpers. Results are announced by broadcasts, and CANCEL takes effect at once in
 * onStartCommand.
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

public class Audio83095_PlaylistManager extends IntentService {

    /**
     * Preferences file holding one key, "STATUS", written by setStatus and read by readStatus.
     */
    private static final String PREFS_TAG = "com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager";

    /**
     * Broadcast actions this service sends, always with CATEGORY_DEFAULT; error and not-loaded
     * broadcasts add the status name under EXTRA_STATUS.
     */
    public static final String PLAYLIST_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.broadcast.PLAYLIST_LOADED";

    public static final String PLAYLIST_NOT_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String PLAYLIST_EXPANDED = "com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    public static final String PLAYLIST_SAVED = "com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String PLAYLIST_ERROR = "com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.broadcast.ERROR";

    /**
     * Actions handled by onHandleIntent; ACTION_CANCEL is additionally handled in onStartCommand
     * ahead of the queue.
     */
    private final static String ACTION_LOAD = "com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.action.LOAD";

    private final static String ACTION_EXPAND = "com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.action.EXPAND";

    private final static String ACTION_SAVE = "com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.action.SAVE";

    private final static String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83095.PlaylistManager.action.CANCEL";

    /**
     * Extras: a PlaylistStatus name, the file used for load or save, and the id of the playlist
     * being expanded.
     */
    private final static String EXTRA_STATUS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";

    public final static String EXTRA_FILENAME = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";

    public final static String EXTRA_PLAYLIST_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * A long; if absent LOAD uses 86400000 ms (24 hours), and zero or a negative value disables
     * the age check.
     */
    private final static String EXTRA_MAX_AGE_MILLISECS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Resource ids of the string arrays for files, titles, descriptions and track types; each is 0
     * when its extra is absent.
     */
    private final static String EXTRA_FILES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";

    private final static String EXTRA_TITLES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";

    private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private final static String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Volatile because the main thread, in onStartCommand and onDestroy, reads and changes these
     * while onHandleIntent sets them on the worker thread; the status name here is what every
     * error broadcast reports.
     */
    private volatile PlaylistStatus status;

    /**
     * A new instance is created on each load and save; cancelling sets its state field to
     * CANCELLED directly.
     */
    private volatile PlaylistStorage storage;

    private volatile PlaylistExpander expander;

    /**
     * Only a CANCEL intent sets this and this class never clears it, so every later LOAD or EXPAND
     * on the same instance ends as cancelled.
     */
    private volatile boolean cancelRequested;

    /**
     * Static, so it survives between service instances; written by LOAD and EXPAND, read by EXPAND
     * and SAVE.
     */
    private static Playlist currentPlaylist;

    public Audio83095_PlaylistManager() {
        super("Audio83095_PlaylistManager");
        // In-memory start value only; the persisted status changes on the first setStatus.
        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While saving, the storage task is not marked cancelled, so the write can complete.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isRunning() || storage.isPending())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled on the main thread before queuing, so it reaches a task the worker is running
        // right now; super still queues the intent, which ends in the empty CANCEL branch.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelRequested = true;
            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Without a non-empty file name, LOAD stops with ERROR_LOADING before creating any
            // storage.
            if (ACTION_LOAD.equals(action)) {
                Playlist playlist = null;
                String filename = null;
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // A cancel overrides a successful load and gives CANCELLED_LOADING; the expander
                // here may be one left by an earlier EXPAND on this instance.
                if (cancelRequested ||
                    (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction(Audio83095_PlaylistManager.PLAYLIST_LOADED);
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored as current before broadcasting so receivers can fetch it with
                        // getCurrentPlaylist.
                        Audio83095_PlaylistManager.setCurrentPlaylist(playlist);
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(loadedIntent);
                    }
                }
                else {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(Audio83095_PlaylistManager.PLAYLIST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(notLoadedIntent);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                Playlist expandedPlaylist = null;
                String id = null;
                int track_types_res_id = 0;
                int descriptions_res_id = 0;
                int titles_res_id = 0;
                int files_res_id = 0;
                String filename = null;
                boolean eventually_save = false;
                setStatus(PlaylistStatus.EXPANDING);
                expandedPlaylist = Audio83095_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist!=null) {
                    id = expandedPlaylist.getId();
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Only the flag is tested here; a cancel during build shows up later through
                // expander.isCancelled.
                if (cancelRequested) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    expandedPlaylist = null;
                    return;
                }
                else if (expandedPlaylist!=null) {
                    Resources resources = getResources();
                    if (resources!=null) {
                        // Built from the current playlist's id and name, then given its
                        // description and track arrays before build produces the new playlist.
                        expander = new PlaylistExpander(
                            expandedPlaylist.getId(),
                            expandedPlaylist.getName()
                        );
                        if (expander!=null) {
                            // An absent extra gives id 0, and Resources.getStringArray throws
                            // Resources.NotFoundException for an id it cannot resolve.
                            files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                            titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                            descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                            track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                            filename = intent.getStringExtra(EXTRA_FILENAME);
                            // A null filename is not equal to "", so a true SAVE_AFTER_EXPANDING
                            // still leads to a save attempt that ends in ERROR_SAVING.
                            eventually_save = (!"".equals(filename) &&
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                            expandedPlaylist = expander.setDescription(expandedPlaylist.getDescription())
                                    .setTracks( resources.getStringArray(files_res_id), resources.getStringArray(titles_res_id), resources.getStringArray(descriptions_res_id), resources.getStringArray(track_types_res_id) )
                                    .build();
                        }
                        else {
                            expandedPlaylist = null;
                        }
                    }
                    else {
                        expandedPlaylist = null;
                    }
                }
                else {
                    expandedPlaylist = null;
                }

                // Cancellation is tested first, so a cancelled build reports CANCELLED_EXPANDING
                // even with a non-null result.
                if ( (expander != null && expander.isCancelled()) ) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                }
                else if (expandedPlaylist!=null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (expandedPlaylist!=null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(Audio83095_PlaylistManager.PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaces the loaded playlist, so a later SAVE stores the expanded one.
                        Audio83095_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        sendBroadcast(expandedIntent);
                    }
                    // The save follows the EXPANDED broadcast, so PLAYLIST_EXPANDED is sent before
                    // PLAYLIST_SAVED or PLAYLIST_ERROR.
                    if (eventually_save) {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Setting SAVING first means an invalid save records SAVING and then ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                    Audio83095_PlaylistManager.getCurrentPlaylist(),
                    intent.getStringExtra(EXTRA_FILENAME)
                );
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
        Audio83095_PlaylistManager.currentPlaylist = newCurrentPlaylist;
    }
    /**
     * UNKNOWN until any status has been stored; values come from name(), so valueOf restores them,
     * while a foreign string would throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus resultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(
            Audio83095_PlaylistManager.PREFS_TAG, Context.MODE_PRIVATE
        );
        String name = null;
        if (prefs!=null) {
            if (prefs.contains("STATUS")) {
                name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                resultStatus = PlaylistStatus.valueOf(name);
            }
        }
        return resultStatus;
    }
    /**
     * commit writes synchronously, so a readStatus after this call returns the new status.
     */
    private void setStatus(PlaylistStatus newStatus) {
        String key = "STATUS";
        String value = "";
        SharedPreferences.Editor editor = null;
        this.status = newStatus;
        SharedPreferences prefs = getSharedPreferences(Audio83095_PlaylistManager.PREFS_TAG, Context.MODE_PRIVATE);
        if (prefs!=null) {
            editor = prefs.edit();
            if (editor!=null) {
                value = this.status.name();
                editor.putString(key, value);
                editor.commit();
            }
        }
    }
    /**
     * Yields a playlist only when loading succeeds and the data is fresh; otherwise null, with
     * STALE, NOT_FOUND or ERROR_LOADING, or with LOADING kept when storage reports cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // Measured before load. Example: default limit 86400000 ms, timestamp 30 hours old
                // gives age 108000000 ms, over the limit, so STALE; a timestamp in the future
                // gives a negative age, also STALE.
                long currentMillis = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() &&
                    (!storage.isFailed())) {
                    long ageMillis = currentMillis - storage.timestamp;
                    if (maxAgeMillis > 0 &&
                        ( (ageMillis < 0 ) ||
                          (ageMillis > maxAgeMillis) )  ) {
                        /*
                         * Stored content is older than maxAgeMillis, or its
                         * timestamp lies in the future.
                         */
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (storage.isFailed()) {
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
     * On success sets SAVED and broadcasts PLAYLIST_SAVED with the file name; a null playlist,
     * null or empty name, or IOException ends in ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist!=null &&
            (filename!=null) &&
            (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);

            storage = new PlaylistStorage(playlist);
            if (storage==null) {
                return;
            }
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction(Audio83095_PlaylistManager.PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(savedIntent);
                // Without this return a successful save would also run the error lines below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
                // and go on below
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    /**
     * Call only after setStatus, because the status extra comes from the field; null file name and
     * id are omitted.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(Audio83095_PlaylistManager.PLAYLIST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename!=null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId!=null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * Reads the persisted status, not the field, so any component holding a ContextWrapper can
     * check it.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return (Audio83095_PlaylistManager.readStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus tempStatus = Audio83095_PlaylistManager.readStatus(wrapper);
        return ( tempStatus == PlaylistStatus.LOADING ||
                 tempStatus == PlaylistStatus.EXPANDING );
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus tempStatus = Audio83095_PlaylistManager.readStatus(wrapper);
        return ( tempStatus == PlaylistStatus.SAVING ||
                 tempStatus == PlaylistStatus.EXPANDING );
    }
}
