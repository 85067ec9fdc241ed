/*
 * Screen for one podcast episode: it shows the playlist item at trackIndex, lets the user play,
 * pause, stream, download and delete it, and keeps its views in step with two bound services, the
 * audio player and the audio cache. onStart takes the playlist from the launching intent, shows
 * the track, binds both services and registers the three broadcast receivers; onStop saves the
 * cache file, unbinds, unregisters and drops cached views, so any callback may find a service
 * still null. The receivers and service connections call back into the package-private fields and
 * methods here. Playback and cache requests go out as action intents that the startService and
 * bindService overrides make explicit.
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

public class Podcast3005_Episode extends SherlockActivity {
    /**
     * Index of this screen among the app's activities, looked up in onCreate; -1 until then, and
     * used for action bar and analytics titles.
     */
    int activityIndex = -1;
    /**
     * Playlist from the PLAYLIST parcelable extra; null until onStart, onCreate or onNewIntent
     * supplies one, and checked before every use.
     */
    Playlist playlist;
    /**
     * Index into playlist of the shown item, -1 for none; set by showTrack only for an index that
     * has an item, and saved under "Track" in onSaveInstanceState.
     */
    int trackIndex = -1;
    /**
     * Download bar found on first use and shared with the two download receivers.
     */
    ProgressBar downloadProgress;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
     */
    private boolean shareEnabled = false;
    /**
     * Set when a bind request goes out and cleared in onStop; onStart skips binding while this or
     * audioBound is set.
     */
    private boolean bindingAudio;
    /**
     * Bound audio player; null before binding completes and after onStop, so every use checks it.
     */
    AudioService audioService;
    boolean audioBound;
    private boolean audioCacheBinding;
    /**
     * Bound audio cache; null before binding completes and after onStop, which then sends intents
     * instead of calling it.
     */
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    boolean seeking;
    private TextView statusView;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Playback mode read from preferences on every onStart; the Play context item passes it to
     * playCurrent.
     */
    PlaybackMode playMode = PlaybackMode.STREAM;
    private Podcast3005_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast3005_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast3005_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Created with the activity on the main thread, so work posted here runs on the UI thread.
     */
    final Handler uiHandler = new Handler();
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * setPlaybackButtons swaps the buttons area between this listener and controlClickListener
     * according to whether the track plays.
     */
    private PlayButtonClickListener playClickListener = new PlayButtonClickListener(this);
    private ControlClickListener4 controlClickListener = new ControlClickListener4(this);
    /**
     * Options menu items captured in onCreateOptionsMenu; null before the menu exists, so
     * visibility updates skip them.
     */
    private MenuItem goToCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private ImageView backgroundImage;
    private ServiceConnection audioConnection = new EpisodeServiceConnection5(this);
    private ServiceConnection audioCacheConnection = new EpisodeCacheServiceConnection3(this);
    /**
     * Runs the blink runnable repeatedly while playback is paused; driven by startProgressTicker
     * and stopProgressTicker.
     */
    private RepeatingTask repeatingTask = new RepeatingTask(new EpisodeBlinkRunnable5(this));
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while playing; onDestroy removes
     * it.
     */
    Runnable progressRunnable = new EpisodeProgressRunnable5(this);
    // Blink state of the current-time view while paused (EpisodeBlinkRunnable5)
    boolean blinkVisible;

    /**
     * Looks the seek bar up once and keeps it; onStop clears the field, so the next call looks it
     * up again.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Example: a file whose cache status is DOWNLOADED gives DOWNLOADED even while the player
     * plays it; with the cache unbound or status NONE the given default comes back.
     */
    final CacheState resolveCacheState(String url, CacheState defaultState) {
        CacheState cacheState = audioCacheService != null ? audioCacheService.getStatus(url) : CacheState.NONE;
        if (cacheState == CacheState.NONE) {
            cacheState = defaultState;
        }
        return cacheState;
    }

    /**
     * Shows the playlist item at index and syncs labels, seek bar, menus and buttons with the
     * services. With no playlist, or no item at that index, nothing changes and trackIndex keeps
     * its old value.
     */
    void showTrack(int index) {
        String dateText;
        if (this.playlist != null) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                this.trackIndex = index;
                String title = item.getTitle();
                String description = item.getDescription();
                // A parsable pub date is shown relative to now in minute steps and abbreviated; if
                // DateParser cannot parse it the raw text is shown, and an empty date hides the
                // date view.
                if ((item.getPubDate() != null) && (item.getPubDate().length() > 0)) {
                    Date pubDate = DateParser.parse(item.getPubDate());
                    Date now = new Date();
                    if (pubDate != null) {
                        dateText = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(),
                                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        dateText = item.getPubDate();
                    }
                } else {
                    dateText = "";
                }
                TextView titleView = (TextView)findViewById(R.id.title_text);
                if (titleView != null)
                    titleView.setText(title);
                TextView trackView = (TextView)findViewById(R.id.track_text);
                String trackText;
                if ((this.trackIndex != -1) && (this.playlist != null)) {
                    // The label is 1-based: index 0 in a 12-item playlist reads "1 of 12" in the
                    // x_of_y format.
                    trackText = getString(R.string.x_of_y, Integer.valueOf(1 + this.trackIndex), Integer.valueOf(this.playlist.size()));
                    if (trackView != null) {
                        trackView.setText(trackText);
                        trackView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackView != null)
                        trackView.setVisibility(View.GONE);
                }
                TextView dateView = (TextView)findViewById(R.id.date_text);
                if ((dateText != null) && (dateText.length() > 0)) {
                    if (dateView != null) {
                        dateView.setText(dateText);
                        dateView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateView != null)
                        dateView.setVisibility(View.GONE);
                }
                TextView descriptionView = (TextView)findViewById(R.id.description_text);
                if (descriptionView != null) {
                    // A null description shows the no_description text rather than leaving the
                    // previous track's text.
                    if (description != null)
                        descriptionView.setText(description);
                    else
                        descriptionView.setText(getString(R.string.no_description));
                }
                TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistView = (TextView)findViewById(R.id.artist_text);
                String artist;
                if (("").length() > 0) {
                    artist = "";
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistView != null) {
                        artistView.setText(artist);
                        artistView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistView != null) {
                        artistView.setVisibility(View.GONE);
                    }
                }
                String url = item.getUri();
                // The stored status and resume position from the cache service go on first; the
                // player state handled below may then override the status.
                refreshStatus(url);
                refreshProgress(url);
                // Duration is in seconds and the seek bar works in milliseconds, so 90 seconds
                // gives a max of 90000; a duration of 0 or less leaves total time and max as they
                // were.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.getDuration() ));
                    if (getSeekBar() != null)
                        this.seekBar.setMax(1000 * item.getDuration() );
                }
                // Menu and button state depend on trackIndex, so they are refreshed after it
                // changes.
                updateGotoItem();
                updateDownloadControls();
                // The same state handling as AudioServiceReceiver's STATE_CHANGED branch, so a
                // newly shown track matches the player's present state.
                if (audioService != null) {
                    setPlaybackButtons(audioService.isPlaying());
                    PlayerState state = audioService.getPlayerState();
                    if (state == PlayerState.Playing) {
                        updateSeekBar();
                        stopProgressTicker();
                        setStatus(resolveCacheState(getCurrentFile(), CacheState.PLAYING));

                    } else if (state == PlayerState.Paused) {
                        startProgressTicker();
                        setStatus(CacheState.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetSeekBar();
                        stopProgressTicker();
                        setStatus(resolveCacheState(getCurrentFile(), CacheState.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        stopProgressTicker();
                        if ((playlist != null) && !(audioCacheService != null && audioCacheService.isCached(url)) &&
                                item.isDownloadable()) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
                // The event label carries the activity title and the episode title.
                Analytics.trackEvent("Podcast (" +
                        ActionBarHelper.getActivityTitle(this, activityIndex) + ")",
                        "Show Track", title);
            }
        }
    }

    void startAudio(Intent intent) {
        // The started service keeps running apart from the binding; a bind request goes out only
        // when not bound yet, otherwise the seek bar is refreshed at once.
        startService(intent);
        if (!audioBound) {
            bindingAudio = true;
            bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
            updateSeekBar();
    }

    /**
     * Items already present are skipped, so the menu never holds the same id twice.
     */
    private static void addMenuItem(ContextMenu menu, int itemId, int titleRes) {
        if (menu.findItem(itemId) == null)
            menu.add(Menu.NONE, itemId, Menu.NONE, titleRes);
    }

    void setStatus(CacheState state) {
        if (statusView == null)
            statusView = (TextView)findViewById(R.id.status_text);
        if (statusView != null) {
            // STOPPED and READY clear the status line; every other state shows its label.
            if ((state == CacheState.STOPPED) || (state == CacheState.READY))
                statusView.setText("");
            else
                statusView.setText(state.getLabel(this));
        }
    }

    void playCurrent(PlaybackMode playbackMode) {
        // Nothing happens without a playlist or with an index that the playlist rejects.
        if ((this.playlist != null) && (this.playlist.isValidIndex(this.trackIndex))) {
            if (audioService != null) {
                // The player is given this playlist and reset first, so the TRACK_INDEX in the
                // play request refers to this playlist.
                audioService.setPlaylist(this.playlist);
                audioService.reset();
                audioService.setActive(true);
            }
            AudioItem item = this.playlist.getItem(this.trackIndex);
            if (item != null) {
                // Local and asset items play from the seek bar position at once; live streams get
                // no action, and other items follow the cache rules below.
                if ((item.isLocal()) || item.isAsset()) {
                    Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", this.trackIndex);
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                    int position = getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", position);
                    if (this.audioCacheService != null)
                        this.audioCacheService.setProgress(item.getUri(), position);
                    setStatus(CacheState.PLAYING);
                    startAudio(playIntent);
                } else if (!item.isLiveStream()) {
                    // Items that are not downloadable get no action on this path.
                    if (item.isDownloadable()) {
                        if (audioCacheService != null) {
                            // A cached file plays at once; the status reads STREAMING only if the
                            // player is already streaming this same file.
                            if (audioCacheService.isCached(item.getUri())) {
                                Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                                playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", this.trackIndex);
                                playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                                int position = getSeekPosition();
                                playIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", position);
                                this.audioCacheService.setProgress(item.getUri(), position);
                                if ((this.audioService != null) && (isCurrentFile(this.audioService.getCurrentItem().getUri())) &&
                                        (this.audioService.isStreaming()))
                                    setStatus(CacheState.STREAMING);
                                else
                                    setStatus(CacheState.PLAYING);
                                startAudio(playIntent);
                            } else if (playbackMode == PlaybackMode.STREAM) {
                                Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                                playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", this.trackIndex);
                                playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                                int position = getSeekPosition();
                                playIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", position);
                                this.audioCacheService.setProgress(item.getUri(), position);
                                if ((this.audioService != null) && (isCurrentFile(this.audioService.getCurrentItem().getUri())) &&
                                        (this.audioService.isPlayingLocalFile()))
                                    setStatus(CacheState.PLAYING);
                                else
                                    setStatus(CacheState.STREAMING);
                                startAudio(playIntent);
                            } else if (canStartDownload(item.getUri())) {
                                String url = item.getUri();
                                if ((url != null) && (url.length() > 0)) {
                                    if (StorageUtils.isExternalStorageAvailable()) {
                                        // The seek position is stored as the item's progress
                                        // before the download starts.
                                        this.audioCacheService.setProgress(item.getUri(), getSeekPosition());
                                        // The third argument matches the AUTOPLAY extra of the
                                        // intent fallbacks in onContextItemSelected, so here the
                                        // file plays once the download finishes.
                                        if (!this.audioCacheService.startDownload(url, false, true))
                                            Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(this, "Error: external storage not " +
                                                "available (no SD card).", Toast.LENGTH_LONG).show();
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
    }

    /**
     * Playing shows the pause button and gives the buttons area the control listener; otherwise
     * the play button shows and the area gets the play listener.
     */
    void setPlaybackButtons(boolean isPlaying) {
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null)
            buttonsView.setOnClickListener(isPlaying ? this.controlClickListener : this.playClickListener);
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * A download may start only with the cache bound and the file not queued, downloading,
     * downloaded or playing; with the cache unbound the answer is false.
     */
    private boolean canStartDownload(String file) {
        boolean canDownload = false;
        if (audioCacheService != null) {
            CacheState status = audioCacheService.getStatus(file);
            canDownload = (status != CacheState.QUEUED) && (status != CacheState.DOWNLOADING) &&
                    (status != CacheState.DOWNLOADED) && (status != CacheState.PLAYING);
        }
        return canDownload;
    }

    /**
     * True when the player holds this same playlist, whichever track it is on.
     */
    private boolean isPlaylistPlaying() {
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Queued or downloading counts as active; with the cache unbound the answer is false.
     */
    private boolean isDownloadActive(String file) {
        boolean downloadActive = false;
        if (audioCacheService != null) {
            CacheState status = audioCacheService.getStatus(file);
            downloadActive = (status == CacheState.QUEUED) || (status == CacheState.DOWNLOADING);
        }
        return downloadActive;
    }

    /**
     * Needs both the same playlist and the player's current index equal to the shown track.
     */
    private boolean isPlayingCurrentTrack() {
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))
                && (audioService.getCurrentIndex() == trackIndex);
    }

    final boolean isCurrentFile(String file) {
        // A null or empty name never counts as the current file.
        return (file != null) && (file.length() > 0) && (file.equals(getCurrentFile()));
    }

    final void pausePlayback() {
        // Pauses only when the player is on this playlist and track; the PAUSED status is written
        // to the cache before the pause intent goes out.
        if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) &&
                (audioService.getCurrentIndex() == trackIndex)) {
            if (audioCacheService != null)
                audioCacheService.setStatus(getCurrentFile(), CacheState.PAUSED);
            Intent pauseIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PAUSE");
            startService(pauseIntent);
        }
    }

    final void setStatusText(String text) {
        if (statusView == null)
            statusView = (TextView)findViewById(R.id.status_text);
        if (statusView != null)
            statusView.setText(text);
    }

    /**
     * Seek bar progress in milliseconds, or 0 when the bar is missing; used as the start position
     * of play requests.
     */
    private int getSeekPosition() {
        int position = 0;
        if (getSeekBar() != null)
            position = this.seekBar.getProgress();
        return position;
    }

    /**
     * With the cache unbound the status line stays as it is.
     */
    final void refreshStatus(String file) {
        if (audioCacheService != null)
            setStatus(audioCacheService.getStatus(file));
    }

    /**
     * URI of the shown item, or an empty string with no playlist or no item at trackIndex.
     */
    final String getCurrentFile() {
        String url = "";
        if ((playlist != null) && (playlist.getItem(trackIndex) != null))
            url = playlist.getItem(trackIndex).getUri();
        return url;
    }

    final void refreshProgress(String file) {
        if (audioCacheService != null) {
            int progress = audioCacheService.getProgress(file);
            // Only positive saved progress moves the seek bar; a progress of 0 leaves it where it
            // was.
            if ((progress > 0) && (getSeekBar() != null)) {
                seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.formatTime(progress));
            }
        }
    }

    final void updateGotoItem() {
        if (goToCurrentTrackItem != null) {
            boolean visible = goToCurrentTrackItem.isVisible();
            // Visible when the player runs this playlist but the playlist's current track differs
            // from the shown one; the menu is redrawn only when visibility changes.
            boolean newVisible = (audioService != null) && (trackIndex != -1) && (isPlaylistPlaying()) &&
                    ((playlist == null) || (playlist.getCurrentIndex() != trackIndex));
            if (visible != newVisible) {
                goToCurrentTrackItem.setVisible(newVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String text) {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    /**
     * Like onPrepareOptionsMenu, but it flips only items whose visibility differs and invalidates
     * the menu once if any did. Download shows for a downloadable, uncached item that may start;
     * cancel shows only while DOWNLOADING, not while QUEUED as isDownloadActive allows; delete
     * shows whenever the file is cached.
     */
    final void updateDownloadControls() {
        boolean changed = false;
        if ((audioCacheService != null) && (playlist != null)) {
            String url = getCurrentFile();
            AudioItem audioItem = this.playlist.getItem(this.trackIndex);
            boolean showControls = false;
            if ((audioItem != null) && (audioItem.isDownloadable()) &&
                    (!audioCacheService.isCached(url)))
                showControls = true;
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean newVisible = (showControls) && (canStartDownload(url));
                if (visible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                boolean newVisible = (showControls) && (audioCacheService != null)
                        && (audioCacheService.getStatus(url) == CacheState.DOWNLOADING);
                if (visible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean newVisible = audioCacheService.isCached(getCurrentFile());
                if (visible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    changed = true;
                }
            }
        } else {
            // With the cache unbound or no playlist, every download item is hidden.
            if ((downloadItem != null) && (downloadItem.isVisible())) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible())) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if ((deleteItem != null) && (deleteItem.isVisible())) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }
        if (changed)
            invalidateOptionsMenu();
    }

    final void setCurrentTime(String text) {
        if (this.currentTimeView == null)
            this.currentTimeView = (TextView)findViewById(R.id.time_current);
        if (this.currentTimeView != null)
            this.currentTimeView.setText(text);
    }

    /**
     * Puts the seek bar and the current-time label back to zero.
     */
    final void resetSeekBar() {
        if (this.seekBar == null)
            this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
        if (this.seekBar != null)
            this.seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    final void updateSeekBar() {
        // Always looks the seek bar up again and replaces the kept reference.
        this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
        if ((this.seekBar != null) && (this.audioService != null)) {
            boolean samePlaylist = (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
            boolean sameTrack = this.audioService.getCurrentIndex() == this.trackIndex;
            // Live duration and position from the player are used only when it is prepared on this
            // playlist and track; otherwise the progress saved in the cache is shown.
            if ((this.audioService.isPrepared()) && (samePlaylist) && (sameTrack)) {
                this.seekBar.setMax(this.audioService.getDuration());
                int position = this.audioService.getPosition();
                if (position > 0) {
                    this.seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    this.seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = this.audioService.getDuration();
                if (duration > 0)
                    setTotalTime(TimeFormatter.formatTime(duration));
                else {
                    setTotalTime("0:00");
                }
                // While playing, progressRunnable is posted one second ahead.
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                AudioItem item = null;
                if (this.playlist != null)
                    item = this.playlist.getItem(this.trackIndex);
                if ((this.audioCacheService != null) && (item != null)) {
                    int progress = this.audioCacheService.getProgress(item.getUri());
                    if (progress > 0) {
                        this.seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatTime(progress));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else
                    this.seekBar.setProgress(0);
            }
            // A new listener is attached on every call.
            this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener5(this));
            // The button state needs the same playlist and track, so another episode playing still
            // shows the play button here.
            setPlaybackButtons((this.audioService.isPlaying()) && (samePlaylist) && (sameTrack));
        }
    }

    final void startProgressTicker() {
        // Starts the blink task that runs while paused.
        if (this.repeatingTask != null)
            this.repeatingTask.start();
    }

    final void stopProgressTicker() {
        // Stopping also makes the current-time view visible, so the task never leaves it hidden;
        // it acts only once that view has been looked up.
        if ((this.repeatingTask != null) && (this.currentTimeView != null)) {
            this.repeatingTask.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    public void onBackPressed() {
        // Back always finishes this screen.
        finish();
    }

    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = true;
        // Ids match those added in onCreateContextMenu: 11 download and play, 12 download, 13
        // cancel download, 14 stream, 15 play in the preferred mode, 16 pause, 17 stop, 18 rewind,
        // 19 delete.
        switch (menuItem.getItemId()) {
        case 14:
            playCurrent(PlaybackMode.STREAM);
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast3005");
            break;
        case 15:
            playCurrent(this.playMode);
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast3005");
            break;
        case 17:
            if (isPlaylistPlaying()) {
                Intent stopIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
                startService(stopIntent);
            }
            break;
        case 16:
            if (isPlayingCurrentTrack())
                pausePlayback();
            break;
        case 18:
            // Rewind seeks the player to 0 and clears the stored progress of the playlist's
            // current item; the seek bar resets only when that is the shown track.
            if (isPlaylistPlaying()) {
                audioService.seekTo(0);
                AudioItem currentItem;
                if (this.audioCacheService != null) {
                    if (this.playlist != null) {
                        currentItem = this.playlist.getCurrentItem();
                        if (currentItem != null)
                            this.audioCacheService.setProgress(currentItem.getUri(), 0);
                    }
                }
                if ((getSeekBar() != null) && (isPlayingCurrentTrack())) {
                    this.seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            break;
        case 19:
            // With the cache bound the call is direct; otherwise the same request goes to the
            // cache service as an intent.
            if (this.audioCacheService != null) {
                this.audioCacheService.deleteItem(getCurrentFile());
            } else {
                Intent deleteIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                deleteIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
                startService(deleteIntent);
            }
            break;
        case 11:
            if (this.audioCacheService != null) {
                // Third argument true: download and then play, like the AUTOPLAY true of the
                // intent below.
                this.audioCacheService.startDownload(getCurrentFile(), false, true);
            } else {
                Intent downloadAndPlayIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                downloadAndPlayIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
                downloadAndPlayIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
                startService(downloadAndPlayIntent);
            }
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast3005");
            break;
        case 12:
            if (this.audioCacheService != null) {
                this.audioCacheService.startDownload(getCurrentFile(), false, false);
            } else {
                Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
                downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            break;
        case 13:
            // Cancelling needs the bound cache; with it unbound nothing happens.
            if (this.audioCacheService != null)
                this.audioCacheService.cancelDownload(getCurrentFile());
            break;
        default:
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Layout and click listeners come first, since the lookups below need the inflated views.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast3005);

        Analytics.startSession(this);
        if (this.playButton == null)
            this.playButton = ((ImageButton)findViewById(R.id.play));
        if (this.playButton != null) {
            // Both buttons and the buttons area also open the context menu on long press.
            this.playButton.setOnClickListener(this.playClickListener);
            registerForContextMenu(this.playButton);
        }
        if (this.pauseButton == null)
            this.pauseButton = ((ImageButton)findViewById(R.id.pause));
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.controlClickListener);
            registerForContextMenu(this.pauseButton);
        }
        if (this.buttonsView == null)
            this.buttonsView = findViewById(R.id.buttons);
        if (this.buttonsView != null)
            registerForContextMenu(this.buttonsView);

        // Looked up once; a value set earlier is kept.
        if (this.activityIndex == -1) {
            this.activityIndex = ActionBarHelper.indexOfActivity(this, "com.mivorio.dev2392.app217365.Podcast3005");
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar);
            if (activityIndex >= 0) {
                ActionBarHelper.getActivityTitle(this, activityIndex);
                ActionBarHelper.setActionBarTitle(actionBar);
            } else {
                getString(R.string.app_name);
                ActionBarHelper.setActionBarTitle(actionBar);
            }
        }

        this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
        if (this.backgroundImage != null)
            this.backgroundImage.setImageResource(R.drawable.podcast3005_background_image);
        // Restores the shown index; showTrack runs here only when a playlist is already present.
        if (savedInstanceState != null) {
            this.trackIndex = savedInstanceState.getInt("Track");
            if ((this.playlist != null) && (this.trackIndex != -1))
                showTrack(this.trackIndex);
        }
        // Otherwise index and playlist come from the launching intent.
        if ((this.playlist != null) && (this.trackIndex == -1)) {
            Intent intent = getIntent();
            if (intent != null) {
                int index = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = ((Playlist)intent.getParcelableExtra("PLAYLIST"));
                showTrack(index);
            }
        }
        AdManager.showBanner(this);
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The menu is filled only with the cache bound and a playlist. An uncached downloadable
        // item offers download, cancel and stream by cache status; any other item offers play,
        // pause and stop by player state.
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if ((this.audioCacheService != null) && (this.playlist != null)) {
                AudioItem item = this.playlist.getItem(this.trackIndex);
                if ((item != null) && (item.isDownloadable()) &&
                        (!this.audioCacheService.isCached(getCurrentFile()))) {
                    if (canStartDownload(getCurrentFile())) {
                        addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.podcast_context_menu_download);
                    }
                    if (isDownloadActive(getCurrentFile())) {
                        addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
                    }
                    String url = getCurrentFile();
                    CacheState state;
                    boolean canStream;
                    if (this.audioCacheService != null) {
                        state = this.audioCacheService.getStatus(url);
                        // Streaming is offered only when the file is not already streaming,
                        // downloading, downloaded, playing or paused.
                        canStream = (state != CacheState.STREAMING) && (state != CacheState.DOWNLOADING) &&
                                (state != CacheState.DOWNLOADED) && (state != CacheState.PLAYING) &&
                                (state != CacheState.PAUSED);
                    } else
                        canStream = false;
                    if (canStream) {
                        addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
                    }
                    if ((isPlayingCurrentTrack()) && (this.audioService.isPlaying())) {
                        addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                    }
                    if ((isPlayingCurrentTrack()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
                        addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                    }
                } else if (this.audioService != null) {
                    if ((!isPlayingCurrentTrack()) || (!this.audioService.isPlaying())) {
                        addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                    }
                    if ((isPlayingCurrentTrack()) && (this.audioService.isPlaying())) {
                        addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                    }
                    if ((isPlayingCurrentTrack()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
                        addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                    }
                } else if ((!isPlayingCurrentTrack()) || (!this.audioService.isPlaying())) {
                    addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                }
                // Rewind is offered only once the seek bar has moved past 0.
                if ((this.seekBar != null) && (this.seekBar.getProgress() > 0)) {
                    addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
                }
                if (this.audioCacheService.isCached(getCurrentFile()))
                    addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
            }
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog 0 is the about dialog; any other id goes to the superclass.
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // The items are kept in fields so updateDownloadControls and updateGotoItem can change
        // them later.
        goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)menuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                // Share text is "<listening_to> <title> (<subtitle>, <summary>, <date>) <url>".
                // Empty parts and a date that doesn't parse are left out, and with none of the
                // three the parentheses are dropped. Without a playlist it is "<listening_to>
                // <activity title>".
                String shareBody = "";
                String prefix = getString(R.string.listening_to);
                String tag = getTitle().toString();
                if (playlist != null) {
                    AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        shareBody = prefix + " " + item.getTitle();
                        String subtitle = item.getArtist();
                        String description = item.getDescription();
                        String date = item.getPubDate();
                        boolean hasSubtitle = (subtitle != null) && (subtitle.length() > 0);
                        boolean hasDescription = (description != null) && (description.length() > 0);
                        boolean hasDate = (date != null) && (date.length() > 0);
                        if (hasSubtitle || hasDescription || hasDate) {
                            shareBody += " (";
                            if (hasSubtitle) {
                                shareBody += subtitle;
                                if (hasDescription) {
                                    shareBody += ", " + description;
                                }
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null)
                                        shareBody += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            } else if (hasDescription) {
                                shareBody += description;
                                if (hasDate) {
                                    Date d = DateParser.parse(date);
                                    if (d != null)
                                        shareBody += ", " + DateUtils.formatDateTime(this, d.getTime(),
                                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            } else if (hasDate) {
                                Date d = DateParser.parse(date);
                                if (d != null)
                                    shareBody += DateUtils.formatDateTime(this, d.getTime(),
                                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                            shareBody += ")";
                        }
                        shareBody += " ";
                        shareBody += item.getUri();
                    }
                } else {
                    shareBody = prefix + " " + tag;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            // Sharing is off, so the share item is removed from the menu.
            menu.removeItem(R.id.share);
        }

        // Adds the shared action bar items after this screen's own.
        ActionBarHelper.inflateOptionsMenu(inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the blink task and removes the pending progress callback so neither runs after the
        // activity is gone; the background image is released too.
        if (this.repeatingTask != null)
            this.repeatingTask.stop();
        if (getSeekBar() != null)
            this.seekBar.removeCallbacks(this.progressRunnable);
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    protected void onNewIntent(Intent intent) {
        // A new intent reuses this screen: its playlist replaces the current one only if present,
        // and the screen changes only when an index is given.
        if (intent != null) {
            setIntent(intent);
            Playlist playlist = intent.getParcelableExtra("PLAYLIST");
            if (playlist != null)
                this.playlist = playlist;
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1)
                showTrack(index);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.goto_current_track:
            // Shows the playlist's current track, or explains why there is none.
            if (playlist != null) {
                int index = playlist.getCurrentIndex();
                if (index != -1)
                    showTrack(index);
                else
                    Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.rewind:
            if (isPlaylistPlaying()) {
                audioService.seekTo(0);
                if (audioCacheService != null) {
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null)
                            audioCacheService.setProgress(currentItem.getUri(), 0);
                    }
                }
                if ((getSeekBar() != null) && (isPlayingCurrentTrack())) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            break;
        case R.id.stop:
            if (isPlaylistPlaying()) {
                Intent stopIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
                startService(stopIntent);
            }
            break;
        case R.id.delete:
            if (audioCacheService != null) {
                audioCacheService.deleteItem(getCurrentFile());
            } else {
                Intent deleteIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                deleteIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
                startService(deleteIntent);
            }
            break;
        case R.id.download:
            if (audioCacheService != null) {
                audioCacheService.startDownload(getCurrentFile(), false, false);
            } else {
                Intent startDownloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                startDownloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
                startDownloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                startService(startDownloadIntent);
            }
            break;
        case R.id.cancel_download:
            if (audioCacheService != null)
                audioCacheService.cancelDownload(getCurrentFile());
            break;
        case R.id.preferences:
            Intent intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            break;
        default:
            // Other items go to ActionBarHelper first, then to the superclass; only when both
            // decline is the item unhandled.
            if (!ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
                handled = false;
            }
        }
        return handled;
    }

    protected void onPause() {
        super.onPause();
        AdManager.preloadInterstitial();
        AdManager.destroyAds();
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                AboutDialogHelper.refreshAnalyticsNotice(dialog);
                break;
        }
    }

    /**
     * Sets every item's visibility from scratch each time the menu is prepared, using the same
     * rules as updateGotoItem and updateDownloadControls; cancel here shows while queued or
     * downloading.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (goToCurrentTrackItem != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                // Hidden when the playlist has no current track or the shown track already is the
                // current one.
                goToCurrentTrackItem.setVisible(
                        isPlaylistPlaying && (currentTrack != -1) && (currentTrack != trackIndex));
            } else
                goToCurrentTrackItem.setVisible(false);
        }

        if ((audioCacheService != null) && (playlist != null)) {
            String url = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean showControls = false;
            if ((item != null) && (item.isDownloadable()) &&
                    (!audioCacheService.isCached(url))) {
                showControls = true;
            }
            if (downloadItem != null)
                downloadItem.setVisible(showControls && (canStartDownload(url)));
            if (cancelDownloadItem != null)
                cancelDownloadItem.setVisible(showControls && (isDownloadActive(url)));
            if (deleteItem != null)
                deleteItem.setVisible(audioCacheService.isCached(getCurrentFile()));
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

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
        AdManager.resumeAds();
    }

    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "Track" key that onCreate reads back.
        outState.putInt("Track", this.trackIndex);
    }

    protected void onStart() {
        super.onStart();

        AdManager.showInterstitial(this);
        // The playlist comes from the launching intent only the first time; a playlist from
        // onNewIntent is kept.
        if (this.playlist == null) {
            this.playlist = ((Playlist)getIntent().getParcelableExtra("PLAYLIST"));
            Playlist loadedPlaylist = this.playlist;
        }
        if (this.playlist != null) {
            // A track already shown is refreshed, since services or state may have changed while
            // stopped.
            if (this.trackIndex != -1) {
                showTrack(this.trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1)
                        showTrack(index);
                }
            }
        }
        // Read on every start so a changed preference takes effect.
        this.playMode = PodcastPreferences.getPlaybackMode(this);
        // Binds only when neither bound nor binding, so repeated starts send one request each;
        // onStop clears both flags.
        if ((!this.audioBound) && (!this.bindingAudio)) {
            this.bindingAudio = true;
            Intent audioIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
            // Player type 2 is the one whose state broadcasts AudioServiceReceiver applies.
            audioIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        if ((!this.audioCacheBound) && (!this.audioCacheBinding)) {
            this.audioCacheBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
            bindService(cacheIntent, this.audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Receivers are created and registered once per start; onStop unregisters them and sets
        // the fields back to null.
        if (this.audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Podcast3005_Episode$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null)
                registerReceiver(this.audioServiceReceiver, audioFilter);
        }
        if (this.fileDownloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory("android.intent.category.DEFAULT");
            this.fileDownloaderReceiver = new Podcast3005_Episode$FileDownloaderReceiver(this);
            if (this.fileDownloaderReceiver != null)
                registerReceiver(this.fileDownloaderReceiver, downloaderFilter);
        }
        if (this.audioCacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory("android.intent.category.DEFAULT");
            this.audioCacheReceiver = new Podcast3005_Episode$AudioCacheServiceReceiver(this);
            if (this.audioCacheReceiver != null)
                registerReceiver(this.audioCacheReceiver, cacheFilter);
        }
        // Until the audio connection delivers the service, audioService is null and this call only
        // looks up the seek bar.
        updateSeekBar();
        Analytics.startPageTracking(this, "Podcast Episode");
    }

    protected void onStop() {
        super.onStop();
        if (this.audioCacheService != null) {
            // Saved under the name AudioCacheServiceReceiver checks in its LOADED branch; with the
            // cache unbound the save request goes out as an intent.
            this.audioCacheService.saveCache("Podcast3005_cache.dat");
        } else {
            Intent saveIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE");
            saveIntent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", "Podcast3005_cache.dat");
            startService(saveIntent);
        }
        // Also unbinds while a bind is still pending, and resets the flags so onStart binds again.
        if (this.audioBound || this.bindingAudio) {
            unbindService(this.audioConnection);
            this.audioBound = false;
            this.bindingAudio = false;
            this.audioService = null;
        }
        if (this.audioCacheBound || this.audioCacheBinding) {
            unbindService(this.audioCacheConnection);
            this.audioCacheBound = false;
            this.audioCacheBinding = false;
            this.audioCacheService = null;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.fileDownloaderReceiver != null) {
            unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }
        if (this.audioCacheReceiver != null) {
            unregisterReceiver(this.audioCacheReceiver);
            this.audioCacheReceiver = null;
        }
        // Cached views are dropped so the next start looks them up again.
        this.statusView = null;
        this.seekBar = null;
        // Ad and analytics hooks run after everything else is released.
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
