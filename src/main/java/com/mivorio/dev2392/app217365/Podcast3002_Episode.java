/*
 * Shows one podcast track with its title, date, description, play/pause controls, seek bar and
 * download status, and drives a playback service and an audio cache service. onStart takes the
 * playlist from the launching intent, shows the track, binds both services and registers three
 * broadcast receivers. onStop saves the cache, unbinds, unregisters and drops cached views. Until
 * a connection callback delivers a service, audioService or cacheService is null and helpers fall
 * back to sending intents or hiding menu items. playlist, currentTrack and the service references
 * are shared with the receivers and listeners, and the startService and bindService overrides add
 * this app's package to every intent that goes through the activity.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast3002_Episode extends SherlockActivity {

	/**
	 * Created and registered in onStart only while null, then unregistered and nulled in onStop,
	 * so each start registers it exactly once.
	 */
	private Podcast3002_Episode$AudioCacheServiceReceiver cacheReceiver;
	boolean audioBound;
	/**
	 * Taken from the PLAYLIST extra of the launching or new intent; currentTrack indexes into it
	 * and the receivers compare broadcasts against it.
	 */
	Playlist playlist;
	/**
	 * These four menu items are set in onCreateOptionsMenu and stay null until the options menu
	 * exists, so every updater checks them for null first.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Found on first use by hideDownloadProgress or the download receiver and kept for later
	 * calls.
	 */
	ProgressBar downloadProgress;
	/**
	 * Cleared in onStop; getSeekBar, resetProgress and updateSeekBar look it up again.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	// AudioService
	boolean audioServiceBound;
	private boolean audioBinding;
	/**
	 * Null until the connection callback sets it and again after onStop, so every use is guarded.
	 */
	AudioService audioService;
	private Podcast3002_Episode$AudioServiceReceiver audioReceiver;
	private Podcast3002_Episode$FileDownloaderReceiver downloadReceiver;

	// AudioCacheService
	boolean cacheServiceBound;
	private boolean cacheBinding;
	AudioCacheService cacheService;

	/**
	 * Stays -1 until onCreate resolves the activity's index; it is used for the action bar title
	 * and the analytics label.
	 */
	int podcastId = -1;
	/**
	 * -1 means no track is shown; the value is saved in the instance state under "Track".
	 */
	int currentTrack = -1;
	private boolean shareEnabled = false;
	/**
	 * Reloaded from preferences on every onStart; the context menu's play item passes it to
	 * playTrack.
	 */
	PlaybackMode playMode = PlaybackMode.STREAM;

	/**
	 * Created on the thread that builds the activity; the cache receiver posts its delayed refresh
	 * to it.
	 */
	final Handler handler = new Handler();
	private EpisodePlayListener playClickListener = new EpisodePlayListener(this);
	private EpisodeTogglePlayListener pauseClickListener = new EpisodeTogglePlayListener(this);

	private final ServiceConnection audioConnection = new Podcast3002EpisodeConnection(this);

	private final ServiceConnection cacheConnection = new Podcast3002EpisodeCacheConnection(this);

	/**
	 * The blink task runs while playback is paused; startBlinking and stopBlinking control it, and
	 * onDestroy stops it.
	 */
	private final RepeatingTask progressTimer = new RepeatingTask(new Podcast3002BlinkTask(this));
	/**
	 * updateSeekBar posts this one second later while the service is playing.
	 */
	Runnable positionUpdater = new Podcast3002ProgressUpdater(this);

	/**
	 * Finds the seek bar on the first call and caches it; returns null if the layout has no such
	 * view.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * A status stored in the cache wins unless it is NONE. For example, DOWNLOADED with default
	 * PLAYING gives DOWNLOADED, while NONE, or no bound cache service, gives the default.
	 */
	final CacheState resolveStatus(String uri, CacheState defaultState) {
		CacheState status = CacheState.NONE;
		if (cacheService != null) {
			status = cacheService.getStatus(uri);
		}

		return status != CacheState.NONE ? status : defaultState;
	}

	/**
	 * Does nothing unless the playlist has an item at trackIndex; only then does currentTrack
	 * change. It fills the text views, restores the cached status and seek position, refreshes
	 * both menus and matches the controls to the player state.
	 */
	void showTrack( int trackIndex ) {
		if (playlist == null) {
			return;
		}

		AudioItem item = playlist.getItem(trackIndex);
		if (item == null) {
			return;
		}

		currentTrack = trackIndex;
		String title = item.getTitle();
		String description = item.getDescription();
		String pubDate = "";

		// A date that DateParser can read becomes relative text such as "5 min. ago"; one it
		// cannot read is shown as given, and an empty one hides the date view.
		if (item.getPubDate() != null && item.getPubDate().length() > 0) {
			Date d = DateParser.parse(item.getPubDate());
			Date now = new Date();
			if (d != null) {
				pubDate = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			} else {
				pubDate = item.getPubDate();
			}
		}

		TextView t = (TextView)findViewById(R.id.title_text);
		if (t != null) {
			t.setText(title);
		}

		t = (TextView)findViewById(R.id.track_text);
		if (currentTrack != -1 && playlist != null) {
			// The index is zero-based, so track 0 of a 12-item playlist is passed as 1 and 12.
			String s = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
			if (t != null) {
				t.setText(s);
				t.setVisibility(View.VISIBLE);
			}
		} else {
			if (t != null) {
				t.setVisibility(View.GONE);
			}

		}

		t = (TextView)findViewById(R.id.date_text);
		if (pubDate != null && pubDate.length() > 0) {
			if (t != null) {
				t.setText(pubDate);
				t.setVisibility(View.VISIBLE);
			}
		} else {
			if (t != null) {
				t.setVisibility(View.GONE);
			}
		}

		t = (TextView)findViewById(R.id.description_text);
		if (t != null) {
			if (description != null) {
				t.setText(description);
			} else {
				t.setText(getString(R.string.no_description));
			}
		}

		String artist = "";
		TextView heading = (TextView)findViewById(R.id.artist_heading);
		View line = findViewById(R.id.artist_line);
		t = (TextView)findViewById(R.id.artist_text);
		if (artist.length() > 0) {
			if (heading != null) {
				heading.setVisibility(View.VISIBLE);
			}

			if (line != null) {
				line.setVisibility(View.VISIBLE);
			}
			if (t != null) {
				t.setText(artist);
				t.setVisibility(View.VISIBLE);
			}
		} else {
			if (heading != null) {
				heading.setVisibility(View.GONE);
			}

			if (line != null) {
				line.setVisibility(View.GONE);
			}

			if (t != null) {
				t.setVisibility(View.GONE);
			}
		}

		String uri = item.getUri();
		// Status comes first, then the seek position; restoreSeekPosition moves the bar only when
		// the saved progress is above zero.
		updateStatus(uri);
		restoreSeekPosition(uri);
		if (item.getDuration() > 0) {

			String totalTime = TimeFormatter.formatSeconds(item.getDuration());
			setTotalTime(totalTime);
			if (getSeekBar() != null) {
				// The duration is formatted as seconds while the bar runs in milliseconds, so 90
				// seconds sets a max of 90000.
				seekBar.setMax(item.getDuration() * 1000);
			}

		}

		updateCurrentTrackMenu();
		updateDownloadMenu();
		// These branches match onPlayerStateChanged but read the state from the service, so a
		// shown track picks up playback already in progress.
		if (audioService != null) {
			boolean isPlaying = audioService.isPlaying();
			setPlayPauseVisible(isPlaying);
			PlayerState state = audioService.getPlayerState();
			if (state == PlayerState.Playing) {
				updateSeekBar();
				stopBlinking();
				showStatus(resolveStatus(getCurrentFile(), CacheState.PLAYING));
			} else if (state == PlayerState.Paused) {
				startBlinking();
				showStatus(CacheState.PAUSED);
			} else if (state == PlayerState.Stopped) {
				resetProgress();
				stopBlinking();
				String key = getCurrentFile();
				showStatus(resolveStatus(key, CacheState.STOPPED));
			} else if (state == PlayerState.Preparing) {
				stopBlinking();
				if (playlist != null) {
					AudioItem current = playlist.getItem(currentTrack);
					if (current != null) {
						// Buffering is shown only for a downloadable item that is not yet in the
						// cache, or when the cache service is not bound.
						if (current.isDownloadable() && (cacheService == null || !cacheService.isCached(current.getUri()))) {
							setStatusText(getString(R.string.buffering));
						}

					}
				}
			}
		}

		// The analytics category carries the podcast's activity title, and the event label is the
		// track title.
		String track = "Podcast (" + ActionBarHelper.getActivityTitle(this, podcastId) + ")";
		Analytics.trackEvent(track, "Show Track", title);
	}

	/**
	 * The service is started before binding, so it keeps running after onStop unbinds. The first
	 * call sets audioBinding, so onStop unbinds even if the connection has not yet reported. Once
	 * bound, it only refreshes the seek bar.
	 */
	void startPlaybackService(Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}

	}

	/**
	 * Adds the item only if the id is not already in the menu, so no id appears twice.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int resId) {
		if (menu.findItem(itemId) == null) {
			menu.add(0, itemId, 0, resId);
		}
	}

	void hideDownloadProgress() {
		if (downloadProgress == null) {
			// The bar is cached here and shared with the download receiver.
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}

		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	void onPlayerStateChanged(PlayerState state) {
		// true shows the pause button and false shows the play button.
		setPlayPauseVisible(state == PlayerState.Playing);
		if (state == PlayerState.Playing) {
			updateSeekBar();
			stopBlinking();
			// A cached status such as DOWNLOADED or STREAMING is kept over PLAYING.
			showStatus(resolveStatus(getCurrentFile(), CacheState.PLAYING));
		} else if (state == PlayerState.Paused) {
			// Paused starts the blink timer, and every other state stops it.
			startBlinking();
			showStatus(CacheState.PAUSED);
		} else if (state == PlayerState.Stopped) {
			resetProgress();
			stopBlinking();
			showStatus(resolveStatus(getCurrentFile(), CacheState.STOPPED));
		} else if (state == PlayerState.Preparing) {
			stopBlinking();
			if (playlist != null) {
				AudioItem current = playlist.getItem(currentTrack);
				// Buffering is shown only while a downloadable track that is not yet cached is
				// being prepared.
				if (current != null && current.isDownloadable() && (cacheService == null || !cacheService.isCached(current.getUri()))) {
					setStatusText(getString(R.string.buffering));
				}
			}
		}
	}

	void showStatus(CacheState status) {
		if (statusText == null) {
			// The status view is looked up again after onStop clears it.
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
			// stopped and ready states show no status text
			if (status != CacheState.STOPPED && status != CacheState.READY) {
				statusText.setText(status.getLabel(this));
			} else {
				statusText.setText("");
			}
		}
	}

	/**
	 * Does nothing unless currentTrack is a valid index. Local and asset items play directly. A
	 * downloadable, non-live remote item plays from the cache if it is there, streams when the
	 * mode is STREAM, or otherwise starts a download with autoplay. Other items start nothing in
	 * this method.
	 */
	void playTrack(PlaybackMode audioMode) {
		if (playlist == null || !playlist.isValidIndex(currentTrack)) {
			return;
		}

		if (audioService != null) {
			// The service gets this playlist and is reset before the PLAY intent, so TRACK_INDEX
			// refers to this playlist.
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setActive(true);
		}

		AudioItem item = playlist.getItem(currentTrack);
		if (item == null) {
			return;
		}

		if (item.isLocal() || item.isAsset()) {
			Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
			intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrack);
			intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
			// Playback starts where the seek bar shows, and that position is also stored as the
			// file's progress in the cache.
			int seekPosition = getSeekPosition();
			intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekPosition);
			if (cacheService != null) {
				cacheService.setProgress(item.getUri(), seekPosition);
			}
			showStatus(CacheState.PLAYING);
			startPlaybackService(intent);
		} else if (!item.isLiveStream() && item.isDownloadable()) {
			if (cacheService != null) {
				if (cacheService.isCached(item.getUri())) {
					Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekPosition);
					cacheService.setProgress(item.getUri(), seekPosition);
					// A cached file shows STREAMING if the service is still streaming this same
					// file, and PLAYING otherwise.
					if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
						showStatus(CacheState.STREAMING);
					} else {
						showStatus(CacheState.PLAYING);
					}
					startPlaybackService(intent);
				} else if (audioMode == PlaybackMode.STREAM) {
					Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekPosition);
					cacheService.setProgress(item.getUri(), seekPosition);
					// In stream mode the label stays PLAYING if the service is already playing a
					// local copy of this file.
					if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
						showStatus(CacheState.PLAYING);
					} else {
						showStatus(CacheState.STREAMING);
					}
					startPlaybackService(intent);
				} else if (isDownloadable(item.getUri())) {
					String uri = item.getUri();
					if (uri != null && uri.length() > 0) {
						boolean useExternal = StorageUtils.isExternalStorageAvailable();
						if (useExternal) {
							int seekPosition = getSeekPosition();
							cacheService.setProgress(item.getUri(), seekPosition);
							// These are the same arguments as the download-and-play context item,
							// so the cache receiver starts playback when the download finishes.
							boolean b = cacheService.startDownload(uri, false, true);
							if (!b) {
								Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Besides showing the matching button, this swaps the click listener on the shared buttons
	 * view, so a tap pauses while playing and plays otherwise.
	 */
	void setPlayPauseVisible(boolean b) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			buttonsView.setOnClickListener(b ? pauseClickListener : playClickListener);
		}

		if (playButton != null) {
			playButton.setVisibility(b ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(b ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Returns false without a cache service and while the file is queued, downloading, downloaded
	 * or playing. NONE, CANCELLED or ERROR return true.
	 */
	private boolean isDownloadable(String uri) {
		if (cacheService == null) {
			return false;
		} else {
			CacheState status = cacheService.getStatus(uri);
			return status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
		}
	}

	private boolean isCurrentTrackPlaying() {
		// True whenever the service holds the same playlist, whatever its current track or player
		// state.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isQueuedOrDownloading(String uri) {
		if (cacheService == null) {
			return false;
		} else {
			CacheState status = cacheService.getStatus(uri);
			return status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
		}
	}

	private boolean isCurrentTrackActive() {
		// Unlike isCurrentTrackPlaying, this also requires the service's current index to be the
		// shown track.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack;
	}

	final boolean isCurrentFile(String uri) {
		return uri != null && uri.length() > 0 && uri.equals(getCurrentFile());
	}

	final void pausePlayback() {
		// The cache status is set to PAUSED before the PAUSE intent goes out, so it is already
		// stored when the service reacts.
		if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack)) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentFile(), CacheState.PAUSED);
			}

			Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PAUSE");
			startService(intent);
		}
	}

	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(text);
		}

	}

	private int getSeekPosition() {
		// Returns 0 when there is no seek bar, so playback then starts from the beginning.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final void updateStatus(String uri) {
		if (cacheService != null) {
			// Without a bound cache service the status text is left unchanged.
			showStatus(cacheService.getStatus(uri));
		}
	}

	/**
	 * Returns an empty string when there is no playlist or no item at currentTrack, and
	 * isCurrentFile never matches an empty string.
	 */
	final String getCurrentFile() {
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUri() : "";
	}

	final void restoreSeekPosition(String uri) {
		int progress;
		if (cacheService != null) {
			// Only a positive saved position moves the bar, so a position of 0 leaves the bar
			// where it was.
			progress = cacheService.getProgress(uri);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatTime(progress));
			}

		}
	}

	final void updateCurrentTrackMenu() {
		if (gotoTrackItem != null) {
			boolean b = gotoTrackItem.isVisible();
			// The item shows when the service holds this playlist and the playlist's current index
			// is not the shown track; the menu is invalidated only if visibility changed.
			boolean newB = audioService != null && currentTrack != -1 && isCurrentTrackPlaying() && !(playlist != null && playlist.getCurrentIndex() == currentTrack);
			if (b != newB) {
				gotoTrackItem.setVisible(newB);
				invalidateOptionsMenu();
			}

		}
	}

	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}

	}

	final void updateDownloadMenu() {
		// Recomputes the three download items from the cache status and invalidates the menu once
		// at most. Download needs a downloadable, uncached item whose status allows a new
		// download. Cancel needs an uncached item that is DOWNLOADING. Delete needs a cached
		// downloadable item. Without a cache service or playlist, all three are hidden.
		if (cacheService != null && playlist != null) {
			String key = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			boolean downloadable = item != null && item.isDownloadable() && !cacheService.isCached(key);
			boolean optionsChanged = false;
			if (downloadItem != null) {
				boolean d = downloadItem.isVisible();
				boolean newD = downloadable && isDownloadable(key);
				if (d != newD) {
					downloadItem.setVisible(newD);
					optionsChanged = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean d = cancelDownloadItem.isVisible();
				boolean newD = downloadable && (cacheService != null && cacheService.getStatus(key) == CacheState.DOWNLOADING);
				if (d != newD) {
					cancelDownloadItem.setVisible(newD);
					optionsChanged = true;
				}
			}

			if (deleteItem != null) {
				boolean d = deleteItem.isVisible();
				boolean newD = item != null && item.isDownloadable() && cacheService.isCached(getCurrentFile());
				if (d != newD) {
					deleteItem.setVisible(newD);
					optionsChanged = true;
				}
			}

			if (optionsChanged) {
				invalidateOptionsMenu();
			}
		} else {

			boolean optionsChanged = false;
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				optionsChanged = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				optionsChanged = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				optionsChanged = true;
			}

			if (optionsChanged) {
				invalidateOptionsMenu();
			}

		}
	}

	final void setCurrentTime(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}

	}

	/**
	 * Looks up the bar again if onStop cleared it, then shows zero progress and "0:00".
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	final void updateSeekBar() {
		// Always finds the bar again, so a view that was recreated is picked up.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean playingCurrentTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack;
			// With the service prepared on the shown track, the bar takes its max and position
			// from the service. Otherwise it shows the progress saved in the cache for the shown
			// item.
			if (audioService.isPrepared() && playingCurrentTrack) {
				seekBar.setMax(audioService.getDuration());
				int pos = audioService.getPosition();
				// A position of 0 or less shows "0:00".
				if (pos > 0) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.formatTime(pos));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				pos = audioService.getDuration();
				if (pos > 0) {
					setTotalTime(TimeFormatter.formatTime(pos));
				} else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					// The updater is posted again only while playing, so it stops once playback
					// pauses.
					seekBar.postDelayed(positionUpdater, 1000);
				}
			} else {

				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}

				if (cacheService != null && item != null) {
					int progress = cacheService.getProgress(item.getUri());
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.formatTime(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}

			// A fresh seek listener is attached on each call, and the play/pause buttons are
			// matched to the service at the end.
			seekBar.setOnSeekBarChangeListener(new Podcast3002EpisodeSeekListener(this));
			setPlayPauseVisible(audioService.isPlaying() && playingCurrentTrack);
		}
	}

	final void startBlinking() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	final void stopBlinking() {
		// The timer is stopped only once the time view has been looked up; the view is then made
		// visible, so a blink never leaves it hidden.
		if (progressTimer != null && currentTimeText != null) {
			progressTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	public void onBackPressed()
	{
		finish();
	}

	/**
	 * Handles the ids 11 to 19 added in onCreateContextMenu. When the cache service is not bound,
	 * the download and delete items send intents to it instead of calling it directly.
	 */
	public boolean onContextItemSelected( android.view.MenuItem item ) {
		boolean handled = false;
		switch (item.getItemId())
		{
		case 11: // download and play
			if (cacheService != null) {
				cacheService.startDownload(getCurrentFile(), false, true);
			} else {
				Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
				// The cache receiver reads AUTOPLAY on DOWNLOADED and starts playback when it is
				// true.
				intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
				startService(intent);
			}
			handled = true;
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3002");
			break;

		case 12: // download
			if (cacheService != null) {
				cacheService.startDownload(getCurrentFile(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
				startService(intent);
			}
			handled = true;
			break;

		case 13: // cancel download
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}
			handled = true;
			break;

		case 14: // stream
			playTrack(PlaybackMode.STREAM);
			handled = true;
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3002");
			break;

		case 15: // play
			playTrack(playMode);
			handled = true;
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3002");
			break;

		case 16: // pause
			// Pause applies only when the service is on this playlist and on the shown track.
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			handled = true;
			break;

		case 17: // stop
			if (isCurrentTrackPlaying()) {
				Intent stopIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
				startService(stopIntent);
			}
			handled = true;
			break;

		case 18: // rewind
			if (isCurrentTrackPlaying()) {
				// Rewind resets the playlist's current item in the cache, which may differ from
				// the shown track. The bar is reset only when the shown track is the active one.
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem cacheItem = playlist.getCurrentItem();
					if (cacheItem != null) {
						cacheService.setProgress(cacheItem.getUri(), 0);
					}

				}

				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}

			handled = true;
			break;

		case 19: // delete download
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentFile());
			} else {
				Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			handled = true;
			break;

		default:
			handled = super.onContextItemSelected(item);
			break;

		}

		return handled;
	}

	/**
	 * Registers the play, pause and buttons views for the context menu, so a long press opens the
	 * playback and download menu.
	 */
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast3002);

		Analytics.startSession(this);
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (podcastId == -1) {
			podcastId = ActionBarHelper.indexOfActivity(this, "com.mivorio.dev2392.app217365.Podcast3002");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar);
			if (podcastId >= 0) {
				String title = ActionBarHelper.getActivityTitle(this, podcastId);
				ActionBarHelper.setActionBarTitle(actionBar);
			} else {
				String title = getString(R.string.app_name);
				ActionBarHelper.setActionBarTitle(actionBar);
			}
		}

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.podcast3002_background_image);
		}

		if (savedInstanceState != null) {
			// getInt returns 0 when "Track" is missing; the track is shown only once a playlist
			// exists.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}

		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = (Playlist)intent.getParcelableExtra("PLAYLIST");
				showTrack(trackIndex);
			}
		}

		AdManager.showBanner(this);
		// Hardware volume keys control music volume while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the long-press menu from the current state. A downloadable item that is not cached
	 * gets the download, cancel, stream, pause and stop choices; any other item gets play, pause
	 * and stop. Rewind appears once the bar has moved, and delete appears for a cached file.
	 * Nothing beyond the title is added without a cache service and playlist.
	 */
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {

			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null && (item.isDownloadable() && !(cacheService.isCached(getCurrentFile())))) {

					if (isDownloadable(getCurrentFile())) {
						addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);

						addMenuItem(menu, 12, R.string.podcast_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentFile())) {
						addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
					}

					String key = getCurrentFile();
					boolean streamable = false;
					CacheState status;
					if (cacheService != null) {
						status = cacheService.getStatus(key);
						// Streaming is offered only when the file is not already streaming,
						// downloading, downloaded, playing or paused.
						streamable = status != CacheState.STREAMING && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING && status != CacheState.PAUSED;
					}

					if (streamable) {
						addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
					}

					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}

					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.podcast_context_menu_play);
					}

					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}

					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.podcast_context_menu_play);
				}

				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
				}

				if (cacheService.isCached(getCurrentFile())) {
					addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
				}
			}
		}
	}

	protected Dialog onCreateDialog( int id ) {
		Dialog dialog;
		switch (id)
		{
		case 0:
			// Dialog id 0 is the about dialog, which onPrepareDialog refreshes each time it is
			// shown.
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;

		}

		return dialog;
	}

	public boolean onCreateOptionsMenu( Menu menu ) {
		final String SHARE_HISTORY_FILE = "share_history.xml";
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The items are kept so that updateDownloadMenu and updateCurrentTrackMenu can change them
		// later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// shareEnabled starts false; when it is false the share item is removed.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				actionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE);

				// Share text
				String text = "";
				String myText = getString(R.string.listening_to);

				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(currentTrack);
					if (audioItem != null) {
						// The share text follows the form "listening-to-text Title (artist, album,
						// date) uri", where each part inside the parentheses appears only if
						// present. A date DateParser cannot read is left out.
						myText += (" " + audioItem.getTitle());
						String artist = audioItem.getArtist();
						String album = audioItem.getAlbum();
						String pubDate = audioItem.getPubDate();
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasPubDate = pubDate != null && pubDate.length() > 0;

						if (hasArtist || hasAlbum || hasPubDate) {
							myText += " (";
							if (hasArtist) {
								myText += artist;
								if (hasAlbum) {
									myText += (", " + album);
								}

								if (hasPubDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										myText += (", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
									}
								}

							} else if (hasAlbum) {
								myText += album;
								if (hasPubDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										myText += (", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
									}
								}
							}

							if (!hasArtist && !hasAlbum && hasPubDate) {
								Date date = DateParser.parse(pubDate);
								if (date != null) {
									myText += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}

							}

							myText += ")";
						}

						myText += " ";
						myText += audioItem.getUri();
						text = myText;
					}
				} else {
					// Without a playlist only the activity title is appended, and no URI is added.
					myText += (" " + title);
					text = myText;
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				actionProvider.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateOptionsMenu(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		super.onDestroy();
		// The blink timer is stopped, and the background image's drawables are released with the
		// activity.
		if (progressTimer != null) {
			progressTimer.stop();
		}
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	/**
	 * The playlist is replaced only when the intent carries one, and the track is shown only when
	 * TRACK_INDEX is present.
	 */
	protected void onNewIntent( Intent intent ) {
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = (Playlist)intent.getParcelableExtra("PLAYLIST");
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean handled = false;
		switch (item.getItemId())
		{
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));

			handled = true;
			break;		
		case R.id.download:
			if (cacheService != null) {
				cacheService.startDownload(getCurrentFile(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
				startService(intent);
			}
			handled = true;
			break;

		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFile());
			}
			handled = true;
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				// This local shadows the field; showTrack sets the field itself.
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1) {
					showTrack(currentTrack);
				} else {
					Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

			handled = true;
			break;

		case R.id.stop:
			if (isCurrentTrackPlaying()) {
				Intent stopIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
				startService(stopIntent);
			}
			handled = true;
			break;

		case R.id.rewind:
			// Same rewind steps as the context menu: seek to 0, clear the stored progress of the
			// playlist's current item, and reset the bar only for the active shown track.
			if (isCurrentTrackPlaying()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem cacheItem = playlist.getCurrentItem();
					if (cacheItem != null) {
						cacheService.setProgress(cacheItem.getUri(), 0);
					}

				}

				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}

			handled = true;
			break;

		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentFile());
			} else {
				Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			handled = true;
			break;

		default:
			// Items not matched here go first to the shared action bar helper, then to the
			// superclass.
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
			break;

		}

		return handled;
	}

	protected void onPause() {
		super.onPause();
		AdManager.preloadInterstitial();
		// Ads are torn down while the screen is paused, and onResume resumes them.
		AdManager.destroyAds();
	}

	protected void onPrepareDialog( int id, Dialog dialog ) {
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		case 0:
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
			break;

		default:
			break;

		}

	}

	public boolean onPrepareOptionsMenu( Menu menu ) {
		// The visibility of every item is recomputed each time the menu is shown. The go-to item
		// needs the same playlist in the service and a current index other than -1 or the shown
		// track.
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				boolean visible = playlistMatch && (currentTrack != -1 && currentTrack != this.currentTrack);
				gotoTrackItem.setVisible(visible);
			} else {
				gotoTrackItem.setVisible(false);
			}

		}

		if (cacheService != null && playlist != null) {
			String key = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			boolean downloadable = item != null && item.isDownloadable() && !cacheService.isCached(key);
			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && isDownloadable(key));
			}

			if (cancelDownloadItem != null) {
				// Cancel shows for a queued download as well as a running one.
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(key));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && cacheService.isCached(getCurrentFile()));
			}

		} else {

			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}

			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}

			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}

		}

		return super.onPrepareOptionsMenu(menu);
	}

	protected void onRestoreInstanceState( Bundle savedState ) {
		super.onRestoreInstanceState(savedState);
	}

	protected void onResume() {
		super.onResume();
		AdManager.resumeAds();
	}

	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState(outState);
		// Only the shown track's index is saved; the playlist comes back from the intent.
		outState.putInt("Track", currentTrack);
	}

	protected void onStart() {
		super.onStart();

		AdManager.showInterstitial(this);
		// The playlist is read from the launching intent only if none is held yet, for example
		// after onNewIntent.
		if (playlist == null) {
			Intent intent = getIntent();
			playlist = (Playlist)intent.getParcelableExtra("PLAYLIST");
		}

		if (playlist != null) {
			// A track restored from the instance state takes priority over TRACK_INDEX in the
			// intent.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlaybackMode(this);

		// The binding flags stop a second bind before the connection callback runs. onStop clears
		// them for a bound or pending service.
		if (!audioServiceBound && !audioBinding) {
			audioBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
			startIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheBinding) {
			cacheBinding = true;
			bindService(new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START"), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null; onStop unregisters
		// them and nulls the fields.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new Podcast3002_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (downloadReceiver == null) {
			IntentFilter dlFilter = new IntentFilter();
			dlFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
			dlFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
			dlFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
			dlFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
			dlFilter.addCategory("android.intent.category.DEFAULT");
			downloadReceiver = new Podcast3002_Episode$FileDownloaderReceiver(this);
			if (downloadReceiver != null) {
				registerReceiver(downloadReceiver, dlFilter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter();
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory("android.intent.category.DEFAULT");
			cacheReceiver = new Podcast3002_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, cacheFilter);
			}
		}

		// updateSeekBar acts only when audioService is set, and onStop clears it.
		updateSeekBar();
		Analytics.startPageTracking(this, "Podcast Episode");
	}

	protected void onStop() {
		super.onStop();
		if (cacheService != null) {
			// The cache is saved under the same file name that the cache receiver's LOADED branch
			// matches.
			cacheService.saveCache("Podcast3002_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE");
			intent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", "Podcast3002_cache.dat");
			startService(intent);
		}

		// The connection is unbound when it is bound or when a bind is still pending.
		if (audioServiceBound || audioBinding) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioBinding = false;
			audioService = null;
		}

		if (cacheServiceBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBinding = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Dropping these views makes getSeekBar, showStatus and setStatusText look them up again
		// after the next start.
		statusText = null;
		seekBar = null;
		AdManager.initAds(this);
		Analytics.stopTracking(this);
	}

	/**
	 * The podcast services are named by action. The package makes those intents explicit, as
	 * Android 5 and later require.
	 */
	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service.setPackage(getPackageName()));
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection connection, int flags) {
		return super.bindService(service.setPackage(getPackageName()), connection, flags);
	}
}
