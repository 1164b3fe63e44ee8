/*
 * Tests the tasks that read track and stream metadata and deliver it through listeners. Each
 * listener stores its result in a field, so a test starts a task, idles the main looper and then
 * reads track or stream. Track info comes from Robolectric's metadata retriever shadow, primed per
 * data source, while stream status comes from a local HTTP server whose one page the test sets
 * before each request. Cancellation, the listener display on a screen and the entity-decoding
 * reader are checked as well.
 */
package com.draralio.audio.bible.kjv.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    private HttpServer server;
    /**
     * The handler reads page when a request arrives, so it must be set before execute; userAgent
     * keeps the header of the latest request.
     */
    private String page;
    private String userAgent;
    private TrackInfo track;
    private StreamMetadata stream;

    private final MetadataListener trackListener = info -> track = info;
    private final MetadataListener2 streamListener = meta -> stream = meta;

    @Before
    public void setUp() throws Exception {
        // The tasks run their background work on the test thread; results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 picks a free port on loopback only, and the tests read it back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server answers only paths under /7.html, and others get 404; readStatus asks for
        // "/;stream.mp3", so the parsed results these tests expect depend on RemoteInfoTask
        // fetching /7.html from the stream URL's host and port.
        server.createContext("/7.html", exchange -> {
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) closes at once, so each test gets its own server.
        server.stop(0);
    }

    private StreamMetadata readStatus(String body) {
        // The status line holds seven comma-separated fields; from the assertions below,
        // "3,1,15,100,2,128,Song" reads as 3 current listeners, status 1, peak 15, maximum 100, 2
        // unique listeners, bitrate 128 and title "Song".
        page = "<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + body + "</body></html>";
        // Reset so a task that never calls back leaves null instead of the previous result.
        stream = null;
        new RemoteInfoTask(streamListener).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3");
        ShadowLooper.idleMainLooper();
        return stream;
    }

    @Test
    public void assetTrackInfoIsReadFromItsFileDescriptor() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("audio/tone.wav");
        // The shadow looks metadata up by data source, so this descriptor, offset and length must
        // match what AssetInfoTask passes to setDataSource.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Chapter 1");
        // No artist tag: the album artist stands in.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Reader");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Book 1");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");

        new AssetInfoTask(trackListener).execute(afd);
        ShadowLooper.idleMainLooper();

        assertEquals("Chapter 1", track.getTitle());
        assertEquals("Reader", track.getArtist());
        assertEquals("Book 1", track.getAlbum());
        assertEquals("2012", track.getYear());
        // A key with no metadata reads as an empty string, not null.
        assertEquals("", track.getGenre());
    }

    @Test
    public void fileTrackInfoOrEmptyWhenUnreadable() {
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "A");
        new MetadataExtractTask(trackListener).execute("/sdcard/a.mp3");
        ShadowLooper.idleMainLooper();
        assertEquals("A", track.getArtist());
        assertEquals("", track.getYear());

        // addException makes setDataSource throw for that path; the task then reports the shared
        // TrackInfo.empty() instance, checked by identity.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/bad.mp3"), new IllegalArgumentException());
        new MetadataExtractTask(trackListener).execute("/sdcard/bad.mp3");
        ShadowLooper.idleMainLooper();
        assertSame(TrackInfo.empty(), track);
    }

    @Test
    public void streamStatusIsReadFromTheServer() {
        // Only the first six commas split fields, so the title keeps its own comma, and its
        // entities are decoded: &amp; to &, and &lt; and &gt; to angle brackets.
        StreamMetadata online = readStatus("3,1,15,100,2,128,Rock &amp; Roll &lt;live&gt;, Live");
        assertEquals(3, online.getCurrentListeners());
        assertEquals(1, online.getStatus());
        assertEquals(15, online.getPeakListeners());
        assertEquals(100, online.getMaxListeners());
        assertEquals(2, online.getUniqueListeners());
        assertEquals(128, online.getBitrate());
        assertEquals("Rock & Roll <live>, Live", online.getSongTitle());
        // Without a browser's agent a SHOUTcast server sends the stream instead of the page.
        assertTrue(userAgent.startsWith("Mozilla"));

        // The trailing comma gives an empty title.
        StreamMetadata offline = readStatus("0,0,0,32,0,0,");
        assertEquals(0, offline.getStatus());
        assertEquals(32, offline.getMaxListeners());
        assertEquals("", offline.getSongTitle());
    }

    @Test
    public void streamInfoShowsTheUniqueListeners() {
        ScreensTest.bindServices();
        // bindServices comes first because the screen binds its services during setup; the screen
        // is built directly, not through the dashboard.
        Audio83079 screen = Robolectric.buildActivity(Audio83079.class).setup().get();
        new StreamInfoLoadCallback(screen, new AudioItem("a.mp3", "Chapter 1", "", Source.FILE))
                .onStreamMetadataLoaded(readStatus("3,1,15,100,2,128,Song"));
        // The listener string is formatted with the current count 3 and the unique count 2.
        assertTrue(screen.trackInfoShoutcast.contains(screen.getString(R.string.metadata_current_listeners, 3, 2)));
    }

    @Test
    public void unreadableStatusGivesEmpty() throws Exception {
        // Too few fields, or a page that is not a status line, give the shared empty value.
        assertSame(StreamMetadata.empty(), readStatus("3,1,15"));
        assertSame(StreamMetadata.empty(), readStatus("Server is down"));

        int closedPort;
        // Binding and then closing a socket leaves a port with no listener, so the request cannot
        // connect and the result is again the empty value.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        new RemoteInfoTask(streamListener).execute("http://127.0.0.1:" + closedPort + "/");
        ShadowLooper.idleMainLooper();
        assertSame(StreamMetadata.empty(), stream);
    }

    @Test
    public void cancelledTaskNeverCallsBack() {
        page = "<body>3,1,15,100,2,128,Song</body>";
        RemoteInfoTask task = new RemoteInfoTask(streamListener);
        // RemoteInfoTask is used through its Cancelable interface. With the inline executor the
        // fetch runs inside execute, so cancel(true) comes after the work is done but before the
        // main looper delivers the result; the test requires that cancelling at that point keeps
        // the listener from being called.
        Cancelable handle = task;
        task.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        handle.cancel(true);
        ShadowLooper.idleMainLooper();
        assertNull(stream);
    }

    @Test
    public void entitiesAreDecoded() throws Exception {
        EntityDecodingReader reader = new EntityDecodingReader(
                new StringReader("a &amp; b &lt;&#39;&#x41;&gt; &foo; AT&T &&amp; &toolongname; x"));
        StringBuilder text = new StringBuilder();
        // A 5-char buffer forces many short reads, so entities fall across read calls.
        char[] chars = new char[5];
        int count;
        while ((count = reader.read(chars, 0, chars.length)) != -1) {
            text.append(chars, 0, count);
        }
        // Named and numeric entities are decoded, both decimal &#39; and hex &#x41;; an unknown
        // name, a bare & as in AT&T, the first & of && and an over-long name stay as written.
        assertEquals("a & b <'A> &foo; AT&T && &toolongname; x", text.toString());
    }
}
