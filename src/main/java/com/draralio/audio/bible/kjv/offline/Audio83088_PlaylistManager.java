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
 * Runs load, expand and save requests one at a time on the IntentService worker thread and reports
 * each outcome by broadcast. The last status is also stored under "STATUS" in this class's own
 * preferences file, so the static queries below can answer without a running instance.
 */
public class Audio83088_PlaylistManager extends IntentService {
    // Declare some Intent actions
    public static final String ACTION_LOAD = "com.draralio.audio.bible.kjv.offline.Audio83088.PlaylistManager.action.LOAD";
    /**
     * Action names carry this class's name, but the EXTRA_ keys below are shared with the other
     * manager class, so receivers must tell the two apart by action, not by extras.
     */
    public static final String ACTION_SAVE = "com.draralio.audio.bible.kjv.offline.Audio83088.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.draralio.audio.bible.kjv.offline.Audio83088.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.draralio.audio.bible.kjv.offline.Audio83088.PlaylistManager.action.CANCEL";
    // Declare Intent parameters
    public static final String EXTRA_FILENAME = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // Define some broadcast Intent actions for broadcast responses
    private static final String BROADCAST_PLAYLIST_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83088.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load ends without a playlist; EXTRA_STATUS then carries the reason.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.draralio.audio.bible.kjv.offline.Audio83088.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.draralio.audio.bible.kjv.offline.Audio83088.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.draralio.audio.bible.kjv.offline.Audio83088.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.draralio.audio.bible.kjv.offline.Audio83088.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    // Define the Intent extras to identify the data of the broadcasts
    public static final String EXTRA_STATUS = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.draralio.audio.bible.kjv.offline.PlaylistManager.extra.PLAYLIST_ID";
    // The currently used Playlist object
    private static Playlist currentPlaylist = null;
    /**
     * Returns the currently used Playlist object.
     *
     * @return The current Playlist object.
     */
    static Playlist getCurrentPlaylist() {
        // Static and shared by every instance. It changes only after a successful load or
        // expansion, or through setCurrentPlaylist.
        return currentPlaylist;
    }
    // Keep track of the current PlaylistManager status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Keep some variables that are used from different threads
    private volatile boolean cancelled;
    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistStorage playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     */
    public Audio83088_PlaylistManager() {
        super("Audio83088_PlaylistManager");
    }
    /**
     * Loads a Playlist object from local storage.
     *
     * @param filename The filename to load the Playlist from.
     * @param maxAgeMilliseconds The maximum time in milliseconds that the Playlist can be old to be considered fresh, or <= 0 for infinite.
     * @return A Playlist object if loaded, otherwise null.
     */
    private Playlist loadPlaylist(String /*@NotNull*/ filename, long maxAgeMilliseconds) {
        Playlist result = null;
        // Create a new storage object
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            // The clock is read before loading, so age is measured from the start of the request
            // and a slow read does not make the file look older.
            try {
                // Read the current time
                long now = System.currentTimeMillis();
                // Load the file
                playlistFile.load(this, filename);
                // Check that the loading was neither cancelled nor failed
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    // A failed task is reported as a load error; a cancelled one is left to the
                    // caller.
                    if (playlistFile.isFailed()) {
                        writeStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Check that the playlist loaded is not too old to use
                    long fileAge = now - playlistFile.timestamp;
                    // A timestamp in the future also counts as stale. Example: with the default
                    // limit of 86,400,000 ms, a file saved 25 hours ago has an age of 90,000,000
                    // ms and is STALE. With a limit of zero or less, every age is accepted,
                    // negative ones included.
                    if (maxAgeMilliseconds > 0 && (fileAge < 0
                            || fileAge > maxAgeMilliseconds)) {
                        // The PlaylistStorage object is too old to be used
                        writeStatus(PlaylistStatus.STALE);
                    } else {
                        // Create a Playlist object from the PlaylistStorage
                        result = playlistFile.getPlaylist(this);
                        // The PlaylistStorage object is fresh enough to be used
                        writeStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // There is no such file in the storage
                writeStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to yield NOT_FOUND rather than ERROR_LOADING.
                e.printStackTrace();
                // Could not load the file from storage for some other reason
                writeStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null when the file was missing, stale, unreadable or cancelled. When storage reports
        // failure without an exception, the status is ERROR_LOADING.
        return result;
    }
    /**
     * Reads the current PlaylistManager status from persistent storage.
     *
     * @param context The context to read the status related values from.
     * @return The current session status.
     */
    static PlaylistStatus readStatus(ContextWrapper /*@NotNull*/ context) {
        // With no stored value, the answer is UNKNOWN.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83088.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // name, so this key should only be written with value.name().
            result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }
    /**
     * Sets the currently used Playlist object.
     *
     * @param value The current Playlist object.
     */
    static void setCurrentPlaylist(Playlist /*@Nullable*/ value) {
        currentPlaylist = value;
    }
    /**
     * Saves a Playlist object to local storage.
     *
     * @param playlist The Playlist object to save.
     * @param filename The filename to save the Playlist with.
     */
    private void savePlaylist(Playlist /*@NotNull*/ playlist, String /*@NotNull*/ filename) {
        // A null or empty name is refused before any storage work. When the name is null, the
        // error broadcast omits the filename extra.
        if (playlist == null || filename == null || "".equals(filename)) {
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set here as well as by ACTION_SAVE, because a save after expanding starts from EXPANDED.
        // While this status stands, onDestroy leaves the storage object alone.
        writeStatus(PlaylistStatus.SAVING);
        // Create a PlaylistStorage object from the Playlist object
        playlistFile = new PlaylistStorage(playlist);
        if (playlistFile != null) {
            try {
                // Save the PlaylistStorage object
                playlistFile.save(this, filename);
                // The PlaylistStorage object has been saved
                writeStatus(PlaylistStatus.SAVED);
                // Send a broadcast to notify the activity that the playlist has been saved
                Intent intent = new Intent();
                if (intent != null) {
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Could not save the file for some reason
                writeStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }
    /**
     * Writes the current session status to persistent storage.
     *
     * @param value The current session status.
     */
    private void writeStatus(PlaylistStatus value) {
        // The error and not-loaded broadcasts read this field, so every path writes the status
        // before sending.
        status = value;
        SharedPreferences preferences = getSharedPreferences("com.draralio.audio.bible.kjv.offline.Audio83088.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", value.name());
                // commit() writes synchronously, so a receiver calling readStatus after the next
                // broadcast sees this value.
                editor.commit();
            }
        }
    }
    /**
     * Broadcasts the current session error.
     *
     * @param filename If the session error refers to a specific file, then this is the name of that file.
     * @param playlistId The Playlist ID related to the error, or null if not related to playlist.
     */
    private void broadcastError(String /*@Nullable*/ filename, String /*@Nullable*/ playlistId) {
        // Send a broadcast to notify the activity that an error has occurred
        Intent intent = new Intent();
        if (intent != null) {
            intent.setAction(BROADCAST_ERROR);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_STATUS, status.name());
            if (filename != null) {
                intent.putExtra(EXTRA_FILENAME, filename);
            }
            if (playlistId != null) {
                intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
            }
            sendBroadcast(intent);
        }
    }
    /**
     * Returns whether the PlaylistManager is expanding the current playlist.
     *
     * @param context The ContextWrapper to read the current PlaylistManager status from.
     * @return A boolean indicating whether the PlaylistManager is expanding the current playlist.
     */
    static boolean isExpanding(ContextWrapper /*@NotNull*/ context) {
        // Reads the persisted status, so the answer reflects the last status written, even after
        // the service has stopped.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    /**
     * Returns whether the PlaylistManager is loading or expanding the current playlist.
     *
     * @param context The ContextWrapper to read the current PlaylistManager status from.
     * @return A boolean indicating whether the PlaylistManager is loading or expanding the current playlist.
     */
    static boolean isLoadingOrExpanding(ContextWrapper /*@NotNull*/ context) {
        PlaylistStatus current_status = readStatus(context);
        return (current_status == PlaylistStatus.LOADING || current_status == PlaylistStatus.EXPANDING);
    }
    /**
     * Returns whether the PlaylistManager is saving or expanding the current playlist.
     *
     * @param context The ContextWrapper to read the current PlaylistManager status from.
     * @return A boolean indicating whether the PlaylistManager is saving or expanding the current playlist.
     */
    static boolean isSavingOrExpanding(ContextWrapper /*@NotNull*/ context) {
        PlaylistStatus current_status = readStatus(context);
        return (current_status == PlaylistStatus.SAVING || current_status == PlaylistStatus.EXPANDING);
    }
    /**
     * Called when the service is being created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }
    /**
     * Called when the service is no longer used and is being destroyed.
     * Do not call this method directly! It is called automatically by the Android SDK.
     * The service should clean up any resources it holds (threads, registered receivers,
     * etc.) at this point.  Upon return, there will be no more calls in to this Service object
     * and it is effectively dead.  Do not call this method directly!
     */
    @Override
    public void onDestroy() {
        // A save in progress is not marked cancelled on destroy; a load is.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null) {
                if (playlistFile.isPending() || playlistFile.isRunning()) {
                    // Only a pending or running task is marked, so a finished storage object keeps
                    // its final state.
                    playlistFile.state = TaskState.CANCELLED;
                }
            }
        }
        // Expansion is cancelled on destroy whatever the status.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }
    /**
     * Do not call this method directly!
     * This method is invoked on the worker thread with a request to process. Only one Intent is processed
     * at a time, but the processing happens on a worker thread that runs independently from other application
     * logic. So, if this code takes a long time, it will hold up other requests to the same IntentService, but it
     * will not hold up anything else. When all requests have been handled, the IntentService stops itself,
     * so you should not call {@code stopSelf}.
     * Do not call this method directly! It is called automatically by the Android SDK.
     *
     * @param intent The value passed to {@link android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Mark the status as loading
                writeStatus(PlaylistStatus.LOADING);
                // Get the Intent parameters
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default limit is 86,400,000 ms, which is 24 × 60 × 60 × 1000, one day.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // Create a Playlist from the given filename
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a cancelled request reports
                    // CANCELLED_LOADING even if a playlist came back.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // The session was cancelled
                        writeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Send a broadcast to notify the activity that the playlist has been loaded
                        Intent broadcastIntent = new Intent();
                        if (broadcastIntent != null) {
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist see the new one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Send a broadcast to notify the activity that the playlist is not loaded
                        Intent intent2 = new Intent();
                        if (intent2 != null) {
                            intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING, the last
                            // also when storage failed without an exception.
                            intent2.putExtra(EXTRA_STATUS, status.name());
                            intent2.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(intent2);
                        }
                    }
                } else {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    // Send a broadcast to notify the activity that an error has occurred
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Mark the status as expanding
                writeStatus(PlaylistStatus.EXPANDING);
                // Read once, so a concurrent setCurrentPlaylist cannot swap the source
                // mid-expansion. With no current playlist, the request ends with ERROR_EXPANDING.
                Playlist source = currentPlaylist;
                if (source != null) {
                    String playlistId = source.getId();
                    // Get the Intent parameters
                    int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then answers with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Expand the Playlist using the given arrays of resource IDs
                    Playlist playlist = null;
                    // The flag from a cancel request is checked before any resource is read.
                    boolean cancelledBeforeStart = cancelled;
                    if (cancelledBeforeStart) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                    } else if (source != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(source.getId(), source.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesArrayResId);
                                String[] titles = resources.getStringArray(titlesArrayResId);
                                String[] descriptions = resources.getStringArray(descriptionsArrayResId);
                                String[] trackTypes = resources.getStringArray(trackTypesArrayResId);
                                playlist = expander.setDescription(source.getDescription())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked after build, to catch a cancel that arrived from the main thread
                    // while tracks were being set.
                    if (cancelledBeforeStart) {
                        // Already reported as cancelled above
                    } else if (expander != null && expander.isCancelled()) {
                        // The session was cancelled
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist == null) {
                        writeStatus(PlaylistStatus.ERROR_EXPANDING);
                        // Send a broadcast to notify the activity that an error has occurred
                        broadcastError(null, playlistId);
                    } else {
                        writeStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Send a broadcast to notify the activity that the playlist has been expanded
                            Intent broadcastIntent = new Intent();
                            if (broadcastIntent != null) {
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Same order as loading: replace the static playlist, then
                                // broadcast.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        // Saving runs only after a successful expansion, so its SAVED or error
                        // broadcast always follows PLAYLIST_EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                } else {
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    // Send a broadcast to notify the activity that an error has occurred
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Mark the status as saving
                writeStatus(PlaylistStatus.SAVING);
                // Get the Intent parameters
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist, this reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }
    /**
     * Called when the service is started. The intent is the same as the one passed to startService(Intent).
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the worker's
        // objects while an earlier request is still running.
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // Once set, this flag stays set for the life of this instance, and later load and
                // expand requests see it.
                cancelled = true;
                // Cancel any active loading or saving operations
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    // Cancel any current expanding operation
                    expander.cancel();
                }
                // Cancel the service
                stopSelf();
            }
        }
        // The cancel intent is still queued here; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
