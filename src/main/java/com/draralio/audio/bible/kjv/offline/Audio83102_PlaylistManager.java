/*
 * Loads, expands and saves one playlist in the background as an IntentService and reports each
 * outcome by broadcast. LOAD, EXPAND and SAVE run one at a time on the worker thread. CANCEL is
 * caught on the main thread in onStartCommand, where it sets volatile flags that the worker checks
 * after each step. The working playlist sits in a static field, so EXPAND and SAVE act on whatever
 * LOAD or setCurrentPlaylist stored last. Each status change is also committed to private
 * SharedPreferences, which the static readStatus helpers poll.
 */
package com.draralio.audio.bible.kjv.offline;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio83102_PlaylistManager extends IntentService {

    /**
     * These fields are volatile because onStartCommand and onDestroy read them on the main thread
     * while onHandleIntent writes them on the worker. broadcastError reads status, so setStatus
     * must come before it.
     */
    private volatile PlaylistStatus  status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStorage playlistFile;
    private volatile PlaylistExpander expander;
    private volatile boolean         cancelled;

    /**
     * Static, so it outlives a service instance. Only a successful load or expansion, or a call to
     * setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;

    private static final String SHARED_PREFERENCES_NAME = "com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager";
    private static final String STATUS                  = "STATUS";

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when the load neither failed nor was cancelled and its age passes
     * the limit; a limit of zero or less accepts any age. With the one-day default of 86,400,000
     * ms, a file stamped 5,000 ms ago is FRESH. One stamped two days ago is STALE and gives null,
     * and a future timestamp gives a negative age and STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist playlist = null;
        // Kept in the field so CANCEL and onDestroy can mark this load cancelled while it runs.
        playlistFile = new PlaylistStorage();
        if (playlistFile == null) return null;
        try {
            // The clock is read before loading, so the time spent reading the file does not add to
            // the age.
            long timeNow = System.currentTimeMillis();
            playlistFile.load(this, filename);
            // A cancelled load sets no status here, so the status stays LOADING and null is
            // returned; a failed load sets ERROR_LOADING.
            if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                long age = timeNow - playlistFile.timestamp;
                if ((maxAgeMillisecs <= 0) || ((age >= 0) && (age <= maxAgeMillisecs))) {
                    playlist = playlistFile.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } else if (playlistFile.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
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
     * Gives UNKNOWN until a status has been written, and otherwise maps the stored name back to
     * the enum. Callers outside the service use it to poll progress.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if ((prefs != null) && prefs.contains(STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;

    }

    static void setCurrentPlaylist(Playlist newPlaylist) {

        currentPlaylist = newPlaylist;

    }

    /**
     * A null playlist, or a null or empty filename, fails with ERROR_SAVING and an ERROR broadcast
     * before any storage is created. A successful write sends PLAYLIST_SAVED with the filename; an
     * IOException gives ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {

        if ((playlistToSave == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Set again because EXPAND arrives here with the status at EXPANDED. onDestroy leaves the
        // storage alone only while the status is SAVING.
        setStatus(PlaylistStatus.SAVING);
        playlistFile = new PlaylistStorage(playlistToSave);

        if (playlistFile == null) {
            return;
        }

        try {
            playlistFile.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntent.addCategory("android.intent.category.DEFAULT");
            broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastIntent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }

    }

    /**
     * commit writes synchronously, so the stored status is on disk before any broadcast that
     * follows. A receiver that calls readStatus on that broadcast therefore sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {

        status = newStatus;
        SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS, newStatus.name());
                editor.commit();
            }
        }

    }

    /**
     * Carries the current status name, so the failure status must be set before calling. Filename
     * and id extras are left out when null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);

    }

    /**
     * These checks read the persisted status, so they work from any context without a reference to
     * the running service.
     */
    static boolean isExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);

    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));

    }

    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));

    }

    public Audio83102_PlaylistManager() {
        super("Audio83102_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels a pending or running load or expansion on shutdown. The storage is left untouched
     * while the status is SAVING, so a save in progress is not marked cancelled.
     */
    @Override
    public void onDestroy() {
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.action.LOAD".equals(action)) {
                // Stored first so isLoadingOrExpanding is true for the whole load; loadPlaylist
                // then replaces it with the outcome.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                long maxAgeMillisecs = intent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", AlarmManager.INTERVAL_DAY);
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation wins over any result. The service flag, a cancelled storage, or
                    // an expander left cancelled by an earlier EXPAND each turn the load into
                    // CANCELLED_LOADING, even if a playlist came back.
                    if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory("android.intent.category.DEFAULT");
                            // Stored before broadcasting, so receivers can fetch it through
                            // getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The STATUS extra carries whatever loadPlaylist left, such as STALE or
                        // NOT_FOUND, so receivers can tell why nothing loaded.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.action.EXPAND".equals(action)) {
                // Works on the shared current playlist, so a LOAD or setCurrentPlaylist must come
                // first. Without one, ERROR_EXPANDING is broadcast with no ids.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = Audio83102_PlaylistManager.currentPlaylist;
                Playlist playlistToReturn = null;
                String playlistId = null;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    playlistId = playlist.getId();
                }
                // All four ids must name string-array resources. 0, the default for a missing
                // extra, is not a valid resource id, and getStringArray throws for it.
                int resId_filenames = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
                int resId_titles = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
                int resId_descriptions = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int resId_track_types = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                // An empty filename forces save to false, but a null one still reads the flag.
                // With FILENAME absent and SAVE_AFTER_EXPANDING true, the result is EXPANDED and
                // PLAYLIST_EXPANDED, after which savePlaylist reports ERROR_SAVING.
                boolean save = false;
                if (!"".equals(filename)) {
                    save = intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                }

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // Stored in the field before build runs, so CANCEL and onDestroy can
                        // cancel it mid-build.
                        expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                        if (expander != null) {
                            String[] files = resources.getStringArray(resId_filenames);
                            String[] titles = resources.getStringArray(resId_titles);
                            String[] descriptions = resources.getStringArray(resId_descriptions);
                            String[] trackTypes = resources.getStringArray(resId_track_types);
                            playlistToReturn = expander.setDescription(playlist.getDescription())
                                    .setTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }
                // A cancelled expander outranks a built result. Cancelling during build reports
                // CANCELLED_EXPANDING and leaves the current playlist as it was.
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlistToReturn != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlistToReturn != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = playlistToReturn;
                        broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlistToReturn.getId());
                        sendBroadcast(broadcastIntent);
                    }
                    // The save follows the EXPANDED broadcast, so receivers learn of the expansion
                    // even if saving then fails.
                    if (save) {
                        savePlaylist(playlistToReturn, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audio83102_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }

    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so CANCEL takes effect
     * while the worker is busy. The cancelled flag stays set for the life of this instance. The
     * CANCEL intent is still passed on to the queue, where onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.Audio83102.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);

    }

}
