/*
 * Shows one podcast episode from a playlist passed in the launching intent, and lets the user
 * play, stream, pause, stop, rewind, download, cancel or delete it. onStart binds the audio and
 * cache services and registers the three broadcast receivers that push state back into this
 * activity. onStop saves the cache file, unbinds the services, unregisters the receivers and
 * clears the service fields. loadTrack fills the views for trackIndex, and most actions work on
 * getCurrentUrl(), the URI of that track. Play requests go to the services as action intents,
 * which the overridden startService and bindService make explicit.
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

public class Podcast3001_Episode extends SherlockActivity {
	
    /**
     * The handler runs delayed work on the main thread; the cache receiver posts a status reset to
     * it after a deletion.
     */
    final Handler handler = new Handler();
    
    /**
     * Repeats the blink runnable; startTicker and stopTicker drive it, and onDestroy stops it.
     */
    private final RepeatingTask progressTask;
    
    /**
     * Posted to the seek bar one second after refreshPlaybackView finds the service playing.
     */
    Runnable seekUpdateTask;
    
    private ImageView backgroundImage;
	
	/**
	 * Bound audio service. onStop sets it back to null, so code here checks it before use.
	 */
	AudioService audioService;
	
	/**
	 * Bound cache service, also cleared in onStop. While it is null, downloads and deletes fall
	 * back to action intents started on the cache service.
	 */
	AudioCacheService audioCache;
	
	Playlist playlist;
	
	/**
	 * Position of this screen in ActionBarHelper's activity list, looked up in onCreate; -1 means
	 * it has not been looked up yet.
	 */
	int activityIndex = -1;
	
	/**
	 * Index into playlist of the track on screen; -1 means none. onSaveInstanceState saves it
	 * under "Track".
	 */
	int trackIndex = -1;
	
	/**
	 * audioBound and cacheBound mark live service bindings; onStop clears them together with the
	 * connecting flags.
	 */
	boolean ready, audioBound, cacheBound;
	
	/**
	 * The connecting flags keep onStart from binding twice while a bind is pending. shareEnabled
	 * is false here, so onCreateOptionsMenu removes the share item.
	 */
	private boolean audioConnecting, cacheConnecting, shareEnabled = false;
	
	/**
	 * Playback mode used by the Play context item; onStart reloads it from preferences.
	 */
	PlaybackMode playerMode = PlaybackMode.STREAM;

	private Podcast3001_Episode$AudioServiceReceiver audioServiceReceiver;

	private Podcast3001_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	private Podcast3001_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver;

	private ServiceConnection audioConnection = new Podcast3001AudioConnection(this);

	private ServiceConnection cacheConnection = new Podcast3001CacheConnection(this);
	
	TextView currentTimeView;
	// Blink state of currentTimeView while paused (Podcast3001BlinkRunnable)
	boolean blinkOn;
	
	private TextView statusView, totalTimeView;
	
	SeekBar seekBar;
	
	/**
	 * Download bar, shared with the two download receivers, which look it up lazily.
	 */
	ProgressBar downloadProgress;
	
	private View buttonsView;
	
	/**
	 * These options menu items are captured in onCreateOptionsMenu. They are null until the menu
	 * is built, so visibility updates skip them before then.
	 */
	private MenuItem goToCurrentTrackItem;
	
	private MenuItem downloadItem, cancelDownloadItem, deleteItem;
	
	private ImageButton playButton, pauseButton;
	
	/**
	 * Looks the seek bar up on first use and caches it. onStop clears the field, so a fresh lookup
	 * follows the next start.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}
	
	public Podcast3001_Episode() {
		super();
		// Both runnables receive this activity; the blink runnable is wrapped in the repeating
		// task.
		progressTask = new RepeatingTask(new Podcast3001BlinkRunnable(this));
		seekUpdateTask = new Podcast3001ProgressRunnable(this);
	}

	/**
	 * Returns the cache's status for uri unless the cache is unbound or reports NONE, in which
	 * case defaultStatus is used. For example, a cached DOWNLOADED file still returns DOWNLOADED
	 * when called with PLAYING.
	 */
	final CacheState getStatusOrDefault(String uri, CacheState defaultStatus) {
		CacheState status = CacheState.NONE;
		if (audioCache != null)
			status = audioCache.getStatus(uri);
		if (status == CacheState.NONE)
			status = defaultStatus;
		return status;
	}

	/**
	 * Loads the item at trackIndex into the detail views, then sets the status, saved progress,
	 * duration and menu items. When the audio service is bound, it also sets the play controls. An
	 * index with no item, or a missing playlist, leaves the screen and trackIndex unchanged.
	 */
	void loadTrack(int trackIndex) {
		if (playlist == null)
			return;
		
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null)
			return;
		
		// trackIndex is updated only after the item is found, so getCurrentUrl() keeps naming a
		// real track.
		this.trackIndex = trackIndex;
		String title = item.getTitle();
		String description = item.getDescription();

		String dateText = "";
		if (item.getPubDate() != null && item.getPubDate().length() > 0) {
			// A date that cannot be parsed is shown as the raw string. A parsed date is shown
			// relative to now, in minute steps, abbreviated.
			Date d1 = DateParser.parse(item.getPubDate());
			Date now = new Date();
			if (d1 != null) {
				dateText = DateUtils.getRelativeTimeSpanString(d1.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			} else {
				dateText = item.getPubDate();
			}
		}
		
		// Each view lookup is null-checked, so a layout without one of these views just skips it.
		TextView tv = (TextView) findViewById(R.id.title_text);
		if (tv != null) {
			tv.setText(title);
		}
		
		tv = (TextView) findViewById(R.id.track_text);
		if (this.trackIndex != -1 && playlist != null) {
			// The index is shown 1-based: index 2 in a 10-item playlist reads as 3 of 10 through
			// the x_of_y string.
			int trackNumber = this.trackIndex + 1;
			int tracks = playlist.size();
			String trackRecord = getString(R.string.x_of_y, trackNumber, tracks);
			if (tv != null) {
				tv.setText(trackRecord);
				tv.setVisibility(View.VISIBLE);
			}
		} else if (tv != null) {
			tv.setVisibility(View.GONE);
		}
		
		tv = (TextView) findViewById(R.id.date_text);
		if (dateText != null && dateText.length() > 0) {
			if (tv != null) {
				tv.setText(dateText);
				tv.setVisibility(View.VISIBLE);
			}
		} else if (tv != null) {
			tv.setVisibility(View.GONE);
		}
		
		tv = (TextView) findViewById(R.id.description_text);
		// A missing description shows the no_description string instead.
		if (tv != null) {
			if (description != null) {
				tv.setText(description);
			} else {
				tv.setText(getString(R.string.no_description));
			}
		}
		
		TextView artist_label = (TextView) findViewById(R.id.artist_heading);
		View artist_line = findViewById(R.id.artist_line);
		TextView artist_text = (TextView) findViewById(R.id.artist_text);
		String artist = "";
		if (artist.length() > 0) {
			if (artist_label != null)
				artist_label.setVisibility(View.VISIBLE);
			if (artist_line != null)
				artist_line.setVisibility(View.VISIBLE);
			if (artist_text != null) {
				artist_text.setText(artist);
				artist_text.setVisibility(View.VISIBLE);
			}
		} else {
			if (artist_label != null)
				artist_label.setVisibility(View.GONE);
			if (artist_line != null)
				artist_line.setVisibility(View.GONE);
			if (artist_text != null)
				artist_text.setVisibility(View.GONE);
		}
		
		// Set status text
		updateStatus(item.getUri());
		
		// And progress
		updateProgress(item.getUri());
		
		// The total time is formatted from the duration by formatSeconds, while the seek bar max
		// is that value times 1000, so 90 becomes 90000.
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
			if (getSeekBar() != null)
				seekBar.setMax(item.getDuration() * 1000);
		}
		
		updateGotoItem();
		updateDownloadMenus();

		// Applies the same state handling as the audio-service receiver, so a newly loaded track
		// shows the service's current state without waiting for a broadcast.
		if (audioService != null) {
			setPlayingControls(audioService.isPlaying());
			PlayerState state = audioService.getPlayerState();
			if (state == PlayerState.Playing) {
				refreshPlaybackView();
				stopTicker();
				setStatus(getStatusOrDefault(getCurrentUrl(), CacheState.PLAYING));
			} else if (state == PlayerState.Paused) {
				startTicker();
				setStatus(CacheState.PAUSED);
			} else if (state == PlayerState.Stopped) {
				resetProgress();
				stopTicker();
				setStatus(getStatusOrDefault(getCurrentUrl(), CacheState.STOPPED));
			} else if (state == PlayerState.Preparing) {
				stopTicker();
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(this.trackIndex);
					if (item2 != null && item2.isDownloadable()) {
						boolean cached = audioCache == null ? false : audioCache.isCached(item2.getUri());
						if (!cached) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}
		
		// Each load records a Show Track event labelled with the track title.
		Analytics.trackEvent(
				"Podcast (" + ActionBarHelper.getActivityTitle(this, activityIndex) + ")",
				"Show Track",
				title);
	}
	
	/**
	 * Url of the track at trackIndex, or "" when there is no playlist or trackIndex names no item
	 * in it.
	 */
	final String getCurrentUrl() {
		AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
		return item != null ? item.getUri() : "";
	}
	
	/**
	 * True only for a non-empty url equal to the current track's URL, so an empty current URL
	 * never matches.
	 */
	final boolean isCurrentTrack(String url) {
		return url != null && url.length() > 0 && url.equals(getCurrentUrl());
	}
	
	/**
	 * The service must be playing from the same playlist and sitting on this index; hasActiveTrack
	 * drops the index check.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex;
	}
	
	private boolean hasActiveTrack() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	} 
	
	/**
	 * A download is offered only when the cache is bound and the file is not queued, downloading,
	 * downloaded or playing.
	 */
	private boolean canDownload(String url) {
		boolean result = false;
		
		if (audioCache != null) {
			CacheState state = audioCache.getStatus(url);
			result = state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
		}
		
		return result; 
	}
	
	/**
	 * Queued counts as downloading, so cancel is offered before the transfer starts.
	 */
	private boolean isDownloading(String url) {
		boolean result = false;
		
		if (audioCache != null) {
			CacheState state = audioCache.getStatus(url);
			result = state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
		}
		
		return result; 
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		
		// Ids 11 to 19 are the context menu entries added in onCreateContextMenu.
		switch (item.getItemId()) {
		case 11:
			if (audioCache != null) {
				// Download and play passes true as the third argument, matching AUTOPLAY true in
				// the intent fallback. The cache receiver's autoplay branch then starts playback
				// when the file arrives.
				audioCache.startDownload(getCurrentUrl(), false, true);
			} else {
				Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
				startService(intent);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3001");
			break;
		case 12:
			if (audioCache != null) {
				// Download only sends the same request with autoplay false, so the finished
				// download just marks the file DOWNLOADED.
				audioCache.startDownload(getCurrentUrl(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case 13:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUrl());
			}
			break;
		case 14:
			// Stream plays from the network unless the file is already cached; Play (15) uses the
			// preferred mode instead.
			setPlaybackMode(PlaybackMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3001");
			break;
		case 15:
			setPlaybackMode(playerMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3001");
			break;
		case 16:
			if (isCurrentTrackActive())
				pausePlayback();
			break;
		case 17:
			if (hasActiveTrack()) {
				Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
				startService(intent);
			}
			break;
		case 18:
			if (hasActiveTrack()) {
				// Rewinds the service and zeroes the saved progress of the playlist's current
				// item, which may not be the track shown. The on-screen bar is reset only when it
				// is that track.
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem item2 = playlist.getCurrentItem();
					if (item2 != null)
						audioCache.setProgress(item2.getUri(), 0);
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case 19:
			if (audioCache != null) {
				// With no bound cache, the delete is sent to the cache service as an action
				// intent.
				audioCache.deleteItem(getCurrentUrl());
			} else {
				Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast3001);
		
		Analytics.startSession(this);

		// The play, pause and buttons views all open the context menu on long press, while their
		// click listeners handle taps.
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
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		if (activityIndex == -1) {
			activityIndex = ActionBarHelper.indexOfActivity(this, "com.mivorio.dev2392.app217365.Podcast3001");
		}
		
	    ActionBar b = getSupportActionBar();
	    if (b != null) {
	    	ActionBarHelper.setupActionBar(b);
	    	if (activityIndex >= 0) {
	    		ActionBarHelper.getActivityTitle(this, activityIndex);
	    		ActionBarHelper.setActionBarTitle(b);
	    	} else {
	    		getString(R.string.app_name);
	    		ActionBarHelper.setActionBarTitle(b);
	    	}
	    }
	    
	    backgroundImage = (ImageView) findViewById(R.id.background_image);
	    if (backgroundImage != null) {
	    	backgroundImage.setImageResource(R.drawable.podcast3001_background_image);
	    }
		
		// After the activity is recreated, the saved "Track" index is restored; loadTrack runs
		// here only if a playlist is already held.
		if (savedInstanceState != null) {
			this.trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
				loadTrack(trackIndex);
		}

		if (playlist != null && this.trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int track_index = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = intent.getParcelableExtra("PLAYLIST");
				loadTrack(track_index);
			}
		}
	    
		AdManager.showBanner(this);
		// Volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Adds the item only if its id is absent, so repeated calls with the same id leave one entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int title) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, 0, title);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null)
			return;
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		// Only the header title is set until both the playlist and the cache are available.
		if (audioCache != null && playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			// Download, cancel and stream entries are offered only for a downloadable item not in
			// the cache; otherwise only Play, Pause and Stop are considered.
			if (item != null && item.isDownloadable() && !audioCache.isCached(getCurrentUrl())) {
				if (canDownload(getCurrentUrl())) {
					addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
					addMenuItem(menu, 12, R.string.podcast_context_menu_download);
				}
				if (isDownloading(getCurrentUrl())) {
					addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
				}
				String uri = getCurrentUrl();
				boolean allow_stream = false;
				if (audioCache != null) {
					CacheState state = audioCache.getStatus(uri);
					// Stream is offered only when the status is none of streaming, downloading,
					// downloaded, playing or paused.
					allow_stream = state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED;
				}
				if (allow_stream) {
					addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
				}
				// Pause needs this track to be the service's active one and playing; Stop also
				// accepts paused.
				if (isCurrentTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
				}
				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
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
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else {
					// With no bound service, isCurrentTrackActive() is false, so the condition
					// short-circuits and Play is added.
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.podcast_context_menu_play);
					}
				}
			}
			// Rewind reads the seekBar field without a lookup, so it appears only when the bar has
			// been found and shows a position above zero.
			if (seekBar != null && seekBar.getProgress() > 0) {
				addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
			}
			// Delete is offered for any cached file, whichever branch ran above.
			if (audioCache.isCached(getCurrentUrl())) {
				addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		
		switch (id) {
		// Dialog id 0 is the about dialog; onPrepareDialog refreshes its analytics notice each
		// time it is shown.
		case 0:
			d = AboutDialogHelper.createAboutDialog(this);
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		
		return d;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// These references let later updates toggle item visibility without rebuilding the menu.
		goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
		    MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null) {
		    	// Fetch and store ShareActionProvider
		    	ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
		    	
		        // Give the ShareActionProvider its history file.
		        mShareActionProvider.setShareHistoryFileName("share_history.xml");
		        
		        // The share text is the listening_to string plus the item title, a bracketed list
		        // of creator, artist and formatted date where present, and the item URI. Without a
		        // playlist, it is the string plus the activity title.
		        String share = "";
		        
		        String title = getString(R.string.listening_to);
		        String audioTitle = getTitle().toString();
		        
		        if (playlist != null) {
			        AudioItem item = playlist.getItem(trackIndex);
			        if (item != null) {
			        	title += " " + item.getTitle();
			        	String creator = item.getArtist();
			        	String artist = item.getArtist();
			        	String date = item.getPubDate();
			        	boolean hasCreator = creator != null && creator.length() > 0;
			        	boolean hasArtist = artist != null && artist.length() > 0;
			        	boolean hasDate = date != null && date.length() > 0;
			        	if (hasCreator || hasArtist || hasDate) {
			        		title += " (";
			        		if (hasCreator) {
			        			title += creator;
			        			if (hasArtist) {
			        				title += ", " + artist;
			        			}
			        			if (hasDate) {
			        				Date d1 = DateParser.parse(date);
			        				if (d1 != null) {
			        					title += ", " + DateUtils.formatDateTime(this, d1.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			        				}
			        			}
			        		} else if (hasArtist) {
			        			title += artist;
			        			if (hasDate) {
			        				Date d1 = DateParser.parse(date);
			        				if (d1 != null) {
			        					title += ", " + DateUtils.formatDateTime(this, d1.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			        				}
			        			}
			        		} else if (hasDate) {
			        			Date d1 = DateParser.parse(date);
			        			if (d1 != null)
			        				title += DateUtils.formatDateTime(this, d1.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			        		}
			        		title += ")";
			        	}
			        	title += " ";
			        	title += item.getUri();
			        	share = title;
			        }
		        } else {
		        	share = title + " " + audioTitle;
		        }

		        Intent sendIntent = new Intent(Intent.ACTION_SEND);
		        sendIntent.setType("text/plain");
		        sendIntent.putExtra(Intent.EXTRA_TEXT, share);
		        
		        // Set default intent for this ShareActionProvider
				mShareActionProvider.setShareIntent(sendIntent);
		    }
		} else {
			// With sharing disabled, the share item is taken out of the menu.
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.inflateOptionsMenu(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Stopping the repeating task keeps the blink runnable from running after the activity is
		// gone; the background view then drops its drawables.
		if (progressTask != null) {
			progressTask.stop();
		}
		
		if (backgroundImage != null) {
	    	backgroundImage.setImageDrawable(null);
	    	backgroundImage.setBackgroundDrawable(null);
	    	backgroundImage = null;
	    }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			// A new intent replaces the playlist only when it carries one, and loads a track only
			// when it names an index other than -1.
			Playlist i_playlist = intent.getParcelableExtra("PLAYLIST");
			if (i_playlist != null)
				playlist = i_playlist;
			int track_index = intent.getIntExtra("TRACK_INDEX", -1);
			if (track_index != -1) {
				loadTrack(track_index);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		case R.id.stop:
			if (hasActiveTrack()) {
				intent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
				startService(intent);
			}
			break;
		case R.id.download:
			if (audioCache != null) {
				audioCache.startDownload(getCurrentUrl(), false, false);
			} else {
				intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case R.id.cancel_download:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUrl());
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				int current_track_index = playlist.getCurrentIndex();
				// Go to current track jumps to the playlist's current index; -1 means nothing is
				// current, and a toast says so.
				if (current_track_index != -1) {
					loadTrack(current_track_index);
				} else {
					Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			if (hasActiveTrack()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem item2 = playlist.getCurrentItem();
					if (item2 != null)
						audioCache.setProgress(item2.getUri(), 0);
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case R.id.delete:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentUrl());
			} else {
				intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			break;
		default:
			// Unhandled ids go to ActionBarHelper first, then to the base class; result is false
			// only if neither handles the item.
			if (ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
				result = true;
			} else {
				result = false;
			}
			break;
		}
		
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ads are torn down on pause and resumed in onResume, and an interstitial is preloaded for
		// the next onStart.
		AdManager.preloadInterstitial();
		AdManager.destroyAds();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 0:
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Enable or disable Go to Current Track menu
		if (goToCurrentTrackItem != null) {
			// Go to current track shows only when the service plays this playlist and its current
			// index names a track other than the one shown.
			if (playlist != null && audioService != null) {
				boolean hasActiveTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				goToCurrentTrackItem.setVisible(hasActiveTrack && currentTrack != -1 && currentTrack != trackIndex);
			} else {
				goToCurrentTrackItem.setVisible(false);
			}
		}
		
		// Disable download menus if item not supported
		if (audioCache != null && playlist != null) {
			String uri = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			// Download and cancel need a downloadable, uncached item; here cancel also covers
			// queued items through isDownloading.
			boolean canCacheItem = item != null && item.isDownloadable() && !audioCache.isCached(uri);
			if (downloadItem != null) {
				downloadItem.setVisible(canCacheItem && canDownload(uri));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(canCacheItem && isDownloading(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isCached(uri));
			}
		} else {
			// Without a bound cache or a playlist, all three download items are hidden.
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back to restore the track after the activity is recreated.
		outState.putInt("Track", trackIndex);
	}
	
	final void startTicker() {
		if (progressTask != null)
			progressTask.start();
	}
	
	/**
	 * Acts only once the time view exists: it stops the blink and leaves the time view visible
	 * whatever blink state it was in.
	 */
	final void stopTicker() {
		if (progressTask != null && currentTimeView != null) {
			progressTask.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	final void setStatus(CacheState cacheState) {
		if (statusView == null)
			statusView = (TextView) findViewById(R.id.status_text);
		if (statusView != null) {
			// STOPPED and READY clear the status line; every other state shows its label.
			if (cacheState == CacheState.STOPPED || cacheState == CacheState.READY)
				statusView.setText("");
			else
				statusView.setText(cacheState.getLabel(this));
		}
	}
	
	final void setStatusText(String text) {
		if (statusView == null)
			statusView = (TextView) findViewById(R.id.status_text);
		if (statusView != null) {
			statusView.setText(text);
		}
	}

	/**
	 * Starts playback of trackIndex according to the kind of item. Local and asset items play
	 * directly. A downloadable, non-live item plays from the cache when cached, streams when mode
	 * is STREAM, and otherwise downloads with autoplay. Each play intent carries the seek bar
	 * position as SEEK_TO, and that position is stored in the cache first.
	 */
	void setPlaybackMode(PlaybackMode mode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				// With a bound service, the playlist is handed over and the player reset before
				// the play intent is sent.
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setActive(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocal() || item.isAsset()) {
					Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					int progress = getSeekPosition();
					intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", progress);
					if (audioCache != null)
						audioCache.setProgress(item.getUri(), progress);
					setStatus(CacheState.PLAYING);
					startAudioService(intent);
				} else if (!item.isLiveStream() && item.isDownloadable()) {
					if (audioCache != null) {
						if (audioCache.isCached(item.getUri())) {
							Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
							intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
							int progress = getSeekPosition();
							intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", progress);
							audioCache.setProgress(item.getUri(), progress);
							// If the service is already streaming this track, the status reads
							// STREAMING even though a cached copy exists.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
								setStatus(CacheState.STREAMING);
							else
								setStatus(CacheState.PLAYING);
							startAudioService(intent);
						} else if (mode == PlaybackMode.STREAM) {
							Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
							intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
							intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
							int progress = getSeekPosition();
							intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", progress);
							audioCache.setProgress(item.getUri(), progress);
							// Conversely, a track the service is already playing from a local file
							// keeps the PLAYING label.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile())
								setStatus(CacheState.PLAYING);
							else
								setStatus(CacheState.STREAMING);
							startAudioService(intent);
						} else if (canDownload(item.getUri())) {
							String url = item.getUri();
							if (url != null && url.length() > 0) {
								// Without external storage, no download is attempted and a toast
								// explains why.
								if (StorageUtils.isExternalStorageAvailable()) {
									// The bar position is stored before the download starts; a
									// false return from startDownload shows an error toast.
									audioCache.setProgress(item.getUri(), getSeekPosition());
									if (!audioCache.startDownload(url, false, true)) {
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
		}
	}

	/**
	 * Starts the service with the intent, then binds with the same intent if not yet bound. When
	 * already bound, it refreshes the view at once instead.
	 */
	void startAudioService(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioConnecting = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			refreshPlaybackView();
		}
	}

	final void pausePlayback() {
		// Pause is sent only when the service is on this playlist and this track; the cache marks
		// the item PAUSED before the intent goes out.
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex) {
			if (audioCache != null)
				audioCache.setStatus(getCurrentUrl(), CacheState.PAUSED);
    		Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PAUSE");
    		startService(intent);
		}
	}
	
	private int getSeekPosition() {
		// Returns 0 when the seek bar cannot be found, so SEEK_TO is then 0.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final void updateStatus(String uri) {
        // Does nothing until the cache is bound, leaving the status text as it was.
        if (audioCache != null) {
        	CacheState cacheState = audioCache.getStatus(uri);
	    	setStatus(cacheState);
        }
	}

	final void updateProgress(String uri) {
		if (audioCache != null) {
			int progress = audioCache.getProgress(uri);
			// Only a positive stored progress moves the bar and the time label.
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatTime(progress));
			}
		}
	}

	final void updateGotoItem() {
		if (goToCurrentTrackItem == null)
			return;
		boolean currentVisible = goToCurrentTrackItem.isVisible();
		// Visible when a bound service plays this playlist and the playlist's current index is not
		// the shown track; the menu is invalidated only when visibility flips.
		boolean isVisible = audioService != null && trackIndex != -1 && hasActiveTrack() && (playlist == null || playlist.getCurrentIndex() != trackIndex);
		if (currentVisible != isVisible) {
			goToCurrentTrackItem.setVisible(isVisible);
			invalidateOptionsMenu();
		}
	}

	final void updateDownloadMenus() {
		// Recomputes the visibility of the download, cancel and delete items. The menu is
		// invalidated once at the end, and only if any item changed, so repeated progress
		// broadcasts with no change do not rebuild it.
		boolean changed = false;
		
		if (audioCache != null && playlist != null) {
			String uri = getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			boolean canCacheItem = item != null && item.isDownloadable() && !audioCache.isCached(uri);
			
			if (downloadItem != null) {
				boolean currentVisible = downloadItem.isVisible();
				boolean isVisible = canCacheItem && canDownload(uri);
				if (currentVisible != isVisible) {
					downloadItem.setVisible(isVisible);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean currentVisible = cancelDownloadItem.isVisible();
				// Cancel is shown here only while the status is DOWNLOADING.
				boolean isVisible = canCacheItem && (audioCache != null && audioCache.getStatus(uri) == CacheState.DOWNLOADING);
				if (currentVisible != isVisible) {
					cancelDownloadItem.setVisible(isVisible);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean currentVisible = deleteItem.isVisible();
				boolean isVisible = item != null && item.isDownloadable() && audioCache.isCached(uri);
				if (currentVisible != isVisible) {
					deleteItem.setVisible(isVisible);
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
		
		if (changed) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String timeText) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	final void resetProgress() {
		// Zeroes the bar and shows 0:00; the receivers call it when playback stops or a state
		// change belongs to another track.
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	private void setTotalTime(String timeText) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	final void refreshPlaybackView() {
		// Set seek bar
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean track_active = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
			boolean is_our_track = track_active && audioService.getCurrentIndex() == trackIndex;
			if (audioService.isPrepared() && is_our_track) {
				// The service duration sets both the bar max and the total time; a duration of 0
				// or less shows 0:00.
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
					// The progress runnable is posted one second later, and only while the service
					// plays.
					seekBar.postDelayed(seekUpdateTask, 1000);
				}
			} else {
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if (audioCache != null && item != null) {
					int progress = audioCache.getProgress(item.getUri());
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
			seekBar.setOnSeekBarChangeListener(new Podcast3001SeekListener(this));

			// Pause is shown only when the service is playing this very track.
			setPlayingControls(audioService.isPlaying() && is_our_track);
		}
	}
	
	private Podcast3001PlayClickListener playClickListener = new Podcast3001PlayClickListener(this);
	
	private Podcast3001ActionClickListener pauseClickListener = new Podcast3001ActionClickListener(this);
	
	void setPlayingControls(boolean playing) {
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			// While playing, taps anywhere in the buttons area go to pauseClickListener; otherwise
			// they go to playClickListener.
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.showInterstitial(this);
		
		// The playlist comes from the launching intent's PLAYLIST extra if none is held. A track
		// already chosen is reloaded; otherwise the intent's TRACK_INDEX picks one.
		if (playlist == null) {
			playlist = getIntent().getParcelableExtra("PLAYLIST");
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int track_index = intent.getIntExtra("TRACK_INDEX", -1);
					if (track_index != -1)
						loadTrack(track_index);
				}
			}
		}
		
		// Read again on each start, so a change made in the preferences screen applies on return.
		playerMode = PodcastPreferences.getPlaybackMode(this);
		
		// Binding is skipped while bound or while a bind is pending; onStop resets both flags.
		if (!audioBound && !audioConnecting) {
			audioConnecting = true;
			Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
			intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheBound && !cacheConnecting) {
			cacheConnecting = true;
			Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only after onStop has cleared it, so a receiver
		// is never registered twice.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast3001_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast3001_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, intentFilter);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Podcast3001_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheServiceReceiver != null)
				registerReceiver(audioCacheServiceReceiver, intentFilter);
		}
		// Refreshes the seek bar and controls; it does nothing while audioService is still null.
		refreshPlaybackView();
		Analytics.startPageTracking(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The cache is saved under the name the cache receiver's LOADED check expects, either
		// directly or through a SAVE_CACHE intent when the cache is unbound.
		if (audioCache != null) {
			// Save cache to file
			audioCache.saveCache("Podcast3001" + "_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE");
			intent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", "Podcast3001" + "_cache.dat");
			startService(intent);
		}
		
		// Unbinding also covers a bind that is still pending, and the service field is cleared so
		// nothing here uses the service after stop.
		if (audioBound || audioConnecting) {
			unbindService(audioConnection);
			audioBound = false;
			audioConnecting = false;
			audioService = null;
		}
		
		if (cacheBound || cacheConnecting) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheConnecting = false;
			audioCache = null;
		}
    	
    	if (audioServiceReceiver != null) {
	        unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
	    }
    	if (fileDownloaderReceiver != null) {
	        unregisterReceiver(fileDownloaderReceiver);
	        fileDownloaderReceiver = null;
	    }
    	if (audioCacheServiceReceiver != null) {
	        unregisterReceiver(audioCacheServiceReceiver);
	        audioCacheServiceReceiver = null;
	    }
    	
    	// Cached views are dropped so the next lookups find them again.
    	statusView = null;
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
