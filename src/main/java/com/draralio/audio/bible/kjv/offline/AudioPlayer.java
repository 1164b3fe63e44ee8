package com.draralio.audio.bible.kjv.offline;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Wraps Android MediaPlayer and tracks its state so calls are only made in states that allow them.
 */
public final class AudioPlayer {

    /* Wrapped MediaPlayer audio engine. */

    /** The player. */
    MediaPlayer player;

    /* Playback state tracking. */

    /** The state. */
    volatile PlayerState state;

    /** The current action. */
    volatile PlayerAction currentAction;

    /** The handle. */
    PlayerHandle handle;

    /* Audio playback event listeners. */

    /** The prepared listener. */
    MediaPlayer.OnPreparedListener preparedListener;

    /** The completion listener. */
    MediaPlayer.OnCompletionListener completionListener;

    /** The error listener. */
    MediaPlayer.OnErrorListener errorListener;

    /** The info listener. */
    MediaPlayer.OnInfoListener infoListener;

    /** The buffering update listener. */
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

    /** The seek complete listener. */
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    /** The video size listener. */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;

    /* Audio play-out track and source information. */

    /** The source. */
    SourceType sourceType = SourceType.NONE;

    /** The path. */
    String sourcePath = "";

    /** The track info. */
    private TrackInfo2 trackInfo;

    /** The playback options. */
    private PlaybackOptions playbackOptions;

    /* Internal audio playback event listeners. */

    // these forward events to clients after internal state management.

    /** The internal prepared listener. */
    private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedForwarder(this);

    /** The internal completion listener. */
    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionForwarder(this);

    /** The internal error listener. */
    private MediaPlayer.OnErrorListener internalErrorListener = new ErrorForwarder(this);

    /* Estimated position for streaming sources while the player reports position 0. */

    /** The streaming. */
    boolean streaming;

    /** The play start millis. */
    long playStartMillis;

    /** The accumulated millis. */
    long accumulatedMillis;

    /**
     * Creates the wrapped player and wires up the internal listeners.
     */
    AudioPlayer() {
        // create the wrapped media player
        this.player = new MediaPlayer();
        // The forwarders are field initializers, so they already exist here. They update state
        // before any client listener runs.
        this.state = PlayerState.IDLE;
        this.currentAction = PlayerAction.NONE;
        // wire up internal playback event listeners
        this.player.setOnPreparedListener(this.internalPreparedListener);
        this.player.setOnCompletionListener(this.internalCompletionListener);
        this.player.setOnErrorListener(this.internalErrorListener);
    }

    /**
     * Checks if is preparing.
     *
     * @return true, if is preparing
     */
    private boolean isPreparing() {
        return this.state == PlayerState.PREPARING;
    }


    /**
     * Releases the current player and replaces it with a fresh one.
     */
    public final void recreate() {
        // Checked before the player is replaced. A preparing player is handed to PlayerReleaser,
        // so its release does not run on this thread.
        if (this.isPreparing()) {
            // a preparing player is released on its own thread
            new Thread(new PlayerReleaser(this.player)).start();
        } else if (this.player != null) {
            this.player.release();
        }
        // A new MediaPlayer has no listeners, so every one is attached again below.
        this.player = new MediaPlayer();
        this.setState(PlayerState.IDLE);
        this.currentAction = PlayerAction.NONE;
        if (this.trackInfo != null) {
            TrackInfo2 trackInfo = this.trackInfo;
            PlayerAction action = PlayerAction.NONE;
        }
        // With the source cleared, isStreamingSource stays false until setDataSource runs again.
        this.sourceType = SourceType.NONE;
        this.sourcePath = "";
        this.streaming = false;
        this.playStartMillis = 0;
        this.accumulatedMillis = 0;
        // wire up internal playback event listeners
        this.player.setOnPreparedListener(this.internalPreparedListener);
        this.player.setOnCompletionListener(this.internalCompletionListener);
        this.player.setOnErrorListener(this.internalErrorListener);
        // Client prepared, completion and error listeners are never set on the MediaPlayer because
        // the forwarders call them. The others are attached only when set.
        if (this.bufferingUpdateListener != null) {
            this.player.setOnBufferingUpdateListener(this.bufferingUpdateListener);
        }
        if (this.infoListener != null) {
            this.player.setOnInfoListener(this.infoListener);
        }
        if (this.seekCompleteListener != null) {
            this.player.setOnSeekCompleteListener(this.seekCompleteListener);
        }
        if (this.videoSizeListener != null) {
            this.player.setOnVideoSizeChangedListener(this.videoSizeListener);
        }
    }

    /**
     * Sets the volume.
     *
     * @param leftVolume  the left volume
     * @param rightVolume the right volume
     */
    public final void setVolume(float leftVolume, float rightVolume) {
        // The action is recorded before the state check, so currentAction holds it even when
        // IllegalStateException is thrown.
        this.setCurrentAction(PlayerAction.SET_VOLUME);
        if (this.canPerform(PlayerAction.SET_VOLUME)) {
            this.player.setVolume(leftVolume, rightVolume);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Seek to a specific time position of the AudioPlayer.
     *
     * @param msec the msec
     */
    public final void seekTo(int msec) {
        this.setCurrentAction(PlayerAction.SEEK_TO);
        if (this.canPerform(PlayerAction.SEEK_TO)) {
            this.player.seekTo(msec);
        } else {
            throw new IllegalStateException();
        }
        // when we seek in a streaming source, update play start and accumulated times.
        if (this.streaming) {
            // The estimate restarts from the seek target. Example: seek to 30000 while STARTED,
            // read 5000 ms later with the player still at 0, gives 35000.
            this.accumulatedMillis = msec;
            // Outside STARTED the clock stays at 0, so no time is added until playback resumes.
            this.playStartMillis = this.state == PlayerState.STARTED ? System.currentTimeMillis() : 0;
        }
    }


    /**
     * Sets the current action.
     *
     * @param action the new current action
     */
    final void setCurrentAction(PlayerAction action) {
        if (action.isValid()) {
            this.currentAction = action;
        }
        if (this.trackInfo != null) {
            TrackInfo2 trackInfo = this.trackInfo;
        }
    }

    /**
     * Sets the player state.
     *
     * @param state the new state
     */
    final void setState(PlayerState state) {
        // Setting the same state again does nothing.
        if (state != this.state) {
            if (this.playbackOptions != null) {
                PlaybackOptions playbackOptions = this.playbackOptions;
            }
            this.state = state;
        }
    }

    /**
     * Set data source used by the AudioPlayer for playback.
     *
     * @param path path or URL to the source data
     * @throws IllegalArgumentException the illegal argument exception
     * @throws IllegalStateException    the illegal state exception
     * @throws IOException              Signals that an I/O exception has occurred.
     */
    public final void setDataSource(String path) throws IOException {
        this.setCurrentAction(PlayerAction.SET_DATA_SOURCE);
        // Only IDLE accepts a source. Otherwise call reset or recreate first.
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            this.player.setDataSource(path);
            // The source fields change only after the wrapped call succeeds.
            this.sourceType = SourceType.PATH_OR_URL;
            this.sourcePath = path;
            // This must come before the streaming check, because isStreamingSource needs hasMedia,
            // which is false in IDLE.
            this.setState(PlayerState.INITIALIZED);
            // determine if we're streaming
            this.streaming = this.isStreamingSource();
        } catch (IllegalArgumentException e) {
            // Every failure leaves the state at ERROR and rethrows. reset or recreate returns it
            // to IDLE.
            this.setState(PlayerState.ERROR);
            throw e;
        } catch (IllegalStateException e) {
            this.setState(PlayerState.ERROR);
            throw e;
        } catch (IOException e) {
            this.setState(PlayerState.ERROR);
            throw e;
        }
    }

    /**
     * Set a file descriptor data source (such as an asset's) used by the AudioPlayer for playback.
     *
     * @param fd     the file descriptor
     * @param offset the offset of the data in the file
     * @param length the length of the data
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        this.setCurrentAction(PlayerAction.SET_DATA_SOURCE);
        if (this.state != PlayerState.IDLE) {
            throw new IllegalStateException();
        }
        try {
            this.player.setDataSource(fd, offset, length);
            this.sourceType = SourceType.FILE_DESCRIPTOR;
            this.sourcePath = "";
            this.setState(PlayerState.INITIALIZED);
            this.streaming = false;
        } catch (IOException e) {
            this.setState(PlayerState.ERROR);
            throw e;
        } catch (RuntimeException e) {
            this.setState(PlayerState.ERROR);
            throw e;
        }
    }

    /**
     * Prepares the player asynchronously; PreparedForwarder sets PREPARED when it is done.
     */
    public final void prepareAsync() {
        this.setCurrentAction(PlayerAction.PREPARE);
        if (this.canPerform(PlayerAction.PREPARE)) {
            this.setState(PlayerState.PREPARING);
            this.player.prepareAsync();
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Starts or resumes playback.
     */
    public final void start() {
        this.setCurrentAction(PlayerAction.START);
        if (this.canPerform(PlayerAction.START)) {
            this.player.start();
        } else {
            throw new IllegalStateException();
        }
        // the position estimate of a streaming source runs while STARTED.
        if (this.streaming && (this.state != PlayerState.STARTED || this.playStartMillis == 0)) {
            this.playStartMillis = System.currentTimeMillis();
        }
        this.setState(PlayerState.STARTED);
    }

    /**
     * Stops playback; prepareAsync must run again before the next start.
     */
    public final void stop() {
        this.setCurrentAction(PlayerAction.STOP);
        if (this.canPerform(PlayerAction.STOP)) {
            this.player.stop();
        } else {
            throw new IllegalStateException();
        }
        if (this.streaming) {
            this.playStartMillis = 0;
            this.accumulatedMillis = 0;
        }
        this.setState(PlayerState.STOPPED);
    }

    /**
     * Gets the duration.
     *
     * @return the duration in milliseconds, or 0 when the state does not allow reading it
     */
    public final int getDuration() {
        this.setCurrentAction(PlayerAction.GET_DURATION);
        if (this.canPerform(PlayerAction.GET_DURATION)) {
            return this.player.getDuration();
        }
        return 0;
    }

    /**
     * Sets the looping.
     *
     * @param looping the new looping
     */
    public final void setLooping(boolean looping) {
        this.setCurrentAction(PlayerAction.SET_LOOPING);
        if (this.canPerform(PlayerAction.SET_LOOPING)) {
            this.player.setLooping(looping);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Checks for media.
     *
     * @return true, if successful
     */
    public final boolean hasMedia() {
        // isPlaying also records IS_PLAYING as the current action.
        return isPlaying() || isPaused() || this.state == PlayerState.INITIALIZED ||
                this.state == PlayerState.PREPARING || this.state == PlayerState.PREPARED ||
                this.state == PlayerState.PLAYBACK_COMPLETED;
    }

    /**
     * Ensures method is being called in the correct state of MediaPlayer's internal state machine.
     *
     * @param action the action
     * @return true, if successful
     */
    public final boolean canPerform(PlayerAction action) {
        return action.allowedIn(this.state);
    }

    /**
     * Checks if the current source is an http, https or rtsp URL.
     *
     * @return true, if successful
     */
    public final boolean isStreamingSource() {
        if (this.hasMedia() && this.sourceType == SourceType.PATH_OR_URL) {
            String uri = this.sourcePath;
            // Length is checked before each substring so short paths cannot throw. The prefix
            // match ignores case, so HTTP: counts.
            if (uri != null && ((uri.length() > 4 && "http:".equalsIgnoreCase(uri.substring(0, 5))) ||
                    (uri.length() > 5 && "https:".equalsIgnoreCase(uri.substring(0, 6))) ||
                    (uri.length() > 4 && "rtsp:".equalsIgnoreCase(uri.substring(0, 5))))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method which determines if player image is busy playing audio.
     * <p/>
     *
     * @return true if AudioPlayer is playing
     */
    public final boolean isPlaying() {
        this.setCurrentAction(PlayerAction.IS_PLAYING);
        // canPerform is evaluated first, so the wrapped isPlaying is only called in states that
        // allow it.
        return this.canPerform(PlayerAction.IS_PLAYING) && this.player.isPlaying();
    }

    /**
     * Checks if is paused.
     *
     * @return true, if is paused
     */
    public final boolean isPaused() {
        return this.state == PlayerState.PAUSED;
    }

    /**
     * Pause.
     */
    public final void pause() {
        this.setCurrentAction(PlayerAction.PAUSE);
        if (this.canPerform(PlayerAction.PAUSE)) {
            this.player.pause();
        } else {
            throw new IllegalStateException();
        }
        // when we pause a streaming source, update play start and accumulated times.
        if (this.streaming && this.playStartMillis > 0) {
            this.accumulatedMillis += System.currentTimeMillis() - this.playStartMillis;
            this.playStartMillis = 0;
        }
        this.setState(PlayerState.PAUSED);
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer#reset()
     */

    /**
     * Reset.
     */
    public final void reset() {
        this.setCurrentAction(PlayerAction.RESET);
        // There is no canPerform check here, and afterwards the state is always IDLE.
        this.player.reset();
        // when we reset a streaming source, update play start and accumulated times.
        if (this.streaming) {
            // Only the estimate is cleared. The streaming flag keeps its value until the next
            // setDataSource.
            this.playStartMillis = 0;
            this.accumulatedMillis = 0;
        }
        this.setState(PlayerState.IDLE);
    }

    /**
     * Releases the wrapped player; a player that is still preparing is released on its own thread.
     * The player must not be used after this call.
     */
    public final synchronized void release() {
        // Read before RELEASING is set, because afterwards isPreparing would always be false.
        boolean preparing = this.isPreparing();
        this.setCurrentAction(PlayerAction.RELEASE);
        this.setState(PlayerState.RELEASING);
        if (preparing) {
            // This call does not wait for that release to finish.
            new Thread(new PlayerReleaser(this.player)).start();
        } else {
            this.player.release();
        }
        this.setState(PlayerState.RELEASED);
        // Any later call that touches the player throws NullPointerException. recreate builds a
        // new one.
        this.player = null;
    }

    /* (non-Javadoc)
     * @see android.media.MediaPlayer#getCurrentPosition()
     */

    /**
     * Gets the current position.
     *
     * @return the current position
     */
    public final int getCurrentPosition() {
        this.setCurrentAction(PlayerAction.GET_CURRENT_POSITION);
        if (this.canPerform(PlayerAction.GET_CURRENT_POSITION)) {
            if (this.streaming) {
                // A streaming source may report 0 until real position data arrives, and until then
                // the position is estimated from the clock.
                int internal = this.player.getCurrentPosition();
                if (internal == 0) {
                    if (this.accumulatedMillis > 0 || this.playStartMillis > 0) {
                        return (int) (this.accumulatedMillis +
                                (this.playStartMillis > 0 ?
                                        System.currentTimeMillis() - this.playStartMillis : 0));
                    }
                } else {
                    // we get an actual position fix, so update internal vars and exit streaming state
                    this.accumulatedMillis = 0;
                    this.playStartMillis = 0;
                    // Once cleared, the estimate is not used again for this source, because seekTo
                    // and pause stop updating it.
                    this.streaming = false;
                }
                return internal;
            } else {
                return this.player.getCurrentPosition();
            }
        }
        // 0 is also returned when the state does not allow reading the position.
        return 0;
    }

}
