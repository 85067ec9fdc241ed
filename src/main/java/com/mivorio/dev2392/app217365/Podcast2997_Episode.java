/*
 * Shows one episode of a podcast playlist and lets the user play, stream, download, cancel, rewind
 * and delete it. The activity binds to an audio player service and an audio cache service in
 * onStart and releases both, together with its three broadcast receivers, in onStop. The receivers
 * feed service events back through package-private fields and methods such as updateStatus,
 * updateMenuItems and syncPlayback. The shown episode is identified by playlist and
 * currentTrackIndex, from which getCurrentUrl derives the URL that most service calls and the
 * receivers' checks use. The cache service keeps a CacheState and a playback position per URL,
 * which showTrack and syncPlayback read back to rebuild the screen.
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

/**
 * Extends SherlockActivity, so the options menu uses ActionBarSherlock's Menu and MenuItem while
 * the context menu uses the platform's android.view.MenuItem.
 */
public class Podcast2997_Episode extends SherlockActivity {
	/**
	 * True between the audio connection being established and onStop. onStop unbinds when this
	 * or the binding flag is set.
	 */
	boolean audioServiceBound;
    /**
     * Set while a bindService call for the audio service is outstanding; with audioServiceBound it
     * keeps onStart from binding again, and onStop clears it.
     */
    private boolean audioServiceBinding;
    /**
     * Same role as audioServiceBinding, for the cache service connection.
     */
    private boolean cacheServiceBinding;
    /**
     * Null whenever the audio service is not bound; onStop sets it back to null.
     */
    AudioService audioService;
    /**
     * Null whenever the cache service is not bound; most cache-dependent menus and states fall
     * back to hidden or NONE while it is null.
     */
    AudioCacheService cacheService;
    /**
     * Found lazily by the receivers and shared with them; stays null if the layout has no
     * download_progress view.
     */
    ProgressBar downloadProgress;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * Bound flag for the cache connection; onStop unbinds when this or cacheServiceBinding is set.
     */
    boolean cacheServiceBound;
    TextView currentTimeText;
    /**
     * Each receiver field is created and registered in onStart only while null, and set to null
     * after unregistering in onStop, so one instance of each is registered per start.
     */
    private Podcast2997_Episode$AudioCacheServiceReceiver cacheReceiver;
    private MenuItem deleteItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem gotoCurrentItem;
    private TextView statusText;
    private TextView totalTimeText;
    /**
     * Never assigned elsewhere, so onCreateOptionsMenu removes the share item.
     */
    private boolean shareEnabled = false;
    private Podcast2997_Episode$AudioServiceReceiver audioReceiver;
    private Podcast2997_Episode$FileDownloaderReceiver downloadReceiver;
    /**
     * Index into playlist of the episode on screen; -1 means none chosen yet. onSaveInstanceState
     * stores it under "Track".
     */
    int currentTrackIndex = -1;
    
    /**
     * Looks the seek bar up once and keeps it; onStop clears the field so the next call looks it
     * up again.
     */
    final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns the cache service's stored state for url unless that is NONE or the service is
	 * unbound; then fallback. Example: stored DOWNLOADED with fallback PLAYING gives DOWNLOADED;
	 * an unbound cache gives PLAYING.
	 */
	final CacheState resolveStatus(String url, CacheState fallback) {
        CacheState status =
        		(cacheService != null) ? cacheService.getStatus(url)
        		: CacheState.NONE;
        return (status == CacheState.NONE) ? fallback : status;
    }
    
    /**
     * Skips ids already present, so asking twice for one id leaves a single entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int titleResId) {
    	if (menu.findItem(id) == null) {
    		menu.add(0, id, 0, titleResId);
    	}
    }
    
    /**
     * Makes index the current track and fills the title, track counter, date, description and
     * artist views, then restores status, saved position, duration and menus from the cache
     * service, and finally aligns the controls with the audio service's state. An index with no
     * playlist item leaves everything unchanged, including currentTrackIndex.
     */
    void showTrack(int index) {
    	if (playlist != null) {
	    	AudioItem item = playlist.getItem(index);
	    	if (item != null) {
	    		currentTrackIndex = index;
	    	
		    	String title = item.getTitle();
		    	String desc = item.getDescription();
		    	String date;
		    	
		        // A parsable date becomes a span relative to now with minute granularity and
		        // abbreviated units; an unparsable one is shown as the raw text, and an empty one
		        // hides the date view.
		        if (item.getPubDate() != null && item.getPubDate().length() > 0) {
					Date publishedAt = DateParser.parse(item.getPubDate());
					Date now = new Date();
					if (publishedAt != null) {
			    		date = DateUtils.getRelativeTimeSpanString(publishedAt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();							    			    		
					} else {
			    		date = item.getPubDate();
					}
		        } else {
		        	date = "";
		        }
		    	
		    	TextView titleView = (TextView) findViewById(R.id.title_text);
		    	if (titleView != null) {
		    		titleView.setText(title);
		    	}
		    	TextView trackText = (TextView) findViewById(R.id.track_text);
		    	if (currentTrackIndex != -1 && playlist != null) {
		    		// The counter is one-based: index 0 in a 12-item playlist passes 1 and 12 to
		    		// the x_of_y string.
		    		String trackName = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
			    	if (trackText != null) {
			    		trackText.setText(trackName);
			    		trackText.setVisibility(View.VISIBLE);
			    	}
		    	} else {
		    		if (trackText != null) {
		    			trackText.setVisibility(View.GONE);
		    		}
		    	}
		    	TextView dateText = (TextView)findViewById( R.id.date_text );
		    	if (date != null && date.length() > 0) {
		    		if (dateText != null) {
		    			dateText.setText(date);
		    			dateText.setVisibility(View.VISIBLE);
		    		}
				} else {
		    		if (dateText != null) {
		    			dateText.setVisibility(View.GONE);
		    		}
				}
		    	TextView descText = (TextView)findViewById( R.id.description_text );
		    	if (descText != null) {
			    	if (desc != null) {
			    		descText.setText(desc);
			    	} else {
			    		descText.setText(getString(R.string.no_description));
			    	}
		    	}
		    	String artist = "";
		    	TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		    	View artistLine = (View)findViewById(R.id.artist_line);
		    	TextView artistText = (TextView)findViewById( R.id.artist_text );
		    	// artist is the empty string here, so the else branch runs and the artist heading,
		    	// line and text are hidden.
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
		    	// Status comes from the cache first; the audio service block below may overwrite
		    	// it while the player is bound.
		    	refreshStatus(item.getUri());
		    	
	    		// The saved position moves the seek bar only when it is above 0.
	    		restoreProgress(item.getUri());
	    		
	    		// Duration is in seconds while the seek bar counts milliseconds, so 90 s gives a
	    		// max of 90000.
	    		if (item.getDuration() > 0) {
	    			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
	    			if (getSeekBar() != null) {
	    				seekBar.setMax(item.getDuration()*1000);
	    			}
	    		}
		    	updateGotoItem();
	    		updateMenuItems();
	    		
		    	// Mirrors the STATE_CHANGED handling in the audio receiver, so opening a track
		    	// while the player runs shows the same controls and status.
		    	if (audioService != null) {
		    		updateControls(audioService.isPlaying());
	    			PlayerState state = audioService.getPlayerState();
	    			if (state == PlayerState.Playing) {
	    				syncPlayback();
	    				stopBlinking();
	    				updateStatus(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
	    			} else if (state == PlayerState.Paused) {
	    				startBlinking();
	    				updateStatus(CacheState.PAUSED);
	    			} else if (state == PlayerState.Stopped) {
	    				resetProgress();
	    				stopBlinking();
	    				updateStatus(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
	    			} else if (state == PlayerState.Preparing) {
	    				stopBlinking();
	    				if (playlist != null) {
	    					AudioItem currentItem = playlist.getItem(currentTrackIndex);
		    				if (currentItem != null && currentItem.isDownloadable() && (cacheService == null || !cacheService.isCached(currentItem.getUri()))) {
		    					setStatusText(getString(R.string.buffering));
		    				}
	    				}
	    			}
		    	}
				Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")", "Show Track", title);
	    	}
    	}
    }
    
    /**
     * The intent is always started so the service acts on it; if the service is not yet bound it
     * is also bound with the same intent, otherwise syncPlayback updates the screen at once.
     */
    void startAudioService(Intent intent) {
    	startService(intent);
    	if (!audioServiceBound){
    		audioServiceBinding = true;
    		bindService(intent, audioConnection, BIND_AUTO_CREATE);
    	} else {
    		syncPlayback();
    	}
    }
    
    /**
     * STOPPED and READY clear the status text; every other state shows its label. The view is
     * looked up lazily because onStop clears the field.
     */
    void updateStatus(CacheState status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null ) {
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

    /**
     * Chooses how to play the shown track. Local and asset items play directly. A remote,
     * downloadable, non-live item plays from the cache if cached, streams when playMode is STREAM,
     * or otherwise starts a download with the same arguments as the context menu's Download and
     * play entry. Nothing happens without a playlist, with an invalid index, or for live or
     * non-downloadable remote items.
     */
    void playWithMode(PlaybackMode playMode) {
    	if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
			// The playlist is handed to the bound player and the player is reset before the PLAY
			// intent arrives, so the intent's TRACK_INDEX refers to this playlist.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setActive(true);
			}
			AudioItem currentItem = playlist.getItem(currentTrackIndex);
    		if (currentItem != null) {
				if (currentItem.isLocal() || currentItem.isAsset()) {
					Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrackIndex);
					intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					// Playback starts from the seek bar's position, which is also stored in the
					// cache so reopening the track restores it.
					int position = getSeekPosition();
					intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", position);
					if (cacheService != null) {
						cacheService.setProgress(currentItem.getUri(), position);
					}
					updateStatus(CacheState.PLAYING);
					startAudioService(intent);
				} else {
		            if (!currentItem.isLiveStream() && currentItem.isDownloadable()) {
						if (cacheService == null) {
							Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
						} else {
				        	if (cacheService.isCached(currentItem.getUri())) {
								Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
								intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrackIndex);
								intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
								int position = getSeekPosition();
								intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", position);
				        		cacheService.setProgress(currentItem.getUri(), position);
				        		// Shows STREAMING if the player is already streaming this same
				        		// episode, otherwise PLAYING.
				        		if (audioService != null && isCurrentEpisode(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {				        			
									updateStatus(CacheState.STREAMING);
				        		} else {
									updateStatus(CacheState.PLAYING);
				        		}
								startAudioService(intent);
				        	} else if (playMode == PlaybackMode.STREAM) {
								Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
								intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrackIndex);
								intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
								int position = getSeekPosition();
								intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", position);
				        		cacheService.setProgress(currentItem.getUri(), position);
				        		// The reverse of the cached case: shows PLAYING only if the player
				        		// already plays this episode from a local file.
				        		if (audioService != null && isCurrentEpisode(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {				        			
									updateStatus(CacheState.PLAYING);
				        		} else {
									updateStatus(CacheState.STREAMING);
				        		}
								startAudioService(intent);
				        	} else if (isDownloadable(currentItem.getUri())) {
				        		String url = currentItem.getUri();
				        		if (url != null && url.length() > 0) {
				        			// Start the download.
									if (StorageUtils.isExternalStorageAvailable()) {
										int position = getSeekPosition();
						        		cacheService.setProgress(currentItem.getUri(), position);
										// A false result only shows a toast; nothing is retried.
										boolean started = cacheService.startDownload(url, false, true);
										if (started == false) {
											Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();											
										}
									} else {
										Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();										
									}
				        		}
				        	}
						}
					}
				}
			}
    	}
    }

	@Override
	public void onBackPressed() {
	    // Back closes this screen directly instead of using the default handling.
	    finish();
	}

	/**
	 * Handles ids 11 to 19, the ones onCreateContextMenu adds; any other id goes to the
	 * superclass. When the cache service is not bound yet, download and delete fall back to
	 * starting the cache service with an intent that carries FROM_URI and, for downloads,
	 * AUTOPLAY.
	 */
	@Override public boolean onContextItemSelected(android.view.MenuItem item) {
	    boolean success = true;
	    switch (item.getItemId()) {
			case 11: {
				// Download and play
		        if (cacheService != null) {
		        	cacheService.startDownload(getCurrentUrl(), false, true);
		        } else {
					Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
					downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
					startService(downloadIntent);
		        }
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast2997");
				break;
			}
			case 12: {
				// Download
		        if (cacheService != null) {
		        	cacheService.startDownload(getCurrentUrl(), false, false);
		        } else {
					Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
					downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
					startService(downloadIntent);
		        }
				break;
			}
			case 13: {
				// Cancel download
		        if (cacheService != null) {
		        	// Cancelling needs the bound cache service; without it this choice does
		        	// nothing.
		        	cacheService.cancelDownload(getCurrentUrl());
		        }
				break;
			}
			case 14: {
				// Stream
				playWithMode(PlaybackMode.STREAM);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast2997");
				break;
			}
			case 15: {
				// Play in the preferred mode
				playWithMode(playMode);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast2997");
				break;
			}
			case 16: {
				// Pause
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
			}
			case 17: {
				// If the player is active on this playlist, stop it.
				boolean active = isServiceOnPlaylist();
				if (active) {
					Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
					startService(intent);
				}
				break;
			}
			case 18: {
				// If the player is active on this playlist, rewind it.
				boolean active = isServiceOnPlaylist();
				if (active) {
					// The player is rewound whenever it uses this playlist; the saved position is
					// reset for the playlist's current item, and the seek bar only when that is
					// the shown track.
					audioService.seekTo(0);
			        if (cacheService != null && playlist != null) {
			        	AudioItem selectedItem = playlist.getCurrentItem();
			        	if (selectedItem != null) {
			        		cacheService.setProgress(selectedItem.getUri(), 0);	
			        	}
			        }
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			}
			case 19: {
				// Delete the downloaded file
				if (cacheService != null) {
					cacheService.deleteItem(getCurrentUrl());
				} else {
					Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				break;
			}
			default: {
				success = super.onContextItemSelected(item);
			}
	    }
	    return success;
	}
	
	boolean resumePending; 
	/**
	 * -1 until onCreate looks it up with ActionBarHelper.indexOfActivity; a negative result takes
	 * the else branch there.
	 */
	int themeId = -1;
	/**
	 * Taken from the PLAYLIST extra of the starting intent in onStart, or of a later intent in
	 * onNewIntent.
	 */
	Playlist playlist = null;

	/**
	 * Builds the layout and wires the play, pause and buttons views to click listeners and to the
	 * context menu; service binding happens in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Inflate our UI from its XML layout description.
	    setContentView(R.layout.podcast_episode_podcast2997);	    	    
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
			buttonsView = (View) findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		if (themeId == -1) {
		    themeId = ActionBarHelper.indexOfActivity(this, "com.mivorio.dev2392.app217365.Podcast2997");
		}
		ActionBar actionBar = getSupportActionBar();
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
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.podcast2997_background_image);
		}
        if (savedInstanceState != null) {
        	// Restores the index saved by onSaveInstanceState, so onStart shows the same track
        	// instead of the intent's TRACK_INDEX.
        	currentTrackIndex = savedInstanceState.getInt("Track");
        	if (playlist != null && currentTrackIndex != -1) {
        		showTrack(currentTrackIndex);
        	}
        }
        if (playlist != null && currentTrackIndex == -1) {
        	Intent intent = this.getIntent();
        	if (intent != null) {
	        	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	        	playlist = intent.getParcelableExtra("PLAYLIST");
	        	showTrack(trackIndex);
	        }
        }
		AdManager.showBanner(this);
		// prepare the hardware volume controls to be used
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Rebuilds the menu from the current cache and player state each time it opens; items appear
	 * only while both the cache service and a playlist exist. A downloadable episode not yet
	 * cached gets download, cancel, stream, pause and stop entries as its state allows; any other
	 * episode gets play, pause and stop. Rewind needs a seek bar past 0, and delete needs the URL
	 * to be cached.
	 */
	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    if (menu != null) {
	        menu.setHeaderTitle(R.string.audio_context_menu_title);
	        if (cacheService != null && playlist != null) {
	        	AudioItem item = playlist.getItem(currentTrackIndex);
        		if (item != null && item.isDownloadable() && !cacheService.isCached( getCurrentUrl())) {
					if (isDownloadable(getCurrentUrl())) {
	        			addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
	        			addMenuItem(menu, 12, R.string.podcast_context_menu_download);
	        		}
					if (isQueuedOrDownloading(getCurrentUrl())) {
	        			addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
	        		}
	        		String url = getCurrentUrl();
	        		// Streaming is offered only while the episode isn't already streaming, downloading, downloaded, playing or paused.
	        		boolean outOfCache = false;
	        		if (cacheService != null) {
	        			CacheState status = cacheService.getStatus(url);
	        			// Example: status NONE or CANCELLED offers streaming, while DOWNLOADING or
	        			// PAUSED does not.
	        			outOfCache = (status != CacheState.STREAMING)
	        							&& (status != CacheState.DOWNLOADING)
	        							&& (status != CacheState.DOWNLOADED)
	        							&& (status != CacheState.PLAYING)
	        							&& (status != CacheState.PAUSED);
	        		}

	        		if (outOfCache) {
	        			addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
	        		}
	        		// isCurrentTrackActive is false while the audio service is null, so the
	        		// audioService calls after it run only when bound.
	        		if (isCurrentTrackActive() && audioService.isPlaying()) {
	        			addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
	        		}
	        		if (isCurrentTrackActive() && (audioService.isPlaying()
	        				|| audioService.isPaused())) {
	        			addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
	        		}
        		} else {
				    if (audioService != null) {
			    		if (!isCurrentTrackActive() || !audioService.isPlaying()) {
			    			addMenuItem(menu, 15, R.string.podcast_context_menu_play);
			    		}
		        		if (isCurrentTrackActive() && audioService.isPlaying()) {
		        			addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
		        		}
		        		if (isCurrentTrackActive() && (audioService.isPlaying()
		        				|| audioService.isPaused())) {
		        			addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
		        		}
				    } else {
		        		// audioService is null here, so isCurrentTrackActive is false and play is
		        		// always offered.
		        		if (!isCurrentTrackActive() || !audioService.isPlaying()) {
		    				addMenuItem(menu, 15, R.string.podcast_context_menu_play);
		    			}
				    }
        		}
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
				}
	    		if (cacheService.isCached(getCurrentUrl())) {
	    			addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
	    		}
			}
	    }
	}
    
	@Override 
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0 : {
				dialog = AboutDialogHelper.createAboutDialog(this);
				break;
			}
			default : {
				dialog = super.onCreateDialog(id);
			}
		}
		return dialog;
	}
	    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
		        // Fetch and store ShareActionProvider
	            ShareActionProvider  actionProvider = (ShareActionProvider) shareItem.getActionProvider();
	            actionProvider.setShareHistoryFileName("share_history.xml");
	            String shareText = "";
	            String text = getString( R.string.listening_to );
	            String title = getTitle().toString();
	            if (playlist != null) {
		            AudioItem item = playlist.getItem(currentTrackIndex);
		            if (item != null) {
		            	// Example: title T, artist A, no album and a parsable date D give the
		            	// listening_to text, then " T (A, D) " and the item's URI.
		            	text += " " + item.getTitle();
		            	String artist = item.getArtist();
		            	String album = item.getAlbum();
		            	String published = item.getPubDate();
		            	boolean hasArtist = artist != null && artist.length() > 0;
		            	boolean hasAlbum = album != null && album.length() > 0;
		            	boolean hasPublished = published != null && published.length() > 0;
		            	if (hasArtist || hasAlbum || hasPublished) {
			            	text += " (";
			            	if (hasArtist) {
			            		text += artist;
				            	if (hasAlbum) {
				            		text += ", " + album;
				            	}
				            	if (hasPublished) {
									Date publishedAt = DateParser.parse(published);
									if (publishedAt != null) {
					            		text += ", " + DateUtils.formatDateTime(this, publishedAt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);											
									}
				            	}
			            	} else if (hasAlbum) {
			            		text += album;
				            	if (hasPublished) {
									Date publishedAt = DateParser.parse(published);
									if (publishedAt != null) {
					            		text += ", " + DateUtils.formatDateTime(this, publishedAt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);									
									}
				            	}
			            	} else if (hasPublished) {
								Date publishedAt = DateParser.parse(published);
								if (publishedAt != null) {
									text += DateUtils.formatDateTime(this, publishedAt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
			            	}
			            	
			            	text += ")";
		            	}
		            	text += " ";
		            	text += item.getUri();
		            	shareText = text;
		            }
	            } else {
	            	shareText = text + " " + title;
	            }
	            // Create the default intent
	            Intent shareIntent = new Intent(Intent.ACTION_SEND);
	            shareIntent.setType("text/plain");
	            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	            // Set the intent on the share action provider
	            actionProvider.setShareIntent(shareIntent);
	        }
        } else {
        	menu.removeItem(R.id.share);
        }
        
        ActionBarHelper.inflateOptionsMenu(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected void onDestroy() {
	    // Stops the blink task and drops the background image drawables when the activity is
	    // destroyed.
	    super.onDestroy();
	    if (bufferingIndicator != null) {
	    	bufferingIndicator.stop();
	    }
	    if (backgroundImage != null) {
	    	backgroundImage.setImageDrawable(null);
	    	backgroundImage.setBackgroundDrawable(null);
	    	backgroundImage = null;
	    }
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		// A new PLAYLIST replaces the current one only when present, and a TRACK_INDEX of -1 keeps
		// the shown track.
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
    			showTrack(trackIndex);
			}
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
			case R.id.stop: {
				// If the player is active on this playlist, stop it.
				boolean active = isServiceOnPlaylist();
				if (active) {
					Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
					startService(intent);
				}
				break;
			}
			case R.id.preferences: {
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			}
			case R.id.download: {
		        if (cacheService != null) {
		        	cacheService.startDownload(getCurrentUrl(), false, false);
		        } else {
					Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
					downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
					startService(downloadIntent);
		        }
				break;
			}
			case R.id.cancel_download: {
		        if (cacheService != null) {
		        	cacheService.cancelDownload(getCurrentUrl());
		        }
				break;
			}
			case R.id.goto_current_track: {
				if (playlist != null) {
		        	// Jumps to the track the playlist reports as current, or tells the user there
		        	// is none.
		        	int currentIndex = playlist.getCurrentIndex();
		        	if (currentIndex != -1) {
		        		showTrack(currentIndex);
		        	} else {
						Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
		        	}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}
			case R.id.rewind: {
				// If the player is active on this playlist, rewind it.
				boolean active = isServiceOnPlaylist();
				if (active) {
					audioService.seekTo(0);
			        if (cacheService != null && playlist != null) {
			        	AudioItem selectedItem = playlist.getCurrentItem();
			        	if (selectedItem != null) {
			        		cacheService.setProgress(selectedItem.getUri(), 0);	
			        	}
			        }
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			}
			case R.id.delete: {
				if (cacheService != null) {
					cacheService.deleteItem(getCurrentUrl());
				} else {
					Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
					startService(intent);
				}
				break;
			}
			default: {
				success = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
			}
        }
        return success;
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
        switch (id) {
			case 0: {
				AboutDialogHelper.refreshAnalyticsNotice(dialog);
				break;
			}
        }
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean active = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(active && currentIndex != -1 && currentIndex != currentTrackIndex);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
        if (cacheService != null && playlist != null) {
    		String url = getCurrentUrl();
        	AudioItem item = playlist.getItem(currentTrackIndex);
        	boolean showDownloadButton = (item != null && item.isDownloadable() && !cacheService.isCached(url));
        	if (downloadItem != null) {
        		downloadItem.setVisible(showDownloadButton && isDownloadable(url));
        	}
        	if (cancelDownloadItem != null) {
        		cancelDownloadItem.setVisible(showDownloadButton && isQueuedOrDownloading(url));
        	}
        	if (deleteItem != null) {
        		deleteItem.setVisible(cacheService.isCached(url));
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
    protected void onRestoreInstanceState(Bundle state) {
      super.onRestoreInstanceState(state);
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
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    outState.putInt("Track", currentTrackIndex);
	}
	
	@Override
    protected void onStart() {
        super.onStart();
		AdManager.showInterstitial(this);
		if (playlist == null) {
        	playlist = this.getIntent().getParcelableExtra("PLAYLIST");
		}
		if (playlist != null) {
			// A saved or earlier index wins over the intent's TRACK_INDEX.
			if (currentTrackIndex != -1) {
        		showTrack(currentTrackIndex);
        	} else {
	        	Intent intent = this.getIntent();
	        	if (intent != null) {
		        	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	        		if (trackIndex != -1) {
	        			showTrack(trackIndex);
					}
	        	}
	        }
		}
		playMode = PodcastPreferences.getPlaybackMode(this);
        // The two flags prevent a second bind while one is pending or in place; onStop clears
        // them.
        if (!audioServiceBound && !audioServiceBinding) {
        	audioServiceBinding = true;
    		Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
    		// Player type 2 matches the type used by this screen's PLAY intents.
    		intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
		    bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
        if (!cacheServiceBound && !cacheServiceBinding) {
        	cacheServiceBinding = true;
    		Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
		    bindService(intent, cacheConnection, BIND_AUTO_CREATE);
		}
        if (audioReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
		    filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
		    filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
		    filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioReceiver = new Podcast2997_Episode$AudioServiceReceiver(this);
		    if (audioReceiver != null) {
		    	registerReceiver(audioReceiver, filter);
		    }
        }
        if (downloadReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
		    filter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
		    filter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
		    filter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    downloadReceiver = new Podcast2997_Episode$FileDownloaderReceiver(this);
		    if (downloadReceiver != null) {
		    	registerReceiver(downloadReceiver, filter);
		    }
        }
        if (cacheReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
		    filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
		    filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
		    filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING");
		    filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
		    filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
		    filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
		    filter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    cacheReceiver = new Podcast2997_Episode$AudioCacheServiceReceiver(this);
		    if (cacheReceiver != null) {
		    	registerReceiver(cacheReceiver, filter);
		    }
        }
        syncPlayback();
		Analytics.startPageTracking(this, "Podcast Episode");
    }

	@Override
	protected void onStop() {
		super.onStop();
        if (cacheService != null) {
        	cacheService.saveCache("Podcast2997_cache.dat");
        } else {
	        Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE");
	        intent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", "Podcast2997_cache.dat");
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
		statusText = null;
		seekBar = null;
		AdManager.initAds(this);
		Analytics.stopTracking(this);
	}

	/**
	 * STREAM until onStart reads the preference.
	 */
	PlaybackMode playMode = PlaybackMode.STREAM;
	/**
	 * Created on the thread that builds the activity; the cache receiver posts its delayed status
	 * refresh here.
	 */
	final Handler handler = new Handler();
	private EpisodePlayClickListener2 playClickListener = new EpisodePlayClickListener2(this);
	private EpisodeControlClickListener pauseClickListener = new EpisodeControlClickListener(this);
	SeekBar seekBar;
	private ServiceConnection audioConnection = new EpisodePlayerConnection(this);
	private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);
	/**
	 * Repeats the blink runnable while playback is paused; startBlinking and stopBlinking drive
	 * it, and onDestroy stops it.
	 */
	private RepeatingTask bufferingIndicator = new RepeatingTask( new EpisodeBlinkRunnable2(this));
	
	/**
	 * Returns an empty string when there is no playlist or no item at currentTrackIndex. Otherwise
	 * it returns the URL of the item at currentTrackIndex.
	 */
	final String getCurrentUrl() {
		AudioItem item = (playlist != null) ? playlist.getItem(currentTrackIndex) : null;
		return (item != null) ? item.getUri()
				: "";
	}
    
	/**
	 * True only when the bound player uses this playlist and its current index is the shown track.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
			&& audioService.getCurrentIndex() == currentTrackIndex;
	}
	
	/**
	 * False while the cache service is unbound. Example: NONE or CANCELLED gives true; DOWNLOADED
	 * gives false.
	 */
	private boolean isDownloadable(String url) {
		boolean downloadable = false;
		if (cacheService != null) {
			CacheState status = cacheService.getStatus(url);
			downloadable = (status != CacheState.QUEUED
					&& status != CacheState.DOWNLOADING
					&& status != CacheState.DOWNLOADED
					&& status != CacheState.PLAYING);
		}
		return downloadable;
	}
	
	private boolean isQueuedOrDownloading(String url) {
		boolean downloading = false;
		if (cacheService != null) {
			CacheState status = cacheService.getStatus(url);
			downloading = (status == CacheState.QUEUED
					|| status == CacheState.DOWNLOADING);
		}
		return downloading;
	}
    
	private boolean isServiceOnPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
    
	/**
	 * A null or empty url never matches, so an empty getCurrentUrl result never counts as this
	 * episode.
	 */
	final boolean isCurrentEpisode(String url) {
		return url != null && url.length() > 0 && url.equals(getCurrentUrl());
	}
    
	/**
	 * Pauses only when the player is on the shown track; the cache status becomes PAUSED before
	 * the PAUSE intent is sent.
	 */
	final void pausePlayback() {
    	boolean active = (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrackIndex));
    	if (active) {
    		if (cacheService != null) {
    			cacheService.setStatus(getCurrentUrl(), CacheState.PAUSED);
    		}
			startService(new Intent("com.mivorio.dev2392.app217365.audio.action.PAUSE"));
    	}
	}
	
	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	private int getSeekPosition() {
		// 0 when there is no seek bar.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	private void setTotalTime(String timeStr) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeStr);
		}
	}
	
	/**
	 * Recomputes the download, cancel and delete visibility and calls invalidateOptionsMenu only
	 * if at least one changed, so frequent progress broadcasts do not rebuild the menu each time.
	 * Without the cache service or a playlist all three are hidden. Cancel here requires
	 * DOWNLOADING.
	 */
	final void updateMenuItems() {
		// Any visibility change sets bit 1; non-zero triggers one menu invalidation at the end.
		int active = 0;
		if (cacheService != null && playlist != null) {
    		String url = getCurrentUrl();
        	AudioItem item = playlist.getItem(currentTrackIndex);
        	boolean showDownloadButton = (item != null && item.isDownloadable() && !cacheService.isCached(url));
        	if (downloadItem != null) {
        		boolean oldValue = downloadItem.isVisible();
        		boolean newValue = (showDownloadButton && isDownloadable(url));
        		if (oldValue != newValue) {
	        		active |= 1;
	        		downloadItem.setVisible(newValue);
	        	}
        	}
        	if (cancelDownloadItem != null) {
        		boolean oldValue = cancelDownloadItem.isVisible();
        		boolean newValue = (showDownloadButton && (cacheService != null && cacheService.getStatus(url) == CacheState.DOWNLOADING));
        		if (oldValue != newValue) {
	        		active |= 1;
	        		cancelDownloadItem.setVisible(newValue);
        		}
        	}
        	if (deleteItem != null) {
        		boolean oldValue = deleteItem.isVisible();
        		boolean newValue = cacheService.isCached(url);
        		if (oldValue != newValue) {
	        		active |= 1;
	        		deleteItem.setVisible(newValue);
        		}
        	}
        } else {
    		if (downloadItem != null && downloadItem.isVisible()) {
        		active |= 1;
        		downloadItem.setVisible(false);
    		}
    		if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
        		active |= 1;
    			cancelDownloadItem.setVisible(false);
    		}
    		if (deleteItem != null && deleteItem.isVisible()) {
        		active |= 1;
    			deleteItem.setVisible(false);
    		}
        }
		if (active != 0) {
			invalidateOptionsMenu();
		}
	}
    
	final void updateGotoItem() {
		// Visible when the player is on this playlist, a track is shown and the playlist's current
		// index differs from it; the menu is invalidated only on a change.
		if (gotoCurrentItem != null) {
			boolean oldValue = gotoCurrentItem.isVisible();
			boolean newValue = audioService != null && currentTrackIndex != -1 && isServiceOnPlaylist() 
					&& (playlist == null || playlist.getCurrentIndex() != currentTrackIndex);
			if (oldValue != newValue) {
				gotoCurrentItem.setVisible(newValue);
				invalidateOptionsMenu();
			}
		}
	}
    
	final void refreshStatus(String url) {
		// Does nothing while the cache service is unbound, leaving the old status text.
		if (cacheService != null) {
    		updateStatus(cacheService.getStatus(url));
    	}
	}
    
	final void restoreProgress(String url) {
		// A saved position of 0 or less leaves the seek bar and time text as they are.
		if (cacheService != null) {
			int position = cacheService.getProgress(url);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormatter.formatTime(position));
			}
		}
	}
    
	final void setCurrentTime(String timeStr) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeStr);
		}
	}
	
	final void resetProgress() {
		// Puts the seek bar and current time back to the start, looking the seek bar up if needed.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
    
	final void startBlinking() {
		if (bufferingIndicator != null) {
			bufferingIndicator.start();
		}
	}
	
	final void stopBlinking() {
		// Stops the task only once currentTimeText has been looked up, and makes the time text
		// visible again.
		if (bufferingIndicator != null && currentTimeText != null) {
			bufferingIndicator.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
    
    /**
     * Shows either play or pause, and routes taps on the buttons container to the matching
     * listener.
     */
    void updateControls(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = (View) findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
    }
    
    final void syncPlayback() {
    	// Aligns the seek bar, times and buttons with the player when it is prepared on the shown
    	// track, otherwise with the position saved in the cache; nothing happens without a seek
    	// bar or a bound audio service. While playing, progressUpdater is scheduled one second
    	// later to keep moving the bar.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			// If we're playing, sync the seeker, time, etc.
			boolean active = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) 
					&& audioService.getCurrentIndex() == currentTrackIndex);
	    	if (audioService.isPrepared() && active) {
	    		seekBar.setMax(audioService.getDuration());
		    	int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
		    	} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
		    	}
		    	int duration = audioService.getDuration();
		    	if (duration > 0) {
		    		setTotalTime(TimeFormatter.formatTime(duration));
		    	} else {
					setTotalTime("0:00");
		    	}
	    		if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
	    		}
	    	} else {
	    		// If we're not playing it, sync it to the saved value for this item.
	        	AudioItem item = (playlist != null) ? playlist.getItem(currentTrackIndex) : null;
	        	if (cacheService != null && item != null) {
	        		int position =cacheService.getProgress(item.getUri());
	        		if (position > 0) {
	        			seekBar.setProgress(position);
	        			setCurrentTime(TimeFormatter.formatTime(position));
	        		} else {
						seekBar.setProgress(0);
	    				setCurrentTime("0:00");
	        		}
	        	} else {
					// With no cache service or item, the time text is left as it was.
					seekBar.setProgress(0);
	        	}
	    	}
	    	// A new seek-bar listener is installed on each call.
	    	seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener2(this));
	        updateControls(audioService.isPlaying() && active);
		}
    }
    
    Runnable progressUpdater = new EpisodeProgressRunnable2(this);

	/**
	 * The podcast services are named by action. The package makes those intents explicit, as
	 * Android 5 and later require.
	 */
	@Override
	public ComponentName startService(Intent service) {
		// The receivers' PLAY intents reach this override too, through startAudioService.
		return super.startService(service.setPackage(getPackageName()));
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection connection, int flags) {
		return super.bindService(service.setPackage(getPackageName()), connection, flags);
	}
}
