/*
 * Shows one episode from a playlist and controls its playback and caching through two bound
 * services. The audio service plays tracks, and the cache service downloads them and keeps a
 * status and a saved position for each URI. onStart reads the playlist and track from the
 * launching intent, loads the track into the views, binds both services and registers three
 * broadcast receivers. onStop saves the cache, unbinds and unregisters, so both service references
 * are null outside that window and every use checks for this. Commands go out as action intents
 * through the overridden startService, and state comes back through the receivers, which call the
 * package-visible helpers here.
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

public class Podcast3003_Episode extends SherlockActivity {
	/**
	 * File name handed to the cache service in onStop, either directly to saveCache or in the
	 * SAVE_CACHE intent when the cache is unbound.
	 */
	static final String PREF_NAME = "Podcast3003_cache.dat";

    /**
	 * Constants
	 */
    private static final int MENU_READ_READY = 11;
    /**
     * Ids for the context menu items, matched in onContextItemSelected; addMenuItem checks them so
     * that no item is added twice.
     */
    private static final int MENU_READ_NOT_READY = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
	private static final int MENU_DELETE = 19;
    /**
     * Dialog id created in onCreateDialog and refreshed in onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
	
	/**
	 * Controls
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	private View buttonsLayout;
	/**
	 * Package-visible so the download receiver can find and update it; null until first looked up.
	 */
	ProgressBar downloadProgress;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	/**
	 * Cached seek bar shared with the receivers. onStop clears it, and refreshPlaybackUi looks it
	 * up again on every call.
	 */
	SeekBar seekBar;
	/**
	 * These menu item references are filled in onCreateOptionsMenu and stay null until the options
	 * menu exists, so every update method checks them first.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Parameters
	 */
	int themeIndex = -1;
	/**
	 * Comes from the "PLAYLIST" intent extra in onStart, or from onNewIntent when a new intent
	 * carries one.
	 */
	Playlist playlist;
	/**
	 * -1 means no track is shown. Only loadTrack changes it, and only when the playlist has an
	 * item at the requested index. onSaveInstanceState saves it under "Track".
	 */
	int currentTrack = -1;
	private boolean shareEnabled = false;
	/**
	 * Default playback mode, replaced in onStart with the mode stored in the preferences;
	 * MENU_PLAY plays with it.
	 */
	PlaybackMode playMode = PlaybackMode.STREAM;
	boolean reserved;
	final Handler handler = new Handler();
	
	/**
	 * Listeners
	 */
	private PodcastPlayClickListener playClickListener = new PodcastPlayClickListener(this);
	/**
	 * showPlayPauseButtons swaps these two listeners on the buttons layout, so a tap there plays
	 * when stopped and toggles when playing.
	 */
	private PodcastToggleClickListener pauseClickListener = new PodcastToggleClickListener(this);

	/**
     * Services
     */
    boolean serviceBound;
    /**
     * True from bindService until onStop, so that onStart does not issue a second bind while the
     * first is still pending.
     */
    private boolean serviceBinding;
    /**
     * Null while unbound; onStop sets it back to null after unbinding.
     */
    AudioService audioService;
    private Podcast3003_Episode$AudioServiceReceiver audioReceiver;
    private ServiceConnection audioConnection = new AudioConnection(this);

	private Podcast3003_Episode$FileDownloaderReceiver downloadReceiver;

    /**
     * Cache service
     */
    boolean cacheBound;
    /**
     * Same pending-bind guard as serviceBinding, but for the cache service.
     */
    private boolean cacheBinding;
    /**
     * Null while unbound. Several actions then fall back to sending intents to the cache service
     * instead.
     */
    AudioCacheService cacheService;
    private Podcast3003_Episode$AudioCacheServiceReceiver cacheReceiver;
    
    private ServiceConnection cacheConnection = new CacheConnection(this);

    /**
     * Handlers
     */
    private RepeatingTask progressTimer = new RepeatingTask(new ProgressTimerCallback(this));
    /**
     * Posted on the seek bar with a one-second delay by refreshPlaybackUi whenever the service is
     * playing this track.
     */
    Runnable progressUpdater = new Podcast3003_Episode$ProgressRunnable(this);

    /**
     * Helper methods
     */

    final SeekBar getSeekBar() {
		// Looks the view up only when none is cached. Callers test the result, then use the
		// seekBar field directly.
		if (seekBar == null)
		{
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

    /**
     * A status of NONE, or an unbound cache, which counts as NONE, is replaced by the default. For
     * example, resolveStatus(url, PLAYING) with no cache returns PLAYING, while a DOWNLOADED
     * status is returned unchanged.
     */
    final CacheState resolveStatus(String url, CacheState defaultIfNone)
    {
        CacheState status = (cacheService != null) ?
            cacheService.getStatus(url) : CacheState.NONE;

        if (status == CacheState.NONE) status = defaultIfNone;
        return status;
    }

    /**
     * Switches the screen to the item at trackIndex. If the playlist or the item is missing,
     * nothing changes, not even currentTrack. Otherwise it fills the text views, shows the cache
     * status, restores the saved position and duration, updates the menus, and mirrors the audio
     * service's current state the same way the state receiver does.
     */
    void loadTrack(int trackIndex)
	{
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				currentTrack = trackIndex;
				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";

				if (item.getPubDate() != null && item.getPubDate().length() > 0) {
					// A date that parses is shown relative to now at minute resolution. One that
					// does not parse is shown as the raw string, and an empty or null date hides
					// the view.
					Date parsed = DateParser.parse(item.getPubDate());
					Date now = new Date();

					if (parsed != null) {
						date = DateUtils.getRelativeTimeSpanString(
								parsed.getTime(),
								now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE).toString();
					} else {
						date = item.getPubDate();
					}
				}
				
				TextView titleText = (TextView)findViewById(R.id.title_text);
				if (titleText != null)
				{
					titleText.setText(title);
				}

				TextView trackText = (TextView)findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null)
				{
					// The position is shown 1-based: index 2 in a playlist of 10 passes 3 and 10
					// to the x_of_y string.
					String trackDesc = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (trackText != null)
					{
						trackText.setText(trackDesc);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackText != null)
					{
						trackText.setVisibility(View.GONE);
					}
				}

				TextView dateText = (TextView)findViewById(R.id.date_text);
				if (date != null && date.length() > 0)
				{
					if (dateText != null)
					{
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (dateText != null)
					{
						dateText.setVisibility(View.GONE);
					}
				}

				TextView descText = (TextView)findViewById(R.id.description_text);
				if (descText != null)
				{
					if (description != null)
						descText.setText(description);
					else
						descText.setText(getString(R.string.no_description));
				}
				
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistLine = (View)findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				// artist is set to an empty string here, so the else branch runs and the artist
				// heading, line and text are hidden.
				String artist = "";
				if (artist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}

				// Does nothing while the cache is unbound; see updateStatusFor.
				this.updateStatusFor(item.getUri());
				
				// Restore position
				restorePosition(item.getUri());
				
				// The seek bar max is set to the item's duration times 1000. A duration of 0 or
				// less leaves the previous total text and max in place, and refreshPlaybackUi
				// later overwrites the max with the service's own duration.
				if (item.getDuration() > 0 )
				{
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null)
					{
						seekBar.setMax(item.getDuration() * 1000);
					}
				}

				updateGotoTrackItem();
				updateMenuItems();
				
				// This block repeats the state receiver's branches, so a freshly loaded track
				// shows the state the service already has instead of waiting for the next
				// broadcast.
				if (audioService != null) {
					showPlayPauseButtons(audioService.isPlaying());

					PlayerState playerState = audioService.getPlayerState();
					if (playerState == PlayerState.Playing) { 
						refreshPlaybackUi();
						stopBlinking();

						CacheState cacheState = resolveStatus(getCurrentItemUrl(), CacheState.PLAYING);
						showStatus(cacheState);
					} else if (playerState == PlayerState.Paused) {
						startBlinking();
						showStatus(CacheState.PAUSED);
					} else if (playerState == PlayerState.Stopped) {
						// Reset progress
						resetProgress();
						
						stopBlinking();
						
						CacheState cacheState = resolveStatus(getCurrentItemUrl(), CacheState.STOPPED);
						showStatus(cacheState);
					} else if (playerState == PlayerState.Preparing) {
						stopBlinking();
						
						if (playlist != null)
						{
							AudioItem cacheItem = playlist.getItem(currentTrack);
							if (cacheItem != null && cacheItem.isDownloadable())
							{
								if (cacheService == null || !cacheService.isCached(cacheItem.getUri()))
								{
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeIndex) + ")", "Show Track", title);
			}
		}
	}
	
	/**
	 * startService is always called, so the service is started and not only bound. A new bind
	 * happens only when none exists; if already bound, the UI is refreshed here.
	 */
	void startAndBindService(Intent launcher)
	{
		startService(launcher);
		if (!serviceBound)
		{
			serviceBinding = true;
			bindService(launcher, audioConnection, BIND_AUTO_CREATE);
		}
		else
		{
			refreshPlaybackUi();
		}
	}
	
	/**
	 * findItem guards against a second item with the same id when several registered views build
	 * the same menu.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int titleId)
	{
		if (menu.findItem(itemId) == null) {
			menu.add(Menu.NONE, itemId, Menu.NONE, titleId);
		}
	}

	/**
	 * STOPPED and READY clear the status text, and any other state shows its label.
	 */
	void showStatus(CacheState status)
	{
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null)
		{
			if (status == CacheState.STOPPED || status == CacheState.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Plays the current track in the given mode, which shadows the playMode field. The playlist is
	 * handed to a bound audio service and the service reset before any PLAY intent goes out. Local
	 * and asset items play at once. Downloadable, non-live items play from the cache, stream in
	 * STREAM mode, or else start a download. Any other item, or an invalid currentTrack, does
	 * nothing.
	 */
	void playWithMode(PlaybackMode playMode)
	{
		if (playlist != null && playlist.isValidIndex(currentTrack))
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setActive(true);
			}

			AudioItem item = playlist.getItem(currentTrack);
			if (item != null)
			{
				if (item.isLocal() || item.isAsset()) {
					Intent launcher = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
					launcher.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrack);
					launcher.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					// The start position comes from the seek bar and is also stored as the cache's
					// saved progress, so a later reload restores the same point.
					int seekTo = getSeekPosition();
					launcher.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);
					if (cacheService != null) {
						cacheService.setProgress(item.getUri(), seekTo);
					}
					showStatus(CacheState.PLAYING);
					startAndBindService(launcher);
				} else if (!item.isLiveStream() && item.isDownloadable()) {
					if (cacheService != null)
					{
						if (cacheService.isCached(item.getUri())) {
							Intent launcher = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
							launcher.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrack);
							launcher.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							launcher.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);
							cacheService.setProgress(item.getUri(), seekTo);
							// The file is cached, but if the service is already streaming this
							// track, the label stays STREAMING instead of switching to PLAYING.
							if (audioService != null
								&& isCurrentTrack(audioService.getCurrentItem().getUri())
								&& audioService.isStreaming())
							{
								showStatus(CacheState.STREAMING);
							}
							else
							{
								showStatus(CacheState.PLAYING);
							}
							startAndBindService(launcher);
						} else if (playMode == PlaybackMode.STREAM) {
							Intent launcher = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
							launcher.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrack);
							launcher.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							launcher.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);
							cacheService.setProgress(item.getUri(), seekTo);
							// In stream mode the label is STREAMING unless the service is already
							// playing this track from a local file.
							if (audioService != null
								&& isCurrentTrack(audioService.getCurrentItem().getUri())
								&& audioService.isPlayingLocalFile())
							{
								showStatus(CacheState.PLAYING);
							}
							else
							{
								showStatus(CacheState.STREAMING);
							}
							startAndBindService(launcher);
						} else {
							// Download mode only starts a download that canDownload allows. The
							// third startDownload argument matches the AUTOPLAY extra that the
							// intent fallback in onContextItemSelected uses for download-and-play.
							if (canDownload(item.getUri()))
							{
								String uriToDownload = item.getUri();
								if (uriToDownload != null && uriToDownload.length() > 0)
								{
									if (StorageUtils.isExternalStorageAvailable())
									{
										cacheService.setProgress(item.getUri(), getSeekPosition());
										boolean started = cacheService.startDownload(uriToDownload, false, true);
										if (!started) {
											Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
										}
									}
									else
									{
										Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
					else
					{
						Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Exactly one of play and pause is visible, and the buttons layout gets the matching click
	 * listener.
	 */
	void showPlayPauseButtons(boolean playing)
	{
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsLayout == null) buttonsLayout = (View) findViewById(R.id.buttons);
		
		if (buttonsLayout != null)
		{
			buttonsLayout.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		
		if (playButton != null)
		{
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * False when the cache is unbound, or when the item is queued, downloading, downloaded or
	 * playing. For example, NONE or CANCELLED gives true.
	 */
	private boolean canDownload(String uri) {
		boolean result = false;
		if (cacheService != null) {
			CacheState status = cacheService.getStatus(uri);
			if (status != CacheState.QUEUED
					&& status != CacheState.DOWNLOADING
					&& status != CacheState.DOWNLOADED
					&& status != CacheState.PLAYING) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * True when the bound service holds the same playlist as this screen, whichever track it is
	 * on.
	 */
	private boolean isServicePlayingPlaylist()
	{
		return audioService != null
			&& playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Queued or downloading counts as pending; an unbound cache counts as not pending.
	 */
	private boolean isDownloadPending(String uri) {
		boolean result = false;
		if (cacheService != null) {
			CacheState status = cacheService.getStatus(uri);
			if (status == CacheState.QUEUED
					|| status == CacheState.DOWNLOADING) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Stricter than isServicePlayingPlaylist: the service's current index must also equal the
	 * track shown here.
	 */
	private boolean isCurrentTrackLoaded()
	{
		return audioService != null
			&& playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist())
			&& audioService.getCurrentIndex() == currentTrack;
	}
	
	/**
	 * A null or empty url never matches, even when the current item URL is also empty.
	 */
	final boolean isCurrentTrack(String url)
	{
		return url != null
			&& url.length() > 0
			&& url.equals(getCurrentItemUrl());
	}

	final void pausePlayback()
	{
		// Same test as isCurrentTrackLoaded. The cache status is set to PAUSED before the PAUSE
		// intent is sent, so status lookups during the pause already see it.
		boolean isCurrentTrackLoaded = audioService != null
			&& playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist())
			&& audioService.getCurrentIndex() == currentTrack;
		if ( isCurrentTrackLoaded ) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentItemUrl(), CacheState.PAUSED);
			}
			startService(new Intent("com.mivorio.dev2392.app217365.audio.action.PAUSE"));
		}
	}
	
	final void setStatusMessage(String message)
	{
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(message);
		}
	}
	
	/**
	 * Returns 0 when the seek bar view cannot be found, so playback then starts from the
	 * beginning.
	 */
	private int getSeekPosition()
	{
		return (getSeekBar() != null) ? seekBar.getProgress() : 0; 
	}
	
	/**
	 * While the cache is unbound, the status view is left as it is.
	 */
	final void updateStatusFor(String url)
	{
		CacheState status;
		if (cacheService != null) {
			status = cacheService.getStatus(url);
			showStatus(status);
		}
	}
	
	/**
	 * Empty string when there is no playlist or no item at currentTrack.
	 */
	final String getCurrentItemUrl()
	{
		String result = "";
		if (playlist != null && playlist.getItem(currentTrack) != null)
		{
			result = playlist.getItem(currentTrack).getUri();
		}
		return result;
	}
	
	/**
	 * Only positive saved positions are applied. A saved 0 leaves the seek bar and time text as
	 * they were; resetProgress is what clears them.
	 */
	final void restorePosition(String url) {
		if (cacheService != null)
		{
			int position = cacheService.getProgress(url);
			if (position > 0) {
				if (getSeekBar() != null)
				{
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
				}
			}
		}
	}
	
	/**
	 * The item shows when the service holds this playlist and the playlist's current index differs
	 * from the track shown. For example, the service is on index 4 while index 2 is shown. The
	 * menu is invalidated only when visibility actually changes.
	 */
	final void updateGotoTrackItem() 
	{
		if (gotoTrackItem != null)
		{
			boolean visible = gotoTrackItem.isVisible();
			
			boolean shouldShow = audioService != null
				&& currentTrack != -1
				&& (isServicePlayingPlaylist())
				&& !(playlist != null && playlist.getCurrentIndex() == currentTrack);
			if (visible != shouldShow)
			{
				gotoTrackItem.setVisible(shouldShow);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String text)
	{
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		
		if (totalTimeText != null)
		{
			totalTimeText.setText(text);
		}
	}

	/**
	 * Updates the download, cancel and delete items as cache events arrive, invalidating the menu
	 * only if one of them changed. Here cancel shows only while the status is DOWNLOADING, whereas
	 * onPrepareOptionsMenu also counts QUEUED. Without a bound cache or a playlist, all three are
	 * hidden.
	 */
	final void updateMenuItems()
	{
		boolean menuHasChanged = false;
		if (cacheService != null && playlist != null) {
			String url = getCurrentItemUrl();
			AudioItem item = playlist.getItem(currentTrack);
			boolean canSave = item != null && item.isDownloadable()
				&& !cacheService.isCached(url);
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean shouldShow = canSave && canDownload(url);
				if (visible != shouldShow) {
					downloadItem.setVisible(shouldShow);
					menuHasChanged = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean shouldShow = canSave && (cacheService != null
					&& cacheService.getStatus(url) == CacheState.DOWNLOADING);
				if (visible != shouldShow) {
					cancelDownloadItem.setVisible(shouldShow);
					menuHasChanged = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean canDelete = item != null && item.isDownloadable() && cacheService.isCached(url);
				if (visible != canDelete) {
					deleteItem.setVisible(canDelete);
					menuHasChanged = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				menuHasChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				menuHasChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				menuHasChanged = true;
			}
		}
		if (menuHasChanged) {
			invalidateOptionsMenu();
		}
	}
	
	final void setCurrentTime(String text) 
	{
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		
		if (currentTimeText != null)
		{
			currentTimeText.setText(text);
		}
	}
	
	/**
	 * Moves the seek bar to 0 and shows the time as zero without touching the service.
	 */
	final void resetProgress() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Re-reads the seek bar view on every call. When the service is prepared and holds this track,
	 * its live position and duration are shown and progressUpdater is scheduled if playing.
	 * Otherwise the cache's saved position for the shown item is used. While the audio service is
	 * unbound, only the lookup happens.
	 */
	final void refreshPlaybackUi()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null)
			{
				// Update current progress
				boolean isCurrentTrackLoaded = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
					&& audioService.getCurrentIndex() == currentTrack;
				if (audioService.isPrepared() && isCurrentTrackLoaded)
				{
					seekBar.setMax(audioService.getDuration());
					int currentPosition = audioService.getPosition();
					if (currentPosition > 0)
					{
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.formatTime(currentPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalSeconds = audioService.getDuration();
					if (totalSeconds > 0)
					{
						setTotalTime(TimeFormatter.formatTime(totalSeconds));
					}
					else
					{
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					AudioItem item = playlist != null
						? playlist.getItem(currentTrack)
						: null;
					if (cacheService != null && item != null)
					{
						int position = cacheService.getProgress(item.getUri());
						if (position > 0)
						{
							seekBar.setProgress(position);
							setCurrentTime(TimeFormatter.formatTime(position));
						}
						else
						{
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
					else
					{
						seekBar.setProgress(0);
					}
				}

				// Set seek handler
				seekBar.setOnSeekBarChangeListener(
						new SeekListener(this));

				// The pause button shows only when this exact track is loaded and playing.
				showPlayPauseButtons(isCurrentTrackLoaded
						&& audioService.isPlaying());
			}
		}
    }

	/**
	 * Called for the Paused state; the timer runs until stopBlinking or onDestroy stops it.
	 */
	final void startBlinking() 
	{
		if (progressTimer != null) 
		{
			progressTimer.start();
		}
	}
	
	final void stopBlinking() 
	{
		// Acts only once the time text view has been looked up, and makes that view visible again
		// after stopping.
		if (progressTimer != null && currentTimeText != null)
		{
			progressTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}


	
	/**
	 * Activity overrides
	 */

	@Override
	public void onBackPressed() {
		// Finishes the activity directly instead of running the default back handling.
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		switch (item.getItemId())
		{
		// Download-and-play: the cache starts the download with the autoplay flag set. Without a
		// bound cache, the same request goes out as a DOWNLOAD intent with AUTOPLAY true.
		case MENU_READ_READY:
		{
			if (cacheService != null)
			{
				cacheService.startDownload(getCurrentItemUrl(), false, true);
			}
			else
			{
				Intent launcher = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
				launcher.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentItemUrl());
				launcher.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
				startService(launcher);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3003");
			result = true;
			break;
		}
		case MENU_READ_NOT_READY:
		{
			if (cacheService != null)
			{
				cacheService.startDownload(getCurrentItemUrl(), false, false);
			}
			else
			{
				Intent launcher = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
				launcher.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentItemUrl());
				launcher.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
				startService(launcher);
			}
			result = true;
			break;
		}
		case MENU_CANCEL_DOWNLOAD:
		{
			if (cacheService != null)
			{
				cacheService.cancelDownload(getCurrentItemUrl());
			}
			result = true;
			break;
		}
		case MENU_STREAM:
		{
			this.playWithMode(PlaybackMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3003");
			result = true;
			break;
		}
		case MENU_PLAY:
		{
			this.playWithMode(playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast3003");
			result = true;
			break;
		}
		case MENU_PAUSE:
		{
			// Pausing is sent only when the service holds this exact track, so another track is
			// never paused from here.
			if (isCurrentTrackLoaded())
			{
				this.pausePlayback();
			}
			result = true;
			break;
		}
        case MENU_STOP:
        {
        	if (this.isServicePlayingPlaylist())
        	{
        		startService(new Intent("com.mivorio.dev2392.app217365.audio.action.STOP"));
        	}
        	result = true;
        	break;
        }
        case MENU_REWIND:
        {
            if (isServicePlayingPlaylist())
            {
                // Rewinds the service and clears the saved progress of the playlist's current
                // item. The seek bar is reset only if that item is also the track shown.
                audioService.seekTo(0);
            	if (cacheService != null && playlist != null) {
            		AudioItem cacheItem = playlist.getCurrentItem();
                    if (cacheItem != null) {
                        cacheService.setProgress(cacheItem.getUri(), 0);
                    }
            	}
				if (getSeekBar() != null && isCurrentTrackLoaded())
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
            }
            result = true;
            break;
        }
		case MENU_DELETE:
		{
			if (cacheService != null) {
				// Deletion goes straight to a bound cache, or to a DELETE intent when the cache is
				// unbound.
				cacheService.deleteItem(getCurrentItemUrl());
			} else {
				Intent launcher = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
				launcher.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentItemUrl());
				startService(launcher);
			}
			result = true;
			break;
		}
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the layout, buttons, context menu registration and action bar; loading the track
		// itself is done in onStart.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast3003);
		Analytics.startSession(this);

		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// The play, pause and buttons-layout views all open the same context menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsLayout == null) buttonsLayout = (View) findViewById(R.id.buttons);
		if (buttonsLayout != null) {
			registerForContextMenu(buttonsLayout);
		}
		// The index is looked up only once; it feeds the action bar setup and the analytics title
		// in loadTrack.
		if (this.themeIndex == -1) this.themeIndex = ActionBarHelper.indexOfActivity(this, "com.mivorio.dev2392.app217365.Podcast3003");

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar);
			if (themeIndex >= 0)
			{
				ActionBarHelper.getActivityTitle(this, themeIndex);
				ActionBarHelper.setActionBarTitle(actionBar);
			}
			else
			{
				getString(R.string.app_name);
				ActionBarHelper.setActionBarTitle(actionBar);
			}
		}

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			backgroundImage.setImageResource(R.drawable.podcast3003_background_image);
		}
		
		if (savedInstanceState != null) {
			// A restored track index is kept in currentTrack; onStart loads it once the playlist
			// is read from the intent.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				loadTrack(currentTrack);
			}
		}
		
		if (playlist != null && currentTrack == -1) {
			Intent startupIntent = getIntent();
			if (startupIntent != null) {
				int requestedTrack = startupIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = startupIntent.getParcelableExtra("PLAYLIST");
				loadTrack(requestedTrack);
			}
		}
		
	    AdManager.showBanner(this);
	    
	    // Set volume control to application audio stream
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Menu entries are chosen from the cache status and the service state, and only when the
		// cache is bound and a playlist is present. Uncached downloadable items get download,
		// cancel, stream, pause and stop entries. Other items get play, pause and stop, with play
		// also offered while the audio service is unbound.
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (cacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(currentTrack);
                if (item != null && item.isDownloadable()
                        && !cacheService.isCached(getCurrentItemUrl())) {
                    if (canDownload(getCurrentItemUrl())) {
                    	addMenuItem(menu, MENU_READ_READY, R.string.podcast_context_menu_download_and_play);
                        addMenuItem(menu, MENU_READ_NOT_READY, R.string.podcast_context_menu_download);
                    }
                    if (isDownloadPending(getCurrentItemUrl())) {
                        addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
                    }
                    String url = getCurrentItemUrl();
                    CacheState status;
                    // Streaming is offered only when the item is not already streaming,
                    // downloading, downloaded, playing or paused.
                    boolean canStream = cacheService != null
                        && ((status = cacheService.getStatus(url)) != CacheState.STREAMING
                            && status != CacheState.DOWNLOADING
                            && status != CacheState.DOWNLOADED
                            && status != CacheState.PLAYING
                            && status != CacheState.PAUSED);
                    if (canStream) {
                    	addMenuItem(menu, MENU_STREAM, R.string.podcast_context_menu_stream);
                    }
                    if (isCurrentTrackLoaded() && audioService.isPlaying())
                    {
                    	addMenuItem(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrentTrackLoaded() && (audioService.isPlaying() || audioService.isPaused()))
                    {
                    	addMenuItem(menu, MENU_STOP, R.string.podcast_context_menu_stop);
                    }
                } else {
                    if (audioService != null)
                    {
                        if (!isCurrentTrackLoaded() || !audioService.isPlaying())
                        {
                        	addMenuItem(menu, MENU_PLAY, R.string.podcast_context_menu_play);
                        }
                        if (isCurrentTrackLoaded() && audioService.isPlaying())
                        {
                        	addMenuItem(menu, MENU_PAUSE, R.string.podcast_context_menu_pause);
                        }
                        if (isCurrentTrackLoaded() && (audioService.isPlaying() || audioService.isPaused()))
                        {
                        	addMenuItem(menu, MENU_STOP, R.string.podcast_context_menu_stop);
                        }
                    }
                    else
                    {
                        if (!isCurrentTrackLoaded() || !audioService.isPlaying())
						{
							addMenuItem(menu, MENU_PLAY, R.string.podcast_context_menu_play);
						}
                    }
                }
                // Rewind is offered only when the seek bar has moved past 0.
                if (seekBar != null && seekBar.getProgress() > 0)
                {
                	addMenuItem(menu, MENU_REWIND, R.string.podcast_context_menu_rewind);
                }
	        	// cacheService is non-null here because of the enclosing check.
	        	if (cacheService.isCached(getCurrentItemUrl())) {
	        		addMenuItem(menu, MENU_DELETE, R.string.podcast_context_menu_delete);
	        	}
            }
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
        default:
            dialog = super.onCreateDialog(id);
            break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps references to the four items that later menu updates toggle, then builds or
		// removes the share action.
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");

				String message = "";
				String listeningTo = getString(R.string.listening_to);
				String activityTitle = this.getTitle().toString();
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null) {
						message = listeningTo + " " + item.getTitle();
						String artist = item.getArtist();
						String album = item.getAlbum();
						String date = item.getPubDate();
						
						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAlbum = album != null && album.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						
						// The parenthesised part lists artist, album and date in that order,
						// joined by ", ". With title T, artist A and a parseable date D, the text
						// is the listening_to string, then "T (A, D) " and the item URI, where D
						// is D formatted as an abbreviated date. A date that does not parse is
						// left out.
						if (hasArtist || hasAlbum || hasDate) {
							message = message + " (";
							if (hasArtist) {
								message = message + artist;
								if (hasAlbum) {
									message = message + ", " + album;
								}
								if (hasDate) {
									Date parsed = DateParser.parse(date);
									if (parsed != null)
									{
										message = message + ", " + DateUtils.formatDateTime(this, parsed.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasAlbum) {
								message = message + album;
								if (hasDate) {
									Date parsed = DateParser.parse(date);
									if (parsed != null)
									{
										message = message + ", " + DateUtils.formatDateTime(this, parsed.getTime(),
												DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								
							} else if (hasDate) {
								Date parsed = DateParser.parse(date);
								if (parsed != null)
								{
									message = message + DateUtils.formatDateTime(this, parsed.getTime(),
											DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							message = message + ")";
						}
						message = message + " ";
						message = message + item.getUri();

					}
				} else {
					// With no playlist, the share text names the activity title instead of an
					// episode.
					message = listeningTo + " " + activityTitle;
				}
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				shareProvider.setShareIntent(sendIntent);
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.inflateOptionsMenu(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressTimer != null)
		{
			// Stops the paused-state timer so it does not keep running after the screen is gone.
			progressTimer.stop();
		}
		if (this.backgroundImage != null)
		{
			// Drops the background drawable references held by the image view.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			// A new playlist replaces the old one only when present, and a track is loaded only
			// when an index other than -1 is given.
			Playlist nextPlaylist = intent.getParcelableExtra("PLAYLIST");
			if (nextPlaylist != null) {
				playlist = nextPlaylist;
			}
			int nextTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (nextTrackIndex != -1) {
				loadTrack(nextTrackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId())
		{
        case R.id.stop:
            if (isServicePlayingPlaylist())
            {
                startService(new Intent("com.mivorio.dev2392.app217365.audio.action.STOP"));
            }
            result = true;
            break;
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            result = true;
            break;
        case R.id.download:
        	if (cacheService != null)
        	{
        		cacheService.startDownload(getCurrentItemUrl(), false, false);
        	}
            else
            {
                Intent launcher = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                launcher.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentItemUrl());
                launcher.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                startService(launcher);
            }
        	result = true;
        	break;
        case R.id.cancel_download:
        	if (cacheService != null)
        	{
        		cacheService.cancelDownload(getCurrentItemUrl());
        	}
        	result = true;
        	break;
        case R.id.goto_current_track:
            if (playlist != null) {
                // Jumps to the playlist's current index, with a toast when there is none or no
                // playlist.
                int currentIndex = playlist.getCurrentIndex();
                if (currentIndex != -1) {
                    loadTrack(currentIndex);
                } else {
                    Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            result = true;
            break;
        case R.id.rewind:
        	// Same rewind as the context menu version: the service goes to 0 and the current
        	// item's saved progress is cleared.
        	if (isServicePlayingPlaylist())
            {
                audioService.seekTo(0);
                if (cacheService != null && playlist != null) {
                    AudioItem cacheItem = playlist.getCurrentItem();
                    if (cacheItem != null) {
                        cacheService.setProgress(cacheItem.getUri(), 0);
                    }
                }
                if (getSeekBar() != null && isCurrentTrackLoaded())
                {
                	seekBar.setProgress(0);
                	setCurrentTime("0:00");
                }
            }
        	result = true;
            break;
		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentItemUrl());
			} else {
				Intent launcher = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
				launcher.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentItemUrl());
				startService(launcher);
			}
			result = true;
			break;

		default:
			if (ActionBarHelper.handleOptionsItem(this, item))
			{
				result = true;
			}
			else
			{
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();

		AdManager.preloadInterstitial();
		AdManager.destroyAds();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id,  dialog);
		switch (id) {
		case DIALOG_ABOUT:
			AboutDialogHelper.refreshAnalyticsNotice(dialog);
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Goto item
		if (gotoTrackItem != null)
		{
			// The goto item shows when the service holds this playlist, the playlist has a current
			// index, and that index differs from the one shown.
			boolean trackIsValid = playlist != null
				&& audioService != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
			boolean shouldEnable = false;

			if (trackIsValid)
			{
				int currentIndex = playlist.getCurrentIndex();
				shouldEnable = currentIndex != -1
					&& currentIndex != currentTrack;
			}

			gotoTrackItem.setVisible(shouldEnable);
		}

		// Recomputes every visibility from scratch each time the menu is prepared. Here cancel
		// also shows while the download is only QUEUED.
		if (cacheService != null && playlist != null) {
			String url = getCurrentItemUrl();
			AudioItem item = playlist.getItem(currentTrack);
			boolean canSave = item != null && item.isDownloadable()
				&& !cacheService.isCached(url);
			if (downloadItem != null) {
				boolean enable = canSave && canDownload(url);
				downloadItem.setVisible(enable);
			}
			if (cancelDownloadItem != null) {
				boolean enable = canSave && (isDownloadPending(url));
				cancelDownloadItem.setVisible(enable);
			}
			if (deleteItem != null) {
				boolean canDelete = item != null && item.isDownloadable() && cacheService.isCached(url);
				deleteItem.setVisible(canDelete);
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
	protected void onResume()
	{
		super.onResume();
		
		AdManager.resumeAds();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Object dataToRetain = super.onRetainNonConfigurationInstance();
		return dataToRetain;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the track index is saved; the playlist is read from the intent again in onStart.
		outState.putInt("Track", currentTrack);
	}
	
	@Override
	protected void onStart() {
		// Order matters here. The playlist and track are loaded first, then the playback mode is
		// read, the services are bound and the receivers registered, and the UI is refreshed last.
		super.onStart();	

		AdManager.showInterstitial(this);
		
		if (this.playlist == null) {
			this.playlist = getIntent().getParcelableExtra("PLAYLIST");
		}

		if (playlist != null) {
			// A track kept from the previous start or from saved state is loaded again; otherwise
			// the intent's TRACK_INDEX is used when present.
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}
		
		playMode = PodcastPreferences.getPlaybackMode(this);

		// Binds with an action intent carrying player type 2, the same value the state receiver
		// checks for.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent launcher = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
			launcher.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
	        bindService(launcher, audioConnection, BIND_AUTO_CREATE);
		}
		
		if (!cacheBound && !cacheBinding)
		{
			cacheBinding = true;
			bindService(new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START"),
					cacheConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only while its field is null. onStop unregisters
		// and clears them, so every start registers exactly one of each.
		if (audioReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast3003_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentFilter);
			}
		}
		
		if (downloadReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new Podcast3003_Episode$FileDownloaderReceiver(this);
			if (downloadReceiver != null) {
				registerReceiver(downloadReceiver, intentFilter);
			}
		}
		
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast3003_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, intentFilter);
			}
		}
		
		// On the first start the audio service is not bound yet, so this call only looks up the
		// seek bar.
		refreshPlaybackUi();
		
		Analytics.startPageTracking(this, "Podcast Episode");
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saves the cache on every stop, directly when bound or through a SAVE_CACHE intent
		// otherwise.
		if (cacheService != null)
		{
			cacheService.saveCache(PREF_NAME);
		}
		else
		{
			Intent launcher = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE");
			launcher.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", PREF_NAME);
			startService(launcher);
		}
		// The flags let a still-pending bind be undone as well. Clearing them lets the next
		// onStart bind again.
		if (serviceBound || serviceBinding)
		{
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheBound || cacheBinding)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (this.downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Cleared view references are looked up again on the next use.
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
		// Every startService call in this activity passes through here. setPackage changes and
		// returns the caller's own Intent, so the caller's intent also carries the package
		// afterwards.
		return super.startService(service.setPackage(getPackageName()));
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection connection, int flags) {
		return super.bindService(service.setPackage(getPackageName()), connection, flags);
	}
}
