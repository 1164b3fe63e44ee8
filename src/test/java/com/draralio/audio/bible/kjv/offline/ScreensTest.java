/*
 * Robolectric tests that reach every player screen the way a user does and check that it starts
 * playback. clickBook builds the dashboard, clicks the grid child at the screen name's index in
 * the activity_000_classes array and returns the intent that click started, and open builds the
 * activity that intent names. bindServices runs before open so the screen's bindService calls
 * connect to real AudioService and AudioCacheService objects. deliver then hands the player the
 * start intents the screen queued. Each step idles the main looper afterwards, since posted work
 * only runs then.
 */
package com.draralio.audio.bible.kjv.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The player screens in the build, one line each. */
    static final String[] SCREENS = {
        "Audio83051",
        "Audio83065",
        "Audio83058",
        "Audio83060",
        "Audio83062",
        "Audio83059",
        "Audio83064",
        "Audio83052",
        "Audio83053",
        "Audio83054",
        "Audio83055",
        "Audio83057",
        "Audio83061",
        "Audio83063",
        "Audio83066",
        "Audio83069",
        "Audio83070",
        "Audio83067",
        "Audio83068",
        "Audio83071",
        "Audio83072",
        "Audio83085",
        "Audio83084",
        "Audio83080",
        "Audio83088",
        "Audio83089",
        "Audio83086",
        "Audio83087",
        "Audio83090",
        "Audio83091",
        "Audio83092",
        "Audio83093",
        "Audio83094",
        "Audio83095",
        "Audio83096",
        "Audio83073",
        "Audio83074",
        "Audio83075",
        "Audio83076",
        "Audio83077",
        "Audio83078",
        "Audio83079",
        "Audio83081",
        "Audio83082",
        "Audio83097",
        "Audio83101",
        "Audio83102",
        "Audio83103",
        "Audio83104",
        "Audio83083",
        "Audio83105",
        "Audio83110",
        "Audio83112",
        "Audio83113",
        "Audio83115",
        "Audio83108",
        "Audio83109",
        "Audio83107",
        "Audio83111",
        "Audio83106",
        "Audio83114",
        "Audio83116",
        "Audio83098",
        "Audio83099",
        "Audio83100",
    };

    /** Real AudioService and AudioCacheService behind the screens' bindService calls; returns the player. */
    static AudioService bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's media player shadow needs media info for a data source before it accepts
        // it; this provider answers for every source with a 1000 ms duration and no preparation
        // delay, so whatever track the player loads prepares without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // create() runs each service's onCreate before onBind is asked for its binder below.
        AudioService player = Robolectric.buildService(AudioService.class).create().get();
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        Intent bindPlayer = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, app, AudioService.class);
        Intent bindCache = new Intent(app, AudioCacheService.class);
        // Registering the binder from onBind for each intent makes a later bindService with a
        // matching intent receive this instance; the player's intent carries the START action as
        // well as its component, while the cache's carries only its component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindPlayer, bindPlayer.getComponent(), player.onBind(bindPlayer));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindCache, bindCache.getComponent(), cache.onBind(bindCache));
        return player;
    }

    /** The intent a click on the book's dashboard button starts. */
    static Intent clickBook(String screen) {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        // The grid's children are taken to be in the same order as this array, so a name's array
        // index is its button's index; a name not in the array gives -1, getChildAt returns null
        // and performClick throws.
        String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
        ViewGroup grid = (ViewGroup) dashboard.findViewById(R.id.dashboard_layout);
        grid.getChildAt(Arrays.asList(classes).indexOf(screen)).performClick();
        ShadowLooper.idleMainLooper();
        // Takes the started intent off the shadow's queue; null if the click started nothing.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    /** Opens the book's screen from the dashboard, bound to the services. */
    static Activity open(String screen) throws Exception {
        Intent started = clickBook(screen);
        // Building with the started intent gives the screen the same extras and flags the click
        // put on it.
        Activity activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        // Lets posted work, such as the connection callbacks of the screen's bindService calls,
        // run before the caller uses the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Hands the intents the screen started for AudioService to the service, as the system would. */
    static void deliver(AudioService player) {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the queue of started services; intents for other services, such as the cache, are
        // dropped, and every delivered intent gets flags 0 and start id 1.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            if (next.getComponent().getClassName().equals(AudioService.class.getName())) {
                player.onStartCommand(next, 0, 1);
            }
        }
        // Runs what onStartCommand posted, such as the media player's preparation, so the state is
        // settled when the test reads it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aBookButtonStartsItsScreenOnTop() {
        Intent started = clickBook("Audio83052");
        assertEquals(Audio83052.class.getName(), started.getComponent().getClassName());
        // The flag must be present, not the only one set, so other flags may be on the intent too.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void everyScreenOpensFromTheDashboardAndPlaysItsFirstTrack() throws Exception {
        for (String screen : SCREENS) {
            // Each screen is checked against its own new player and bindings.
            AudioService player = bindServices();
            ListActivity activity = (ListActivity) open(screen);
            // The screen name is the assertion message, so a failure names the screen; each list
            // must hold exactly two rows.
            assertEquals(screen, 2, activity.getListAdapter().getCount());
            activity.getListView().performItemClick(null, 0, 0);
            deliver(player);
            assertEquals(screen, PlaybackState.Playing, player.getState());
            // For example, Audio83052's playlist id must begin with "Audio83052/".
            assertTrue(screen, player.getPlaylist().getId().startsWith(screen + "/"));
            assertEquals(screen, "Chapter 1", player.getNowPlayingText());
        }
    }
}
