/*
 * Exercises the audio playback service under Robolectric by sending it command intents and
 * checking what it broadcasts and what state the shadow MediaPlayer is in. The setup registers a
 * receiver that records every broadcast of five actions. It then builds and binds the service and
 * gives it a two-track book playlist. send delivers one command and then drains the main looper so
 * that queued player callbacks run. sent and sentStatesAndPositions read the recorded broadcasts
 * and then clear them, so each assertion sees only what happened since the previous read. The
 * shadow media info gives every source a 1000 ms duration, and the end-of-track test depends on
 * that.
 */
package com.draralio.audio.bible.kjv.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Prefix joined to each extra name, both in the commands sent to the service and in the
     * broadcasts read back from it.
     */
    private static final String EXTRA = "com.draralio.audio.bible.kjv.offline.extra.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in setup, and emptied by each read helper and by the
     * explicit clear() calls.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private AudioService service;
    private Playlist playlist;

    @Before
    @SuppressWarnings("unchecked")
    public void bindWithABook() {
        // Every data source reports a 1000 ms duration and a preparation delay of 0. So
        // getDuration is 1000, and idling the looper for 1000 ms plays a track to its end.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        IntentFilter filter = new IntentFilter(AudioService.STATE_CHANGED);
        filter.addAction(AudioService.NOW_PLAYING_TEXT_CHANGED);
        filter.addAction(AudioService.POSITION_CHANGED);
        filter.addAction(AudioService.TRACK_CHANGED);
        filter.addAction(AudioService.ERROR);
        // A filter rejects any intent that carries a category the filter does not list, so this
        // lets broadcasts carrying the default category still reach the receiver.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        Intent bind = new Intent("com.draralio.audio.bible.kjv.offline.audio.action.START", null, app, AudioService.class)
                .putExtra(EXTRA + "PLAYER_TYPE", 0);
        AudioService created = Robolectric.buildService(AudioService.class, bind).create().get();
        // The binder is generic, so this cast is unchecked, which the @SuppressWarnings on the
        // method covers.
        service = ((ServiceBinder<AudioService>) created.onBind(bind)).getService();
        playlist = book();
        service.setPlaylist(playlist);
        service.reset();
    }

    /** A book's playlist as its screen builds it from the book's track arrays. */
    private Playlist book() {
        // Builds the two-track book that the assertions rely on: index 0 is titled Chapter 1 and
        // index 1 is titled Chapter 2.
        return new PlaylistExpander(app).setPath("Audio83052/playlist_513004_530702_83052").setTracks(app,
                R.array.Audio83052_track_files, R.array.Audio83052_track_titles,
                R.array.Audio83052_track_descriptions, R.array.Audio83052_track_types).build();
    }

    /**
     * Integer values go in as int extras, any other non-null value is cast to AudioItem, and null
     * adds no extra at all. Idling the main looper afterwards lets posted work such as prepare
     * completion finish before the caller asserts.
     */
    private void send(String action, String extra, Object value) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        if (value instanceof Integer) {
            intent.putExtra(EXTRA + extra, (Integer) value);
        } else if (value != null) {
            intent.putExtra(EXTRA + extra, (AudioItem) value);
        }
        service.onStartCommand(intent, 0, 1);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Collects the string form of one extra from the matching broadcasts, in arrival order. It
     * then clears every recorded broadcast, including those of other actions.
     */
    private List<String> sent(String action, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(action)) {
                values.add(String.valueOf(intent.getExtras().get(EXTRA + extra)));
            }
        }
        broadcasts.clear();
        return values;
    }

    private ShadowMediaPlayer media() {
        // Reaches the MediaPlayer inside the service's player so the test can inspect its shadow
        // state.
        return shadowOf(service.player.player);
    }

    @Test
    public void playsATrackOfABook() {
        send(service.getPlayAction(), "TRACK_INDEX", 0);
        assertEquals(List.of("Preparing", "Playing"), sent(AudioService.STATE_CHANGED, "STATE"));
        assertEquals(ShadowMediaPlayer.State.STARTED, media().getState());
        // A book track is an asset, and here it is opened as a file descriptor.
        assertEquals(SourceType.FILE_DESCRIPTOR, service.player.sourceType);
        assertEquals(1000, service.getDuration());
        assertEquals("Chapter 1", service.getNowPlayingText());
        assertTrue(service.isPlaying());
        // The playlist keeps the service's state, which the screens save.
        assertEquals(PlaybackState.Playing, playlist.getState());
    }

    @Test
    public void aPauseWhilePreparingEndsPaused() {
        // Play is sent without idling the looper, so the pause arrives while the player is still
        // preparing; the player therefore stops at PREPARED and never starts.
        service.onStartCommand(new Intent(service.getPlayAction(), null, app, AudioService.class), 0, 1);
        send(service.getPauseAction(), null, null);
        assertEquals(List.of("Preparing", "Paused"), sent(AudioService.STATE_CHANGED, "STATE"));
        assertEquals(ShadowMediaPlayer.State.PREPARED, media().getState());
    }

    @Test
    public void pausesSeeksResumesAndStops() {
        send(service.getPlayAction(), "TRACK_INDEX", 0);
        // Drops the broadcasts from the first play so that only the pause, seek and resume are
        // read.
        broadcasts.clear();
        send(service.getPauseAction(), null, null);
        assertEquals(ShadowMediaPlayer.State.PAUSED, media().getState());
        service.seekTo(400);
        // Lets the seek complete before its position is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(400, service.getPosition());
        // Play on the paused track resumes it where it was.
        send(service.getPlayAction(), "TRACK_INDEX", 0);
        // Broadcasts arrive in this order: the paused state, then the 400 ms seek position, then
        // the playing state.
        assertEquals(List.of("Paused", "400", "Playing"), sentStatesAndPositions());
        assertEquals(400, service.getPosition());
        // Another entry on the same file starts from its beginning.
        send(service.getPauseAction(), null, null);
        send(service.getPlayAction(), "TRACK_INDEX", 1);
        assertEquals("Chapter 2", service.getNowPlayingText());
        assertEquals(0, service.getPosition());
        broadcasts.clear();
        send(service.getStopAction(), null, null);
        assertEquals(List.of("Stopped"), sent(AudioService.STATE_CHANGED, "STATE"));
        assertEquals(ShadowMediaPlayer.State.IDLE, media().getState());
        // Once stopped, the service reports -1 as its position.
        assertEquals(-1, service.getPosition());
        assertTrue(service.isIdle());
    }

    /**
     * Merges state and seek-position broadcasts into one list in arrival order; a position
     * broadcast without the extra shows as -1.
     */
    private List<String> sentStatesAndPositions() {
        List<String> values = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (intent.getAction().equals(AudioService.STATE_CHANGED)) {
                values.add(intent.getStringExtra(EXTRA + "STATE"));
            } else if (intent.getAction().equals(AudioService.POSITION_CHANGED)) {
                values.add(String.valueOf(intent.getIntExtra(EXTRA + "SEEK_POSITION", -1)));
            }
        }
        broadcasts.clear();
        return values;
    }

    @Test
    public void nextAndPreviousFollowOrderAndRepeat() {
        send(service.getPlayAction(), "TRACK_INDEX", 0);
        send(service.getNextAction(), null, null);
        assertEquals("Chapter 2", service.getNowPlayingText());
        assertEquals(1, playlist.getCurrentIndex());
        // Past the last track with repeat OFF nothing is left to play.
        send(service.getNextAction(), null, null);
        // Index 1 is the last of the two tracks, so this next has nothing to move to.
        assertTrue(service.isIdle());
        // ALL_TRACKS: before the first track comes the last.
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), "TRACK_INDEX", 0);
        // With two tracks, going back from index 0 wraps round to index 1.
        send(service.getPreviousAction(), null, null);
        assertEquals(1, playlist.getCurrentIndex());
        // SHUFFLE plays the shuffled sequence, which starts at the selected track.
        playlist.setPlayOrder(PlayOrder.SHUFFLE);
        playlist.shuffle();
        service.setRepeatMode(RepeatMode.OFF);
        send(service.getNextAction(), null, null);
        // Shuffle starts its sequence at the current index 1, so with two tracks the next one is
        // index 0.
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void theEndOfATrackMovesOnOrStops() {
        send(service.getPlayAction(), "TRACK_INDEX", 0);
        // Idling for exactly the 1000 ms track length fires completion, which moves playback from
        // index 0 to index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK replays the same track on completion, so the index stays at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        service.setRepeatMode(RepeatMode.OFF);
        broadcasts.clear();
        // With repeat OFF, completing the last track sends a single Stopped state and nothing
        // further.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(List.of("Stopped"), sent(AudioService.STATE_CHANGED, "STATE"));
    }

    @Test
    public void anUnreadableTrackGivesError() {
        // A one-entry asset playlist whose file does not exist, so preparing it fails.
        playlist = new PlaylistExpander(app).setPath("x").setTracks(new String[] {"missing.wav"},
                new String[] {"Lost"}, new String[] {""}, new String[] {"asset"}).build();
        service.setPlaylist(playlist);
        send(service.getPlayAction(), "TRACK_INDEX", 0);
        // The error message is built from the item's title.
        assertEquals(List.of("Unable to play Lost"), sent(AudioService.ERROR, "ERROR_MESSAGE"));
        assertTrue(service.isIdle());
        // An error the MediaPlayer reports while playing does the same.
        service.setPlaylist(book());
        send(service.getPlayAction(), "TRACK_INDEX", 0);
        broadcasts.clear();
        // Makes the shadow report a player error while playback is running.
        media().invokeErrorListener(1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Unable to play Chapter 1"), sent(AudioService.ERROR, "ERROR_MESSAGE"));
        assertFalse(service.isPlaying());
    }

    @Test
    public void playIfPausedResumesOnlyThePausedTrack() {
        send(service.getPlayAction(), "TRACK_INDEX", 0);
        send(service.getPauseAction(), null, null);
        // An empty item does not match the paused track, so it leaves the service paused.
        send("com.draralio.audio.bible.kjv.offline.audio.action.PLAY_IF_PAUSED", "AUDIO_ITEM", AudioItem.empty());
        assertTrue(service.isPaused());
        // Item 0 is the paused track, so this one resumes playback.
        send("com.draralio.audio.bible.kjv.offline.audio.action.PLAY_IF_PAUSED", "AUDIO_ITEM", playlist.getItem(0));
        assertTrue(service.isPlaying());
    }
}
