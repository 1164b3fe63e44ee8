/*
 * Unit tests of the playlist model. They cover navigation under each repeat mode and under
 * shuffle, item kinds, a Parcel round trip, expansion of playlist-type entries fetched from a
 * local HTTP server, and the rows of the list adapter. Playlists are built with PlaylistExpander
 * from parallel arrays of files, titles, descriptions and types. walk advances a playlist
 * repeatedly and records the current index after each step.
 */
package com.draralio.audio.bible.kjv.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Three tracks typed asset, file and live stream, with titles equal to their file names.
     */
    private Playlist three(RepeatMode repeatMode) {
        String[] files = {"a.mp3", "b.mp3", "c.mp3"};
        return new PlaylistExpander("id", "name").setTracks(files, files, new String[] {"", "", ""},
                new String[] {"asset", "file", "live_stream"}).setRepeatMode(repeatMode).build();
    }

    /**
     * Advances before each record, so on a fresh playlist the first step lands on index 0.
     */
    private int[] walk(Playlist playlist, AdvanceReason reason, int steps) {
        int[] indices = new int[steps];
        for (int i = 0; i < steps; i++) {
            playlist.advance(reason);
            indices[i] = playlist.getCurrentIndex();
        }
        return indices;
    }

    @Test
    public void sequentialNavigationUnderEachRepeatMode() {
        Playlist off = three(RepeatMode.OFF);
        // With repeat OFF, advancing past index 2 leaves no current track, shown as -1.
        assertEquals("[0, 1, 2, -1]", java.util.Arrays.toString(walk(off, AdvanceReason.AUTOMATIC, 4)));
        off.setCurrentIndex(0);
        // With repeat OFF, previous at the first track stays at 0.
        off.previous();
        assertEquals(0, off.getCurrentIndex());

        Playlist one = three(RepeatMode.ONE_TRACK);
        assertEquals("[0, 0]", java.util.Arrays.toString(walk(one, AdvanceReason.AUTOMATIC, 2)));
        // With ONE_TRACK, automatic advances stay on the current track, while manual ones move on
        // and wrap from 2 to 0.
        assertEquals("[1, 2, 0]", java.util.Arrays.toString(walk(one, AdvanceReason.MANUAL, 3)));

        Playlist all = three(RepeatMode.ALL_TRACKS);
        assertEquals("[0, 1, 2, 0]", java.util.Arrays.toString(walk(all, AdvanceReason.AUTOMATIC, 4)));
        all.previous();
        // With ALL_TRACKS, previous from index 0 wraps round to index 2.
        assertEquals(2, all.getCurrentIndex());
        assertTrue(all.isCurrentIndex(2));
        assertFalse(all.isValidIndex(3));
    }

    @Test
    public void shuffleStartsAtTheSelectedItemAndPlaysEachOnceBeforeRepeating() {
        Playlist playlist = three(RepeatMode.ALL_TRACKS);
        Playlist other = three(RepeatMode.OFF);
        playlist.setCurrentIndex(1);
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        playlist.shuffle();
        int[] next = walk(playlist, AdvanceReason.AUTOMATIC, 3);
        // Index 1 plus the next two steps covers all three tracks, so each is played once. Under
        // ALL_TRACKS the third step then returns to 1, where the sequence started.
        Set<Integer> seen = new HashSet<Integer>(java.util.Arrays.asList(1, next[0], next[1]));
        assertEquals(3, seen.size());
        assertEquals(1, next[2]);
        playlist.previous();
        // Previous follows the shuffled sequence backwards.
        assertEquals(next[1], playlist.getCurrentIndex());
        // Both playlists hold the same items in a different order, so they count as the same
        // playlist but are not identical.
        assertTrue(playlist.isSamePlaylist(other));
        assertFalse(playlist.hasSameOrder(other));
        assertFalse(playlist.isIdentical(other));
    }

    @Test
    public void itemKindsAndParcelRoundTrip() {
        Playlist playlist = new PlaylistExpander("id", "name").setTracks(new String[] {"http://127.0.0.1/x.mp3", "http://127.0.0.1/live"},
                new String[] {"X", "Live"}, new String[] {"d", ""}, new String[] {"file", "live_stream"}).build();
        AudioItem file = playlist.getItem(0);
        // An HTTP file can be downloaded, but a live stream cannot.
        assertTrue(file.isDownloadable());
        assertFalse(playlist.getItem(1).isDownloadable());
        assertTrue(playlist.getItem(1).getType().isLiveStream());
        Parcel parcel = Parcel.obtain();
        file.writeToParcel(parcel, 0);
        // Rewinds the parcel so it can be read from the start.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        assertTrue(AudioItem.isSameItem(file, copy));
        assertEquals(0, playlist.indexOf(copy));
        assertEquals(1, playlist.indexOfUri("http://127.0.0.1/live"));
    }

    @Test
    public void playlistEntriesAreExpandableAndFetchedWhenBuilt() throws Exception {
        // The book's entries contain no playlist-type track, so it is not expandable.
        assertFalse(Playlist.isExpandable(app, R.array.Audio83052_track_types, R.array.Audio83052_track_files));
        ContextWrapper withPlaylistEntry = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        // Array id 1 is read as the types array, holding "playlist", and any other
                        // id as the files array, holding a list URL.
                        return new String[] {id == 1 ? "playlist" : "http://127.0.0.1/list.m3u"};
                    }
                };
            }
        };
        assertTrue(Playlist.isExpandable(withPlaylistEntry, 1, 2));

        // Port 0 lets the system choose a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", exchange -> {
            // An M3U body: the EXTINF line gives the first URL the title First. The second entry
            // is relative and has no EXTINF, so its title falls back to its file name. The blank
            // line between them adds no entry.
            byte[] body = "#EXTM3U\n#EXTINF:10,First\nhttp://127.0.0.1/1.mp3\n\nsecond.mp3\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // An entry without a URL is skipped.
            Playlist playlist = new PlaylistExpander("id", "name").setTracks(new String[] {base + "/list.m3u", ""},
                    new String[] {"", ""}, new String[] {"", ""}, new String[] {"playlist", "playlist"}).build();
            assertEquals(2, playlist.size());
            assertEquals("First", playlist.getItem(0).getTitle());
            assertEquals(Source.STREAM, playlist.getItem(0).getType());
            assertEquals("second.mp3", playlist.getItem(1).getTitle());
            PlaylistExpander missing = new PlaylistExpander("id", "name").setTracks(new String[] {base + "/none.m3u"},
                    new String[] {""}, new String[] {""}, new String[] {"playlist"});
            // The server has no such path, so the fetch fails, build returns null and the expander
            // is no longer running.
            assertNull(missing.build());
            assertFalse(missing.isRunning());
        } finally {
            server.stop(0);
        }
        PlaylistExpander cancelled = new PlaylistExpander("id", "name");
        // Cancelling before build makes build return null.
        cancelled.cancel();
        assertNull(cancelled.build());
        assertTrue(cancelled.isCancelled());
    }

    @Test
    public void adapterRowsShowTitleAndOnlyNonEmptyDescriptions() {
        Playlist playlist = new PlaylistExpander(app).setTracks(app, R.array.Audio83052_track_files, R.array.Audio83052_track_titles,
                R.array.Audio83052_track_descriptions, R.array.Audio83052_track_types).build();
        PlaylistAdapter adapter = new PlaylistAdapter(app, null, R.layout.audio_list_row_audio83052);
        // Built without a playlist, the adapter has no rows.
        assertEquals(0, adapter.getCount());
        adapter.setPlaylist(playlist);
        View row = adapter.getView(1, null, new FrameLayout(app));
        assertEquals("Chapter 2", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        // The second item's description is empty, so its description view is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.row_description).getVisibility());
        assertEquals(playlist.getItem(1), adapter.getItem(1));
    }
}
