/*
 * Drives the playlist manager services, which load, expand, save and cancel a book's playlist.
 * Each service is built with Robolectric, and onHandleIntent is called on it directly on the test
 * thread. Results are read three ways: the broadcasts recorded by the shadow application, the
 * status the manager stores in shared preferences, and the static current playlist held by each
 * manager class. That playlist is static and so outlives any single service, which is why setUp
 * clears it. expand first gives the manager an empty playlist, as its screen does, and the expand
 * intent then fills it from four resource arrays.
 */
package com.draralio.audio.bible.kjv.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

/** Audio83052_PlaylistManager driven with the intents its screen sends. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of this manager's broadcast actions. Without its trailing dot it is also the name of
     * the preferences that hold the status.
     */
    static final String PREFIX = "com.draralio.audio.bible.kjv.offline.Audio83052.PlaylistManager.";
    static final String FILE = "Audio83052_playlist.json";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The current playlist is static and would otherwise carry over from one test to the next.
        Audio83052_PlaylistManager.setCurrentPlaylist(null);
    }

    private Audio83052_PlaylistManager handle(Intent intent) {
        // Builds a new service for every intent and handles the intent synchronously, so its
        // broadcasts and status are in place when this returns.
        Audio83052_PlaylistManager manager = Robolectric.buildService(Audio83052_PlaylistManager.class, intent).create().get();
        manager.onHandleIntent(intent);
        return manager;
    }

    private Intent load(long maxAge) {
        // The maximum age is in milliseconds; a saved file older than this is reported as stale
        // and is not loaded.
        return new Intent(Audio83052_PlaylistManager.ACTION_LOAD).putExtra(Audio83052_PlaylistManager.EXTRA_FILENAME, FILE)
                .putExtra(Audio83052_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, maxAge);
    }

    /** What the screen's expandPlaylist sends, after handing the manager an empty playlist. */
    private Intent expand(boolean save) {
        // An empty playlist with the book's path and an automatic source, which the expand intent
        // fills.
        Audio83052_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(app).setPath("Audio83052/playlist_513004_530702_83052")
                .setSource(PlaylistSource.AUTOMATIC).build());
        return new Intent(Audio83052_PlaylistManager.ACTION_EXPAND)
                .putExtra(Audio83052_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Audio83052_track_files)
                .putExtra(Audio83052_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Audio83052_track_titles)
                .putExtra(Audio83052_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Audio83052_track_descriptions)
                .putExtra(Audio83052_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Audio83052_track_types)
                .putExtra(Audio83052_PlaylistManager.EXTRA_FILENAME, FILE)
                .putExtra(Audio83052_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, save);
    }

    private List<Intent> broadcasts() {
        // The shadow keeps every broadcast of the test in order and nothing here clears it, so
        // indices count from the start of the test.
        return shadowOf(app).getBroadcastIntents();
    }

    private Intent lastBroadcast() {
        return broadcasts().get(broadcasts().size() - 1);
    }

    private PlaylistStatus status() {
        return Audio83052_PlaylistManager.readStatus(app);
    }

    @Test
    public void newUserLoadsNothingThenExpandsSavesAndLoadsTheBook() {
        // One day as the maximum age; with no saved file the result is NOT_LOADED with status
        // NOT_FOUND.
        handle(load(24 * 60 * 60 * 1000L));
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(Audio83052_PlaylistManager.EXTRA_STATUS));

        handle(expand(true));
        // Broadcast 0 is the not-loaded result of the first load, so the expanded broadcast is at
        // index 1 and the saved broadcast comes last.
        assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", broadcasts().get(1).getAction());
        assertEquals("Audio83052/playlist_513004_530702_83052", broadcasts().get(1).getStringExtra(Audio83052_PlaylistManager.EXTRA_PLAYLIST_ID));
        assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
        assertEquals(PlaylistStatus.SAVED, status());
        assertTrue(new File(app.getFilesDir(), FILE).exists());

        // Clearing the playlist forces the next load to read it back from the file.
        Audio83052_PlaylistManager.setCurrentPlaylist(null);
        handle(load(24 * 60 * 60 * 1000L));
        assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
        // The file was just written, well inside the one-day age, so its status is FRESH.
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist loaded = Audio83052_PlaylistManager.getCurrentPlaylist();
        assertEquals(2, loaded.size());
        assertEquals("Chapter 2", loaded.getItem(1).getTitle());
        assertEquals("tone.wav", loaded.getItem(0).getUri());
        assertTrue(loaded.getItem(0).isAsset());
        assertEquals("audio", loaded.getFolder());
    }

    @Test
    public void expandWithoutSaveWritesNoFileAndSaveWritesTheCurrentPlaylist() {
        handle(expand(false));
        assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", lastBroadcast().getAction());
        assertEquals(PlaylistStatus.EXPANDED, status());
        assertEquals(2, Audio83052_PlaylistManager.getCurrentPlaylist().size());
        assertFalse(new File(app.getFilesDir(), FILE).exists());

        // Saving writes whatever playlist the expand left as current.
        handle(new Intent(Audio83052_PlaylistManager.ACTION_SAVE).putExtra(Audio83052_PlaylistManager.EXTRA_FILENAME, FILE));
        assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
        assertTrue(new File(app.getFilesDir(), FILE).exists());
    }

    @Test
    public void staleAndUnreadableFilesAreNotLoaded() throws Exception {
        handle(expand(true));
        // Sleeping 5 ms makes the file older than the 1 ms maximum age, so the load reports STALE.
        Thread.sleep(5);
        handle(load(1));
        assertEquals(PlaylistStatus.STALE, status());
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());

        FileOutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE);
        out.write("{not json".getBytes("UTF-8"));
        out.close();
        // The file cannot be parsed, so the status becomes ERROR_LOADING rather than STALE, even
        // with a maximum age of 0.
        handle(load(0));
        assertEquals(PlaylistStatus.ERROR_LOADING, status());
        assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
    }

    @Test
    public void failuresAndCancelReportTheirStatus() {
        // There are no arrays and no current playlist, since setUp cleared it, so the expand
        // fails.
        handle(new Intent(Audio83052_PlaylistManager.ACTION_EXPAND));
        assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(Audio83052_PlaylistManager.EXTRA_STATUS));
        // With no current playlist there is nothing to save.
        handle(new Intent(Audio83052_PlaylistManager.ACTION_SAVE).putExtra(Audio83052_PlaylistManager.EXTRA_FILENAME, FILE));
        assertEquals("ERROR_SAVING", lastBroadcast().getStringExtra(Audio83052_PlaylistManager.EXTRA_STATUS));

        Intent cancel = new Intent(Audio83052_PlaylistManager.ACTION_CANCEL);
        Audio83052_PlaylistManager manager = Robolectric.buildService(Audio83052_PlaylistManager.class, cancel).create().get();
        // Delivering the cancel through onStartCommand marks this service instance, and each
        // intent it then handles reports a cancelled status instead of doing its work.
        manager.onStartCommand(cancel, 0, 1);
        manager.onHandleIntent(load(0));
        assertEquals(PREFIX + "broadcast.ERROR", lastBroadcast().getAction());
        assertEquals("CANCELLED_LOADING", lastBroadcast().getStringExtra(Audio83052_PlaylistManager.EXTRA_STATUS));
        // The cancelled load leaves no current playlist behind.
        assertNull(Audio83052_PlaylistManager.getCurrentPlaylist());
        int sent = broadcasts().size();
        manager.onHandleIntent(expand(false));
        // The cancelled expand sends exactly one broadcast.
        assertEquals(sent + 1, broadcasts().size());
        assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(Audio83052_PlaylistManager.EXTRA_STATUS));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    }

    /** Each of the 65 managers, as a new user meets it: nothing to load, then expand and save, then load. */
    @Test
    public void everyManagerExpandsSavesAndLoadsItsBook() throws Exception {
        String[] books = app.getResources().getStringArray(R.array.activity_000_classes);
        for (String book : books) {
            // Each book name from the array, plus "_PlaylistManager", names a manager class in
            // this package.
            Class<?> type = Class.forName(getClass().getPackage().getName() + "." + book + "_PlaylistManager");
            Method setter = null;
            Method getter = null;
            // Finds the static playlist setter and getter by their signatures: the setter takes
            // one Playlist, and the getter takes nothing and returns a Playlist. If a class had
            // several of either, the last one found would be used.
            for (Method method : type.getDeclaredMethods()) {
                if (Modifier.isStatic(method.getModifiers()) && Arrays.equals(method.getParameterTypes(), new Class<?>[] {Playlist.class})) {
                    setter = method;
                } else if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 0 && method.getReturnType() == Playlist.class) {
                    getter = method;
                }
            }
            String prefix = "com.draralio.audio.bible.kjv.offline." + book + ".PlaylistManager.";
            String file = book + "_playlist.json";
            // This load has no maximum-age extra.
            Intent load = new Intent(prefix + "action.LOAD").putExtra(Audio83052_PlaylistManager.EXTRA_FILENAME, file);
            Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            // The raw Class cast lets a type found by reflection go through the generic
            // buildService.
            handle.invoke(Robolectric.buildService((Class) type, load).create().get(), load);
            assertEquals(book, prefix + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());

            setter.setAccessible(true);
            setter.invoke(null, new PlaylistExpander(app).setPath(book + "/playlist").build());
            Intent expand = new Intent(prefix + "action.EXPAND").putExtra(Audio83052_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
            for (String array : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
                // Turns each array key into a resource name. For example, FILES becomes
                // book_track_files, and TRACK_TYPES becomes track_types, drops its "track_" and so
                // becomes book_track_types.
                String name = book + "_track_" + array.toLowerCase().replace("track_", "");
                // The extra keys have one shared prefix rather than a per-book one.
                expand.putExtra("com.draralio.audio.bible.kjv.offline.PlaylistManager.extra." + array + "_RES_ID",
                        app.getResources().getIdentifier(name, "array", app.getPackageName()));
            }
            expand.putExtra(Audio83052_PlaylistManager.EXTRA_FILENAME, file);
            handle.invoke(Robolectric.buildService((Class) type, expand).create().get(), expand);
            assertEquals(book, prefix + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
            assertTrue(book, new File(app.getFilesDir(), file).exists());

            // Clearing the playlist makes the load read it back from the saved file.
            setter.invoke(null, (Object) null);
            handle.invoke(Robolectric.buildService((Class) type, load).create().get(), load);
            assertEquals(book, prefix + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
            getter.setAccessible(true);
            assertEquals(book, 2, ((Playlist) getter.invoke(null)).size());
        }
    }

    @Test
    public void statusQueriesReadTheStoredStatus() {
        // Before any status has been stored, the status reads UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, status());
        PlaylistStatus[] statuses = {PlaylistStatus.LOADING, PlaylistStatus.EXPANDING, PlaylistStatus.SAVING, PlaylistStatus.SAVED};
        // Each row gives the expected answers of isExpanding, isLoadingOrExpanding and
        // isSavingOrExpanding for the status at the same index. For example, EXPANDING answers
        // true to all three, and SAVED answers false to all three.
        boolean[][] expected = {{false, true, false}, {true, true, true}, {false, false, true}, {false, false, false}};
        for (int i = 0; i < statuses.length; i++) {
            // Writes the status exactly as the manager stores it: under the key STATUS in
            // preferences named by the prefix, with the enum's name as the value. commit writes
            // synchronously, so the next read sees it.
            app.getSharedPreferences(PREFIX.substring(0, PREFIX.length() - 1), Context.MODE_PRIVATE).edit()
                    .putString("STATUS", statuses[i].name()).commit();
            assertEquals(statuses[i], status());
            assertEquals(expected[i][0], Audio83052_PlaylistManager.isExpanding(app));
            assertEquals(expected[i][1], Audio83052_PlaylistManager.isLoadingOrExpanding(app));
            assertEquals(expected[i][2], Audio83052_PlaylistManager.isSavingOrExpanding(app));
        }
    }
}
