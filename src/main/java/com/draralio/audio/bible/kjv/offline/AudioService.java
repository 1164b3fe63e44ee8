package com.draralio.audio.bible.kjv.offline;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * The playback service every player screen binds (action START) and starts (the actions its
 * getters hand out). It plays the items of the Playlist it holds through an AudioPlayer, moves on
 * at the end of a track by the playlist's order and repeat mode, and reports what it does in the
 * broadcasts the screens' AudioServiceReceivers read.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    static final String ACTION_PLAY = "com.draralio.audio.bible.kjv.offline.audio.action.PLAY";
    static final String ACTION_PAUSE = "com.draralio.audio.bible.kjv.offline.audio.action.PAUSE";
    static final String ACTION_STOP = "com.draralio.audio.bible.kjv.offline.audio.action.STOP";
    static final String ACTION_PREVIOUS = "com.draralio.audio.bible.kjv.offline.audio.action.PREVIOUS";
    static final String ACTION_NEXT = "com.draralio.audio.bible.kjv.offline.audio.action.NEXT";
    static final String ACTION_PLAY_IF_PAUSED = "com.draralio.audio.bible.kjv.offline.audio.action.PLAY_IF_PAUSED";

    static final String EXTRA_TRACK_INDEX = "com.draralio.audio.bible.kjv.offline.extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = "com.draralio.audio.bible.kjv.offline.extra.PLAYER_TYPE";
    static final String EXTRA_AUDIO_ITEM = "com.draralio.audio.bible.kjv.offline.extra.AUDIO_ITEM";

    static final String STATE_CHANGED = "com.draralio.audio.bible.kjv.offline.broadcast.STATE_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = "com.draralio.audio.bible.kjv.offline.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String POSITION_CHANGED = "com.draralio.audio.bible.kjv.offline.broadcast.POSITION_CHANGED";
    static final String TRACK_CHANGED = "com.draralio.audio.bible.kjv.offline.broadcast.TRACK_CHANGED";
    static final String ERROR = "com.draralio.audio.bible.kjv.offline.broadcast.ERROR";

    /** The player. */
    AudioPlayer player;

    /** The playlist handed over by a screen. */
    private Playlist playlist;

    /** The item being played, or last played. */
    private AudioItem currentItem;

    /** The playback state reported to the screens. */
    private PlaybackState state = PlaybackState.Stopped;

    /** Whether a screen should start its first track when its list comes up. */
    private boolean autoPlay;

    /** Whether a pause came while the track was preparing; onPrepared then ends in Paused. */
    private boolean pauseWhenPrepared;

    /** The player type of the last intent, sent back with STATE_CHANGED. */
    private int playerType;

    @Override
    public void onCreate() {
        super.onCreate();
        this.player = new AudioPlayer();
        // The forwarders call these after AudioPlayer has set its own state.
        this.player.preparedListener = this;
        this.player.completionListener = this;
        this.player.errorListener = this;
    }

    @Override
    public void onDestroy() {
        this.player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
            if (ACTION_PLAY.equals(action)) {
                this.play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
            } else if (ACTION_PAUSE.equals(action)) {
                this.pause();
            } else if (ACTION_STOP.equals(action)) {
                this.stop();
            } else if (ACTION_PREVIOUS.equals(action) && this.playlist != null) {
                this.playlist.previous();
                this.playIndex(this.playlist.getCurrentIndex());
            } else if (ACTION_NEXT.equals(action) && this.playlist != null) {
                this.playlist.advance(AdvanceReason.MANUAL);
                this.playIndex(this.playlist.getCurrentIndex());
            } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                // Resumes only the track the ad interrupted.
                AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
                if (this.state == PlaybackState.Paused && AudioItem.isSameItem(item, this.currentItem)) {
                    this.resume();
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays the playlist's item at an index (the playlist's own index, or its first, for -1); the
     * paused item resumes where it was.
     */
    private void play(int index) {
        if (this.playlist == null) {
            return;
        }
        if (index < 0) {
            // Nothing selected yet: the first item in play order.
            if (this.playlist.getCurrentIndex() == -1) {
                this.playlist.advance(AdvanceReason.MANUAL);
            }
            index = this.playlist.getCurrentIndex();
        }
        // The very item paused, not another entry naming the same file.
        if (this.state == PlaybackState.Paused && this.playlist.getItem(index) == this.currentItem) {
            this.resume();
        } else {
            this.playIndex(index);
        }
    }

    /**
     * Selects and plays the playlist's item at an index from its start; an invalid index stops.
     */
    private void playIndex(int index) {
        if (!this.playlist.isValidIndex(index)) {
            this.stop();
            return;
        }
        this.playlist.setCurrentIndex(index);
        this.playItem(this.playlist.getItem(index));
    }

    /**
     * Opens an item (an asset through a file descriptor on folder/path, a file or URL by its path)
     * and prepares it; onPrepared starts it.
     */
    private void playItem(AudioItem item) {
        this.currentItem = item;
        this.pauseWhenPrepared = false;
        this.player.reset();
        try {
            if (item.isAsset()) {
                AssetFileDescriptor afd = this.getAssets().openFd(this.playlist.getFolder() + "/" + item.getUri());
                this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                this.player.setDataSource(item.getUri());
            }
            this.player.prepareAsync();
        } catch (IOException e) {
            this.fail();
            return;
        }
        this.setState(PlaybackState.Preparing);
        this.broadcast(new Intent(TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, this.playlist.getCurrentIndex()));
        this.broadcast(new Intent(NOW_PLAYING_TEXT_CHANGED).putExtra(
                "com.draralio.audio.bible.kjv.offline.extra.NOW_PLAYING_TEXT", this.getNowPlayingText()));
    }

    private void resume() {
        this.player.start();
        this.setState(PlaybackState.Playing);
    }

    private void pause() {
        if (this.state == PlaybackState.Playing) {
            this.player.pause();
            this.setState(PlaybackState.Paused);
        } else if (this.state == PlaybackState.Preparing) {
            this.pauseWhenPrepared = true;
        }
    }

    private void stop() {
        this.player.reset();
        this.setState(PlaybackState.Stopped);
    }

    /**
     * Stops and reports that the current item could not be played.
     */
    private void fail() {
        this.stop();
        this.broadcast(new Intent(ERROR).putExtra("com.draralio.audio.bible.kjv.offline.extra.ERROR_MESSAGE",
                this.getString(R.string.unable_to_play_track, this.getNowPlayingText())));
    }

    private void setState(PlaybackState state) {
        if (state != this.state) {
            this.state = state;
            if (this.playlist != null) {
                this.playlist.setState(state);
            }
            this.broadcast(new Intent(STATE_CHANGED)
                    .putExtra("com.draralio.audio.bible.kjv.offline.extra.STATE", state.name())
                    .putExtra(EXTRA_PLAYER_TYPE, this.playerType));
        }
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        this.sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (this.pauseWhenPrepared) {
            this.setState(PlaybackState.Paused);
        } else {
            this.resume();
        }
    }

    /**
     * At the end of a track the playlist selects the next one by its order and repeat mode (the
     * same track under ONE_TRACK); past the last track with repeat OFF nothing is selected and
     * playback stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        this.playlist.advance(AdvanceReason.AUTOMATIC);
        this.playIndex(this.playlist.getCurrentIndex());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        this.fail();
        // Handled, so MediaPlayer does not call onCompletion as well.
        return true;
    }

    /* The members the screens call. */

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public Playlist getPlaylist() {
        return this.playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Gives the playlist just handed over the service's playback state.
     */
    public void reset() {
        if (this.playlist != null) {
            this.playlist.setState(this.state);
        }
    }

    public AudioItem getCurrentItem() {
        return this.currentItem;
    }

    public PlaybackState getState() {
        return this.state;
    }

    public boolean isPlaying() {
        return this.state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return this.state == PlaybackState.Paused;
    }

    public boolean isIdle() {
        return this.state == PlaybackState.Stopped;
    }

    /**
     * Checks if a track is ready, so its duration and position can be read.
     */
    public boolean isPrepared() {
        return this.state == PlaybackState.Playing || this.state == PlaybackState.Paused;
    }

    public boolean isStreaming() {
        return this.player.isStreamingSource();
    }

    public boolean shouldAutoPlay() {
        return this.autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Gets the title of the current track.
     *
     * @return the title, "" without a track
     */
    public String getNowPlayingText() {
        return this.currentItem == null ? "" : this.currentItem.getTitle();
    }

    /**
     * @return the duration of the current track in milliseconds, -1 without a prepared track
     */
    public int getDuration() {
        return this.isPrepared() ? this.player.getDuration() : -1;
    }

    /**
     * @return the position in the current track in milliseconds, -1 without a prepared track
     */
    public int getPosition() {
        return this.isPrepared() ? this.player.getCurrentPosition() : -1;
    }

    public void seekTo(int msec) {
        if (this.isPrepared()) {
            this.player.seekTo(msec);
            this.broadcast(new Intent(POSITION_CHANGED).putExtra(
                    "com.draralio.audio.bible.kjv.offline.extra.SEEK_POSITION", msec));
        }
    }

    public RepeatMode getRepeatMode() {
        return this.playlist == null ? RepeatMode.OFF : this.playlist.getRepeatMode();
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
    }

    public PlayOrder getPlayOrder() {
        return this.playlist == null ? PlayOrder.SEQUENTIAL : this.playlist.getPlayOrder();
    }
}
