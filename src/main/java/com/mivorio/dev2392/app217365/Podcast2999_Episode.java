/*
 * Activity that shows one episode from a playlist and lets the user play, stream, download,
 * cancel, delete and share it. It binds to the audio service and the audio cache service in
 * onStart and unbinds in onStop. Three broadcast receivers, registered over the same span, call
 * back into its package-private fields and methods to redraw the status, seek bar, buttons and
 * menus. trackIndex selects the shown item of playlist, and getCurrentUrl derives from them the
 * URI that every receiver and menu action keys on. Most actions use cacheService directly when it
 * is bound and otherwise send an action intent to start it; startService and bindService are
 * overridden to tie every intent to this app's package.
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

public class Podcast2999_Episode extends SherlockActivity {
	/**
	 * Stays -1 until onCreate asks ActionBarHelper for this activity's index. The index is used
	 * for the title and for analytics labels.
	 */
	int themeIndex = -1;
	/**
	 * Index of the shown item in playlist, or -1 when no item is shown. It is saved as "Track" in
	 * onSaveInstanceState and read back in onCreate.
	 */
	int trackIndex = -1;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of filling in its share
	 * intent.
	 */
	private boolean shareEnabled = false;
	/**
	 * These menu items are captured in onCreateOptionsMenu so their visibility can be toggled
	 * later. They are null before the menu is first created.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Mode used by context item 15. It is replaced from PodcastPreferences on every onStart.
	 */
	PlaybackMode playMode = PlaybackMode.STREAM;
	
	/**
	 * Created on the thread that builds the activity, so runnables posted by the receivers run
	 * there.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Read from the "PLAYLIST" extra in onStart or onNewIntent. Most methods do nothing while it
	 * is null.
	 */
	Playlist playlist;
	
	private ImageView backgroundImage;
	private TextView statusText;
	SeekBar seekBar;
	private TextView totalTimeText;
	TextView currentTimeText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsLayout;
	/**
	 * Filled lazily by the receivers when a download broadcast first needs the bar.
	 */
	ProgressBar downloadProgress;
	
	/**
	 * Returns the seek bar and looks it up on the first call. Callers that get a non-null result
	 * then read the seekBar field directly.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * The Binding flags mark a bindService call made here. They stop onStart from binding twice
	 * and tell onStop to unbind even before a connection has completed.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	/**
	 * Both service references are set to null in onStop. Uses here check for null first, either
	 * directly or through isCurrentTrack and isCurrentPlaying.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	
	private Podcast2999_Episode$AudioServiceReceiver audioReceiver;
	private Podcast2999_Episode$FileDownloaderReceiver downloadReceiver;
	private Podcast2999_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * updateButtons swaps these listeners onto the buttons layout depending on whether playback is
	 * running.
	 */
	private PlayClickListener3 playClickListener = new PlayClickListener3(this);
	private ControlClickListener3 pauseClickListener = new ControlClickListener3(this);
	
    /** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection audioConnection = new EpisodeServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
    
    /**
     * Runs VisibilityToggler3 repeatedly. showPaused starts it and showBuffering stops it.
     */
    private RepeatingTask playbackTimer = new RepeatingTask(new VisibilityToggler3(this));
    // Whether the next blink shows the current time (VisibilityToggler3).
    boolean pendingRefresh;
    
    /**
     * Returns the cache's status for uri. It returns defaultState instead when the cache service
     * is unbound or reports NONE, so a URI with no cache entry, called with PLAYING, gives
     * PLAYING.
     */
    final CacheState resolveStatus(String uri, CacheState defaultState) {
    	CacheState resolvedState = CacheState.NONE;
		if (cacheService != null) {
			resolvedState = cacheService.getStatus(uri);
		}
		if (resolvedState == CacheState.NONE) {
			resolvedState = defaultState;
		}
		return resolvedState;
    }
    
    /**
     * Redraws the whole screen for the playlist item at trackIndex and makes that item the shown
     * track; an index with no item changes nothing. It fills the title, the "x of y" line, the
     * relative date, the description and the artist rows. It then shows the cached status and
     * position, the seek bar range and the menus. Last, when an audio service is bound, it shows
     * the play state reported by that service.
     */
    void showTrack(int trackIndex) {
		if (playlist != null) {
    		AudioItem track = playlist.getItem(trackIndex);
    		if (track != null) {
    			this.trackIndex = trackIndex;
    			String title = track.getTitle();
    			String description = track.getDescription();
    			String pubDate = track.getPubDate();
    			if (pubDate != null && pubDate.length() > 0) {
    				// A date that parses becomes text relative to now, at minute resolution. A
    				// date that does not parse is shown as given.
    				Date date = DateParser.parse(pubDate);
    				Date now = new Date();
    			    if (date != null) {
    			    	pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    			    }
    			} else {
    				pubDate = "";
    			}
    			String artist = "";
    			TextView title_text = (TextView)findViewById(R.id.title_text);
    			if (title_text != null) {
    				title_text.setText(title);
    			}
    			TextView trackText = (TextView)findViewById(R.id.track_text);
    			if (this.trackIndex != -1 && playlist != null) {
    				// x_of_y receives a 1-based position. For example, index 0 in a 12-item
    				// playlist is passed as 1 and 12.
    				String trackTitle = this.getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
    				if (trackText != null) {
    					trackText.setText(trackTitle);
    					trackText.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (trackText != null) {
    					trackText.setVisibility(View.GONE);
    				}
    			}
    			
    			TextView dateText = (TextView)findViewById(R.id.date_text);
    			if (pubDate != null && pubDate.length() > 0) {
	    			if (dateText != null) {
						dateText.setText(pubDate);
						dateText.setVisibility(View.VISIBLE);
					}
    			} else {
    				if (dateText != null) {
    					dateText.setVisibility(View.GONE);
    				}
    			}
    			
    			TextView descriptionText = (TextView)findViewById(R.id.description_text);
    			if (descriptionText != null) {
    				if (description != null)
    					descriptionText.setText(description);
    				else
    					descriptionText.setText(getString(R.string.no_description));
    			}
    			
    			TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
    			View artistLine = findViewById(R.id.artist_line);
    			TextView artistText = (TextView)findViewById(R.id.artist_text);
    			if (artist.length() > 0) {
	    			if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
	    			if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
	    			if (artistText != null) {
	    				artistText.setText(artist);
	    				artistText.setVisibility(View.VISIBLE);
	    			}
    			} else {
    				if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
	    			if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
	    			if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
    			}

    			// set status, progress and total time
    			this.updateStatusFor(track.getUri());
    			this.updateProgressFor(track.getUri());
    			// The duration is formatted with formatSeconds, and the seek bar max is that value
    			// times 1000. For example, 1800 becomes 1800000.
    			if (track.getDuration() > 0) {
    				this.showTotalTime(TimeFormatter.formatSeconds(track.getDuration()));
    				if (this.getSeekBar() != null) {
    					this.seekBar.setMax(track.getDuration() * 1000);
    				}
    			}
    			
    			// enable/disable options menu items
    			this.updateMenuItems();
    			this.updateDownloadMenu();
    			
    			// set play info if available
    			if (audioService != null) {
    				this.updateButtons(audioService.isPlaying());
    				
    				PlayerState state = audioService.getPlayerState();
    				// Each player state gets the same mapping as in updatePlayerState. Preparing
    				// is the only state that looks at whether the shown item is cached.
    				if (state == PlayerState.Playing) {
    					this.refreshPlaybackUi();
    					
    					// show playback status
    					this.showBuffering();
    					String uri = this.getCurrentUrl();
    					this.updateStatus(resolveStatus(uri, CacheState.PLAYING));
    				} else if (state == PlayerState.Paused) {
    					this.showPaused();
    					this.updateStatus(CacheState.PAUSED);
    				} else if (state == PlayerState.Stopped) {
    					this.resetProgress();
    					this.showBuffering();
    					String uri = this.getCurrentUrl();
    					this.updateStatus(resolveStatus(uri, CacheState.STOPPED));
    				} else if (state == PlayerState.Preparing) {
    					this.showBuffering();
    					if (playlist != null) {
    						AudioItem item = playlist.getItem(this.trackIndex);
    						if (item != null) {
    							if (item.isDownloadable()) {
    								if (cacheService == null || !cacheService.isCached(item.getUri())) {
    									// only show 'buffering' string while streaming
    									this.showStatus(getString(R.string.buffering));
    								}
    							}
    						}
    					}
    				}
    			}
    			
    			// analytics
    			Analytics.trackEvent("Podcast ("+ActionBarHelper.getActivityTitle(this, themeIndex)+")", "Show Track", title);
    		}
    	}
    }
    
    /**
     * Maps a player state to the buttons, the blinking time and the status text. Playing and
     * Stopped prefer the cache's status for the current URL over their default, while Paused
     * always shows PAUSED.
     */
    void updatePlayerState(PlayerState state) {
    	this.updateButtons(state == PlayerState.Playing);
    	if (state == PlayerState.Playing) {
    		this.refreshPlaybackUi();
    		this.showBuffering();
    		this.updateStatus(resolveStatus(this.getCurrentUrl(), CacheState.PLAYING));
    	} else if (state == PlayerState.Paused) {
    		this.showPaused();
    		this.updateStatus(CacheState.PAUSED);
    	} else if (state == PlayerState.Stopped) {
    		this.resetProgress();
    		this.showBuffering();
    		this.updateStatus(resolveStatus(this.getCurrentUrl(), CacheState.STOPPED));
    	} else if (state == PlayerState.Preparing) {
    		this.showBuffering();
    		if (playlist != null) {
    			AudioItem item = playlist.getItem(trackIndex);
    			if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.getUri()))) {
    				// only show 'buffering' string while streaming
    				this.showStatus(getString(R.string.buffering));
    			}
    		}
    	}
    }
    
    /**
     * startService keeps the service running on its own, so playback can outlive the binding. The
     * bind request uses the same intent. When the service is already bound there is no new
     * connection, so the UI is refreshed here directly.
     */
    void startPlaybackService(Intent intent) {
    	this.startService(intent);
    	if (!audioServiceBound) {
			audioServiceBinding = true;
    		this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	} else {
    		this.refreshPlaybackUi();
    	}
    }
    
    /**
     * Adds an item only if its id is not already in the menu, so several branches can request the
     * same id without creating duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int id, int textId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, textId);
		}
    }
    
    /**
     * STOPPED and READY clear the status line, and every other state shows its label.
     */
    void updateStatus(CacheState status) {
    	// get status view
    	if (statusText == null) {
			statusText = (TextView)this.findViewById(R.id.status_text);
		}
    	// translate status to string and display it
    	if (statusText != null) {
    		if (status == CacheState.STOPPED || status == CacheState.READY) {
    			statusText.setText("");
    		} else {
    			statusText.setText(status.getLabel(this));
    		}
    	}
    }

    /**
     * Makes the shown track the playlist's current index and hands the playlist to a bound audio
     * service, then acts by item kind. Local, asset and cached items play at once, while live
     * streams and non-downloadable items do nothing. Any other item streams when playMode is
     * STREAM; otherwise it starts a download with autoplay, provided the cache allows it. The seek
     * bar position is stored in the cache and sent as SEEK_TO, so playback resumes from there.
     * Nothing happens if setCurrentIndex rejects the index.
     */
    void playItem(PlaybackMode playMode) {
    	if (playlist != null) {
    		if (playlist.setCurrentIndex(trackIndex)) {
     			// update audio service's playlist
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.reset();
					audioService.setActive(true);
				}
				
				// begin playing using cache or streaming
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null) {
					if (item.isLocal() || item.isAsset()) {
						Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
						playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
						playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
						int seekTo = this.getSeekPosition();
						playIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);
			    		if (cacheService != null) {
			    			cacheService.setProgress(item.getUri(), seekTo);
			    		}
			    		updateStatus(CacheState.PLAYING);
			    		// start the service if necessary and refresh UI
			    		startPlaybackService(playIntent);
			    	} else if (item.isLiveStream() || !item.isDownloadable()) {
			    		// no action for these items
					} else if (cacheService != null) {
						if (cacheService.isCached(item.getUri())) {
			    			Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
			    			playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
			    			playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
			    			int seekTo = this.getSeekPosition();
							playIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);
			    			cacheService.setProgress(item.getUri(), seekTo);
			    			// STREAMING is shown when the audio service is still streaming this
			    			// same file, even though a cached copy now exists.
			    			if (audioService != null && this.isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
			    				updateStatus(CacheState.STREAMING);
			    			else
			    				updateStatus(CacheState.PLAYING);
			    			// start the service if necessary and refresh UI
		    				startPlaybackService(playIntent);
			    		} else if (playMode == PlaybackMode.STREAM) {
			    			Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
			    			playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
			    			playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
			    			int seekTo = this.getSeekPosition();
							playIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);
			    			cacheService.setProgress(item.getUri(), seekTo);
			    			// In stream mode, PLAYING is shown instead when the service is already
			    			// playing this file from a local copy.
			    			if (audioService != null && this.isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile())
			    				updateStatus(CacheState.PLAYING);
			    			else
			    				updateStatus(CacheState.STREAMING);
			    			// start the service if necessary and refresh UI
		    				startPlaybackService(playIntent);
			    		} else if (this.isDownloadable(item.getUri())) {
			    			String fileUri = item.getUri();
			    			if (fileUri != null && fileUri.length() > 0) {
			    				if (StorageUtils.isExternalStorageAvailable()) {
			    					// save the seek position
					    			int seekTo = this.getSeekPosition();
					    			cacheService.setProgress(item.getUri(), seekTo);
					    			// start the download now because we're not streaming
					    			if (!cacheService.startDownload(fileUri, false, true)) {
					    				Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
			    			        }
								} else {
									Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
								}
			    			}					
			    		}
			    	} else {
			    		// Items that need the cache cannot be played while the cache service is
			    		// unbound.
			    		Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
			    	}
				}
    		}		
    	}
    }

	/**
	 * Shows exactly one of the play and pause buttons and points the whole buttons area at the
	 * matching listener, so a tap anywhere on it toggles playback.
	 */
	void updateButtons(boolean playing) {
		if (playButton == null)
			playButton = (ImageButton)this.findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (buttonsLayout == null)
			buttonsLayout = this.findViewById(R.id.buttons);
		
		// assign button click listener
		if (buttonsLayout != null) {
			buttonsLayout.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
    /**
     * Returns false when the cache service is unbound, or when the URI is queued, downloading,
     * downloaded or playing. Any other status, NONE included, allows a download.
     */
    private boolean isDownloadable(String uri) {
		CacheState status;
		boolean result = false; 
		if (cacheService != null) {
			status = cacheService.getStatus(uri);
			result = (status != CacheState.QUEUED
					&& status != CacheState.DOWNLOADING
					&& status != CacheState.DOWNLOADED
					&& status != CacheState.PLAYING);
		}
		return result;
    }
    
    /**
     * True when the bound audio service holds this screen's playlist, on whatever track.
     */
    private boolean isCurrentPlaying() {
    	return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }
    
    /**
     * Returns false when no cache service is bound.
     */
    private boolean isQueuedOrDownloading(String uri) {
		CacheState status;
		boolean result = false; 
		
		if (cacheService != null) {
			status = cacheService.getStatus(uri);
			result = (status == CacheState.QUEUED
					|| status == CacheState.DOWNLOADING);
		}
		return result;
	}
    
    /**
     * Same test as isCurrentPlaying, but the service must also be on the shown track.
     */
    private boolean isCurrentTrack() {
    	return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex);
    }

    /**
     * Null or empty input never matches, so an empty current URL cannot match a broadcast that has
     * no file.
     */
    final boolean isCurrentFile(String file) {
    	boolean result = false;
    	if (file != null && file.length() > 0) {
    		String currentUrl = this.getCurrentUrl();
    		if (file.equals(currentUrl)) {
    			result = true;
    		}
    	}
    	return result;
    }
    
    /**
     * Acts only when the audio service is on the shown track. The PAUSED status is written to the
     * cache before the pause intent is sent.
     */
    final void pausePlayback() {
    	if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex) {
	    	if (cacheService != null) {
    			cacheService.setStatus(this.getCurrentUrl(), CacheState.PAUSED);
	    	}
			Intent pauseIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PAUSE");
			startService(pauseIntent);
		}
    }
    
    final void showStatus(String status) {
    	// get status view
    	if (statusText == null) {
			statusText = (TextView)this.findViewById(R.id.status_text);
		}
    	// display the status text
    	if (statusText != null) {
			statusText.setText(status);
		}
    }

    /**
     * Falls back to 0 when the layout has no seek bar, so playback then starts from the beginning.
     */
    private int getSeekPosition() {
    	// read the seek position
    	int seekTo = 0;
    	if (this.getSeekBar() != null) {
			seekTo = seekBar.getProgress();
		} 
    	return seekTo;
    }

    /**
     * The status line is left unchanged while the cache service is unbound.
     */
    final void updateStatusFor(String uri) {
    	if (cacheService != null) {
    		CacheState status = cacheService.getStatus(uri);
    		updateStatus(status);
    	}
    }

    /**
     * Returns an empty string, never null, when there is no playlist or no item at trackIndex, so
     * callers can compare the result without null checks.
     */
    final String getCurrentUrl() {
    	String url = "";
    	if (playlist != null) {
    		AudioItem item = playlist.getItem(trackIndex);
    		if (item != null) {
    			url = item.getUri();
    		}
    	}
    	return url;
    }
  
    /**
     * A stored position of 0 or less leaves the seek bar and time label unchanged.
     */
    final void updateProgressFor(String uri) {
    	if (cacheService != null) {
    		int position = cacheService.getProgress(uri);
    		if (position > 0 && this.getSeekBar() != null) {
    			seekBar.setProgress(position);
    			String time = TimeFormatter.formatTime(position);
    			this.showCurrentTime(time);
    		}
    	}	
    }
     
    /**
     * Shows the go-to-current item when the audio service holds this playlist but the playlist's
     * current index is not the shown track. For example, it is shown when playback is on track 3
     * while track 5 is displayed. The menu is invalidated only when the visibility actually
     * changes.
     */
    final void updateMenuItems() {
    	if (gotoCurrentItem != null) {
    		boolean currentVisible = gotoCurrentItem.isVisible();
			boolean showCurrent = (audioService != null 
					&& trackIndex != -1 
					&& isCurrentPlaying() 
					&& !(playlist != null && playlist.getCurrentIndex() == trackIndex));
			if (currentVisible != showCurrent) {
				gotoCurrentItem.setVisible(showCurrent);
				invalidateOptionsMenu();
			}
		}

    }

    private void showTotalTime(String duration) {
    	if (totalTimeText == null) {
			totalTimeText = (TextView)this.findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(duration);
		}
    }

    /**
     * Aligns the download, cancel and delete items with the cache. Download is shown for a remote,
     * uncached item that the cache allows to download; cancel is shown while the item is
     * DOWNLOADING; delete is shown for a downloadable item that is cached. Without a cache service
     * or a playlist, all three are hidden. invalidateOptionsMenu runs at most once, and only if
     * some visibility changed.
     */
    final void updateDownloadMenu() {
    	boolean invalidateMenu = false;
    	if (cacheService != null && playlist != null) {
    		String uri = this.getCurrentUrl();
    		AudioItem track = playlist.getItem(trackIndex);
    		boolean isRemote = false;
        	if (track != null)
        		isRemote = track.isDownloadable();
    		// isRemote ends up true only for a downloadable item that is not yet in the cache.
    		isRemote = isRemote && !cacheService.isCached(uri);

    		if (downloadItem != null) {
    			boolean currentVisible = downloadItem.isVisible();
    			boolean showDownload = isRemote && this.isDownloadable(uri);
    			if (currentVisible != showDownload) {
    				downloadItem.setVisible(showDownload);
    				invalidateMenu = true;
				}
    		}
    		if (cancelDownloadItem != null) {
    			boolean currentVisible = cancelDownloadItem.isVisible();
    			boolean showCancel = isRemote && (cacheService != null) && (cacheService.getStatus(uri) == CacheState.DOWNLOADING);
    			if (currentVisible != showCancel) {
    				cancelDownloadItem.setVisible(showCancel);
    				invalidateMenu = true;
				}
    		}
    		if (deleteItem != null) {
    			boolean currentVisible = deleteItem.isVisible();
    			boolean showDelete = track != null && track.isDownloadable() && cacheService.isCached(uri);
    			if (currentVisible != showDelete) {
    				deleteItem.setVisible(showDelete);
    				invalidateMenu = true;
				}
    		}
    	} else {
    		if (downloadItem != null) {
    			if (downloadItem.isVisible()) {
    				downloadItem.setVisible(false);
    				invalidateMenu = true;
				}
    		}
    		if (cancelDownloadItem != null) {
    			if (cancelDownloadItem.isVisible()) {
    				cancelDownloadItem.setVisible(false);
    				invalidateMenu = true;
				}
    		}
    		if (deleteItem != null) {
    			if (deleteItem.isVisible()) {
    				deleteItem.setVisible(false);
    				invalidateMenu = true;
				}
    		}
    	}
    	if (invalidateMenu) {
    		invalidateOptionsMenu();
    	}
    }
    
    final void showCurrentTime(String time) {
    	if (currentTimeText == null) {
			currentTimeText = (TextView)this.findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
    }

    /**
     * Finds the seek bar directly rather than through getSeekBar, with the same effect.
     */
    final void resetProgress() {
    	if (seekBar == null) {
			seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		showCurrentTime("0:00");
    }
    
    
    /**
     * Looks the seek bar up again on every call, because onStop clears the field. When the audio
     * service is prepared and on the shown track, the bar and both time labels follow the service,
     * and a position updater is scheduled while it plays. Otherwise the position stored in the
     * cache is shown. It then reattaches the seek listener and sets the buttons. It does nothing
     * when there is no seek bar or no bound audio service.
     */
    final void refreshPlaybackUi() {	
    	seekBar = (SeekBar)this.findViewById(R.id.seekbar);
    	if (seekBar != null && audioService != null) {
            boolean playingTrack = (playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex);
    		// When playback is on another track, the service's position would belong to that
    		// track, so the cached position for the shown track is used instead.
    		if (audioService.isPrepared() && playingTrack) {
	    		seekBar.setMax(audioService.getDuration());
	    		int position = audioService.getPosition(); 
	    		if (position > 0) {
	    			seekBar.setProgress(position);
	    			String time = TimeFormatter.formatTime(position);
	    			this.showCurrentTime(time);
	    		} else {
	    			seekBar.setProgress(0);
	    			this.showCurrentTime("0:00");
	    		}
	    		int duration = audioService.getDuration();
	    		if (duration > 0) {
	    			String length = TimeFormatter.formatTime(duration);
	    			this.showTotalTime(length);
	    		} else {
	    			this.showTotalTime("0:00");
	    		}
	    		if (audioService.isPlaying()) {
	    			// Posting on the seek bar runs positionUpdater on the UI thread after 1000 ms.
	    			seekBar.postDelayed(positionUpdater, 1000); 
	    		}
	    	} else {
		    	// get the position stored in the cache
				AudioItem track = null;
				if (playlist != null)
					track = playlist.getItem(trackIndex);
		    	if (cacheService != null && track != null) {
		    		int position = cacheService.getProgress(track.getUri());
		        	if (position > 0) {
		        		seekBar.setProgress(position);
		        		String time = TimeFormatter.formatTime(position);
		    			this.showCurrentTime(time);
		        	} else {
		        		seekBar.setProgress(0);
		        		this.showCurrentTime("0:00");
		        	}
		    	} else {
		    		// With no cached entry to read, only the bar is reset and the time label keeps
		    		// its text.
		    		seekBar.setProgress(0);
		    	}
	    	}
	    	seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
	    	// The buttons show pause only while the service is playing the shown track.
	    	boolean playing = audioService.isPlaying() && playingTrack;
	        this.updateButtons(playing);
    	}
    }

    /**
     * Starts the repeating task that blinks the current time while playback is paused.
     */
    final void showPaused() {
    	if (playbackTimer != null) {
    		playbackTimer.start();
    	}
	}

    /**
     * Stops the blinking and leaves the time label visible. It does nothing until currentTimeText
     * has been found.
     */
    final void showBuffering() {
    	if (playbackTimer != null && currentTimeText != null) {
    		playbackTimer.stop();
    		currentTimeText.setVisibility(View.VISIBLE);
    	}
	}
    
    /**
     * A single instance, so each postDelayed call posts the same runnable.
     */
    final Runnable positionUpdater = new ProgressUpdater3(this);
    
    // activity life cycle
    //////////////////////
    
    @Override
	public void onBackPressed() {
    	this.finish();
    }

	/**
	 * Handles the context menu ids 11 to 19 that onCreateContextMenu adds. These are plain
	 * numbers, not resources, so the two methods must use the same values.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        	// When the cache service is unbound, the download actions fall back to a DOWNLOAD
        	// intent. AUTOPLAY true makes the cache receiver start playback once the file arrives.
        	case 11:
        		// download and play track
        		if (cacheService != null) {
        			cacheService.startDownload(this.getCurrentUrl(), false, true);
        		} else {
        			Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
        			downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", this.getCurrentUrl());
        			downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
        			startService(downloadIntent);
        		}
        		Analytics.trackEvent("Podcast Episode", "Play", "Podcast2999");
        	    break;
        	case 12:
        		// download track
        		if (cacheService != null) {
        			cacheService.startDownload(this.getCurrentUrl(), false, false);
        		} else {
        			Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
        			downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", this.getCurrentUrl());
        			downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
        			startService(downloadIntent);
        		}
        		break;
        	case 13:
        		// cancel download
        		if (cacheService != null) {	
        			// Cancelling needs a bound cache service, and otherwise nothing happens.
        			cacheService.cancelDownload(this.getCurrentUrl());
        		}
        		break;
        	case 14:
        		// stream track
        		this.playItem(PlaybackMode.STREAM);
        		Analytics.trackEvent("Podcast Episode", "Play", "Podcast2999");
        		break;
        	case 15:
        		// play track using preferred mode
        		this.playItem(playMode);
        		Analytics.trackEvent("Podcast Episode", "Play", "Podcast2999");
        		break;
        	case 16:
        		// pause
        		if (this.isCurrentTrack()) {
        			this.pausePlayback();
        		}
        		break;
        	case 17:
        		// stop
        		if (this.isCurrentPlaying()) {
	    			Intent stopIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
	    			startService(stopIntent);
	    		}
        		break;
        	case 18:
        		// rewind
        		if (this.isCurrentPlaying()) {
        			// Rewind seeks the service's current track and clears that track's stored
        			// progress. It moves this screen's seek bar only when that track is the one
        			// shown.
        			audioService.seekTo(0);
        	    	if (cacheService != null) {
        				if (playlist != null) {
        					AudioItem track = playlist.getCurrentItem();
        					if (track != null) {
        						cacheService.setProgress(track.getUri(), 0);
        					}
        				}
        			}
    	    		if (this.getSeekBar() != null && this.isCurrentTrack()) {
    	    			seekBar.setProgress(0);
    	    			this.showCurrentTime("0:00");
    	    		}
        		}
        		break;
        	case 19:
        		// delete
        		if (cacheService != null) {	
        			// Delete goes through the cache service when it is bound, or through a DELETE
        			// intent that starts the service.
        			cacheService.deleteItem(this.getCurrentUrl());
        		} else {
	    			Intent deleteIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
	    			deleteIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", this.getCurrentUrl());
	     			startService(deleteIntent);
	    		}
        		break;
        	default:
        		result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up the buttons, which are also registered for the context menu, along with the title
     * and background. It then picks the track: the saved "Track" index first, otherwise the
     * intent's TRACK_INDEX. Both paths require a playlist, and onStart repeats the choice after
     * reading it.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.podcast_episode_podcast2999);
        Analytics.startSession((Context)this);

        if (playButton == null)
        	playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
        if (buttonsLayout == null)
			buttonsLayout = findViewById(R.id.buttons);
		if (buttonsLayout != null) {
			registerForContextMenu(buttonsLayout);
		}

		// The index is looked up only once per instance.
		if (this.themeIndex == -1) {
			this.themeIndex = ActionBarHelper.indexOfActivity(this, "com.mivorio.dev2392.app217365.Podcast2999");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setActionBarTitle(actionBar);
			if (this.themeIndex >= 0) {
				ActionBarHelper.getActivityTitle(this, this.themeIndex);
				ActionBarHelper.setActionBarTitle(actionBar);
			}  else {
				this.getString(R.string.app_name); 
				ActionBarHelper.setActionBarTitle(actionBar);
			}
		}
		
		backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.podcast2999_background_image);
		}
		
		if (icicle != null) {
			// getInt returns 0 when "Track" is missing. onSaveInstanceState stores -1 when no
			// track was shown.
			this.trackIndex = icicle.getInt("Track");
			if (playlist != null) {
				if (this.trackIndex != -1){
					this.showTrack(this.trackIndex);
				}
			}
		} 
		// Use the current track from the intent...
		if (playlist != null && this.trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				// The intent's playlist replaces the current one before the track is shown, so the
				// index refers to that playlist.
				int index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = intent.getParcelableExtra("PLAYLIST");
				this.showTrack(index);
			}
		}
		AdManager.showBanner(this);	
        // The volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
	
	/**
	 * Builds the play and download menu for the shown track from the current service state. Local
	 * or cached items get play, pause, stop, rewind and delete as they apply. Remote uncached
	 * items get download, cancel, stream, pause, stop and rewind. Nothing is added unless a cache
	 * service is bound and a playlist exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
	       	if (cacheService != null && playlist != null) {
	    		AudioItem track = playlist.getItem(trackIndex);
				boolean remoteUrl = false;
				if (track != null)
					remoteUrl = track.isDownloadable();
				
	       		if (!remoteUrl || cacheService.isCached(this.getCurrentUrl())) {
	       			if (audioService != null) {
						if (!this.isCurrentTrack() || !audioService.isPlaying()) {
				    		Podcast2999_Episode.addMenuItem(menu, 15, R.string.podcast_context_menu_play);
				    	}
						if (this.isCurrentTrack() && audioService.isPlaying()) {
				    		Podcast2999_Episode.addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
		    			}
		    			if (this.isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
				    		Podcast2999_Episode.addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
		    			}
					} else if (!this.isCurrentTrack() || !audioService.isPlaying()) {
			    		Podcast2999_Episode.addMenuItem(menu, 15, R.string.podcast_context_menu_play);
					}
	    			// Rewind is offered only once the seek bar has moved past 0.
	    			if (seekBar != null && seekBar.getProgress() > 0) {
	    				Podcast2999_Episode.addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
	    			}
	    			if (cacheService.isCached(this.getCurrentUrl())) {
	    				Podcast2999_Episode.addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
	    			}
	    		} else {
	    			if (this.isDownloadable(this.getCurrentUrl())) {
		    			Podcast2999_Episode.addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
		    			Podcast2999_Episode.addMenuItem(menu, 12, R.string.podcast_context_menu_download);
		    		}
	    			if (this.isQueuedOrDownloading(this.getCurrentUrl())) {
	    				Podcast2999_Episode.addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
	    			}
	    			// offer streaming unless the file is already streaming, downloading, downloaded or in playback
	    			CacheState status = cacheService.getStatus(this.getCurrentUrl());
	    			boolean streamable = status != CacheState.STREAMING
	    					&& status != CacheState.DOWNLOADING
	    					&& status != CacheState.DOWNLOADED
	    					&& status != CacheState.PLAYING
	    					&& status != CacheState.PAUSED;
	    			if (streamable) {
	    				Podcast2999_Episode.addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
	    			}
		    		// isCurrentTrack checks audioService for null first, so isPlaying is called
		    		// only on a bound service.
		    		if (this.isCurrentTrack() && audioService.isPlaying()) {
	    				Podcast2999_Episode.addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
	    			}
	    			if (this.isCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
	    				Podcast2999_Episode.addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
	    			}
		    	
		    		if (seekBar != null && seekBar.getProgress() > 0) {
	    				Podcast2999_Episode.addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
	    			}
	    		}
	    	}
		}
    }

	/**
	 * Dialog id 0 is the about dialog, and every other id is handled by the superclass.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        switch(id) {
        case 0:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

	 /**
	  * Inflates the menu and keeps references to the items that other methods toggle. With sharing
	  * enabled, it builds the share text as listening_to, then the title, then artist, album and
	  * date in parentheses, then the URI, leaving out any missing part. For example, title T with
	  * album A and date D gives "<listening_to> T (A, D) <uri>".
	  */
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = this.getSupportMenuInflater();
	        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
	        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
	        downloadItem = menu.findItem(R.id.download);
	        cancelDownloadItem = menu.findItem(R.id.cancel_download);
	        deleteItem = menu.findItem(R.id.delete);
	        if (this.shareEnabled) {
		        MenuItem shareItem = menu.findItem(R.id.share);
		        if (shareItem != null) {
		        	ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
		        	actionProvider.setShareHistoryFileName("share_history.xml");
		        	
		            // Create an intent with a MIME type and pre-filled with some data
		            String shareText = "";
		            String listeningTo = this.getString(R.string.listening_to);
		            String shareSubject = getTitle().toString();
		    		if (playlist != null) {
		        		AudioItem track = playlist.getItem(trackIndex);
		    			if (track != null) {
		    				shareText = listeningTo + " " + track.getTitle();
     	    				String artist = track.getArtist();
     	    				String album = track.getAlbum();  
     	    				String pubDate = track.getPubDate();  
     	    				boolean haveArtist = artist != null && artist.length() > 0;
     	    				boolean haveAlbum = album != null && album.length() > 0;
     	    				boolean havePubDate = pubDate != null && pubDate.length() > 0;
     	    				// The parenthesis opens only if at least one part exists. Each later
     	    				// part is prefixed with ", " only when a part comes before it.
     	    				if (haveArtist || haveAlbum || havePubDate) {
     	    					shareText += " (";
	  	    						if (haveArtist) {
	  	    							shareText += artist;
	  	    							if (haveAlbum) {
	  	    								shareText += ", " + album;
	  	    							}
	  	    							if (havePubDate) {
	  	    								Date date = DateParser.parse(pubDate);
	  	    								if (date != null) {
	  	    									shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
	 	    								}
	  	    							}
	  	    						} else if (haveAlbum) {
	  	    							shareText += album;
	  	    							if (havePubDate) {
	  	    								Date date = DateParser.parse(pubDate);
	  	    								if (date != null) {
	  	    									shareText += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
	 	    								}
	  	    							}
	  	    						} else if (havePubDate) {
	  	    							Date date = DateParser.parse(pubDate);
	  	    							if (date != null) {
	  	    								shareText += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
	  	    							}
	  	    						}
	  	    						shareText += ")";
	  	    				}
		    				shareText += " " + track.getUri();
		    			}
		    		} else {
		    			// otherwise just report name of podcast
		    			shareText = listeningTo + " " + shareSubject;
		    		}

		            
		    		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    		shareIntent.setType("text/plain");
		    		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		    		actionProvider.setShareIntent(shareIntent);
		        }
	        } else {
	        	// Without sharing, the item is removed from this menu instance.
	        	menu.removeItem(R.id.share);
	        }
	        
			// ActionBarHelper adds its own items after the episode items are in place.
			ActionBarHelper.inflateOptionsMenu(inflater, menu);
	        
	        return super.onCreateOptionsMenu(menu);
	    }

	 /**
	  * Stops the blink timer and drops the background image's drawables and the view reference, so
	  * the image can be freed.
	  */
	 @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	if (playbackTimer != null) {
	    		playbackTimer.stop();
	    	}
	    	if (backgroundImage != null) {
				backgroundImage.setImageDrawable(null);
				backgroundImage.setBackgroundDrawable(null);
				backgroundImage = null;
			}
	    }

	/**
	 * Keeps the current playlist when the new intent has none, and shows the new TRACK_INDEX only
	 * when one is given. setIntent makes later getIntent calls, including onStart's, see this
	 * intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			this.setIntent(intent);
			Playlist parcelable = intent.getParcelableExtra("PLAYLIST");
			if (parcelable != null) {
				playlist = (Playlist)parcelable;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				this.showTrack(index);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;
		Intent intent;
        switch (item.getItemId()) {
   	    // The options items reuse the context menu's logic but keep their own copies of it.
   	    case R.id.preferences:
   	    	intent = new Intent(this, PodcastPreferences.class);
   	    	startActivity(intent);
	        break;
	    case R.id.stop:
	    	if (this.isCurrentPlaying()) {
    			Intent stopIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
    			startService(stopIntent);
    		}
	        break;
	    case R.id.download:
    		// download track
    		if (cacheService != null) {
    			cacheService.startDownload(this.getCurrentUrl(), false, false);
    		} else {
    			Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
    			downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", this.getCurrentUrl());
    			downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
    			startService(downloadIntent);
    		}
    		break;
	    case R.id.cancel_download:
    		// cancel download
    		if (cacheService != null) {
    			cacheService.cancelDownload(this.getCurrentUrl());
    		}
    		break;
	    // Shows the playlist's current index. It toasts instead when that index is -1 or when
	    // there is no playlist.
	    case R.id.goto_current_track:
	    	// go to current playing track
	    	if (playlist != null) {
	    		int current = playlist.getCurrentIndex();
	    		if (current != -1) {
	    			this.showTrack(current);
	    		} else {
					Toast.makeText(this, 
							R.string.error_no_current_track, 
							Toast.LENGTH_LONG).show();
				}		
			}  else {
				Toast.makeText(this, 
						R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}		
    		break;
	    case R.id.rewind:
	    	// start current playing track from beginning
	    	if (this.isCurrentPlaying()) {
    			audioService.seekTo(0);
    	    	if (cacheService != null) {
    				if (playlist != null) {
    					AudioItem track = playlist.getCurrentItem();
    					if (track != null) {
    						cacheService.setProgress(track.getUri(), 0);
    					}
    				}
    			}
	    		if (this.getSeekBar() != null && this.isCurrentTrack()) {
	    			seekBar.setProgress(0);
	    			this.showCurrentTime("0:00");
	    		}
    		}
	        break;
	    case R.id.delete:
    		// delete downloaded file from cache
    		if (cacheService != null) {	
    			cacheService.deleteItem(this.getCurrentUrl());
    		} else {
    			Intent deleteIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
    			deleteIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", this.getCurrentUrl());
 	    		startService(deleteIntent);
    		}
    		break;
	    default:
	    	// Items that ActionBarHelper handles count as handled here, and all others go to the
	    	// superclass.
	    	if (!ActionBarHelper.handleOptionsItem(this, item))
	    		result = super.onOptionsItemSelected(item);
        	break;
        }
		return result;
	}

	/**
	 * Ads are torn down on pause and brought back in onResume.
	 */
	@Override
    protected void onPause() {
        super.onPause();

        AdManager.preloadInterstitial();
        AdManager.destroyAds();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        switch(id) {
        case 0:
            AboutDialogHelper.refreshAnalyticsNotice(dialog);
        }
	}
	
	/**
	 * Recomputes the visibility of the go-to-current, download, cancel and delete items each time
	 * the menu is shown. Here cancel is shown for QUEUED as well as DOWNLOADING, as in the context
	 * menu.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {

		if (gotoCurrentItem != null) {
	        if (playlist != null && audioService != null) {
	        	boolean playing = playlist.matches(audioService.getPlaylist());
	        	int currentTrack = playlist.getCurrentIndex(); 
	        	// For example, a current index of 2 while track 4 is shown makes the item visible.
	        	// A current index of -1, or one equal to trackIndex, hides it.
	        	gotoCurrentItem.setVisible(playing && currentTrack != -1 && currentTrack != trackIndex);
	        } else {
	        	gotoCurrentItem.setVisible(false);
		    }
		}
		if (cacheService != null && playlist != null) {
        	String uri = this.getCurrentUrl();
        	AudioItem track = playlist.getItem(trackIndex);
        	boolean remote = false;
        	if (track != null)
        		remote = track.isDownloadable();
        	remote = remote && !cacheService.isCached(uri);

        	if (downloadItem != null) {
        		downloadItem.setVisible(remote && this.isDownloadable(uri));
        	}
        	if (cancelDownloadItem != null) {
        		cancelDownloadItem.setVisible(remote && this.isQueuedOrDownloading(uri));
        	}
        	if (deleteItem != null) {
        		deleteItem.setVisible(track != null && track.isDownloadable() && cacheService.isCached(uri));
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

    /**
     * Saves only the track index, because the playlist is read again from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);

        icicle.putInt("Track", trackIndex);
    }
    
	/**
	 * Reads the playlist and track and the playback mode. It binds both services unless a bind is
	 * already pending or done, and registers the three receivers, each only if it is not already
	 * registered. onStop undoes the bindings and the receivers, so they exist only while the
	 * activity is visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.showInterstitial(this);
		// take the playlist from the intent if none is set yet
		if (playlist == null) {
			playlist = this.getIntent().getParcelableExtra("PLAYLIST");
		}
		
		if (playlist != null) {
			// use the current track from last time if there is one
			if (trackIndex != -1) {
				this.showTrack(trackIndex);
			// otherwise use the current track from the intent...
			} else {
				Intent intent = getIntent();
				if (intent != null)	{
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						this.showTrack(index);
					}	
				}
			}
		}
		
		playMode = PodcastPreferences.getPlaybackMode(this);
		
    	// bind to Audio service
		if (!this.audioServiceBound && !this.audioServiceBinding) {
			this.audioServiceBinding = true;
			Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
			// PLAYER_TYPE 2 identifies this screen's player, the same value used in the play
			// intents and checked by AudioServiceReceiver.
			playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
			bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!this.cacheServiceBound && !this.cacheServiceBinding) {
			this.cacheServiceBinding = true;
	    	Intent intent2 = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
	    	bindService(intent2, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (this.audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioReceiver = new Podcast2999_Episode$AudioServiceReceiver(this);
			if (this.audioReceiver != null) {
				this.registerReceiver(audioReceiver, filter);
			}
		}
		if (this.downloadReceiver == null) {
			// The FileDownloader filter also takes DOWNLOADED, but FileDownloaderReceiver has no
			// branch for that action.
			IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.downloadReceiver = new Podcast2999_Episode$FileDownloaderReceiver(this);
			if (this.downloadReceiver != null) {
				this.registerReceiver(downloadReceiver, filter);
			}
		}
		if (this.cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.cacheReceiver = new Podcast2999_Episode$AudioCacheServiceReceiver(this);
			if (this.cacheReceiver != null) {
				this.registerReceiver(cacheReceiver, filter);
			}
		}

		// Runs right after the bind requests. If audioService is still null at that point, the
		// call does nothing.
		refreshPlaybackUi();
		
		Analytics.startPageTracking(this, "Podcast Episode");
 	}

	/**
	 * Saves the cache under the same file name the cache receiver checks for LOADED. It then
	 * unbinds both services, unregisters all three receivers and clears the service references.
	 * The flags are reset so the next onStart binds again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// save the cache state
		if (cacheService != null) {
			cacheService.saveCache("Podcast2999_cache.dat");
		} else {
			Intent cacheIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE");
			cacheIntent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", "Podcast2999_cache.dat");
			startService(cacheIntent);
		}
		if (this.audioServiceBound || this.audioServiceBinding) {
			this.unbindService(audioConnection);
			this.audioServiceBound = false;
			this.audioServiceBinding = false;
			this.audioService = null;
		}
		if (this.cacheServiceBound || this.cacheServiceBinding) {
			this.unbindService(cacheConnection);
			this.cacheServiceBound = false;
			this.cacheServiceBinding = false;
			this.cacheService = null;
		}
		if (this.audioReceiver != null) {
			this.unregisterReceiver(this.audioReceiver);
			this.audioReceiver = null;
		}
		if (this.downloadReceiver != null) {
			this.unregisterReceiver(this.downloadReceiver);
			this.downloadReceiver = null;
		}
		if (this.cacheReceiver != null) {
			this.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}
		// The cached view references are cleared and looked up again on next use.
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
