/*
 * An activity that shows one episode of a Playlist and lets the user play, stream, pause, stop,
 * rewind, download, cancel or delete it. onStart takes the playlist and track index from the
 * intent, binds an audio service and an audio cache service, and registers three broadcast
 * receivers. onStop saves the cache, unbinds and unregisters, so the service handles are null
 * outside that span and each use checks for null. currentTrack selects the item, and
 * getCurrentFile turns it into the URI the receivers compare against. Commands go out as action
 * intents through startService, and the receivers call back into package-private methods to
 * refresh the views.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.app.Dialog;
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

public class Podcast3004_Episode extends SherlockActivity {

	/**
	 * -1 means not looked up yet. onCreate fills it from ActionBarHelper.indexOfActivity, and a
	 * negative result keeps the app-name title path.
	 */
	int themeId = -1;
	private ImageView backgroundImage;
	Playlist playlist;
	/**
	 * -1 means no track is shown. Only loadTrack changes it, after it finds an item.
	 * onSaveInstanceState keeps it under "Track".
	 */
	int currentTrack = -1;
	private TextView totalTimeText;
	TextView currentTimeText;
	SeekBar seekBar;
	/**
	 * Shared with the receivers, which look the view up lazily and toggle its visibility.
	 */
	ProgressBar downloadProgress;
	boolean resumeRequested;
	private TextView statusText;
	private boolean shareEnabled = false;
	/**
	 * audioServiceBound and cacheServiceBound are true while the matching connection is bound.
	 */
	boolean audioServiceBound;
	/**
	 * The binding flags are set before bindService, so onStart does not bind again while a
	 * connection is pending. onStop clears each pair together.
	 */
	private boolean audioServiceBinding;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	/**
	 * Stays STREAM until onStart reads the user's preference. Menu id 15 passes it to playTrack.
	 */
	PlaybackMode playMode = PlaybackMode.STREAM;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * The cache receiver uses this handler to post its delayed runnable after a deletion.
	 */
	final Handler handler = new Handler();

	AudioService audioService;
	AudioCacheService audioCacheService;
	private Podcast3004_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast3004_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast3004_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	private EpisodePlayClickListener4 playClickListener = new EpisodePlayClickListener4(
			this);
	private EpisodeToggleClickListener pauseClickListener = new EpisodeToggleClickListener(
			this);

	private ServiceConnection audioConnection = new EpisodeServiceConnection4(this);
	private ServiceConnection cacheConnection = new EpisodeCacheConnection3(this);

	/**
	 * Repeats the blink runnable while playback is paused. startBlinking and stopBlinking drive
	 * it, and onDestroy stops it.
	 */
	private RepeatingTask progressIndicator = new RepeatingTask(
			new EpisodeBlinkRunnable4(this));
	/**
	 * updateProgress posts this runnable one second ahead each time it runs while the service is
	 * playing.
	 */
	Runnable progressUpdater = new EpisodeProgressRunnable4(this);

	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Example: if the cache reports DOWNLOADED, the result is DOWNLOADED. If the cache reports
	 * NONE, or the cache service is unbound, the result is the given default.
	 */
	final CacheState resolveStatus(String uri, CacheState defaultStatus) {
		CacheState status = CacheState.NONE;
		if (audioCacheService != null)
			status = audioCacheService.getStatus(uri);
		return (status == CacheState.NONE ? defaultStatus : status);
	}

	/**
	 * Shows one playlist item: title, "x of y", date, description, status, stored position and
	 * duration. It then syncs the controls with the audio service. It returns early, changing
	 * nothing, when there is no playlist or item.
	 */
	void loadTrack(int track) {
		if (playlist == null)
			return;
		final AudioItem item = playlist.getItem(track);
		if (item == null)
			return;
		// currentTrack changes only after the item exists, so an invalid index leaves the shown
		// episode and getCurrentFile unchanged.
		currentTrack = track;
		final String title = item.getTitle();
		String cat = "";
		final String description = item.getDescription();
		if (item.getPubDate() != null && item.getPubDate().length() > 0) {
			// A parsable publish date is shown relative to now at minute resolution, abbreviated.
			// A date that does not parse is shown as the raw string.
			final Date then = DateParser.parse(item.getPubDate());
			final Date now = new Date();
			if (then != null)
				cat = DateUtils.getRelativeTimeSpanString(then.getTime(),
						now.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			else
				cat = item.getPubDate();
		}

		TextView text = (TextView) findViewById(R.id.title_text);
		if (text != null)
			text.setText(title);
		text = (TextView) findViewById(R.id.track_text);
		if (currentTrack != -1 && playlist != null) {
			// The index is 0-based but shown 1-based. Example: currentTrack 0 in a 5-item playlist
			// passes 1 and 5 to the x_of_y format.
			String trackString = getString(R.string.x_of_y, currentTrack + 1,
					playlist.size());
			if (text != null) {
				text.setText(trackString);
				text.setVisibility(View.VISIBLE);
			}
		} else {
			if (text != null)
				text.setVisibility(View.GONE);
		}

		text = (TextView) findViewById(R.id.date_text);
		if (cat == null || cat.length() <= 0) {
			if (text != null)
				text.setVisibility(View.GONE);
		} else {
			if (text != null) {
				text.setText(cat);
				text.setVisibility(View.VISIBLE);
			}
		}

		text = (TextView) findViewById(R.id.description_text);
		if (text != null) {
			if (description != null)
				text.setText(description);
			else
				text.setText(getString(R.string.no_description));
		}

		TextView labelText = (TextView) findViewById(R.id.artist_heading);
		View lineView = findViewById(R.id.artist_line);
		text = (TextView) findViewById(R.id.artist_text);
		String author = "";
		if (author.length() > 0) {
			if (labelText != null)
				labelText.setVisibility(View.VISIBLE);
			if (lineView != null)
				lineView.setVisibility(View.VISIBLE);
			if (text != null) {
				text.setText(author);
				text.setVisibility(View.VISIBLE);
			}
		} else {
			if (labelText != null)
				labelText.setVisibility(View.GONE);
			if (lineView != null)
				lineView.setVisibility(View.GONE);
			if (text != null)
				text.setVisibility(View.GONE);
		}

		// The status and the saved playback position come from the cache service. Both are skipped
		// while it is unbound.
		refreshStatus(item.getUri());
		updateCacheProgress(item.getUri());

		// The duration is in seconds and the seek bar counts milliseconds. Example: 90 shows
		// formatSeconds(90) and sets the max to 90000.
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
			if (getSeekBar() != null)
				seekBar.setMax(item.getDuration() * 1000);
		}

		updateGotoItem();
		updateDownloadItems();

		// This block repeats the per-state handling of AudioServiceReceiver, so reopening a track
		// shows the same controls a live state broadcast would.
		if (audioService != null) {
			setPlayButtonState(audioService.isPlaying());
			final PlayerState state = audioService.getPlayerState();
			if (state == PlayerState.Playing) {
				updateProgress();
				stopBlinking();
				updateStatusText(resolveStatus(getCurrentFile(),
						CacheState.PLAYING));
			} else if (state == PlayerState.Paused) {
				startBlinking();
				updateStatusText(CacheState.PAUSED);
			} else if (state == PlayerState.Stopped) {
				resetProgress();
				stopBlinking();
				updateStatusText(resolveStatus(getCurrentFile(),
						CacheState.STOPPED));
			} else if (state == PlayerState.Preparing) {
				stopBlinking();
				if (playlist != null) {
					final AudioItem current = playlist.getItem(currentTrack);
					if (current != null
							&& current.isDownloadable()
							&& (audioCacheService == null || !audioCacheService
									.isCached(current.getUri())))
						showStatus(getString(R.string.buffering));
				}
			}
		}

		// Records a "Show Track" event labelled with the action-bar title for themeId and the
		// track title.
		Analytics.trackEvent("Podcast ("
				+ ActionBarHelper.getActivityTitle(this, themeId) + ")",
				"Show Track", title);
	}

	/**
	 * Starting the service keeps it running apart from this binding. The bind happens only when
	 * not already bound. When already bound, the progress display is simply refreshed.
	 */
	void startAudioService(Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else
			updateProgress();
	}

	/**
	 * Several views share this context menu, so an id is added only if the menu does not already
	 * hold it.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleRes) {
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, titleRes);
	}

	/**
	 * STOPPED and READY blank the status line. Every other state shows its label.
	 */
	void updateStatusText(CacheState status) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			switch (status) {
			case STOPPED:
			case READY:
				statusText.setText(""); // hide status text
				break;
			default:
				statusText.setText(status.getLabel(this));
				break;
			}
		}
	}

	/**
	 * Chooses one of three routes. Local files and live streams play at once. A downloadable item
	 * plays from the cache if it is there, or streams when the mode is STREAM. Otherwise the item
	 * is queued for download with the same arguments the "download and play" menu entry uses. Each
	 * play route sends the seek-bar position as SEEK_TO and stores it in the cache service.
	 */
	void playTrack(PlaybackMode p) {
		if (playlist == null || !playlist.isValidIndex(currentTrack))
			return;
		// The service gets this playlist, a reset and the active flag before any PLAY intent names
		// a track index in it.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.reset();
			audioService.setActive(true);
		}

		final AudioItem item = playlist.getItem(currentTrack);
		if (item == null)
			return;

		if (item.isLocal() || item.isLiveStream()) {
			final Intent intent = new Intent(
					"com.mivorio.dev2392.app217365.audio.action.PLAY");
			intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX",
					currentTrack);
			intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
					2);
			int position = getSeekPosition();
			intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", position);
			if (audioCacheService != null)
				audioCacheService.setProgress(item.getUri(), position);
			updateStatusText(CacheState.PLAYING);
			startAudioService(intent);
		} else if (!item.isLiveStream() && item.isDownloadable()) {
			// A downloadable item cannot be played or downloaded without the cache service, so the
			// user is told and nothing is sent.
			if (audioCacheService == null) {
				Toast.makeText(this, "Error: unable to access cache.",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (audioCacheService.isCached(item.getUri())) {
				final Intent intent = new Intent(
						"com.mivorio.dev2392.app217365.audio.action.PLAY");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX",
						currentTrack);
				intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
						2);
				int position = getSeekPosition();
				intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", position);
				audioCacheService.setProgress(item.getUri(), position);
				// If the service is already streaming this same file, the label stays STREAMING
				// even though a cached copy exists.
				if (audioService != null
						&& isCurrentFile(audioService.getCurrentItem().getUri())
						&& audioService.isStreaming())
					updateStatusText(CacheState.STREAMING);
				else
					updateStatusText(CacheState.PLAYING);
				startAudioService(intent);
			} else if (p == PlaybackMode.STREAM) {
				final Intent intent = new Intent(
						"com.mivorio.dev2392.app217365.audio.action.PLAY");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX",
						currentTrack);
				intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
						2);
				int position = getSeekPosition();
				intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", position);
				audioCacheService.setProgress(item.getUri(), position);
				// If the service is already playing this file from a local copy, the label stays
				// PLAYING rather than STREAMING.
				if (audioService != null
						&& isCurrentFile(audioService.getCurrentItem().getUri())
						&& audioService.isPlayingLocalFile())
					updateStatusText(CacheState.PLAYING);
				else
					updateStatusText(CacheState.STREAMING);
				startAudioService(intent);
			} else {
				// Nothing happens when the item is already queued, downloading, downloaded or
				// playing, or when the cache service is unbound.
				if (!canDownload(item.getUri()))
					return;
				final String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					// Downloading needs external storage. The position is stored first so that the
					// later autoplay can resume from it.
					if (StorageUtils.isExternalStorageAvailable()) {
						audioCacheService.setProgress(item.getUri(),
								getSeekPosition());
						if (!audioCacheService.startDownload(uri, false, true)) {
							Toast.makeText(this,
									"Error: unable start download.",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								this,
								"Error: external storage not available (no SD card).",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Shows exactly one of the play or pause buttons. The shared buttons view swaps its click
	 * listener to match, so a tap always does the opposite of the current state.
	 */
	void setPlayButtonState(boolean isPlaying) {
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView
					.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns false while the cache service is unbound. Statuses such as NONE, PAUSED, STREAMING,
	 * CANCELLED or ERROR allow a new download.
	 */
	private boolean canDownload(String uri) {
		boolean canDownload = false;
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(uri);
			if (status != CacheState.QUEUED
					&& status != CacheState.DOWNLOADING
					&& status != CacheState.DOWNLOADED
					&& status != CacheState.PLAYING)
				canDownload = true;
		}
		return canDownload;
	}

	/**
	 * Checks only that the service holds this playlist, not which track. It is true while any
	 * episode of this playlist is loaded in the service.
	 */
	private boolean isCurrentTrackPlaying() {
		boolean isCurrentPlaying = false;
		if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist()))
				isCurrentPlaying = true;
		}
		return isCurrentPlaying;
	}

	/**
	 * Counts both queued and active downloads as downloading.
	 */
	private boolean isDownloading(String uri) {
		boolean downloading = false;
		if (audioCacheService != null) {
			CacheState status = audioCacheService.getStatus(uri);
			if (status == CacheState.QUEUED
					|| status == CacheState.DOWNLOADING)
				downloading = true;
		}
		return downloading;
	}

	/**
	 * Stricter than isCurrentTrackPlaying: the service's current index must also equal the shown
	 * track.
	 */
	private boolean isCurrentTrackActive() {
		boolean isCurrentActive = false;
		if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist())
					&& audioService.getCurrentIndex() == currentTrack)
				isCurrentActive = true;
		}
		return isCurrentActive;
	}

	final boolean isCurrentFile(String uri) {
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentFile()));
	}

	/**
	 * PAUSED is stored in the cache before the PAUSE intent, so the state is kept even if the
	 * service reports it later.
	 */
	final void pausePlayback() {
		if (isCurrentTrackActive()) {
			if (audioCacheService != null)
				audioCacheService.setStatus(getCurrentFile(),
						CacheState.PAUSED); // remember state
			startService(new Intent(
					"com.mivorio.dev2392.app217365.audio.action.PAUSE"));
		}
	}

	final void showStatus(String message) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(message);
	}

	/**
	 * Returns the seek bar's value in milliseconds, or 0 when the layout has no seek bar.
	 */
	private int getSeekPosition() {
		int position = 0;
		if (getSeekBar() != null)
			position = seekBar.getProgress();
		return position;
	}

	final void refreshStatus(String uri) {
		if (audioCacheService != null)
			updateStatusText(audioCacheService.getStatus(uri));
	}

	/**
	 * Empty string when no playlist is set or there is no item at currentTrack.
	 */
	final String getCurrentFile() {
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUri() : "";
	}

	/**
	 * Only a stored position above 0 moves the seek bar. Otherwise the bar keeps its current
	 * value.
	 */
	final void updateCacheProgress(String uri) {
		if (audioCacheService != null) {
			int position = audioCacheService.getProgress(uri);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatTime(position));
			}
		}
	}

	/**
	 * The item should be visible when a service is bound, a track is shown, the service holds this
	 * playlist, and the playlist's current index differs from the shown track. The menu is
	 * invalidated only when visibility actually flips.
	 */
	final void updateGotoItem() {
		boolean isGotoVisible = false;
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			if (audioService != null) {
				if (currentTrack != -1 && isCurrentTrackPlaying()
						&& (playlist == null || (playlist != null && playlist.getCurrentIndex() != currentTrack)))
					isGotoVisible = true;
			}
			if (visible != isGotoVisible) {
				gotoTrackItem.setVisible(isGotoVisible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String totalTime) {
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(totalTime);
	}

	/**
	 * Recomputes the download, cancel and delete items as onPrepareOptionsMenu does. Here cancel
	 * appears only for DOWNLOADING, while onPrepareOptionsMenu also counts QUEUED. The menu is
	 * invalidated once, and only if some item changed.
	 */
	final void updateDownloadItems() {
		boolean changed = false;
		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			// An item counts as downloadable only if it supports download and is not already
			// cached.
			boolean downloadable = (item != null && item.isDownloadable() && !audioCacheService
					.isCached(uri));
			if (downloadItem != null) {
				boolean isDownloadVisible = downloadItem.isVisible();
				boolean showDownload = (downloadable && canDownload(uri));
				if (isDownloadVisible != showDownload) {
					downloadItem.setVisible(showDownload);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isDownloadingVisible = cancelDownloadItem.isVisible();
				boolean showCancel = (downloadable && (audioCacheService != null && audioCacheService
						.getStatus(uri) == CacheState.DOWNLOADING));
				if (isDownloadingVisible != showCancel) {
					cancelDownloadItem.setVisible(showCancel);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean isDeleteVisible = deleteItem.isVisible();
				boolean showDelete = (item != null && item.isDownloadable() && audioCacheService
						.isCached(getCurrentFile()));
				if (isDeleteVisible != showDelete) {
					deleteItem.setVisible(showDelete);
					changed = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		}
		if (changed)
			invalidateOptionsMenu();
	}

	final void setCurrentTime(String currentTime) {
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(currentTime);
	}

	/**
	 * Unlike getSeekBar, this checks the field itself. The effect is the same: a lazy lookup, then
	 * progress and the time label go back to zero.
	 */
	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Re-finds the seek bar on every call. When the service is prepared on this track, its
	 * duration and position fill the bar and the time labels. Otherwise the position stored in the
	 * cache is used. It does nothing while audioService is null.
	 */
	final void updateProgress() {
		boolean isCurrentActive = false;
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			if (playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())
					&& audioService.getCurrentIndex() == currentTrack)
				isCurrentActive = true;
			if (audioService.isPrepared() && isCurrentActive) {
				seekBar.setMax(audioService.getDuration());
				final int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				final int duration = audioService.getDuration();
				if (duration > 0)
					setTotalTime(TimeFormatter.formatTime(duration));
				else
					setTotalTime("0:00");
				// This schedules the next refresh one second ahead only while the service is
				// playing, so progress updates stop once playback stops.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			} else {
				AudioItem item = null;
				if (playlist != null)
					item = playlist.getItem(currentTrack);
				if (audioCacheService != null && item != null) {
					final int position = audioCacheService.getProgress(item
							.getUri());
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else
					seekBar.setProgress(0);
			}
			// The seek listener is attached again on each refresh. The play button ends up in the
			// pause state only when this exact track is playing.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener4(this));
			setPlayButtonState(audioService.isPlaying() && isCurrentActive);
		}
	}

	final void startBlinking() {
		if (progressIndicator != null)
			progressIndicator.start();
	}

	/**
	 * Stops blinking only after the time label has been looked up, and then forces the label
	 * visible so that it is not left hidden mid-blink.
	 */
	final void stopBlinking() {
		if (progressIndicator != null && currentTimeText != null) {
			progressIndicator.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Handles ids 11 to 19 as added in onCreateContextMenu. When the cache service is unbound,
	 * download and delete are sent as intents to its actions instead.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case 11: // download and play
			if (audioCacheService != null)
				audioCacheService.startDownload(getCurrentFile(), false, true);
			else {
				final Intent intent = new Intent(
						"com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI",
						getCurrentFile());
				intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
				startService(intent);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3004");
			handled = true;
			break;
		case 12: // download
			if (audioCacheService != null)
				audioCacheService.startDownload(getCurrentFile(), false, false);
			else {
				final Intent intent = new Intent(
						"com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI",
						getCurrentFile());
				intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
				startService(intent);
			}
			handled = true;
			break;
		case 13: // cancel download
			if (audioCacheService != null)
				audioCacheService.cancelDownload(getCurrentFile());
			handled = true;
			break;
		case 14: // stream
			playTrack(PlaybackMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3004");
			handled = true;
			break;
		case 15: // play
			playTrack(playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3004");
			handled = true;
			break;
		case 16: // pause
			if (isCurrentTrackActive())
				pausePlayback();
			handled = true;
			break;
		case 17: // stop
			// Stop and rewind apply when the service holds this playlist, even if it is on another
			// track.
			if (isCurrentTrackPlaying())
				startService(new Intent(
						"com.mivorio.dev2392.app217365.audio.action.STOP"));
			handled = true;
			break;
		case 18: // rewind
			if (isCurrentTrackPlaying()) {
				// Rewind resets the playlist's current item in the cache. The visible seek bar is
				// reset only when that item is the track on screen.
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					final AudioItem firstItem = playlist.getCurrentItem();
					if (firstItem != null) {
						audioCacheService.setProgress(firstItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		case 19: // delete
			if (audioCacheService != null)
				audioCacheService.deleteItem(getCurrentFile());
			else {
				final Intent intent = new Intent(
						"com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI",
						getCurrentFile());
				startService(intent);
			}
			handled = true;
			break;
		}
		if (!handled)
			handled = super.onContextItemSelected(item);
		return handled;
	}

	/**
	 * Sets up the layout, registers the play, pause and buttons views for the context menu, and
	 * sets the action-bar title.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast3004);
		Analytics.startSession(this);

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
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

		if (themeId == -1) {
			themeId = ActionBarHelper
					.indexOfActivity(this,
							"com.mivorio.dev2392.app217365.Podcast3004");
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar);
			if (themeId >= 0) {
				ActionBarHelper.getActivityTitle(this, themeId);
				ActionBarHelper.setActionBarTitle(actionBar);
			} else {
				getString(R.string.app_name);
				ActionBarHelper.setActionBarTitle(actionBar);
			}
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			backgroundImage
					.setImageResource(R.drawable.podcast3004_background_image);

		// The "Track" saved by onSaveInstanceState is put back here, so onStart reloads the same
		// track after re-creation.
		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1)
				loadTrack(currentTrack);
		}

		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = intent.getParcelableExtra("PLAYLIST");
				loadTrack(trackIndex);
			}
		}

		AdManager.showBanner(this);

		// While this screen is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the menu from the current state, and only while both the cache service and a playlist
	 * are present. An uncached downloadable item gets download, cancel and stream entries. Cached
	 * or non-downloadable items get play, pause and stop. Rewind and delete are added in both
	 * cases when they apply.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);

				if (item != null && item.isDownloadable()
						&& !audioCacheService.isCached(getCurrentFile())) {
					if (canDownload(getCurrentFile())) {
						addMenuItem(menu, 11,
								R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, 12,
								R.string.podcast_context_menu_download);
					}
					if (isDownloading(getCurrentFile())) {
						addMenuItem(menu, 13,
								R.string.podcast_context_menu_cancel_download);
					}

					// The stream entry is withheld while the file is streaming, downloading,
					// downloaded, playing or paused.
					final boolean canPlay;
					final String uri = getCurrentFile();
					if (audioCacheService != null) {
						CacheState status = audioCacheService.getStatus(uri);
						canPlay = (status != CacheState.STREAMING
								&& status != CacheState.DOWNLOADING
								&& status != CacheState.DOWNLOADED
								&& status != CacheState.PLAYING && status != CacheState.PAUSED);
					} else
						canPlay = false;
					if (canPlay) {
						addMenuItem(menu, 14,
								R.string.podcast_context_menu_stream);
					}

					// isCurrentTrackActive is false whenever audioService is null, so the
					// audioService calls in these conditions are reached only while the service is
					// bound.
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16,
								R.string.podcast_context_menu_pause);
					}
					if (isCurrentTrackActive()
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						addMenuItem(menu, 17,
								R.string.podcast_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!(isCurrentTrackActive() && audioService
								.isPlaying())) {
							addMenuItem(menu, 15,
									R.string.podcast_context_menu_play);
						}
						if (isCurrentTrackActive() && audioService.isPlaying()) {
							addMenuItem(menu, 16,
									R.string.podcast_context_menu_pause);
						}
						if (isCurrentTrackActive()
								&& (audioService.isPlaying() || audioService
										.isPaused())) {
							addMenuItem(menu, 17,
									R.string.podcast_context_menu_stop);
						}
					} else {
						if (!(isCurrentTrackActive() && audioService
								.isPlaying())) {
							addMenuItem(menu, 15,
									R.string.podcast_context_menu_play);
						}
					}
				}
				// Rewind is offered only once the seek bar has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18,
							R.string.podcast_context_menu_rewind);
				}
				if (audioCacheService.isCached(getCurrentFile())) {
					addMenuItem(menu, 19,
							R.string.podcast_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Dialog id 0 is the about dialog. onPrepareDialog refreshes its analytics notice each time it
	 * is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
		case 0:
			d = AboutDialogHelper.createAboutDialog(this);
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}

	/**
	 * Keeps the four menu items so that updateDownloadItems and onPrepareOptionsMenu can toggle
	 * them later. With sharing disabled, the share item is removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");

				String shareString = "";
				String listening = getString(R.string.listening_to);
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null) {
						shareString = listening + " " + item.getTitle();
						String author = item.getArtist();
						String category = item.getAlbum();
						String pubDate = item.getPubDate();
						boolean hasAuthor = (author != null && author.length() > 0);
						boolean hasCategory = (category != null && category
								.length() > 0);
						boolean hasDate = (pubDate != null && pubDate.length() > 0);
						// The share text is "listening title (author, category, date) uri",
						// leaving out any missing part. Example: an author and a date give "…
						// title (Author, date) uri".
						if (hasAuthor || hasCategory || hasDate) {
							shareString += " (";
							if (hasAuthor) {
								shareString += author;
								if (hasCategory)
									shareString += ", " + category;
								if (hasDate) {
									final Date pubTime = DateParser
											.parse(pubDate);
									if (pubTime != null)
										shareString += ", "
												+ DateUtils
														.formatDateTime(
																this,
																pubTime.getTime(),
																DateUtils.FORMAT_ABBREV_ALL
																		| DateUtils.FORMAT_SHOW_DATE);
								}
							} else if (hasCategory) {
								shareString += category;
								if (hasDate) {
									final Date pubTime = DateParser
											.parse(pubDate);
									if (pubTime != null)
										shareString += ", "
												+ DateUtils
														.formatDateTime(
																this,
																pubTime.getTime(),
																DateUtils.FORMAT_ABBREV_ALL
																		| DateUtils.FORMAT_SHOW_DATE);
								}
							} else if (hasDate) {
								final Date pubTime = DateParser.parse(pubDate);
								if (pubTime != null)
									shareString += DateUtils
											.formatDateTime(
													this,
													pubTime.getTime(),
													DateUtils.FORMAT_ABBREV_ALL
															| DateUtils.FORMAT_SHOW_DATE);
							}
							shareString += ")";
						}
						shareString += " ";
						shareString += item.getUri();
					}
				} else
					shareString = listening + " " + title;
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
				actionProvider.setShareIntent(shareIntent);
			}
		} else
			menu.removeItem(R.id.share);
		
		ActionBarHelper.inflateOptionsMenu(inflater, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the blink task and clears the background image's drawables so the view no longer holds
	 * them after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressIndicator != null) {
			progressIndicator.stop();
		}
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A new intent with no PLAYLIST extra keeps the current playlist. A track is loaded only when
	 * TRACK_INDEX is present.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			final Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
			if(newPlaylist != null) // don't null out current playlist
				playlist = newPlaylist;
			final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
				loadTrack(trackIndex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (isCurrentTrackPlaying())
				startService(new Intent(
						"com.mivorio.dev2392.app217365.audio.action.STOP"));
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		case R.id.download:
			if (audioCacheService != null)
				audioCacheService.startDownload(getCurrentFile(), false, false);
			else {
				final Intent intent = new Intent(
						"com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI",
						getCurrentFile());
				intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
				startService(intent);
			}
			handled = true;
			break;
		case R.id.cancel_download:
			if (audioCacheService != null)
				audioCacheService.cancelDownload(getCurrentFile());
			handled = true;
			break;
		// Jumps to the playlist's current index, or shows a toast when there is none or no
		// playlist.
		case R.id.goto_current_track:
			if (playlist != null) {
				int index = playlist.getCurrentIndex();
				if (index != -1)
					loadTrack(index);
				else {
					Toast.makeText(this, R.string.error_no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		case R.id.rewind:
			if (isCurrentTrackPlaying()) {
				audioService.seekTo(0);
				if (audioCacheService != null && playlist != null) {
					AudioItem firstItem = playlist.getCurrentItem();
					if (firstItem != null) {
						audioCacheService.setProgress(firstItem.getUri(), 0);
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
			if (audioCacheService != null)
				audioCacheService.deleteItem(getCurrentFile());
			else {
				final Intent intent = new Intent(
						"com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI",
						getCurrentFile());
				startService(intent);
			}
			handled = true;
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled)
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdManager.preloadInterstitial();
		AdManager.destroyAds();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		switch (id) {
		case 0:
			AboutDialogHelper.refreshAnalyticsNotice(d);
			break;
		}
	}

	/**
	 * Runs before each menu display and sets every item's visibility directly from the current
	 * state.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService
						.getPlaylist());
				int index = playlist.getCurrentIndex();
				// Goto shows only when the service holds this playlist and the playlist's current
				// index is set and differs from the shown track.
				gotoTrackItem.setVisible(isSamePlaylist && index != -1
						&& index != currentTrack);
			} else
				gotoTrackItem.setVisible(false);
		}

		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentFile();
			AudioItem item = playlist.getItem(this.currentTrack);
			boolean downloadable = (item != null && item.isDownloadable() && !audioCacheService
					.isCached(uri));
			if (downloadItem != null)
				downloadItem.setVisible(downloadable && canDownload(uri));
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(downloadable && isDownloading(uri));
			if (deleteItem != null)
				deleteItem.setVisible(item != null && item.isDownloadable()
						&& audioCacheService.isCached(getCurrentFile()));
		} else {
			if (downloadItem != null)
				downloadItem.setVisible(false);
			if (cancelDownloadItem != null)
				cancelDownloadItem.setVisible(false);
			if (deleteItem != null)
				deleteItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.resumeAds();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		// Saves the shown track so that onCreate can restore it after re-creation.
		savedState.putInt("Track", currentTrack);
	}

	/**
	 * Loads the playlist and track, reads the playback mode, binds both services if needed, and
	 * registers the three receivers. Then it refreshes progress.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.showInterstitial(this);
		// The playlist from the launching intent is read only once, while the field is still null.
		if (playlist == null) {
			playlist = getIntent().getParcelableExtra("PLAYLIST");
		}
		if (playlist != null) {
			if (currentTrack != -1)
				loadTrack(currentTrack);
			else {
				Intent intent = getIntent();
				if (intent != null) {
					final int trackIndex = intent.getIntExtra("TRACK_INDEX",
							-1);
					if (trackIndex != -1)
						loadTrack(trackIndex);
				}
			}
		}
		playMode = PodcastPreferences.getPlaybackMode(this);
		// Binding starts only when not bound and not already pending. The START intent carries
		// PLAYER_TYPE 2, the same value the play intents use.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev2392.app217365.audio.action.START");
			intent.putExtra(
					"com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
					2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			bindService(new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START"),
					cacheConnection, BIND_AUTO_CREATE);
		}
		// Receivers are created only when null. onStop nulls them, so each onStart registers them
		// afresh.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3004_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
			intentFilter
					.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
			intentFilter
					.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast3004_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, intentFilter);
		}
		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
			intentFilter
					.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
			intentFilter
					.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING");
			intentFilter
					.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast3004_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, intentFilter);
		}
		// updateProgress does nothing while audioService is null.
		updateProgress();

		Analytics.startPageTracking(this, "Podcast Episode");
	}

	/**
	 * Saves the cache, then unbinds both services and unregisters every receiver. The handles and
	 * flags are cleared, so later calls see nothing bound.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// This is the file name the LOADED branch of the cache receiver matches. When unbound, the
		// save goes out as a SAVE_CACHE intent.
		if (audioCacheService != null)
			audioCacheService.saveCache("Podcast3004_cache.dat");
		else {
			Intent intent = new Intent(
					"com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE");
			intent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME",
					"Podcast3004_cache.dat");
			startService(intent);
		}
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		// The cached views are dropped so they are looked up again after the next start.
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

	/**
	 * Pins the bind intent to this app's package, just as startService does for started services.
	 */
	@Override
	public boolean bindService(Intent service, ServiceConnection connection, int flags) {
		return super.bindService(service.setPackage(getPackageName()), connection, flags);
	}
}
