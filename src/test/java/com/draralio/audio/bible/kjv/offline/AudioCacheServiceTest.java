/*
 * Robolectric tests for AudioCacheService, the FileDownloader, AudioCacheSaver and
 * AudioCacheLoader services it starts, and the broadcasts they send, using an in-process HTTP
 * server on a loopback port. setUp serves three paths (an audio reply, an HTML reply and a slow
 * reply that blocks on a latch), registers a receiver that records every cache broadcast, reports
 * Wi-Fi as the active network and creates the service. Tests send intents through start, and
 * runStartedServices stands in for the system by building each queued service and calling
 * onHandleIntent on the test thread. Results are read through last and await. tearDown releases
 * the latch before stopping the server, so a blocked slow reply can end.
 */
package com.draralio.audio.bible.kjv.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The cache service with its downloader, saver and loader, against a 127.0.0.1 HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String PREFIX = "com.draralio.audio.bible.kjv.offline.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * The payload is plain bytes; the tests compare saved files against it, and each path's
     * Content-Type header sets the type the downloader sees.
     */
    private final byte[] audio = "not really audio, but bytes".getBytes();
    /**
     * Holds the slow reply in the middle of its body until a test or tearDown counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.mp3", exchange -> respond(exchange, "audio/mpeg", false));
        server.createContext("/page.mp3", exchange -> respond(exchange, "text/html; charset=utf-8", false));
        server.createContext("/slow.mp3", exchange -> respond(exchange, "audio/mpeg", true));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        IntentFilter filter = new IntentFilter();
        // The receiver hears only these seven cache broadcast actions; any other action never
        // reaches the broadcasts list.
        for (String name : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED", "LOADED"}) {
            filter.addAction(PREFIX + "AudioCache.broadcast." + name);
        }
        // Android matches a filter only if it holds every category the intent carries, so the
        // filter lists the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // On Wi-Fi, as most users download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    private void respond(HttpExchange exchange, String type, boolean slow) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of 0 makes this server send a chunked body of unknown length, so the client
        // receives the first copy and then waits; a normal reply declares the exact length.
        exchange.sendResponseHeaders(200, slow ? 0 : audio.length);
        OutputStream out = exchange.getResponseBody();
        out.write(audio);
        if (slow) {
            out.flush();
            try {
                // Waits up to 5 seconds for the latch, then sends a second copy; the test or
                // tearDown counting down ends the wait early.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            out.write(audio);
        }
        out.close();
    }

    /** Sends the cache service an intent as the screens do. */
    private void start(String action, String extra, String value) {
        Intent intent = new Intent(PREFIX + "AudioCache.action." + action);
        intent.putExtra(PREFIX + "extra." + extra, value);
        // Calls onStartCommand directly with start id 1, then idles so posted work and broadcasts
        // are delivered.
        service.onStartCommand(intent, 0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the services the cache service started, as the system would, and delivers their broadcasts. */
    private void runStartedServices() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            // Only the cache service's three helper services are expected, so any intent that is
            // not for the downloader or the saver is run as the loader.
            if (name.endsWith("FileDownloader")) {
                Robolectric.buildService(FileDownloader.class, next).create().get().onHandleIntent(next);
            } else if (name.endsWith("AudioCacheSaver")) {
                Robolectric.buildService(AudioCacheSaver.class, next).create().get().onHandleIntent(next);
            } else {
                Robolectric.buildService(AudioCacheLoader.class, next).create().get().onHandleIntent(next);
            }
            // Idling after each service delivers its broadcasts before the next one runs, and the
            // loop also picks up services started by a helper.
            ShadowLooper.idleMainLooper();
        }
    }

    private Intent last(String name) {
        // Searches from the newest, so a repeated action returns its latest broadcast.
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (broadcasts.get(i).getAction().endsWith("broadcast." + name)) {
                return broadcasts.get(i);
            }
        }
        return null;
    }

    private void await(String name) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling so broadcasts sent from other
        // threads get delivered. On timeout it returns quietly and the following assertion fails
        // instead.
        for (int i = 0; i < 500 && last(name) == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void downloadCachesTheTrackThenDeleteRemovesIt() throws Exception {
        String url = base + "/a.mp3";
        start("DOWNLOAD", "FROM_URI", url);
        runStartedServices();
        String path = service.getFilePath(url);
        // The file lands in the cache directory and holds exactly the served bytes.
        assertTrue(path.startsWith(service.getCacheDirectory() + "/"));
        assertArrayEquals(audio, Files.readAllBytes(new File(path).toPath()));
        assertTrue(last("DOWNLOADING") != null);
        assertEquals(path, last("DOWNLOADED").getStringExtra(PREFIX + "extra.TO_PATH"));
        assertTrue(service.isCached(url));

        // A second request finds it cached and does not go to the network.
        start("DOWNLOAD", "FROM_URI", url);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(path, last("ALREADY_IN_CACHE").getStringExtra(PREFIX + "extra.TO_PATH"));
        assertEquals(CacheState.READY, service.getStatus(url));

        // A forced download fetches the track again over the old file.
        Files.write(new File(path).toPath(), "old".getBytes());
        service.download(url, true, false);
        runStartedServices();
        assertArrayEquals(audio, Files.readAllBytes(new File(path).toPath()));

        start("DELETE", "FROM_URI", url);
        await("DELETED");
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(url));
    }

    @Test
    public void refusedMimeTypeGivesErrorAndNoFile() {
        String url = base + "/page.mp3";
        start("DOWNLOAD", "FROM_URI", url);
        runStartedServices();
        // An HTML Content-Type is refused: the status is ERROR, no file is written, and the ERROR
        // broadcast names the URL and mentions the type.
        assertEquals(CacheState.ERROR, service.getStatus(url));
        assertFalse(new File(service.getFilePath(url)).exists());
        Intent error = last("ERROR");
        assertEquals(url, error.getStringExtra(PREFIX + "extra.FILE"));
        assertTrue(error.getStringExtra(PREFIX + "extra.ERROR_MESSAGE").contains("text/html"));
    }

    @Test
    public void withoutNetworkNothingIsDownloaded() {
        // With no active network, no service starts and the URL is not even recorded in the cache.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start("DOWNLOAD", "FROM_URI", base + "/a.mp3");
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(service.containsItem(base + "/a.mp3"));
    }

    @Test
    public void cancelStopsADownloadUnderWay() throws Exception {
        String url = base + "/slow.mp3";
        start("DOWNLOAD", "FROM_URI", url);
        Intent download = shadowOf(app).getNextStartedService();
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class, download).create().get();
        // The downloader runs on its own thread because the slow reply blocks mid-body, which
        // leaves the test thread free to cancel.
        Thread worker = new Thread(() -> downloader.onHandleIntent(download));
        worker.start();
        // Waiting for DOWNLOADING makes sure the transfer has begun before the cancel.
        await("DOWNLOADING");
        service.cancelDownload(url);
        // cancelDownload queues a cancel intent, and handing it to this same running instance
        // through onStartCommand lets it reach the worker.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Releasing the latch lets the reply finish so the worker can return; join waits at most 5
        // seconds.
        release.countDown();
        worker.join(5000);
        ShadowLooper.idleMainLooper();
        assertEquals(CacheState.CANCELLED, service.getStatus(url));
        // Neither the final file nor its .part file may remain after a cancel.
        assertFalse(new File(service.getFilePath(url)).exists());
        assertFalse(new File(service.getFilePath(url) + ".part").exists());
    }

    @Test
    public void savedIndexComesBackOnLoadAfterARestart() {
        String url = base + "/a.mp3";
        // Fills one entry with a path, completion, progress 42 and DOWNLOADED, so each field can
        // be checked after the reload.
        service.setFilePath(url, "/somewhere/a.mp3");
        service.setCompleted(url, true);
        service.setProgressWithStatus(url, 42, CacheState.DOWNLOADED);
        String folder = service.getCacheDirectory();
        start("SAVE_CACHE", "FILENAME", "test_cache.dat");
        runStartedServices();
        assertTrue(last("SAVED") != null);
        // Destroying the service and building a new one starts from an empty in-memory cache, so
        // every value checked later came from the saved file.
        controller.destroy();

        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
        start("LOAD_CACHE", "FILENAME", "test_cache.dat");
        runStartedServices();
        assertEquals("test_cache.dat", last("LOADED").getStringExtra(PREFIX + "extra.FILENAME"));
        CacheItem item = service.getItem(url);
        assertEquals(42, item.index);
        assertEquals(CacheState.DOWNLOADED, item.getState());
        assertTrue(item.isCompleted());
        assertEquals("/somewhere/a.mp3", item.path);
        assertEquals(folder, service.getCacheDirectory());
    }

    @Test
    public void switchCacheSavesTheLoadedIndexBeforeLoadingTheNext() {
        String url = base + "/a.mp3";
        // No file yet: an empty index is loaded.
        service.switchCache("Audio83052_cache.dat");
        runStartedServices();
        service.setCompleted(url, true);
        // The entry was added while the Audio83052 index was loaded. Switching saves it there
        // before loading Audio83053, which lacks it, and switching back restores it.
        service.switchCache("Audio83053_cache.dat");
        runStartedServices();
        assertFalse(service.containsItem(url));
        service.switchCache("Audio83052_cache.dat");
        runStartedServices();
        assertTrue(service.isCached(url));
    }

    @Test
    public void unreadableIndexGivesErrorAndKeepsTheCache() throws IOException {
        // An entry marked before the bad load lets the test show that the cache survives the
        // failure.
        service.setCompleted("kept", true);
        try (FileOutputStream out = app.openFileOutput("bad.dat", Context.MODE_PRIVATE)) {
            // Writes a few bytes the loader cannot read as an index.
            out.write(new byte[] {0, 1, 'x', 0});
        }
        start("LOAD_CACHE", "FILENAME", "bad.dat");
        runStartedServices();
        // The failed load is reported as ERROR, and the entries already in memory stay cached.
        assertEquals("", last("ERROR").getStringExtra(PREFIX + "extra.FILE"));
        assertTrue(service.isCached("kept"));
    }
}
