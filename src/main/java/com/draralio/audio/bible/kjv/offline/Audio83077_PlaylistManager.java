/*
 * Queues playlist work from Intents and handles it serially on the IntentService worker thread,
 * answering each request with a broadcast. Loading reads a stored playlist with PlaylistStorage
 * and accepts it only within a maximum age. Expanding feeds the shared currentPlaylist and four
 * string-array resources to PlaylistExpander and may go straight on to saving. Saving writes
 * currentPlaylist with a new PlaylistStorage. Each stage stores its PlaylistStatus in a volatile
 * field and in private SharedPreferences, and onStartCommand handles a cancel on the main thread
 * by flagging the active task, which the worker inspects once the call returns.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages task-related operations with {@link Playlist}-s.
 * <p>
 * To execute each operation, start this service with the appropriate {@link Intent} action,
 * to which additional parameters to the underlying logic may be supplied.
 * </p><p>
 * To cancel current operation, start this service with {@link #ACTION_CANCEL} {@link Intent} action.
 * It will interrupt the underlying {@link PlaylistStorage}/{@link PlaylistExpander}, if any is currently executing.
 * </p><p>
 * Operation run in separate (background) {@link Thread}, defined by the {@link android.app.Service}.
 * To find out when an operation has finished, either:
 * 1) register a broadcast receiver for the broadcasts sent by this service
 * or
 * 2) periodically query current {@link #getPlaylistStatus(ContextWrapper)}
 * </p>
 */
public class Audio83077_PlaylistManager extends IntentService {
    /**
     * SharedPreferences file name used both by setStatus for writing and by getPlaylistStatus for
     * reading; the two must agree.
     */
    private static final String CLASS_TAG = "com.draralio.audio.bible.kjv.offline.Audio83077.PlaylistManager";

    /**
     * Actions dispatched in onHandleIntent; ACTION_CANCEL has its effect only in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.draralio.audio.bible.kjv.offline.Audio83077.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.draralio.audio.bible.kjv.offline.Audio83077.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.draralio.audio.bible.kjv.offline.Audio83077.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83077.PlaylistManager.action.CANCEL";

    /**
     * Actions of the result broadcasts, each of which also gets Intent.CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83077.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.audio.bible.kjv.offline.Audio83077.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.audio.bible.kjv.offline.Audio83077.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.draralio.audio.bible.kjv.offline.Audio83077.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used in both directions; EXTRA_FILENAME comes in with LOAD, EXPAND and SAVE
     * requests and goes back out in their broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * 86,400,000 ms equals 24 hours, used as the LOAD age limit when EXTRA_MAX_AGE_MILLISECS is
     * absent.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /** To check the current operation {@link #status}, it is recommended to use {@link #getPlaylistStatus(ContextWrapper)} */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Current load or save task, kept in a field so the main thread can mark it cancelled through
     * onStartCommand or onDestroy; volatile lets the worker see that change.
     */
    private volatile PlaylistStorage storage;
    /**
     * Current expand builder, kept for the same cancellation from the main thread.
     */
    private volatile PlaylistExpander expander;
    /**
     * Turned on by CANCEL and never reset on this instance; after that, every LOAD or EXPAND this
     * instance handles finishes as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static playlist shared app-wide: written by successful load and expand results and by
     * setCurrentPlaylist, and read as the EXPAND source and the SAVE payload.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * The name passed to IntentService labels the worker thread.
     */
    public Audio83077_PlaylistManager() { super("Audio83077_PlaylistManager"); }

    @Override
    public void onCreate() { super.onCreate(); }

    /** Cancels current {@link PlaylistStorage} and/or {@link PlaylistExpander} operation, if any */
    @Override
    public void onDestroy() {
        // An active save is not interrupted when the service is destroyed; pending or running
        // loads and expands are marked cancelled.
        if (status != PlaylistStatus.SAVING)
            if (storage != null)
                if (storage.isPending() || storage.isRunning())
                    storage.state = TaskState.CANCELLED;
        if (expander != null)
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no intent there is no action to dispatch, so the method returns.
        if (intent == null)
            return;
        Playlist playlist;

        final String action = intent.getAction();
        // LOAD checks the filename, reads the stored playlist, then sends LOADED, NOT_LOADED or
        // ERROR.
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            // A null or empty filename fails before storage is created; the filename goes into the
            // error broadcast only when it is non-null.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            // Examined after loadPlaylist, so a cancel that came in during the read overrides any
            // result, including a loaded playlist.
            playlist = loadPlaylist(filename, maxAge);
            if (cancelled || storage != null && storage.isCancelled() || expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            // broadcastResult also stores the loaded playlist as currentPlaylist.
            if (playlist != null) {
                broadcastResult(BROADCAST_PLAYLIST_LOADED, playlist, EXTRA_FILENAME, filename);
            } else {
                // Status here is STALE, NOT_FOUND or ERROR_LOADING, which lets receivers tell why
                // nothing loaded.
                if (status == PlaylistStatus.LOADING)
                    setStatus(PlaylistStatus.ERROR_LOADING);
                // The status extra is written after the fallback above, so NOT_LOADED never
                // reports LOADING.
                Intent br = new Intent();
                br.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                br.addCategory(Intent.CATEGORY_DEFAULT);
                br.putExtra(EXTRA_STATUS, status.name());
                br.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(br);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // EXPAND creates a new playlist from the source's id, name and description and four
            // string arrays whose resource ids come in the request.
            setStatus(PlaylistStatus.EXPANDING);
            playlist = null;
            // Copied once into a local so the null check and every later use see the same source
            // even if setCurrentPlaylist runs in between.
            final Playlist sourcePlaylist = currentPlaylist;
            String permanentPlaylistId = null;
            if (sourcePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            //
            permanentPlaylistId = sourcePlaylist.getId();
            // Absent ids read as 0; EXTRA_DESCRIPTIONS_RES_ID supplies projectNames and
            // EXTRA_TRACK_TYPES_RES_ID supplies languageNames, passed to setTracks after files and
            // titles.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int projectNamesResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int languageNamesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Requires the save flag and a non-empty filename; a null filename still passes the
            // empty test and savePlaylist then reports ERROR_SAVING.
            final boolean doSaveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // If a cancel came in before the build, the build is skipped and the error names the
            // source id.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylist.getId());
                return;
            } else
                if (sourcePlaylist != null) {
                    final Resources res = getResources();
                    if (res != null) {
                        // One expander per request, placed in the field before build() so a cancel
                        // from onStartCommand can reach it mid-build.
                        expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                        if (expander != null) {
                            final String[] files = res.getStringArray(filesResId);
                            final String[] titles = res.getStringArray(titlesResId);
                            final String[] projectNames = res.getStringArray(projectNamesResId);
                            final String[] languageNames = res.getStringArray(languageNamesResId);
                            playlist = expander.setDescription(sourcePlaylist.getDescription())
                                    .setTracks(files, titles, projectNames, languageNames)
                                    .build();
                        }
                    }
                }

            // A cancelled expander discards any playlist it produced.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, permanentPlaylistId);
            } else
                if (playlist != null) {
                    // EXPANDED is stored first so pollers see it; broadcastResult then sets
                    // currentPlaylist to the new playlist, which a later SAVE will write.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null)
                        broadcastResult(BROADCAST_PLAYLIST_EXPANDED, playlist, EXTRA_PLAYLIST_ID, playlist.getId());

                    if (doSaveAfterExpand) {
                        // The chained save runs on the worker thread right away, moving the status
                        // through SAVING to SAVED or ERROR_SAVING.
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, permanentPlaylistId);
                }

        } else if (ACTION_SAVE.equals(action)) {
            // SAVE takes currentPlaylist as it is when this intent is processed, not as it was
            // when the intent was queued.
            setStatus(PlaylistStatus.SAVING);
            playlist = currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, filename);
        } else if (ACTION_CANCEL.equals(action)) {
            // handled in onStartCommand
        }

    }

    /** Handles the cancel action right away, before the queued intents are processed */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent joins the queue, so a cancel can reach
        // the running job instead of waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null)
                    storage.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();

                // stopSelf leads to onDestroy, which cancels any task still pending or running.
                stopSelf();
            }
        }
        // The cancel intent is still queued through the superclass, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Yields the playlist only if the load neither failed nor was cancelled and the stored
     * timestamp is within maxAge; otherwise null, with status STALE, NOT_FOUND or ERROR_LOADING
     * explaining why, or still LOADING after a failed or cancelled task.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Assigned to the field before the read so a cancel can target it.
        storage = new PlaylistStorage();
        if (storage == null) {
            return playlist;
        }

        try {
            // Sampled before the read so the read's own duration does not count toward the age.
            final long nowTime = System.currentTimeMillis();
            storage.load(this, filename);

            if (storage.isCancelled() || storage.isFailed()) {
                // nothing to load
            } else {
                final long ageMs = nowTime - storage.timestamp;
                // A maxAge of 0 or less skips the age test. Example: now 50,000 and timestamp
                // 20,000 give age 30,000, fresh under the default limit; a future timestamp gives
                // a negative age and is treated as stale.
                if (maxAge <= 0 || (ageMs >= 0 && ageMs <= maxAge)) {
                    playlist = storage.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            }
        } catch (FileNotFoundException e) {
            // This catch has to come before the IOException catch, its superclass, so a missing
            // file is reported as NOT_FOUND.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Writes the playlist to filename with a new PlaylistStorage and sends SAVED or ERROR; a null
     * playlist or a null or empty filename fails without writing.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);

        // Replacing the field lets a cancel during the write target this task.
        storage = new PlaylistStorage(playlist);
        if (storage != null) {

            try {
                storage.save(this, filename);
                // SAVED is persisted before the broadcast so a polling receiver reads the final
                // status.
                setStatus(PlaylistStatus.SAVED);
                Intent br = new Intent();
                br.setAction(BROADCAST_PLAYLIST_SAVED);
                br.addCategory(Intent.CATEGORY_DEFAULT);
                br.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(br);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    private void setStatus(PlaylistStatus status) {
        // The field is used by the broadcasts; the preference copy, written with a synchronous
        // commit, is what getPlaylistStatus reads from other components, even once this service
        // has stopped.
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences(CLASS_TAG, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                final String statusKey = "STATUS";
                prefsEditor.putString(statusKey, status.name());
                prefsEditor.commit();
            }
        }

    }

    /**
     * Gives UNKNOWN until a status has been stored; statuses are saved by enum name, so renaming a
     * PlaylistStatus constant makes valueOf throw on stored old names.
     */
    static PlaylistStatus getPlaylistStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(CLASS_TAG, MODE_PRIVATE);
        if (prefs != null) {
            final String statusKey = "STATUS";
            if (prefs.contains(statusKey))
                status = PlaylistStatus.valueOf(prefs.getString(statusKey, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    static boolean isExpanding(ContextWrapper context) {
        // These helpers read the persisted status, so they report the last stage stored, not this
        // instance's field.
        return getPlaylistStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getPlaylistStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getPlaylistStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    private void broadcastError(String filename, String permanentPlaylistId) {
        // Each error broadcast carries the current status name, and includes the filename and
        // playlist id only when they are non-null.
        Intent br = new Intent();
        br.setAction(BROADCAST_ERROR);
        br.addCategory(Intent.CATEGORY_DEFAULT);
        br.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            br.putExtra(EXTRA_FILENAME, filename);
        if (permanentPlaylistId != null)
            br.putExtra(EXTRA_PLAYLIST_ID, permanentPlaylistId);
        sendBroadcast(br);
    }

    private void broadcastResult(String action, Playlist playlist, String extraName, String extraValue) {

        Intent br = new Intent();
        br.setAction(action);
        br.addCategory(Intent.CATEGORY_DEFAULT);

        // The intent carries no playlist; receivers get it from getCurrentPlaylist, which is
        // assigned here before sending so it is ready when they run.
        currentPlaylist = playlist;
        br.putExtra(extraName, extraValue); // the filename after loading, the new playlist id after expanding

        sendBroadcast(br);
    }
}
