/*
 * Wraps an Android MediaPlayer and keeps its own copy of the playback state, because MediaPlayer
 * exposes no state getter. Before touching the player, most public methods record the requested
 * action through setAction, test canPerform against that state, and throw IllegalStateException
 * when it is forbidden. They then call the player and move the state through setState. The
 * prepared, completion and error listeners update the state on the player's asynchronous events
 * and then pass those events to the client listeners. For remote streams, startTime and
 * elapsedTime keep a wall-clock estimate of the position, used while the player still reports
 * zero.
 */
package com.mivorio.dev2392.app217365;

import android.media.MediaPlayer;

import java.io.IOException;

public final class MediaPlayerWrapper {
    /**
     * True for an http, https or rtsp path source. It is set by setDataSource and cleared by
     * getCurrentPosition once the player reports a real position.
     */
    boolean streaming;
    /**
     * Wall-clock milliseconds at which stream playback last started; 0 means the clock is stopped.
     */
    long startTime;
    /**
     * Stream playback time in ms accumulated before startTime, for example across pauses or taken
     * from a seek target.
     */
    private long elapsedTime;
    DataSourceType dataSourceType = DataSourceType.NONE;
    String dataSource = "";
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    /**
     * These internal listeners stay attached to the player and chain to the client listeners
     * above, so state tracking runs before any client code.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener = new PreparedListener(this);
    private MediaPlayer.OnCompletionListener internalCompletionListener = new CompletionListener(this);
    private MediaPlayer.OnErrorListener internalErrorListener = new ErrorListener(this);
    /**
     * When non-null, these optional listeners are reattached to each new player by recreate.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private PlayerCallback callback;
    private StateChangeListener stateListener;
    private PlayerControls controls;

    MediaPlayer player = new MediaPlayer();
    /**
     * Every transition must go through setState, since this field is the only record of where the
     * player is in its lifecycle.
     */
    PlayerState2 state = PlayerState2.IDLE;
    PlayerAction action = PlayerAction.NONE;

    MediaPlayerWrapper() {
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
    }
    /**
     * Releases the current player and builds a fresh one in IDLE, clearing the action, source and
     * stream clock. The internal listeners must be set again because they were attached to the
     * released instance. This is the way back from RELEASED or ERROR.
     */
    public final void recreate() {
        player.release();
        player = new MediaPlayer();
        setState(PlayerState2.IDLE);
        action = PlayerAction.NONE;
        if (callback != null) {
            PlayerCallback currentCallback = callback;
            PlayerAction resetAction = PlayerAction.NONE;
        }
        dataSourceType = DataSourceType.NONE;
        dataSource = "";
        startTime = 0L;
        elapsedTime = 0L;
        player.setOnPreparedListener(internalPreparedListener);
        player.setOnCompletionListener(internalCompletionListener);
        player.setOnErrorListener(internalErrorListener);
        if (bufferingListener != null) {
            player.setOnBufferingUpdateListener(bufferingListener);
        }
        if (infoListener != null) {
            player.setOnInfoListener(infoListener);
        }
        if (seekCompleteListener != null) {
            player.setOnSeekCompleteListener(seekCompleteListener);
        }
        if (videoSizeListener != null) {
            player.setOnVideoSizeChangedListener(videoSizeListener);
        }
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        // The action is recorded before the check, so even a rejected call updates the recorded
        // action; the other guarded methods follow the same order.
        setAction(PlayerAction.SET_VOLUME);
        if (!canPerform(PlayerAction.SET_VOLUME)) {
            throw new IllegalStateException();
        }
        player.setVolume(leftVolume, rightVolume);
    }

    public final void seekTo(int position) {
        setAction(PlayerAction.SEEK_TO);
        if (!canPerform(PlayerAction.SEEK_TO)) {
            throw new IllegalStateException();
        }
        player.seekTo(position);
        // For streams the estimate restarts at the seek target, and the clock runs only if already
        // playing. For example, seekTo(30000) while STARTED sets elapsedTime to 30000 and
        // startTime to now, so later positions read 30000 plus the time since.
        if (streaming) {
            elapsedTime = position;
            startTime = state == PlayerState2.STARTED ? System.currentTimeMillis() : 0L;
        }
    }

    /**
     * Only actions whose isTracked is true overwrite the recorded action.
     */
    final void setAction(PlayerAction action) {
        if (action.isTracked()) {
            this.action = action;
        }
        if (callback != null) {
            PlayerCallback currentCallback = callback;
        }
    }

    final void setState(PlayerState2 state) {
        // Setting the current state again is ignored.
        if (state != this.state) {
            if (stateListener != null) {
                StateChangeListener currentListener = stateListener;
            }
            this.state = state;
        }
    }

    /**
     * Allowed only from IDLE. streaming is computed after the state becomes INITIALIZED, because
     * isRemoteStream requires hasDataSource, which accepts INITIALIZED. Any of the three
     * exceptions moves the state to ERROR and is rethrown to the caller.
     */
    public final void setDataSource(String path) throws IOException {
        setAction(PlayerAction.SET_DATA_SOURCE);
        if (state != PlayerState2.IDLE) {
            throw new IllegalStateException();
        }
        try {
            player.setDataSource(path);
            dataSourceType = DataSourceType.PATH_OR_URL;
            dataSource = path;
            setState(PlayerState2.INITIALIZED);
            streaming = isRemoteStream();
        } catch (IllegalArgumentException ex) {
            setState(PlayerState2.ERROR);
            throw ex;
        } catch (IllegalStateException ex) {
            setState(PlayerState2.ERROR);
            throw ex;
        } catch (IOException ex) {
            setState(PlayerState2.ERROR);
            throw ex;
        }
    }

    public final void setLooping(boolean looping) {
        setAction(PlayerAction.SET_LOOPING);
        if (!canPerform(PlayerAction.SET_LOOPING)) {
            throw new IllegalStateException();
        }
        player.setLooping(looping);
    }

    public final boolean hasDataSource() {
        // STOPPED, IDLE, ERROR and RELEASED count as having no source. The call to isPlaying also
        // records IS_PLAYING as the current action.
        return isPlaying() || isPaused() || state == PlayerState2.INITIALIZED || state == PlayerState2.PREPARING
                || state == PlayerState2.PREPARED || state == PlayerState2.PLAYBACK_COMPLETED;
    }

    public final boolean canPerform(PlayerAction action) {
        // The state table itself lives in PlayerAction.isAllowedIn.
        return action.isAllowedIn(state);
    }

    public final boolean isRemoteStream() {
        if (hasDataSource() && dataSourceType == DataSourceType.PATH_OR_URL) {
            String source = dataSource;
            // The scheme check ignores case. The length guards keep substring in range, so "http"
            // alone returns false, while "HTTP:x" returns true.
            if (source != null && (source.length() > 4 && "http:".equalsIgnoreCase(source.substring(0, 5))
                    || source.length() > 5 && "https:".equalsIgnoreCase(source.substring(0, 6))
                    || source.length() > 4 && "rtsp:".equalsIgnoreCase(source.substring(0, 5)))) {
                return true;
            }
        }
        return false;
    }

    public final boolean isLocalFile() {
        // The same prefix test applies to "file:", and only to path sources that are currently
        // loaded.
        return hasDataSource() && dataSourceType == DataSourceType.PATH_OR_URL && dataSource != null
                && dataSource.length() > 4 && "file:".equalsIgnoreCase(dataSource.substring(0, 5));
    }

    public final boolean isPlaying() {
        setAction(PlayerAction.IS_PLAYING);
        // Returns false instead of throwing when the state forbids the query.
        return canPerform(PlayerAction.IS_PLAYING) ? player.isPlaying() : false;
    }

    public final boolean isPaused() {
        return state == PlayerState2.PAUSED;
    }

    public final void pause() {
        setAction(PlayerAction.PAUSE);
        if (!canPerform(PlayerAction.PAUSE)) {
            throw new IllegalStateException();
        }
        player.pause();
        // Only a running clock adds its span. For example, a stream started at 10000 ms and paused
        // at 14000 ms adds 4000 to elapsedTime and stops the clock.
        if (streaming && startTime > 0L) {
            elapsedTime += System.currentTimeMillis() - startTime;
            startTime = 0L;
        }
        setState(PlayerState2.PAUSED);
    }

    /**
     * There is no canPerform check, so reset is attempted from any state and then moves to IDLE.
     */
    public final void reset() {
        setAction(PlayerAction.RESET);
        player.reset();
        if (streaming) {
            startTime = 0L;
            elapsedTime = 0L;
        }
        setState(PlayerState2.IDLE);
    }

    public final int getCurrentPosition() {
        setAction(PlayerAction.GET_CURRENT_POSITION);
        int currentPosition;
        if (canPerform(PlayerAction.GET_CURRENT_POSITION)) {
            // The estimate is used while a stream reports 0. For example, with elapsedTime 5000
            // and startTime 2000 ms ago, the result is 7000. Once the player reports a nonzero
            // value, the estimate is dropped and streaming is cleared, so later calls read the
            // player directly.
            if (streaming) {
                currentPosition = player.getCurrentPosition();
                if (currentPosition == 0) {
                    // The stream reports no position yet, so estimate it from the tracked wall-clock time
                    if (elapsedTime > 0L || startTime > 0L) {
                        long elapsed = elapsedTime;
                        currentPosition = (int) (startTime > 0L ? elapsed + (System.currentTimeMillis() - startTime) : elapsed);
                    }
                } else {
                    elapsedTime = 0L;
                    startTime = 0L;
                    streaming = false;
                }
            } else {
                currentPosition = player.getCurrentPosition();
            }
        } else {
            // A forbidden state yields 0 rather than an exception.
            currentPosition = 0;
        }
        return currentPosition;
    }

    /**
     * Only allowed from INITIALIZED or STOPPED. PREPARING lasts until the internal prepared
     * listener sets PREPARED.
     */
    public final void prepareAsync() {
        setAction(PlayerAction.PREPARE);
        if (!canPerform(PlayerAction.PREPARE)) {
            throw new IllegalStateException();
        }
        // The state is set before the call, so PREPARING is already in place if the prepared or
        // error callback arrives.
        setState(PlayerState2.PREPARING);
        player.prepareAsync();
    }

    /**
     * For streams the wall-clock estimate of the position starts running here.
     */
    public final void start() {
        setAction(PlayerAction.START);
        if (!canPerform(PlayerAction.START)) {
            throw new IllegalStateException();
        }
        player.start();
        // The clock is set only when stopped, so calling start while already running keeps the
        // original start time.
        if (streaming && startTime == 0L) {
            startTime = System.currentTimeMillis();
        }
        setState(PlayerState2.STARTED);
    }

    public final void stop() {
        setAction(PlayerAction.STOP);
        if (!canPerform(PlayerAction.STOP)) {
            throw new IllegalStateException();
        }
        player.stop();
        // Stopping discards the stream estimate, because playback must be prepared again before it
        // can restart.
        if (streaming) {
            startTime = 0L;
            elapsedTime = 0L;
        }
        setState(PlayerState2.STOPPED);
    }

    /**
     * The wrapper cannot be used afterwards, except through recreate.
     */
    public final void release() {
        setAction(PlayerAction.RELEASE);
        // There is no state check; the release is attempted from any state.
        player.release();
        setState(PlayerState2.RELEASED);
    }

    /**
     * In ms. Returns 0 when the current state forbids the query.
     */
    public final int getDuration() {
        setAction(PlayerAction.GET_DURATION);
        return canPerform(PlayerAction.GET_DURATION) ? player.getDuration() : 0;
    }

    public final PlayerControls getControls() {
        // Creates one PlayerControls per wrapper on first use and returns the same instance
        // afterwards.
        if (controls == null) {
            controls = new PlayerControls(this);
        }
        return controls;
    }

}
