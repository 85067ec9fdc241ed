/*
 * Displays one episode of a playlist and lets the user play, pause, stop, rewind, stream, download
 * and delete it. The screen binds to an audio service and an audio cache service in onStart and
 * unbinds in onStop; while a service reference is null, several actions fall back to sending
 * intents, and the three receivers feed service events back into the methods here. trackIndex
 * selects the shown item of playlist, and getCurrentFile derives its URI, which status, menu and
 * receiver checks compare against. Status text, seek bar, buttons and download menu are recomputed
 * from the cache service's per-URI status and progress and from the audio service's state whenever
 * a track is shown or an event arrives.
 */
package com.mivorio.dev2392.app217365;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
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

public class Podcast2994_Episode extends SherlockActivity {
	// ================================
	// Fields
	// ================================

	AudioService audioService = null;
	/**
	 * serviceBinding marks a bind request in flight; onStart binds only while both flags are
	 * false, startAudioService checks serviceBound only, and onStop clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Null whenever unbound, and reset to null in onStop; callers check it, and some then fall
	 * back to intents.
	 */
	AudioCacheService cacheService = null;
	boolean cacheServiceBound = false;
	private boolean cacheServiceBinding = false;

	/**
	 * Position of this screen in ActionBarHelper's activity list, looked up once in onCreate; -1
	 * means not yet resolved.
	 */
	int themeId = -1;
	/**
	 * Position of the shown episode in playlist; -1 means no track, and the value is saved under
	 * "Track" in onSaveInstanceState.
	 */
	int trackIndex = -1;
	/**
	 * When false, onCreateOptionsMenu removes the share item from the menu.
	 */
	private boolean shareEnabled = false;
	boolean seeking;

	/**
	 * Read from the intent's PLAYLIST extra; the methods here check it for null and skip their
	 * work without it.
	 */
	Playlist playlist = null;

	/**
	 * Read from preferences on every onStart and passed to playTrack by the plain play context
	 * item.
	 */
	PlaybackMode playMode = PlaybackMode.STREAM;

	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;

	private TextView statusText;
	/**
	 * Found lazily, here and in the receivers, and shared through this field.
	 */
	ProgressBar downloadProgress;

	private ImageView backgroundImage;

	/**
	 * Created with the activity on the main thread, so runnables the cache receiver posts to it
	 * run on the UI thread.
	 */
	final Handler handler = new Handler();

	/**
	 * updateButtons switches the buttons area between these two listeners.
	 */
	private PlayClickListener playClickListener = new PlayClickListener(this);
	private ControlClickListener pauseClickListener = new ControlClickListener(this);

	private Podcast2994_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast2994_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast2994_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	private ServiceConnection audioConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	private MenuItem goToCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Started in the Paused state, stopped in every other state and in onDestroy.
	 */
	private RepeatingTask progressAnimator = new RepeatingTask(new EpisodeVisibilityToggler(this));
	// Whether the next blink shows the current time (EpisodeVisibilityToggler).
	boolean blinkOn;
	/**
	 * Posted one second after updatePlaybackUi runs while audio is playing.
	 */
	Runnable positionUpdater = new EpisodeProgressUpdater(this);

	// ================================
	// Methods
	// ================================

	final android.widget.SeekBar getSeekBar() {
		// Finds the seek bar once and caches it; onStop clears the field, so the next call looks
		// it up again.
		if (this.seekBar != null) {
		} else {
			this.seekBar = (android.widget.SeekBar) findViewById(R.id.seekbar);
		}
		return this.seekBar;
	}

	/**
	 * The cache service's stored status wins unless it is NONE or the service is unbound; e.g. a
	 * DOWNLOADED file that starts playing keeps showing DOWNLOADED, while an uncached one falls
	 * back to check_status, such as PLAYING.
	 */
	final CacheState resolveStatus(String filename, CacheState check_status) {
		CacheState status;
		if (this.cacheService != null) {
			status = this.cacheService.getStatus(filename);
		} else {
			status = CacheState.NONE;
		}
		if (status == CacheState.NONE) {
			status = check_status;
		} else {
		}
		return status;
	}

	/**
	 * Redraws every field for playlist item index and adopts it as trackIndex; an index with no
	 * item leaves both the screen and trackIndex untouched. After the text fields it restores the
	 * cache status and saved position and refreshes both menus. When the audio service is bound it
	 * then applies the service's state the same way updatePlayerState does, and last it logs an
	 * analytics event.
	 */
	void showTrack(int index) {
		if (this.playlist != null) {
			var track = this.playlist.getItem(index);
			if (track != null) {
				this.trackIndex = index;

				var title = track.getTitle();
				String desc = track.getDescription();
				String date;
				if (track.getPubDate() != null && track.getPubDate().length() > 0) {
					var d = DateParser.parse(track.getPubDate());
					var now = new Date();
					if (d != null) {
						// Relative span such as a number of hours ago with one-minute minimum
						// resolution; a date that does not parse is shown as the raw string.
						date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), 60000L, 262144).toString();
					} else {
						date = track.getPubDate();
					}
				} else {
					date = "";
				}

				TextView title_text = (TextView) findViewById(R.id.title_text);
				if (title_text != null) {
					title_text.setText(title);
				}

				TextView track_text_view = (TextView) findViewById(R.id.track_text);
				if (this.trackIndex == -1 || this.playlist == null) {
					if (track_text_view != null) {
						track_text_view.setVisibility(View.GONE);
					}
				} else {
					// One-based display: index 2 of a 10-item playlist reads as "3 of 10" through
					// the x_of_y format.
					String track_text = getString(R.string.x_of_y, Integer.valueOf(this.trackIndex + 1), Integer.valueOf(this.playlist.size()));
					if (track_text_view != null) {
						track_text_view.setText(track_text);
						track_text_view.setVisibility(View.VISIBLE);
					}
				}

				TextView date_text_view = (TextView) findViewById(R.id.date_text);
				if (date == null || date.length() <= 0) {
					if (date_text_view != null) {
						date_text_view.setVisibility(View.GONE);
					}
				} else {
					if (date_text_view != null) {
						date_text_view.setText(date);
						date_text_view.setVisibility(View.VISIBLE);
					}
				}

				TextView desc_text_view = (TextView) findViewById(R.id.description_text);
				if (desc_text_view != null) {
					if (desc != null) {
						desc_text_view.setText(desc);
					} else {
						desc_text_view.setText(getString(R.string.no_description));
					}
				}

				TextView artist_heading = (TextView) findViewById(R.id.artist_heading);
				var artist_line = findViewById(R.id.artist_line);
				TextView artist_text_view = (TextView) findViewById(R.id.artist_text);
				if ("".length() > 0) {
					if (artist_heading != null) {
						artist_heading.setVisibility(View.VISIBLE);
					}
					if (artist_line != null) {
						artist_line.setVisibility(View.VISIBLE);
					}
					if (artist_text_view != null) {
						artist_text_view.setText("");
						artist_text_view.setVisibility(View.VISIBLE);
					}
				} else {
					if (artist_heading != null) {
						artist_heading.setVisibility(View.GONE);
					}
					if (artist_line != null) {
						artist_line.setVisibility(View.GONE);
					}
					if (artist_text_view != null) {
						artist_text_view.setVisibility(View.GONE);
					}
				}
				// Status comes only from the cache service; without it the previous status text
				// stays until the state branch below.
				updateStatusFor(track.getUri());
				if (track.getDuration() > 0) {
					showTotalTime(TimeFormatter.formatSeconds(track.getDuration()));
					if (getSeekBar() != null) {
						// The seek bar max is the duration times 1000; e.g. a duration of 90 gives
						// a max of 90000.
						this.seekBar.setMax(track.getDuration() * 1000);
					}
				} else {
				}
				updateProgressFor(track.getUri());
				updatePlaybackMenu();
				updateDownloadMenu();
				if (this.audioService != null) {
					updateButtons(this.audioService.isPlaying());
					PlayerState state = this.audioService.getPlayerState();
					String filename;
					// Same per-state handling as updatePlayerState, so a newly shown track
					// reflects a player that is already running.
					if (state == PlayerState.Playing) {
						updatePlaybackUi();
						stopProgressAnimation();
						filename = getCurrentFile();
						updateStatus(resolveStatus(filename, CacheState.PLAYING));
					} else if (state == PlayerState.Paused) {
						startProgressAnimation();
						updateStatus(CacheState.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetSeekBar();
						stopProgressAnimation();
						filename = getCurrentFile();
						updateStatus(resolveStatus(filename, CacheState.STOPPED));
					} else if (state == PlayerState.Preparing) {
						stopProgressAnimation();
						if (this.playlist != null) {
							AudioItem current_item = this.playlist.getItem(this.trackIndex);
							if (current_item != null && current_item.isDownloadable() && (this.cacheService == null || !this.cacheService.isCached(current_item.getUri()))) {
								showStatus(getString(R.string.buffering));
							}
						}
					} else {
					}
				} else {
				}
				Analytics.trackEvent(new StringBuilder("Podcast (").append(ActionBarHelper.getActivityTitle(this, this.themeId)).append(")").toString(), "Show Track", title);
			} else {
			}
		} else {
		}
	}

	/**
	 * Always starts the service with the intent, then binds with the same intent only when not yet
	 * bound (flag 1 is Context.BIND_AUTO_CREATE); when already bound the playback UI is refreshed
	 * at once instead.
	 */
	void startAudioService(Intent intent) {
		startService(intent);
		if (!this.serviceBound) {
			this.serviceBinding = true;
			bindService(intent, this.audioConnection, 1);
		} else {
			updatePlaybackUi();
		}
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
		// Same explicit-package rule as startService, applied to binds.
		return super.bindService(service.setPackage(getPackageName()), connection, flags);
	}

	/**
	 * RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out of these
	 * receivers; older versions use the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Adds the item only when its id is absent, so no id is listed twice in one menu.
	 */
	private static void addMenuItem(android.view.ContextMenu menu, int item_id, int string_res_id) {
		if (menu.findItem(item_id) == null) {
			menu.add(0, item_id, 0, string_res_id);
		} else {
		}
	}

	/**
	 * Starts the shown track based on where its audio lives: local or asset items play directly,
	 * cached downloadable items play from the cache, and uncached ones stream when mode is STREAM
	 * or else start a download. Live streams that are neither local nor assets, and invalid
	 * indexes, do nothing. Each path first records the seek bar position in the cache service, so
	 * playback or a later visit resumes from it.
	 */
	void playTrack(PlaybackMode mode) {
		if (this.playlist != null) {
			if (this.playlist.isValidIndex(this.trackIndex)) {
				if (this.audioService != null) {
					// A bound service gets the current playlist and is reset before the PLAY
					// intent goes out.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.reset();
					// Position updates are always switched on here.
					this.audioService.setActive(true);
				} else {
				}
				var track_item = this.playlist.getItem(this.trackIndex);
				Intent intent;
				if (track_item != null) {
					boolean isLocalOrRemote;
					if (track_item.isLocal() || track_item.isAsset()) {
						isLocalOrRemote = true;
					} else {
						isLocalOrRemote = false;
					}

					if (isLocalOrRemote) {
						intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
						intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", this.trackIndex);
						intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
						// The resume point is the seek bar's current progress, or 0 when the bar
						// is missing.
						int seek_pos = getSeekPosition();
						intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seek_pos);
						if (this.cacheService != null) {
							this.cacheService.setProgress(track_item.getUri(), seek_pos);
						}
						updateStatus(CacheState.PLAYING);
						startAudioService(intent);
					} else if (!track_item.isLiveStream() && track_item.isDownloadable()) {
						if (this.cacheService != null) {
							if (this.cacheService.isCached(track_item.getUri())) {
								intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
								intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", this.trackIndex);
								intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
								int seek_pos = getSeekPosition();
								intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seek_pos);
								this.cacheService.setProgress(track_item.getUri(), seek_pos);
								// If the service is already streaming this same file, the status
								// stays STREAMING even though the file is now cached.
								if (this.audioService != null && isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isStreaming()) {
									updateStatus(CacheState.STREAMING);
								} else {
									updateStatus(CacheState.PLAYING);
								}
								startAudioService(intent);
							} else if (mode == PlaybackMode.STREAM) {
								intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
								intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", this.trackIndex);
								intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
								int seek_pos = getSeekPosition();
								intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seek_pos);
								this.cacheService.setProgress(track_item.getUri(), seek_pos);
								// The other way round, a stream request for a file the service is
								// already playing locally keeps showing PLAYING.
								if (this.audioService != null && isCurrentFile(this.audioService.getCurrentItem().getUri()) && this.audioService.isPlayingLocalFile()) {
									updateStatus(CacheState.PLAYING);
								} else {
									updateStatus(CacheState.STREAMING);
								}
								startAudioService(intent);
							} else if (canDownload(track_item.getUri())) {
								var download_uri = track_item.getUri();
								if (download_uri != null) {
									if (download_uri.length() > 0) {
										if (StorageUtils.isExternalStorageAvailable()) {
											int seek_pos = getSeekPosition();
											this.cacheService.setProgress(track_item.getUri(), seek_pos);
											if (!this.cacheService.startDownload(download_uri, false, true)) {
												Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
											} else {
											}
										} else {
											Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
										}
									} else {
									}
								} else {
								}
							} else {
							}
						} else {
							Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
						}
					} else {
					}
				} else {
				}
			} else {
			}
		} else {
		}
	}

	/**
	 * Shows exactly one of play and pause: playing hides play (8 is View.GONE) and shows pause (0
	 * is View.VISIBLE). The buttons area follows the same choice, using pauseClickListener while
	 * playing and playClickListener otherwise.
	 */
	void updateButtons(boolean playing) {
		if (this.playButton != null) {
		} else {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.pauseButton != null) {
		} else {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.buttonsView != null) {
		} else {
			this.buttonsView = findViewById(R.id.buttons);
		}
		if (this.buttonsView != null) {
			View.OnClickListener listener;
			if (playing) {
				listener = this.pauseClickListener;
			} else {
				listener = this.playClickListener;
			}
			this.buttonsView.setOnClickListener(listener);
		} else {
		}
		if (this.playButton != null) {
			this.playButton.setVisibility(playing ? 8 : 0);
		} else {
		}
		if (this.pauseButton != null) {
			this.pauseButton.setVisibility(playing ? 0 : 8);
		} else {
		}
	}

	// ================================
	// Status methods
	// ================================

	void updateStatus(CacheState status) {
		if (this.statusText == null) {
			this.statusText = (TextView) findViewById(R.id.status_text);
		}
		if (this.statusText != null) {
			// STOPPED and READY show as empty text; every other state shows its label.
			if (status != CacheState.STOPPED && status != CacheState.READY) {
				this.statusText.setText(status.getLabel(this));
			} else {
				this.statusText.setText("");
			}
		}
	}

	// Applies a player state change broadcast by the audio service to the controls and status line.
	void updatePlayerState(PlayerState state) {
		updateButtons(state == PlayerState.Playing);
		if (state == PlayerState.Playing) {
			updatePlaybackUi();
			stopProgressAnimation();
			updateStatus(resolveStatus(getCurrentFile(), CacheState.PLAYING));
		} else if (state == PlayerState.Paused) {
			// Only Paused starts the animator; the other states stop it.
			startProgressAnimation();
			updateStatus(CacheState.PAUSED);
		} else if (state == PlayerState.Stopped) {
			resetSeekBar();
			stopProgressAnimation();
			updateStatus(resolveStatus(getCurrentFile(), CacheState.STOPPED));
		} else if (state == PlayerState.Preparing) {
			stopProgressAnimation();
			if (this.playlist != null) {
				AudioItem current_item = this.playlist.getItem(this.trackIndex);
				if (current_item != null && current_item.isDownloadable() && (this.cacheService == null || !this.cacheService.isCached(current_item.getUri()))) {
					showStatus(getString(R.string.buffering));
				}
			}
		}
	}

	// Stores the cache status of the file, together with the playback position when the audio service knows one.
	void saveStatus(String uri, CacheState status) {
		// Does nothing without a URI, cache service or playlist; a position of -1 means none is
		// known, and then only the status is written.
		if (uri != null && this.cacheService != null && this.playlist != null) {
			int position;
			if (this.audioService != null) {
				position = this.audioService.getPosition();
			} else {
				position = -1;
			}
			if (position != -1) {
				this.cacheService.setProgressAndStatus(uri, position, status);
			} else {
				this.cacheService.setStatus(uri, status);
			}
		}
	}

	private boolean canDownload(String uri) {
		if (this.cacheService != null) {
			var status = this.cacheService.getStatus(uri);
			// A download is allowed in any status except QUEUED, DOWNLOADING, DOWNLOADED and
			// PLAYING, e.g. NONE, PAUSED or ERROR; without the cache service it is refused.
			return (status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED
					&& status != CacheState.PLAYING) ? true : false;
		} else {
			return false;
		}
	}

	private boolean isCurrentTrackActive() {
		if (this.audioService != null) {
			if (this.playlist != null) {
				// Active means the service holds this screen's playlist, whatever track it is on
				// and whether or not it plays.
				return this.playlist.isSamePlaylist(this.audioService.getPlaylist()) ? true : false;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	private boolean isDownloading(String filename) {
		if (this.cacheService != null) {
			var status = this.cacheService.getStatus(filename);
			// QUEUED counts as downloading, so the cancel entry also covers downloads that have
			// not begun.
			return (status == CacheState.QUEUED || status == CacheState.DOWNLOADING) ? true : false;
		} else {
			return false;
		}
	}

	private boolean isCurrentTrackPlaying() {
		if (this.audioService != null && this.playlist != null) {
			// Also true while paused or stopped, because it checks only that the service's
			// playlist and index match the shown track.
			if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getCurrentIndex() == this.trackIndex) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	final boolean isCurrentFile(String filename) {
		// Null and empty names are rejected first, so the "" that getCurrentFile returns with no
		// track never counts as a match.
		if (filename != null) {
			if (filename.length() > 0) {
				if (filename.equals(getCurrentFile())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	final void pausePlayback() {
		if (this.audioService != null && this.playlist != null) {
			boolean isCurrent;
			// Same test as isCurrentTrackPlaying; the cache status is set to PAUSED before the
			// PAUSE intent is sent.
			if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.audioService.getCurrentIndex() == this.trackIndex) {
				isCurrent = true;
			} else {
				isCurrent = false;
			}
			if (isCurrent) {
				if (this.cacheService != null) {
					this.cacheService.setStatus(getCurrentFile(), CacheState.PAUSED);
				} else {
				}
				startService(new Intent("com.mivorio.dev2392.app217365.audio.action.PAUSE"));
			} else {
			}
		} else {
		}
	}

	// ================================
	// UI methods
	// ================================

	final void showStatus(String status_text) {
		// Shares the lazily found statusText with updateStatus; onStop clears it.
		if (this.statusText != null) {
		} else {
			this.statusText = (TextView) findViewById(R.id.status_text);
		}
		if (this.statusText != null) {
			this.statusText.setText(status_text);
		} else {
		}
	}

	private int getSeekPosition() {
		if (getSeekBar() != null) {
			// With no seek bar the SEEK_TO extra becomes 0.
			return this.seekBar.getProgress();
		} else {
			return 0;
		}
	}

	final void updateStatusFor(String uri) {
		if (this.cacheService != null) {
			updateStatus(this.cacheService.getStatus(uri));
		} else {
		}
	}

	/**
	 * Returns "" without a playlist or when trackIndex does not point to an existing item.
	 */
	final String getCurrentFile() {
		if (this.playlist != null) {
			var item = this.playlist.getItem(this.trackIndex);
			return item != null ? item.getUri() : "";
		} else {
			return "";
		}
	}

	final void updateProgressFor(String uri) {
		if (this.cacheService != null) {
			var progress = this.cacheService.getProgress(uri);
			// Only a positive stored position is applied; 0 leaves whatever the bar already shows.
			if (progress > 0) {
				if (getSeekBar() != null) {
					this.seekBar.setProgress(progress);
					showCurrentTime(TimeFormatter.formatTime(progress));
				} else {
				}
			} else {
			}
		} else {
		}
	}

	final void updatePlaybackMenu() {
		if (this.goToCurrentItem != null) {
			var previous = this.goToCurrentItem.isVisible();
			// Go-to-current is offered when the audio service holds this playlist and a track is
			// shown, unless the playlist's current index is the shown one; with a null playlist
			// isCurrentTrackActive is false, so the item stays hidden.
			var goto_current_enabled = this.audioService != null && this.trackIndex != -1 && isCurrentTrackActive()
					&& (this.playlist == null || this.playlist.getCurrentIndex() != this.trackIndex) ? true : false;
			// The menu is invalidated only when the visibility changes, so repeated calls cost
			// nothing.
			if (previous != goto_current_enabled) {
				this.goToCurrentItem.setVisible(goto_current_enabled);
				invalidateOptionsMenu();
			} else {
			}
		} else {
		}
	}

	private void showTotalTime(String total_time) {
		if (this.totalTimeText != null) {
		} else {
			this.totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (this.totalTimeText != null) {
			this.totalTimeText.setText(total_time);
		} else {
		}
	}

	/**
	 * Applies the same visibility rules as onPrepareOptionsMenu to the stored menu items, but
	 * records whether any item changed and invalidates the menu only then. Download shows for a
	 * downloadable, uncached file that canDownload allows; cancel shows only while the status is
	 * DOWNLOADING (QUEUED does not count here); delete shows only for a cached file. Without the
	 * cache service or playlist all three are hidden.
	 */
	final void updateDownloadMenu() {
		var modified = false;
		if (this.cacheService != null && this.playlist != null) {
			var filename = getCurrentFile();
			var current_item = this.playlist.getItem(this.trackIndex);
			// download_available is false for cached files, which is what lets delete appear
			// below.
			var download_available = current_item != null && current_item.isDownloadable() && !this.cacheService.isCached(filename) ? true : false;
			boolean show_download_item;
			if (this.downloadItem != null) {
				var b = this.downloadItem.isVisible();
				if (download_available && canDownload(filename)) {
					show_download_item = true;
				} else {
					show_download_item = false;
				}
				if (b != show_download_item) {
					this.downloadItem.setVisible(show_download_item);
					modified = true;
				} else {
				}
			} else {
			}
			boolean show_cancel_download_item;
			if (this.cancelDownloadItem != null) {
				var b = this.cancelDownloadItem.isVisible();
				if (download_available && this.cacheService != null && this.cacheService.getStatus(filename) == CacheState.DOWNLOADING) {
					show_cancel_download_item = true;
				} else {
					show_cancel_download_item = false;
				}
				if (b != show_cancel_download_item) {
					this.cancelDownloadItem.setVisible(show_cancel_download_item);
					modified = true;
				} else {
				}
			} else {
			}
			boolean show_delete_item;
			if (this.deleteItem != null) {
				var b1 = this.deleteItem.isVisible();
				if (download_available) {
					show_delete_item = false;
				} else if (this.cacheService.isCached(getCurrentFile())) {
					show_delete_item = true;
				} else {
					show_delete_item = false;
				}
				if (b1 != show_delete_item) {
					this.deleteItem.setVisible(show_delete_item);
					modified = true;
				} else {
				}
			} else {
			}
		} else {
			if (this.downloadItem != null && this.downloadItem.isVisible()) {
				this.downloadItem.setVisible(false);
				modified = true;
			} else {
			}
			if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
				this.cancelDownloadItem.setVisible(false);
				modified = true;
			} else {
			}
			if (this.deleteItem != null && this.deleteItem.isVisible()) {
				this.deleteItem.setVisible(false);
				modified = true;
			} else {
			}
		}
		if (modified) {
			invalidateOptionsMenu();
		} else {
		}
	}

	final void showCurrentTime(String current_time) {
		if (this.currentTimeText != null) {
		} else {
			this.currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (this.currentTimeText != null) {
			this.currentTimeText.setText(current_time);
		} else {
		}
	}

	/**
	 * Resets position and time text only; the bar's max stays as it was.
	 */
	final void resetSeekBar() {
		if (this.seekBar != null) {
		} else {
			this.seekBar = (android.widget.SeekBar) findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		} else {
		}
		showCurrentTime("0:00");
	}

	/**
	 * Looks the seek bar up again on every call. When the service is prepared and on this track,
	 * the bar and times come from the service; otherwise the cache service's stored position is
	 * shown. The change listener is installed again each time, and the buttons show pause only
	 * when the service is playing this very track.
	 */
	final void updatePlaybackUi() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null && this.audioService != null) {
			var playlist_current = false;
			// playlist_current needs the same playlist and the service's index equal to
			// trackIndex; e.g. the service on item 4 while item 2 is shown gives false.
			if (this.playlist == null || !this.playlist.isSamePlaylist(this.audioService.getPlaylist()) || this.audioService.getCurrentIndex() != this.trackIndex) {
				playlist_current = false;
			} else {
				playlist_current = true;
			}
			if (this.audioService.isPrepared() && playlist_current) {
				this.seekBar.setMax(this.audioService.getDuration());
				var audio_position = this.audioService.getPosition();
				if (audio_position > 0) {
					this.seekBar.setProgress(audio_position);
					showCurrentTime(TimeFormatter.formatTime(audio_position));
				} else {
					this.seekBar.setProgress(0);
					showCurrentTime("0:00");
				}
				var duration = this.audioService.getDuration();
				if (duration > 0) {
					showTotalTime(TimeFormatter.formatTime(duration));
				} else {
					showTotalTime("0:00");
				}
				if (this.audioService.isPlaying()) {
					// One-second delay before the first position update.
					this.seekBar.postDelayed(this.positionUpdater, 1000);
				} else {
				}
			} else {
				AudioItem current_item;
				if (this.playlist != null) {
					current_item = this.playlist.getItem(this.trackIndex);
				} else {
					current_item = null;
				}
				if (this.cacheService != null && current_item != null) {
					var cached_position = this.cacheService.getProgress(current_item.getUri());
					if (cached_position > 0) {
						this.seekBar.setProgress(cached_position);
						showCurrentTime(TimeFormatter.formatTime(cached_position));
					} else {
						this.seekBar.setProgress(0);
						showCurrentTime("0:00");
					}
				} else {
					// Without a cache service or track, only the bar is zeroed and the time text
					// is left as it was.
					this.seekBar.setProgress(0);
				}
			}
			this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
			updateButtons(this.audioService.isPlaying() && playlist_current ? true : false);
		} else {
		}
	}

	final void startProgressAnimation() {
		if (this.progressAnimator != null) {
			this.progressAnimator.start();
		} else {
		}
	}

	final void stopProgressAnimation() {
		// Does nothing until currentTimeText has been found, and ends by making the time visible
		// so the text is not left hidden mid-blink.
		if (this.progressAnimator != null && this.currentTimeText != null) {
			this.progressAnimator.stop();
			this.currentTimeText.setVisibility(View.VISIBLE);
		} else {
		}
	}

	// ================================
	// Overrides
	// ================================

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menu_item) {
		var handled = false;
		Intent intent;
		var option_id = menu_item.getItemId();
		// Ids 11 to 19 are the ones onCreateContextMenu adds: 11 download and play, 12 download,
		// 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
		switch (option_id) {
			case 11:
				if (this.cacheService != null) {
					// The third argument is true here and false in case 12, matching the AUTOPLAY
					// extra each fallback intent carries.
					this.cacheService.startDownload(getCurrentFile(), false, true);
				} else {
					intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
					startService(intent);
				}
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast2994");
				handled = true;
				break;
			case 12:
				if (this.cacheService != null) {
					this.cacheService.startDownload(getCurrentFile(), false, false);
				} else {
					intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
					startService(intent);
				}
				handled = true;
				break;
			case 13:
				if (this.cacheService != null) {
					// Cancel has no intent fallback, so without the cache service nothing is sent.
					this.cacheService.cancelDownload(getCurrentFile());
				} else {
				}
				handled = true;
				break;
			case 14:
				playTrack(PlaybackMode.STREAM);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast2994");
				handled = true;
				break;
			case 15:
				playTrack(this.playMode);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast2994");
				handled = true;
				break;
			case 16:
				if (isCurrentTrackPlaying()) {
					pausePlayback();
				} else {
				}
				handled = true;
				break;
			case 17:
				if (isCurrentTrackActive()) {
					intent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
					startService(intent);
				} else {
				}
				handled = true;
				break;
			case 18:
				if (isCurrentTrackActive()) {
					// isCurrentTrackActive has already ensured that audioService is non-null here.
					this.audioService.seekTo(0);
					if (this.cacheService != null && this.playlist != null) {
						var current_item = this.playlist.getCurrentItem();
						if (current_item != null) {
							this.cacheService.setProgress(current_item.getUri(), 0);
						} else {
						}
					} else {
					}
					if (getSeekBar() != null) {
						// The bar is cleared only if the service is on the shown track; otherwise
						// it still shows this track's own saved position.
						if (isCurrentTrackPlaying()) {
							this.seekBar.setProgress(0);
							showCurrentTime("0:00");
						} else {
						}
					} else {
					}
				} else {
				}
				handled = true;
				break;
			case 19:
				if (this.cacheService != null) {
					this.cacheService.deleteItem(getCurrentFile());
				} else {
					intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				handled = true;
				break;
		}
		if (!handled) {
			return super.onContextItemSelected(menu_item);
		} else {
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast2994);
		Analytics.startSession(this);
		// Both buttons and the area around them are registered for the context menu, so a long
		// press on any of them goes through onCreateContextMenu.
		if (this.playButton != null) {
		} else {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this.playClickListener);
			registerForContextMenu(this.playButton);
		} else {
		}
		if (this.pauseButton != null) {
		} else {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this.pauseClickListener);
			registerForContextMenu(this.pauseButton);
		} else {
		}
		if (this.buttonsView != null) {
		} else {
			this.buttonsView = findViewById(R.id.buttons);
		}
		if (this.buttonsView != null) {
			registerForContextMenu(this.buttonsView);
		} else {
		}
		// An existing themeId is kept; -1 triggers the lookup by activity name.
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.indexOfActivity(this, "com.mivorio.dev2392.app217365.Podcast2994");
		} else {
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar);
			if (this.themeId >= 0) {
				ActionBarHelper.getActivityTitle(this, this.themeId);
				ActionBarHelper.setActionBarTitle(bar);
			} else {
				getString(R.string.app_name);
				ActionBarHelper.setActionBarTitle(bar);
			}
		} else {
		}
		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageResource(R.drawable.podcast2994_background_image);
		} else {
		}
		// Restores the index saved under "Track"; onStart draws that track once it has read the
		// playlist from the intent.
		if (savedInstanceState != null) {
			this.trackIndex = savedInstanceState.getInt("Track");
			if (this.playlist != null && this.trackIndex != -1) {
				showTrack(this.trackIndex);
			} else {
			}
		} else {
		}
		if (this.playlist == null || this.trackIndex != -1) {
		} else {
			var intent = getIntent();
			if (intent != null) {
				var index = intent.getIntExtra("TRACK_INDEX", -1);
				this.playlist = (Playlist) intent.getParcelableExtra("PLAYLIST");
				showTrack(index);
			} else {
			}
		}
		AdManager.showBanner(this);
		// 3 is AudioManager.STREAM_MUSIC, so the volume keys control media volume on this screen.
		setVolumeControlStream(3);
	}

	/**
	 * Builds the context menu from the current cache and player state. A downloadable, uncached
	 * episode gets download, cancel, stream, pause and stop entries as its status allows; any
	 * other episode gets play, pause and stop. Rewind and delete are checked in both cases, and
	 * nothing beyond the title is added while the cache service or playlist is missing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (this.cacheService != null && this.playlist != null) {
				var current_item = this.playlist.getItem(this.trackIndex);
				if (current_item != null && current_item.isDownloadable() && !this.cacheService.isCached(getCurrentFile())) {
					if (canDownload(getCurrentFile())) {
						addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.podcast_context_menu_download);
					} else {
					}
					if (isDownloading(getCurrentFile())) {
						addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
					} else {
					}
					String filename = getCurrentFile();
					CacheState status;
					boolean show_stream_item;
					// Stream is offered only when the file is not already streaming, downloading,
					// downloaded, playing or paused, e.g. in NONE, QUEUED or CANCELLED.
					if (this.cacheService != null && (status = this.cacheService.getStatus(filename)) != CacheState.STREAMING
							&& status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED
							&& status != CacheState.PLAYING && status != CacheState.PAUSED) {
						show_stream_item = true;
					} else {
						show_stream_item = false;
					}
					if (show_stream_item) {
						addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
					} else {
					}
					if (isCurrentTrackPlaying() && this.audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					} else {
					}
					if (isCurrentTrackPlaying() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					} else {
					}
				} else if (this.audioService != null) {
					if (!isCurrentTrackPlaying() || !this.audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.podcast_context_menu_play);
					} else {
					}
					if (isCurrentTrackPlaying() && this.audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					} else {
					}
					if (isCurrentTrackPlaying() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					} else {
					}
				} else if (!isCurrentTrackPlaying() || !this.audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.podcast_context_menu_play);
				} else {
				}
				// Rewind needs a seek bar that has already been found and a positive position.
				if (this.seekBar != null && this.seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
				} else {
				}
				if (this.cacheService.isCached(getCurrentFile())) {
					addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
				} else {
				}
			} else {
			}
		} else {
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			// Dialog 0 is the about dialog; onPrepareDialog refreshes its analytics notice each
			// time it opens.
			case 0:
				return AboutDialogHelper.createAboutDialog(this);
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		var shareDate = false;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Keeps the items that updatePlaybackMenu, updateDownloadMenu and onPrepareOptionsMenu
		// show and hide later.
		this.goToCurrentItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
		String share_text;
		if (!this.shareEnabled) {
			menu.removeItem(R.id.share);
		} else {
			var item = menu.findItem(R.id.share);
			if (item != null) {
				var provider = (ShareActionProvider) item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				// The share text is the listening_to string and the title, then a bracket with
				// whichever of artist, album and date exist, joined by ", ", then a space and the
				// track URI; e.g. title T, artist A, no album and date D give "… T (A, D) uri".
				// With no playlist the activity title is used and no URI is added.
				share_text = "";
				var listening_verb = getString(R.string.listening_to);
				var title = getTitle().toString();
				if (this.playlist != null) {
					var track = this.playlist.getItem(this.trackIndex);
					if (track != null) {
						share_text = new StringBuilder(String.valueOf(listening_verb)).append(" ").append(track.getTitle()).toString();
						var artist = track.getArtist();
						var album = track.getAlbum();
						var date = track.getPubDate();
						boolean hasArtist;
						boolean hasAlbum;
						if (artist == null || artist.length() <= 0) {
							hasArtist = false;
						} else {
							hasArtist = true;
						}
						if (album == null || album.length() <= 0) {
							hasAlbum = false;
						} else {
							hasAlbum = true;
						}
						if (date != null && date.length() > 0) {
							shareDate = true;
						} else {
						}
						if (hasArtist || hasAlbum || shareDate) {
							share_text = new StringBuilder(String.valueOf(share_text)).append(" (").toString();
							if (hasArtist) {
								share_text = new StringBuilder(String.valueOf(share_text)).append(artist).toString();
								if (hasAlbum) {
									share_text = new StringBuilder(String.valueOf(share_text)).append(", ").append(album).toString();
								} else {
								}
								if (shareDate) {
									var d = DateParser.parse(date);
									// A date that fails to parse is left out of the bracket.
									if (d != null) {
										share_text = new StringBuilder(String.valueOf(share_text)).append(", ")
												.append(DateUtils.formatDateTime(this, d.getTime(), 524304)).toString();
									} else {
									}
								} else {
								}
							} else if (hasAlbum) {
								share_text = new StringBuilder(String.valueOf(share_text)).append(album).toString();
								if (shareDate) {
									var d = DateParser.parse(date);
									if (d != null) {
										share_text = new StringBuilder(String.valueOf(share_text)).append(", ")
												.append(DateUtils.formatDateTime(this, d.getTime(), 524304)).toString();
									} else {
									}
								} else {
								}
							} else {
							}
							// A date on its own is appended without a leading comma.
							if (!hasArtist && !hasAlbum && shareDate) {
								var d = DateParser.parse(date);
								if (d != null) {
									share_text = new StringBuilder(String.valueOf(share_text)).append(DateUtils.formatDateTime(this, d.getTime(), 524304)).toString();
								} else {
								}
							} else {
							}
							share_text = new StringBuilder(String.valueOf(share_text)).append(")").toString();
						} else {
						}
						share_text = new StringBuilder(String.valueOf(share_text)).append(" ").toString();
						share_text = new StringBuilder(String.valueOf(share_text)).append(track.getUri()).toString();
					} else {
					}
				} else {
					share_text = new StringBuilder(String.valueOf(listening_verb)).append(" ").append(title).toString();
				}
				var send_intent = new Intent("android.intent.action.SEND");
				send_intent.setType("text/plain");
				send_intent.putExtra("android.intent.extra.TEXT", share_text);
				provider.setShareIntent(send_intent);
			} else {
			}
		}
		ActionBarHelper.inflateOptionsMenu(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the animator so it does not keep running after the activity is gone, and drops the
		// background image's drawables.
		if (this.progressAnimator != null) {
			this.progressAnimator.stop();
		}
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		} else {
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reuses this instance for a new episode request: a PLAYLIST extra replaces the playlist
		// only when present, and the track is redrawn only when TRACK_INDEX is given; setIntent
		// makes later getIntent calls, as in onStart, see the new intent.
		if (intent != null) {
			var track_index = -1;
			setIntent(intent);
			var intent_playlist = (Playlist) intent.getParcelableExtra("PLAYLIST");
			if (intent_playlist != null) {
				this.playlist = intent_playlist;
			} else {
			}
			track_index = intent.getIntExtra("TRACK_INDEX", -1);
			if (track_index != -1) {
				showTrack(track_index);
			} else {
			}
		} else {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu_item) {
		var handled = false;
		Intent intent;
		var option_id = menu_item.getItemId();
		// Action bar counterparts of the context actions; the default case offers the item to
		// ActionBarHelper first, then to the superclass, and reports whether either handled it.
		switch (option_id) {
			case R.id.stop:
				if (isCurrentTrackActive()) {
					intent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
					startService(intent);
				} else {
				}
				handled = true;
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			case R.id.download:
				if (this.cacheService != null) {
					this.cacheService.startDownload(getCurrentFile(), false, false);
				} else {
					intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
					intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
					startService(intent);
				}
				handled = true;
				break;
			case R.id.cancel_download:
				if (this.cacheService != null) {
					this.cacheService.cancelDownload(getCurrentFile());
				} else {
				}
				handled = true;
				break;
			case R.id.goto_current_track:
				if (this.playlist != null) {
					var current_index = this.playlist.getCurrentIndex();
					// -1 means the playlist has no current item.
					if (current_index != -1) {
						showTrack(current_index);
					} else {
						Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			case R.id.rewind:
				if (isCurrentTrackActive()) {
					this.audioService.seekTo(0);
					if (this.cacheService != null && this.playlist != null) {
						var current_item = this.playlist.getCurrentItem();
						if (current_item != null) {
							this.cacheService.setProgress(current_item.getUri(), 0);
						} else {
						}
					} else {
					}
					if (getSeekBar() != null) {
						if (isCurrentTrackPlaying()) {
							this.seekBar.setProgress(0);
							showCurrentTime("0:00");
						} else {
						}
					} else {
					}
				} else {
				}
				handled = true;
				break;
			case R.id.delete:
				if (this.cacheService != null) {
					this.cacheService.deleteItem(getCurrentFile());
				} else {
					intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
					startService(intent);
				}
				handled = true;
				break;
			default:
				if (!ActionBarHelper.handleOptionsItem(this, menu_item) && !super.onOptionsItemSelected(menu_item)) {
					handled = false;
				} else {
					handled = true;
				}
				break;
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
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
		} else {
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputes go-to-current and download item visibility each time the menu is shown;
		// unlike updateDownloadMenu, cancel shows for QUEUED as well as DOWNLOADING, through
		// isDownloading.
		if (this.goToCurrentItem != null) {
			if (this.playlist != null && this.audioService != null) {
				var media_playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				var current_index = this.playlist.getCurrentIndex();
				// E.g. the service on this playlist at index 5 while index 2 is shown makes the
				// item visible.
				this.goToCurrentItem.setVisible(media_playing && current_index != -1 && current_index != this.trackIndex);
			} else {
				this.goToCurrentItem.setVisible(false);
			}
		} else {
		}
		if (this.cacheService != null && this.playlist != null) {
			var filename = getCurrentFile();
			var current_item = this.playlist.getItem(this.trackIndex);
			var download_available = current_item != null && current_item.isDownloadable() && !this.cacheService.isCached(filename) ? true : false;
			if (this.downloadItem != null) {
				this.downloadItem.setVisible(download_available && canDownload(filename));
			} else {
			}
			if (this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(download_available && isDownloading(filename));
			} else {
			}
			if (this.deleteItem != null) {
				this.deleteItem.setVisible(download_available ? false : this.cacheService.isCached(getCurrentFile()) ? true : false);
			} else {
			}
		} else {
			if (this.downloadItem != null) {
				this.downloadItem.setVisible(false);
			} else {
			}
			if (this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(false);
			} else {
			}
			if (this.deleteItem != null) {
				this.deleteItem.setVisible(false);
			} else {
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle saved_state) {
		super.onRestoreInstanceState(saved_state);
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
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back under the same key in onCreate.
		savedInstanceState.putInt("Track", this.trackIndex);
	}

	/**
	 * Runs the screen's setup each time it becomes visible, in this order: load the playlist from
	 * the intent if none is held, draw the saved or requested track, read the playback mode
	 * preference, bind both services, register the three receivers, then refresh the playback
	 * controls. The bind and register steps are guarded, so a second start without an onStop in
	 * between does not repeat them.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.showInterstitial(this);
		if (this.playlist != null) {
		} else {
			this.playlist = (Playlist) getIntent().getParcelableExtra("PLAYLIST");
		}
		if (this.playlist != null) {
			// A trackIndex restored from saved state takes priority over the intent's TRACK_INDEX.
			if (this.trackIndex != -1) {
				showTrack(this.trackIndex);
			} else {
				var intent = getIntent();
				if (intent != null) {
					var index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					} else {
					}
				} else {
				}
			}
		} else {
		}
		this.playMode = PodcastPreferences.getPlaybackMode(this);
		if (!this.serviceBound && !this.serviceBinding) {
			// The flag is set before binding so a later onStart does not bind again while this
			// request is pending.
			this.serviceBinding = true;
			Intent prepare = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
			// START uses player type 2, the same type as the PLAY intents.
			prepare.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
			bindService(prepare, this.audioConnection, 1);
		} else {
		}
		if (!this.cacheServiceBound && !this.cacheServiceBinding) {
			this.cacheServiceBinding = true;
			var cache_intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
			bindService(cache_intent, this.cacheConnection, 1);
		} else {
		}
		// Receivers are created and registered only when null; onStop unregisters them and clears
		// the fields, so each start registers one fresh set.
		if (this.audioServiceReceiver == null) {
			IntentFilter audio_filter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
			audio_filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audio_filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
			audio_filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
			audio_filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
			audio_filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Podcast2994_Episode$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerAppReceiver(this.audioServiceReceiver, audio_filter);
			} else {
			}
		} else {
		}
		if (this.fileDownloaderReceiver == null) {
			var download_filter = new IntentFilter("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
			download_filter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
			download_filter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
			download_filter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
			download_filter.addCategory("android.intent.category.DEFAULT");
			this.fileDownloaderReceiver = new Podcast2994_Episode$FileDownloaderReceiver(this);
			if (this.fileDownloaderReceiver != null) {
				registerAppReceiver(this.fileDownloaderReceiver, download_filter);
			} else {
			}
		} else {
		}
		if (this.audioCacheReceiver == null) {
			var cache_filter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
			cache_filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
			cache_filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
			cache_filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING");
			cache_filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
			cache_filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
			cache_filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
			cache_filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
			cache_filter.addCategory("android.intent.category.DEFAULT");
			this.audioCacheReceiver = new Podcast2994_Episode$AudioCacheServiceReceiver(this);
			if (this.audioCacheReceiver != null) {
				registerAppReceiver(this.audioCacheReceiver, cache_filter);
			} else {
			}
		} else {
		}
		// Does nothing while audioService is still null, since the method needs it.
		updatePlaybackUi();
		Analytics.startPageTracking(this, "Podcast Episode");
	}

	/**
	 * Saves the cache, then undoes what onStart set up: both services are unbound and their
	 * references nulled, the receivers are unregistered and cleared, and the cached status text
	 * and seek bar views are dropped so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		Intent cache_intent;
		super.onStop();
		if (this.cacheService != null) {
			// The file name is the one AudioCacheServiceReceiver matches in LOADED broadcasts;
			// without a bound service the save is requested by intent.
			this.cacheService.saveCache("Podcast2994_cache.dat");
		} else {
			cache_intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE");
			cache_intent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", "Podcast2994_cache.dat");
			startService(cache_intent);
		}
		// Unbinding also covers a bind still in progress, so a connection requested just before
		// the stop is released too.
		if (this.serviceBound || this.serviceBinding) {
			unbindService(this.audioConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
			this.audioService = null;
		} else {
		}
		if (this.cacheServiceBound || this.cacheServiceBinding) {
			unbindService(this.cacheConnection);
			this.cacheServiceBound = false;
			this.cacheServiceBinding = false;
			this.cacheService = null;
		} else {
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		} else {
		}
		if (this.fileDownloaderReceiver != null) {
			unregisterReceiver(this.fileDownloaderReceiver);
			this.fileDownloaderReceiver = null;
		} else {
		}
		if (this.audioCacheReceiver != null) {
			unregisterReceiver(this.audioCacheReceiver);
			this.audioCacheReceiver = null;
		} else {
		}
		this.statusText = null;
		this.seekBar = null;
		AdManager.initAds(this);
		Analytics.stopTracking(this);
	}
}
