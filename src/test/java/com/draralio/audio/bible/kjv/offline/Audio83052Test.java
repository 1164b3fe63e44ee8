/*
 * Robolectric tests for the Audio83052 player screen, run against the AudioService that
 * ScreensTest.bindServices returns and the screen's cache service. The @Before method makes
 * AsyncTasks run inline, builds the activity through setup and idles the main looper, so each test
 * starts with the screen bound and its list filled. Helpers click views, tap list rows or pick
 * context actions, and each then calls ScreensTest.deliver so the player handles what the screen
 * sent before the test asserts. Other helpers drain the started-service queue or read the last
 * started activity. The tests cover playback controls, shuffle and repeat preferences, service
 * broadcasts, saved state, menus, network rules, unbinding and cache actions.
 */
package com.draralio.audio.bible.kjv.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The jobs of a player screen, on the reference screen Audio83052. */
@RunWith(RobolectricTestRunner.class)
public class Audio83052Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService player;
    private ActivityController<Audio83052> controller;
    private Audio83052 activity;

    @Before
    public void openBound() {
        // The cache-state task runs on the test thread; its result comes when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The services are bound before the activity is built, so the connections made during
        // setup find them.
        player = ScreensTest.bindServices();
        controller = Robolectric.buildActivity(Audio83052.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Every click is followed by deliver, so the player's state already reflects the click
        // when the test reads it.
        ScreensTest.deliver(player);
    }

    private void tapRow(int row) {
        // Passes the row as both position and id, with no row view.
        activity.getListView().performItemClick(null, row, row);
        ScreensTest.deliver(player);
    }

    private boolean longPress(int group, int row) {
        // Builds a one-item RoboMenu whose group picks the context action and whose item id picks
        // the track row, then calls onContextItemSelected directly instead of opening a menu. For
        // example, longPress(4, 1) shares row 1, which is Chapter 2.
        return activity.onContextItemSelected(new RoboMenu().add(group, row, 0, ""));
    }

    private Intent startedService(Class<?> service) {
        // Drains the started-service queue until an intent for the given class turns up. Services
        // started earlier for other classes are consumed and skipped, and null comes back if none
        // match.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            if (next.getComponent().getClassName().equals(service.getName())) {
                return next;
            }
        }
        return null;
    }

    private String sharedText() {
        // Takes the next activity the screen started and checks that it is a send before reading
        // its text.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void listsTheBooksTracksAndTakesTheVolumeKeys() {
        // The test playlist holds two tracks, Chapter 1 and Chapter 2, and the screen routes
        // volume keys to the music stream.
        assertEquals(2, activity.getListAdapter().getCount());
        assertEquals("Chapter 2", ((AudioItem) activity.getListAdapter().getItem(1)).getTitle());
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    }

    @Test
    public void controlsPlayPauseSkipSeekAndStop() {
        // Play with no track selected starts the first one.
        click(R.id.play);
        assertEquals("Chapter 1", player.getNowPlayingText());
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, player.getState());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, player.getState());
        click(R.id.next);
        assertEquals("Chapter 2", player.getNowPlayingText());
        click(R.id.prev);
        assertEquals("Chapter 1", player.getNowPlayingText());
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        // The listener is built directly and told the change came from the user, asking for a seek
        // to 500; idling the looper lets the request reach the player.
        new Audio83052SeekBarListener(activity).onProgressChanged(seekBar, 500, true);
        ShadowLooper.idleMainLooper();
        assertEquals(500, player.getPosition());
        // Stop is reached through the options menu rather than a button, so this step calls
        // onOptionsItemSelected and then deliver by hand.
        assertTrue(activity.onOptionsItemSelected(DashboardTest.menuItem(R.id.stop)));
        ScreensTest.deliver(player);
        assertEquals(PlaybackState.Stopped, player.getState());
    }

    @Test
    public void nextWithoutTheServiceMovesTheSelectionOnly() {
        // With the service reference gone, next leaves the playlist index at 0.
        activity.audioService = null;
        click(R.id.next);
        assertEquals(0, activity.playlist.getCurrentIndex());
        // With no playlist either, next shows the no-playlist toast instead of failing.
        activity.playlist = null;
        click(R.id.next);
        assertEquals(app.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shuffleAndRepeatBoxesCycleTheModes() {
        // Shuffle and repeat are stored in the preference file with this name, which the test
        // reads directly to check what each click wrote.
        SharedPreferences modes = app.getSharedPreferences("com.draralio.audio.bible.kjv.offline.AudioActivity", 0);
        click(R.id.indicator_shuffle_box);
        assertEquals("SHUFFLE", modes.getString("PLAYLIST_MODE", null));
        assertEquals(PlayOrder.SHUFFLE, activity.playlist.getPlayOrder());
        assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_shuffle_box);
        assertEquals("SEQUENTIAL", modes.getString("PLAYLIST_MODE", null));
        // Repeat cycles from OFF through ONE_TRACK and ALL_TRACKS back to OFF. After three clicks
        // the mode is OFF again, so the cycle started at OFF.
        String[] repeats = {"ONE_TRACK", "ALL_TRACKS", "OFF"};
        for (String repeat : repeats) {
            click(R.id.indicator_repeat_box);
            assertEquals(repeat, modes.getString("REPEAT_MODE", null));
            assertEquals(RepeatMode.valueOf(repeat), activity.playlist.getRepeatMode());
        }
        // After the full cycle the repeat icon must again be the off drawable, identified by the
        // resource it was created from.
        assertEquals(R.drawable.ic_indicator_repeat_off, shadowOf(((android.widget.ImageView) activity
                .findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void screenFollowsTheServiceBroadcasts() {
        // Tapping a row plays it, so its title shows and pause replaces play.
        tapRow(0);
        assertEquals("Chapter 1", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        click(R.id.pause);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        // While paused the current time blinks every 500 ms.
        View time = activity.findViewById(R.id.time_current);
        // Each 500 ms step of the looper flips the time view once: hidden after the first step,
        // shown again after the second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        // An ERROR broadcast carrying the default category puts its message in the title line.
        app.sendBroadcast(new Intent("com.draralio.audio.bible.kjv.offline.broadcast.ERROR")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE", "Oops"));
        ShadowLooper.idleMainLooper();
        assertEquals("Oops", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
        // Leaving the screen while paused ends the blinking.
        controller.pause().stop().destroy();
        // The visibility at destroy time may be either blink phase, so it is recorded and must
        // stay unchanged afterward.
        int shown = time.getVisibility();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(shown, time.getVisibility());
    }

    @Test
    public void remembersTheListPositionTrackAndTitle() {
        // Row 1 is played, so after pause the saved currentTrack is 1 while listIndex stays 0,
        // showing the two keys are stored apart.
        tapRow(1);
        controller.pause();
        SharedPreferences prefs = activity.getPreferences(0);
        assertEquals(1, prefs.getInt("currentTrack", -1));
        assertEquals(0, prefs.getInt("listIndex", -1));
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        assertEquals("Chapter 2", state.getString("StatusText"));
    }

    @Test
    public void optionsMenuGoesToCurrentTrackAndSharesWhatIsPlaying() {
        // With nothing played yet, go-to-current only shows the no-current-track toast.
        assertTrue(activity.onOptionsItemSelected(DashboardTest.menuItem(R.id.goto_current_track)));
        assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        tapRow(1);
        // Moving the selection to 0 and clearing toasts lets the next check prove the jump back to
        // row 1 happened, and happened without a toast.
        activity.getListView().setSelection(0);
        ShadowToast.reset();
        assertTrue(activity.onOptionsItemSelected(DashboardTest.menuItem(R.id.goto_current_track)));
        assertEquals(1, activity.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(activity.onOptionsItemSelected(DashboardTest.menuItem(R.id.share)));
        // Share sends the listening_to text formatted with the playing title.
        assertEquals(app.getString(R.string.listening_to, "Chapter 2"), sharedText());
    }

    @Test
    public void shareItemKeepsItsChooserHistoryInTheScreensFile() throws Exception {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        // mShareHistoryFileName is private in ShareActionProvider, so reflection reads which
        // history file the menu's provider was given.
        Field history = ShareActionProvider.class.getDeclaredField("mShareHistoryFileName");
        history.setAccessible(true);
        assertEquals("share_history.xml", history.get(menu.findItem(R.id.share).getActionProvider()));
    }

    @Test
    public void openingWithTheCacheBoundClearsTheMarkOfAGoneFile() {
        // Marks a file as complete, then builds a second screen; its startup clears the mark in
        // the cache service both screens share.
        activity.cacheService.setCompleted("tone.wav", true);
        Robolectric.buildActivity(Audio83052.class).setup();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.cacheService.getItem("tone.wav").isCompleted());
    }

    private void activeNetwork(int type) {
        // A negative type means no active network; any other type installs a connected NetworkInfo
        // of that type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkRulesTellMobileFromWifiAndNone() {
        // Mobile is connected and available but not allowed to download. Wi-Fi is available and
        // allowed but not reported as connected. With no network all three checks are false.
        activeNetwork(ConnectivityManager.TYPE_MOBILE);
        assertTrue(NetworkUtils.isConnected(app) && NetworkUtils.isAvailable(app));
        assertFalse(NetworkUtils.isDownloadAllowed(app));
        activeNetwork(ConnectivityManager.TYPE_WIFI);
        assertFalse(NetworkUtils.isConnected(app));
        assertTrue(NetworkUtils.isAvailable(app) && NetworkUtils.isDownloadAllowed(app));
        activeNetwork(-1);
        assertFalse(NetworkUtils.isConnected(app) || NetworkUtils.isAvailable(app) || NetworkUtils.isDownloadAllowed(app));
    }

    @Test
    public void stopBeforeTheServicesConnectReleasesTheBindings() {
        // The screen is only created, so calling onStart and onStop directly runs stop before any
        // connection callback. Two more unbound connections show that both bindings were released.
        Audio83052 early = Robolectric.buildActivity(Audio83052.class).create().get();
        int unbound = shadowOf(app).getUnboundServiceConnections().size();
        early.onStart();
        early.onStop();
        assertEquals(unbound + 2, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void longPressSharesATrackOrSetsItAsASound() {
        assertTrue(longPress(4, 1));
        assertEquals(app.getString(R.string.listening_to, "Chapter 2"), sharedText());
        // Setting a sound needs mounted external storage. With it, group 2 on row 1 starts
        // SetRingtoneService with type 2 and the Chapter 2 item.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        longPress(2, 1);
        Intent ringtone = startedService(SetRingtoneService.class);
        assertEquals(2, ringtone.getIntExtra(SetRingtoneService.RINGTONE_TYPE, 0));
        assertEquals("Chapter 2", ((AudioItem) ringtone.getParcelableExtra(SetRingtoneService.AUDIO_ITEM)).getTitle());
        // With storage removed, group 3 shows the no-storage toast naming the alarm sound instead
        // of starting a service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        longPress(3, 0);
        assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.alarm_sound)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackInfoItemShowsTheTracksInfoDialog() {
        // Group 6 opens the track info dialog for row 1; idling lets it show, and the artist line
        // is hidden for this track.
        longPress(6, 1);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Chapter 2", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
        assertTrue(activity.showingTrackInfo);
    }

    @Test
    public void cacheItemsReachTheCacheService() {
        String url = "http://127.0.0.1:1/chapter.mp3";
        // The playlist is replaced by a single web track so the cache actions below all work on
        // its URL.
        activity.playlist = new PlaylistExpander(activity).setTracks(new String[] {url}, new String[] {"Web"},
                new String[] {""}, new String[] {PlaylistExpander.TYPE_FILE}).build();
        // Group 11 starts FileDownloader with autoplay set and marks the URL QUEUED in the cache
        // service.
        longPress(11, 0);
        Intent download = startedService(FileDownloader.class);
        assertEquals(url, download.getStringExtra("com.draralio.audio.bible.kjv.offline.extra.FROM_URI"));
        assertTrue(download.getBooleanExtra("com.draralio.audio.bible.kjv.offline.extra.AUTOPLAY", false));
        assertEquals(CacheState.QUEUED, activity.cacheService.getStatus(url));
        activity.cacheService.setStatus(url, CacheState.DOWNLOADING);
        // Group 13 on a URL that is downloading sends FileDownloader a CANCEL action.
        longPress(13, 0);
        assertEquals("com.draralio.audio.bible.kjv.offline.FileDownloader.action.CANCEL",
                startedService(FileDownloader.class).getAction());
        activity.cacheService.setCompleted(url, true);
        // Group 19 on a completed URL removes it from the cache.
        longPress(19, 0);
        assertFalse(activity.cacheService.isCached(url));
    }
}
