/*
 * Runs playlist work on the single worker thread of an IntentService. A LOAD intent reads a saved
 * playlist file and checks its age, an EXPAND intent rebuilds the current playlist with tracks
 * from four string-array resources, and a SAVE intent writes the current playlist to a file. The
 * result is kept in a static field shared by every instance, so LOAD or setCurrentPlaylist must
 * come before EXPAND or SAVE has anything to work on. Each step records its status in a volatile
 * field and in SharedPreferences, so the static is...() helpers can answer from any context, and
 * each outcome is reported by a broadcast. A CANCEL intent is handled in onStartCommand on the
 * main thread, where it flags the running storage or expander task and stops the service.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio83070_PlaylistManager extends IntentService {
    
    /**
     * Last status set by this instance. It is volatile because onHandleIntent writes it on the
     * worker thread while onDestroy reads it on the main thread. It also fills the STATUS extra of
     * the error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Storage task of the latest load or save, replaced on each call. It is kept as a field so
     * onStartCommand and onDestroy can mark it CANCELLED from the main thread.
     */
    private volatile PlaylistStorage playlistFile;
    /**
     * Expander of the latest EXPAND request, kept so a CANCEL arriving on the main thread can
     * reach it while build() runs on the worker.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL and never cleared, so every later LOAD or EXPAND handled by this instance
     * ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so the playlist outlives one service instance. LOAD and EXPAND replace it, SAVE and
     * EXPAND read it, and other code can set it through setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Returns the playlist only when the file loaded, was neither cancelled nor failed, and is
     * young enough. Otherwise returns null and leaves the reason in status: NOT_FOUND, STALE or
     * ERROR_LOADING, or still LOADING when the storage task reports cancelled.
     */
    private Playlist loadPlaylist(String fileName, long maxPlaylistFileAgeMillis) {
        Playlist returnPlaylist = null;
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            try {
                // The clock is read before load(), so the time spent loading does not count toward
                // the file's age.
                long now = System.currentTimeMillis();
                playlistFile.load(Audio83070_PlaylistManager.this, fileName);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long lastSaveTime = playlistFile.timestamp;
                    long playListAge = now - lastSaveTime;
                    // A max age of zero or less turns the check off; otherwise the age must lie in
                    // 0..max. With now 10000, timestamp 4000 and max 5000 the age is 6000, so the
                    // file is STALE. A timestamp later than now gives a negative age and is also
                    // STALE.
                    if (maxPlaylistFileAgeMillis <= 0 || (playListAge >= 0 && playListAge <= maxPlaylistFileAgeMillis)) {
                        returnPlaylist = playlistFile.getPlaylist(Audio83070_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Read playlist file but it is too old
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.isFailed()) {
                    // This branch runs when the task was cancelled or failed. Any failure, even
                    // one also marked cancelled, records ERROR_LOADING. A cancel alone leaves
                    // LOADING for onHandleIntent to turn into CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fne) {
                // No playlist file to load
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                // Any other I/O error is logged and reported like a failed task, so the caller
                // sees a null result with ERROR_LOADING.
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return returnPlaylist;
    }
    
    /**
     * Static so callers can poll the state without binding to the service. It reads the
     * preferences file that setStatus writes and returns UNKNOWN until a status has been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper activity) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = activity.getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.Audio83070.PlaylistManager", 0);
        if (preferences != null && preferences.contains("STATUS")) {
            // The stored string always comes from name() in setStatus, so valueOf maps it back to
            // the same constant.
            playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus
                    .UNKNOWN.name()));
        }
        return playlistStatus;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    /**
     * A null playlist, a null or empty name, or an IOException during save all fall through to
     * ERROR_SAVING and an error broadcast that carries the file name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(Audio83070_PlaylistManager.this, fileName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83070.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(broadcastIntent);
                    // This return keeps a successful save from reaching the error path below.
                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }
    
    /**
     * Keeps the field and the preferences in step. commit() blocks until the write finishes, which
     * runs on the worker thread because every caller is reached from onHandleIntent.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        // Write status to shared preferences
        SharedPreferences preferences = getSharedPreferences(
                "com.draralio.audio.bible.kjv.offline.Audio83070.PlaylistManager", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", playlistStatus.name());
                editor.commit();
            }
        }
    }
    
    /**
     * The STATUS extra is read from the field, so setStatus must run before this. The file name
     * and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83070.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
    
    static boolean isExpanding(ContextWrapper activity) {
        PlaylistStatus playlistStatus = readStatus(activity);
        return playlistStatus == PlaylistStatus.EXPANDING;
    }
    
    /**
     * These checks read the stored status, so they reflect the last step recorded by any instance
     * of this service, not just a running one.
     */
    static boolean isLoadingOrExpanding(ContextWrapper activity) {
        PlaylistStatus playlistStatus = readStatus(activity);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper activity) {
        PlaylistStatus playlistStatus = readStatus(activity);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }
    
    public Audio83070_PlaylistManager() {
        // IntentService needs a name for its worker thread.
        super("Audio83070_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        // Stop any task
        if (status != PlaylistStatus.SAVING && playlistFile != null && 
                (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Runs on the worker thread one intent at a time, in arrival order, so LOAD, EXPAND and SAVE
     * never overlap within an instance. CANCEL does its work in onStartCommand instead.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if ("com.draralio.audio.bible.kjv.offline.Audio83070.PlaylistManager.action.LOAD".equals(action)) {
                // Set loading status
                setStatus(PlaylistStatus.LOADING);
                // Obtain parameteres
                final String fileName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                // Without the extra, the age limit defaults to 86400000 ms, which is one day.
                // Passing zero or less accepts a file of any age.
                final long maxPlaylistFileAgeMillis = intent.getLongExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // Load the playlist file
                Playlist playlist = null;
                // A null or empty name is rejected before any storage task is created, and the
                // error broadcast then carries no file name.
                if (fileName != null && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxPlaylistFileAgeMillis);
                    
                    // Check if cancelled
                    if (cancelled || 
                            (playlistFile != null && playlistFile.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        // This check runs after load() returns and overrides its result, even a
                        // FRESH playlist, because a CANCEL can arrive while loading. It also fires
                        // for an expander left cancelled by an earlier EXPAND.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                
                if (playlist != null) {
                    // Broadcast that playlist was loaded
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83070.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before the broadcast, so receivers calling
                        // getCurrentPlaylist see the new playlist.
                        Audio83070_PlaylistManager.currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A null result from NOT_FOUND, STALE, ERROR_LOADING or an uncaught cancel
                    // goes out here, with the status loadPlaylist left.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS", status.name());
                    broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(broadcastIntent);
                }

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83070.PlaylistManager.action.EXPAND".equals(action)) {
                // Set expanding status
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works on whatever LOAD or setCurrentPlaylist left. With none, it reports
                // ERROR_EXPANDING with neither a name nor an id.
                Playlist playlist = Audio83070_PlaylistManager.currentPlaylist;

                if (playlist != null) {
                    // The id is captured now because playlist is reassigned to the build() result,
                    // which may be null, and the error broadcasts below still need it.
                    final String playlistId = playlist.getId();
                    // Obtain parameters
                    int filesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String fileName = intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a name that is not empty. A null name passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpansion = !"".equals(fileName) && intent.getBooleanExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Expand the playlist
                    if (cancelled) {
                        // A cancel that is already flagged stops the request before any resources
                        // are read or an expander is built.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = expander.setDescription(playlist.getDescription())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }
                    
                    // Check if cancelled
                    if (expander != null && expander.isCancelled()) {
                        // A cancel during build() wins over its result. The expanded playlist is
                        // dropped and currentPlaylist keeps the unexpanded one.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast that playlist was expanded
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.draralio.audio.bible.kjv.offline.Audio83070.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only on success and before the
                            // broadcast, so receivers see the expanded playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    // Save the expanded playlist
                    if (saveAfterExpansion) {
                        // The save runs after the EXPANDED broadcast, so listeners get
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error.
                        savePlaylist(playlist, fileName);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83070.PlaylistManager.action.SAVE".equals(action)) {
                // Set saving status
                setStatus(PlaylistStatus.SAVING);
                // Save the playlist
                savePlaylist(Audio83070_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME"));

            } else if ("com.draralio.audio.bible.kjv.offline.Audio83070.PlaylistManager.action.CANCEL".equals(action)) {
                // Does nothing. See onStartCommmand()
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent arrives, before it is queued, so a CANCEL
        // reaches the task the worker is running instead of waiting behind it.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.draralio.audio.bible.kjv.offline.Audio83070.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancel
                cancelled = true;
                // The flag and these task states are what the worker tests after load() and
                // build() return.
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stop the service
                stopSelf();
            }
        }
        // The CANCEL intent is still passed to IntentService, which queues it. onHandleIntent then
        // does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
