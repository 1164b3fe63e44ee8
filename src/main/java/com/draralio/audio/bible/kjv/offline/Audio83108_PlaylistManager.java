/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome as a broadcast. A static Playlist links
 * the steps. LOAD stores a fresh playlist there, EXPAND reads it as a template and replaces it
 * with the built result, and SAVE writes whatever it holds, so EXPAND and SAVE need an earlier
 * LOAD or setPlaylist. Each step records its PlaylistStatus both in a field and in a private
 * preferences file, and the static helpers read that file so other components can poll progress. A
 * CANCEL intent is caught in onStartCommand on the main thread and flags the running work through
 * volatile fields.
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

public class Audio83108_PlaylistManager extends IntentService {

    /**
     * Set only by a CANCEL intent on the main thread and read by the worker thread. It is never
     * cleared, so once it is set, every later LOAD or EXPAND handled by this instance also ends as
     * cancelled.
     */
    private  volatile boolean cancelled;

    /**
     * Holds the task most recently created by a load or a save. onStartCommand and onDestroy mark
     * it cancelled from another thread, which is why it is volatile.
     */
    private volatile PlaylistStorage storage;

    /**
     * Built afresh for each EXPAND and kept afterwards, so a later LOAD also checks whether it was
     * cancelled.
     */
    private volatile PlaylistExpander expander;

    /**
     * Mirrors the last status written by setStatus. Broadcasts read this field, while code outside
     * the service reads the persisted copy through readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Playlist shared with the rest of the package. LOAD and EXPAND replace it on success, EXPAND
     * uses it as its template, and SAVE writes it out.
     */
    private static Playlist playlist;

    static Playlist getPlaylist() {
        return playlist;
    }

    public Audio83108_PlaylistManager() {

        // IntentService uses this name for the worker thread that runs onHandleIntent.
        super("Audio83108_PlaylistManager");
    }

    /**
     * Returns the playlist only when it was read and is fresh, otherwise null. A failed load
     * sets ERROR_LOADING; a cancelled load returns null and leaves the status unchanged, and
     * onHandleIntent then reports CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename,long maxAgeMillis) {

        Playlist playlist = null;

        storage = new PlaylistStorage();

        if (storage != null) {

            try {

                // The clock is read before load, so the time spent reading the file does not count
                // toward the playlist's age.
                long timeMillis = System.currentTimeMillis();

                storage.load(this, filename);

                if ((!storage.isCancelled()) && (!storage.isFailed())) {

                    long deltaMillis = timeMillis - storage.timestamp;

                    // With the default limit of 86400000 ms, a timestamp 10 hours old gives a
                    // delta of 36000000 and is FRESH, and one 25 hours old gives 90000000 and is
                    // STALE. A timestamp later than now gives a negative delta and is also STALE.
                    // A limit of zero or less turns the check off.
                    if ((maxAgeMillis > 0) && ((deltaMillis < 0) || (deltaMillis > maxAgeMillis))) {

                        setStatus(PlaylistStatus.STALE);
                    }

                    else {

                        // A stale file still counts as read, but only a fresh one becomes a
                        // Playlist; the stale branch leaves the result null.
                        playlist = storage.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }

                else if (storage.isFailed()) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }

            catch (FileNotFoundException exception) {

                // A missing file gets its own status, so receivers can tell it apart from a read
                // error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }

            catch (IOException exception) {

                exception.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status that setStatus persisted, so any component with a Context can call it, not
     * only the running service. It returns UNKNOWN when nothing has been stored yet. A stored
     * string that names no PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83108.PlaylistManager",Context.MODE_PRIVATE);

        if (preferences != null && preferences.contains("STATUS")) {

            status = PlaylistStatus.valueOf(preferences.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Lets other code in the package install the playlist that a following EXPAND or SAVE works
     * on.
     */
    static void setPlaylist(Playlist playlist) {

        Audio83108_PlaylistManager.playlist = playlist;
    }

    /**
     * Writes the playlist to the named file and broadcasts PLAYLIST_SAVED with the filename. On
     * failure it sets ERROR_SAVING and broadcasts ERROR. A null playlist, a null filename or an
     * empty filename fails before any storage is created.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {

            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }

        else {

            // SAVING is set again here because this method is also reached from EXPAND, where the
            // status is still EXPANDED. onDestroy reads this status to leave a running save alone.
            setStatus(PlaylistStatus.SAVING);

            // The new task replaces any load task held in the field, so a CANCEL arriving during
            // the save reaches this one.
            storage = new PlaylistStorage(playlist);

            if (storage != null) {

                try {

                    storage.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();

                    intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83108.PlaylistManager.broadcast.PLAYLIST_SAVED");

                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(intent);
                }

                catch (IOException exception) {

                    exception.printStackTrace();

                    setStatus(PlaylistStatus.ERROR_SAVING);

                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the field first, then persists the name with commit, which returns only after the
     * write. By the time a broadcast follows, readStatus in another component already sees the new
     * value.
     */
    private void setStatus(PlaylistStatus stat) {

        status = stat;

        SharedPreferences preferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83108.PlaylistManager",Context.MODE_PRIVATE);

        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {

                editor.putString("STATUS", stat.name());

                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status field as the reason, so each caller sets the failing
     * status before calling. The filename and playlistId extras are added only when they are
     * non-null. Load and save failures pass the filename; expand failures pass the template's id
     * when there is a template.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();

        intent.setAction("com.draralio.audio.bible.kjv.offline.Audio83108.PlaylistManager.broadcast.ERROR");

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }

    /**
     * Meant for polling from other components. It is true only while the persisted status is
     * exactly EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {

        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * The status is read once, so both comparisons test the same value.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    /**
     * While the status is SAVING, the storage task is not marked cancelled, so a running write is
     * left to finish. A pending or running expander is cancelled in every case.
     */
    @Override
    public void onDestroy() {

        if (status != PlaylistStatus.SAVING) {

            if (storage != null) {

                if (storage.isPending() || storage.isRunning()) {

                    storage.state = TaskState.CANCELLED;
                }
            }
        }

        if (expander != null) {

            if (expander.isPending() || expander.isRunning()) {

                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * CANCEL is handled here, on the main thread, because onHandleIntent runs queued intents one
     * after another and would only reach the cancel after the current work had ended. The worker
     * reads the flags set here while it runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            String action = intent.getAction();

            if ("com.draralio.audio.bible.kjv.offline.Audio83108.PlaylistManager.action.CANCEL".equals(action)) {

                cancelled = true;

                if (storage != null) {

                    storage.state = TaskState.CANCELLED;
                }

                if (expander != null) {

                    expander.cancel();
                }

                // The CANCEL intent is still passed to super, so it is queued and later reaches
                // onHandleIntent, where it does nothing.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the worker thread and dispatches on the action string. Any action other than the
     * four checked here is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            String action = intent.getAction();

            if ("com.draralio.audio.bible.kjv.offline.Audio83108.PlaylistManager.action.LOAD".equals(action)) {

                // LOADING is persisted first, so isLoadingOrExpanding reports true while the file
                // is being read.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");

                // The default limit of 86400000 ms is 24 hours. A caller can pass zero or less to
                // accept a file of any age.
                long maxAgeMillis = intent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS",86400000L);

                if (filename == null || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename,null);
                }

                else {

                    Playlist playlist = loadPlaylist(filename,maxAgeMillis);

                    // Cancellation is checked before the result. A playlist that was read just as
                    // CANCEL arrived is dropped and reported as CANCELLED_LOADING.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename,null);
                    }

                    else if (playlist != null) {

                        /** Tell receivers that the playlist was loaded */

                        if (playlist != null) {

                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83108.PlaylistManager.broadcast.PLAYLIST_LOADED");

                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The static playlist is replaced before the broadcast is sent, so
                            // receivers that call getPlaylist see the new one.
                            Audio83108_PlaylistManager.setPlaylist(playlist);

                            broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",filename);

                            sendBroadcast(broadcastIntent);
                        }
                    }

                    else {

                        /** Tell receivers that no playlist could be loaded */

                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83108.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // STATUS tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS",status.name());

                        broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME",filename);

                        sendBroadcast(broadcastIntent);
                    }
                }
            }

            else if ("com.draralio.audio.bible.kjv.offline.Audio83108.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // The template comes from an earlier LOAD or setPlaylist. Without one, expansion
                // fails at once, and the error carries no id.
                Playlist templatePlaylist = Audio83108_PlaylistManager.getPlaylist();

                if (templatePlaylist == null) {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null,null);
                }

                else {

                    Playlist expandedPlaylist = null;

                    String playlistId = templatePlaylist.getId();

                    // Each of the four ids must name a string-array resource, and the default 0
                    // names none. The four arrays are passed to setTracks together.
                    int filesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID",0);

                    int titlesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID",0);

                    int descriptionsResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);

                    int trackTypesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);

                    String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");

                    boolean saveAfterExpanding = intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false);

                    // An empty filename turns saving off. A null filename leaves it on, and
                    // savePlaylist then reports ERROR_SAVING.
                    if ("".equals(filename)) {

                        saveAfterExpanding = false;
                    }

                    // A CANCEL seen before building returns at once and skips the resource reads
                    // and the build.
                    if (cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null,templatePlaylist.getId());

                        return;
                    }

                    else if (templatePlaylist == null) {

                        expandedPlaylist = null;
                    }

                    else {

                        Resources resources = getResources();

                        if (resources == null) {

                            expandedPlaylist = null;
                        }

                        else {

                            // The expander is stored in the field before it runs, so a CANCEL or
                            // onDestroy can call cancel on it while it builds.
                            expander = new PlaylistExpander(templatePlaylist.getId(),templatePlaylist.getName());

                            if (expander == null) {

                                expandedPlaylist = null;
                            }

                            else {

                                String[] files = resources.getStringArray(filesResId);

                                String[] titles = resources.getStringArray(titlesResId);

                                String[] descriptions = resources.getStringArray(descriptionsResId);

                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                expandedPlaylist = expander.setDescription(templatePlaylist.getDescription())
                                        .setTracks(files,titles,descriptions,trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancel during the build outranks any result, so a playlist built while the
                    // cancel arrived is not published.
                    if (expander != null && expander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null,playlistId);
                    }

                    else if (expandedPlaylist == null) {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null,playlistId);
                    }

                    else {

                        /** Setting the status after creating the
                         *  expanded playlist
                         */

                        setStatus(PlaylistStatus.EXPANDED);

                        /** Tell receivers that the playlist was expanded */

                        if (expandedPlaylist != null) {

                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83108.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Replacing the static playlist means a later SAVE or EXPAND works on
                            // the expanded result, not on the template.
                            Audio83108_PlaylistManager.setPlaylist(expandedPlaylist);

                            broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID",expandedPlaylist.getId());

                            sendBroadcast(broadcastIntent);
                        }

                        // Saving runs only after EXPANDED is set and the broadcast is sent. It
                        // moves the status on to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {

                            savePlaylist(expandedPlaylist,filename);
                        }
                    }
                }
            }

            else if ("com.draralio.audio.bible.kjv.offline.Audio83108.PlaylistManager.action.SAVE".equals(action)) {

                // SAVING is set early for callers polling isSavingOrExpanding. savePlaylist sets
                // it again or replaces it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = Audio83108_PlaylistManager.getPlaylist();

                String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist,filename);
            }

            else if ("com.draralio.audio.bible.kjv.offline.Audio83108.PlaylistManager.action.CANCEL".equals(action)) {

                /** Cancelling is handled in onStartCommand */
            }
        }
    }
}
