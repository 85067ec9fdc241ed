package com.mivorio.dev2392.app217365;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of one playlist through MediaPlayerWrapper. The screens bind to it with
 * "audio.action.START" and command it with startService: PLAY (TRACK_INDEX, PLAYER_TYPE,
 * SEEK_TO in ms), PAUSE, STOP, NEXT and PREVIOUS. It plays the cached file of an item when
 * AudioCacheService has it, and streams the item's uri otherwise. It broadcasts STATE_CHANGED
 * (STATE, PLAYER_TYPE, CURRENT_ITEM), POSITION_CHANGED (SEEK_POSITION, FILE) every second while
 * playing, TRACK_CHANGED (TRACK_INDEX), NOW_PLAYING_TEXT_CHANGED and ERROR (ERROR_MESSAGE).
 */
public class AudioService extends Service {

	private static final String ACTION = "com.mivorio.dev2392.app217365.audio.action.";
	private static final String BROADCAST = "com.mivorio.dev2392.app217365.broadcast.";
	private static final String EXTRA = "com.mivorio.dev2392.app217365.extra.";

	/**
	 * Written by AudioServiceConnection.
	 */
	AudioCacheService cacheService;
	boolean connected;

	MediaPlayerWrapper player;
	PlayerState state = PlayerState.Stopped;

	private Playlist playlist;
	private AudioItem currentItem;
	private int playerType;
	private int pendingSeek = -1;
	private boolean rememberPosition;
	private boolean active;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

	private final AudioServiceConnection cacheConnection = new AudioServiceConnection(this);
	private final Handler handler = new Handler();
	private final Runnable positionTicker = new Runnable() {
		@Override
		public void run() {
			if (state == PlayerState.Playing) {
				int position = getPosition();
				if (rememberPosition && cacheService != null && currentItem != null)
					cacheService.setProgress(currentItem.getUri(), position);
				if (active) {
					Intent intent = broadcastIntent("POSITION_CHANGED");
					intent.putExtra(EXTRA + "SEEK_POSITION", position);
					intent.putExtra(EXTRA + "FILE", currentItem.getUri());
					sendBroadcast(intent);
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		player = new MediaPlayerWrapper();
		player.preparedListener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				onPlayerPrepared();
			}
		};
		player.completionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				onPlayerCompleted();
			}
		};
		player.errorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				onPlayerError("Unable to play " + (currentItem != null ? currentItem.getTitle() : "") + " (" + what + ")");
				return true;
			}
		};
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(positionTicker);
		savePosition();
		player.release();
		if (connected)
			unbindService(cacheConnection);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	/**
	 * No screen is bound any more, so positions need not be broadcast; the screens call
	 * setActive(true) again when they bind.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		active = false;
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (action == null)
			return START_NOT_STICKY;
		playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
		if (action.equals(getPlayAction())) {
			int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : -1);
			play(index, intent.getIntExtra(EXTRA + "SEEK_TO", -1));
		} else if (action.equals(getPauseAction())) {
			pause();
		} else if (action.equals(getStopAction())) {
			stop();
		} else if (action.equals(getNextAction())) {
			if (playlist != null && playlist.moveToNext(PlaylistAdvanceMode.MANUAL))
				play(playlist.getCurrentIndex(), 0);
		} else if (action.equals(getPreviousAction())) {
			if (playlist != null && playlist.moveToPrevious())
				play(playlist.getCurrentIndex(), 0);
		}
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Adopts the playlist just set: when it holds the item being played, the playlist's current
	 * index and player state follow the player, so the screens show the right track.
	 */
	public void syncPlaylist() {
		if (playlist == null)
			return;
		int index = playlist.indexOf(currentItem);
		if (index != -1) {
			playlist.setCurrentIndex(index);
			playlist.setPlayerState(state);
		}
	}

	/**
	 * Before the episode screen plays a track: stops whatever the player holds from another
	 * playlist, so the new track starts from a clean player.
	 */
	public void reset() {
		if (currentItem != null && (playlist == null || playlist.indexOf(currentItem) == -1))
			stop();
		syncPlaylist();
	}

	/**
	 * Set before a play the user asked for: the position reached is then kept in the cache, so
	 * the track resumes from there.
	 */
	public void setRememberPosition(boolean remember) {
		rememberPosition = remember;
	}

	/**
	 * Set while a screen shows this playlist: positions are then broadcast every second.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Something is loaded in the player, so there is a now-playing text to share.
	 */
	public boolean hasNowPlaying() {
		return currentItem != null && state != PlayerState.Stopped;
	}

	public String getNowPlayingText() {
		return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isPrepared() {
		return state == PlayerState.Playing || state == PlayerState.Paused;
	}

	/**
	 * Playing from the network rather than from a cached or local file.
	 */
	public boolean isStreaming() {
		return player.streaming || player.isRemoteStream();
	}

	public boolean isPlayingLocalFile() {
		return player.hasDataSource() && !player.isRemoteStream();
	}

	public PlayerState getPlayerState() {
		return state;
	}

	/**
	 * The PLAYER_TYPE of the last command (2 for the podcast screens).
	 */
	public int getPlayerType() {
		return playerType;
	}

	/**
	 * AudioItem.empty() while nothing is loaded, so callers can compare it without a null check.
	 */
	public AudioItem getCurrentItem() {
		return currentItem != null ? currentItem : AudioItem.empty();
	}

	public int getCurrentIndex() {
		return playlist != null ? playlist.indexOf(currentItem) : -1;
	}

	/**
	 * In ms; 0 when nothing is loaded.
	 */
	public int getPosition() {
		return isPrepared() ? player.getCurrentPosition() : 0;
	}

	/**
	 * In ms; 0 when nothing is prepared.
	 */
	public int getDuration() {
		return isPrepared() ? player.getDuration() : 0;
	}

	public void seekTo(int position) {
		if (isPrepared()) {
			player.seekTo(position);
			if (rememberPosition && cacheService != null)
				cacheService.setProgress(currentItem.getUri(), position);
		} else {
			pendingSeek = position;
		}
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
		if (playlist != null)
			playlist.setRepeatMode(mode);
	}

	public ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	/**
	 * Resumes the paused track when it is asked for again without a position; otherwise loads
	 * the track and starts it once prepared, at seekTo ms when that is above 0.
	 */
	private void play(int index, int seekTo) {
		if (playlist == null || !playlist.isValidIndex(index)) {
			broadcastError(getString(R.string.error_no_playlist));
			return;
		}
		AudioItem item = playlist.getItem(index);
		playlist.setCurrentIndex(index);
		// A screen that shows this playlist asked for it, so positions are broadcast from now on.
		active = true;
		if (state == PlayerState.Paused && AudioItem.isSame(item, currentItem)) {
			if (seekTo >= 0)
				player.seekTo(seekTo);
			startPlayer();
			return;
		}
		savePosition();
		boolean changed = !AudioItem.isSame(item, currentItem);
		if (changed && currentItem != null)
			setCacheStatus(CacheState.STOPPED);
		currentItem = item;
		String source = item.getUri();
		if (cacheService != null && cacheService.isCached(source) && new File(cacheService.getPath(source)).exists())
			source = cacheService.getPath(source);
		handler.removeCallbacks(positionTicker);
		try {
			player.reset();
			player.setDataSource(source);
		} catch (IOException e) {
			onPlayerError(e.getMessage());
			return;
		} catch (RuntimeException e) {
			onPlayerError("Unable to play " + item.getTitle());
			return;
		}
		pendingSeek = seekTo;
		setState(PlayerState.Preparing);
		if (changed) {
			Intent intent = broadcastIntent("TRACK_CHANGED");
			intent.putExtra(EXTRA + "TRACK_INDEX", index);
			sendBroadcast(intent);
			sendBroadcast(broadcastIntent("NOW_PLAYING_TEXT_CHANGED"));
		}
		player.prepareAsync();
	}

	private void startPlayer() {
		player.start();
		setCacheStatus(isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
		setState(PlayerState.Playing);
		handler.removeCallbacks(positionTicker);
		handler.postDelayed(positionTicker, 1000);
	}

	void onPlayerPrepared() {
		if (pendingSeek > 0)
			player.seekTo(pendingSeek);
		pendingSeek = -1;
		startPlayer();
	}

	/**
	 * The finished track starts again from 0 next time; the playlist decides what comes next.
	 */
	void onPlayerCompleted() {
		handler.removeCallbacks(positionTicker);
		if (cacheService != null && currentItem != null)
			cacheService.setProgress(currentItem.getUri(), 0);
		setCacheStatus(CacheState.STOPPED);
		setState(PlayerState.Stopped);
		if (playlist != null && playlist.moveToNext(PlaylistAdvanceMode.AUTOMATIC)) {
			currentItem = null;
			play(playlist.getCurrentIndex(), 0);
		}
	}

	void onPlayerError(String message) {
		handler.removeCallbacks(positionTicker);
		player.reset();
		setCacheStatus(CacheState.ERROR);
		setState(PlayerState.Stopped);
		broadcastError(message);
	}

	private void pause() {
		if (state != PlayerState.Playing)
			return;
		handler.removeCallbacks(positionTicker);
		player.pause();
		savePosition();
		setCacheStatus(CacheState.PAUSED);
		setState(PlayerState.Paused);
	}

	private void stop() {
		if (state == PlayerState.Stopped)
			return;
		handler.removeCallbacks(positionTicker);
		savePosition();
		if (player.canPerform(PlayerAction.STOP))
			player.stop();
		else
			player.reset();
		setCacheStatus(CacheState.STOPPED);
		setState(PlayerState.Stopped);
	}

	/**
	 * Keeps the position of the loaded track in the cache when the user asked to remember it.
	 */
	private void savePosition() {
		if (rememberPosition && cacheService != null && currentItem != null && isPrepared())
			cacheService.setProgress(currentItem.getUri(), player.getCurrentPosition());
	}

	private void setCacheStatus(CacheState status) {
		if (cacheService != null && currentItem != null && currentItem.isDownloadable())
			cacheService.setStatus(currentItem.getUri(), status);
	}

	private void setState(PlayerState newState) {
		state = newState;
		if (playlist != null && playlist.indexOf(currentItem) != -1)
			playlist.setPlayerState(newState);
		Intent intent = broadcastIntent("STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", newState.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
		intent.putExtra(EXTRA + "CURRENT_ITEM", currentItem);
		sendBroadcast(intent);
	}

	private void broadcastError(String message) {
		Intent intent = broadcastIntent("ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	private static Intent broadcastIntent(String name) {
		Intent intent = new Intent(BROADCAST + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
