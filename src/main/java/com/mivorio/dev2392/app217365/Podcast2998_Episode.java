/*
 * Shows one episode of a playlist and controls its playback and offline caching. onStart reads the
 * playlist and track index from the launching intent, binds the audio playback service and the
 * audio cache service, and registers three broadcast receivers; onStop saves the cache file,
 * unbinds both services, nulls their fields and unregisters the receivers. showTrack fills the
 * views for currentTrack, and the receivers, click listeners and menus call back into the
 * package-private methods to refresh status text, seek bar, play/pause buttons and menu entries.
 * Most methods check services and views for null because events can arrive before a bind completes
 * or a view is found.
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

public class Podcast2998_Episode extends SherlockActivity {
    /**
     * Playback service; null until its connection supplies it and again after onStop, and most
     * callers then skip service work.
     */
    AudioService audioService;
    /**
     * audioBound and audioBinding together keep onStart from binding twice and tell onStop whether
     * unbindService is needed.
     */
    boolean audioBound;
    private boolean audioBinding;
    private Podcast2998_Episode$AudioServiceReceiver audioReceiver;
    /**
     * Cache service, with the same null rules as audioService; cacheBound and cacheBinding play
     * the same role for it.
     */
    AudioCacheService cacheService;
    boolean cacheBound;
    private boolean cacheBinding;
    private Podcast2998_Episode$AudioCacheServiceReceiver cacheReceiver;
    private Podcast2998_Episode$FileDownloaderReceiver downloadReceiver;
    /**
     * Index used with ActionBarHelper for the title; -1 means not looked up yet, and onCreate
     * looks it up once.
     */
    int themeId = -1;
    Playlist playlist;
    /**
     * Index of the shown item in playlist; -1 means none yet. It is saved across recreation under
     * the key Track.
     */
    int currentTrack = -1;
    private boolean shareEnabled = false;
    /**
     * Read from preferences in each onStart; playCurrentItem streams uncached items in STREAM mode
     * and starts a download in any other mode.
     */
    PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * Created with the looper of the constructing thread; the cache receiver posts its delayed
     * state task on it.
     */
    final Handler handler = new Handler();
    private EpisodePlayClickListener3 playClickListener = new EpisodePlayClickListener3(this, (byte) 0);
    private EpisodeControlClickListener2 pauseClickListener = new EpisodeControlClickListener2(this, (byte) 0);
    private ServiceConnection audioConnection = new EpisodeServiceConnection(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection2(this);
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsLayout;
    boolean pendingStart;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView backgroundImage;
    /**
     * Blink loop shown while paused; startBlinking and stopBlinking drive it and onDestroy stops
     * it.
     */
    private RepeatingTask loadingIndicator = new RepeatingTask(new EpisodeBlinkTask(this));
    /**
     * Posted on the seek bar one second after updateSeekBar finds playback running on this track.
     */
    Runnable seekUpdater = new EpisodeProgressTask(this);
    private TextView statusText;
    ProgressBar downloadProgress;
    private MenuItem gotoItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Looks the seek bar up lazily and caches it; onStop clears the cache so the next start looks
     * it up again. Returns null when the layout has no seek bar.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * NONE from the cache, or no cache service at all, means nothing is known, so the caller's
     * default wins. Example: a stopped item the cache holds as DOWNLOADED shows DOWNLOADED, an
     * unknown one shows STOPPED.
     */
    final CacheState resolveCacheState(String uri, CacheState defaultState) {
        CacheState state;
        if (cacheService != null) {
            state = cacheService.getStatus(uri);
        } else {
            state = CacheState.NONE;
        }
        if (state == CacheState.NONE) {
            return defaultState;
        } else {
            return state;
        }
    }

    /**
     * Makes trackIndex current and refreshes every view from its item; an index with no item
     * leaves currentTrack and the views unchanged.
     */
    void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                currentTrack = trackIndex;
                String str;
                String emptyDate = "";
                String title = item.getTitle();
                String description = item.getDescription();
                String date = item.getPubDate();
                // A date that parses becomes a span relative to now at minute resolution with
                // abbreviated units; one that does not parse is shown as given, and a missing one
                // hides the date row.
                if (date != null && date.length() > 0) {
                    Date newDate = DateParser.parse(date);
                    Date d = new Date();
                    if (newDate != null) {
                        date = DateUtils.getRelativeTimeSpanString(newDate.getTime(), d.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        date = item.getPubDate();
                    }
                } else {
                    date = emptyDate;
                }
                TextView textView = (TextView) findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(title);
                }
                TextView textView2 = (TextView) findViewById(R.id.track_text);
                if (currentTrack != -1 && playlist != null) {
                    // Shown 1-based: currentTrack 0 in a 12-item playlist passes 1 and 12 to the
                    // x_of_y string.
                    str = getString(R.string.x_of_y, new Object[]{Integer.valueOf(currentTrack + 1), Integer.valueOf(playlist.size())});
                    if (textView2 != null) {
                        textView2.setText(str);
                        textView2.setVisibility(View.VISIBLE);
                    }
                } else if (textView2 != null) {
                    textView2.setVisibility(View.GONE);
                }
                TextView textView3 = (TextView) findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (textView3 != null) {
                        textView3.setText(date);
                        textView3.setVisibility(View.VISIBLE);
                    }
                } else if (textView3 != null) {
                    textView3.setVisibility(View.GONE);
                }
                TextView textView4 = (TextView) findViewById(R.id.description_text);
                if (textView4 != null) {
                    if (description != null) {
                        textView4.setText(description);
                    } else {
                        textView4.setText(getString(R.string.no_description));
                    }
                }
                TextView textView5 = (TextView) findViewById(R.id.artist_heading);
                View findViewById = findViewById(R.id.artist_line);
                TextView textView6 = (TextView) findViewById(R.id.artist_text);
                // The artist text is always empty, so the artist row stays hidden.
                String artist = "";
                if (artist.length() > 0) {
                    if (textView5 != null) {
                        textView5.setVisibility(View.VISIBLE);
                    }
                    if (findViewById != null) {
                        findViewById.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText(artist);
                        textView6.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                    if (findViewById != null) {
                        findViewById.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
                // Status and stored progress come from the cache service, so both steps do nothing
                // until it is bound.
                refreshStatus(item.getUri());
                updateCachedProgress(item.getUri());
                // Duration is in seconds while the seek bar counts milliseconds: 90 seconds gives
                // a max of 90000. A zero duration keeps the previous max and total time.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }
                updateGotoItemVisibility();
                updateMenuVisibility();
                // The same state handling as updatePlayerState, applied to the service's current
                // state so the screen matches playback that is already running.
                if (audioService != null) {
                    updatePlayPauseButtons(audioService.isPlaying());
                    PlayerState state = audioService.getPlayerState();
                    if (state == PlayerState.Playing) {
                        updateSeekBar();
                        stopBlinking();
                        showCacheStatus(resolveCacheState(getCurrentItemUrl(), CacheState.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        startBlinking();
                        showCacheStatus(CacheState.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetProgress();
                        stopBlinking();
                        showCacheStatus(resolveCacheState(getCurrentItemUrl(), CacheState.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        stopBlinking();
                        if (playlist != null) {
                            item = playlist.getItem(currentTrack);
                            // Buffering is shown only for a downloadable item that the cache does
                            // not hold, or when no cache service is bound.
                            if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.getUri()))) {
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }
                // The event category includes the activity title looked up through themeId.
                Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")", "Show Track", title);
            }
        }
    }

    /**
     * Starts the service with the intent, then binds with the same intent on first use; flag 1 is
     * Context.BIND_AUTO_CREATE. When already bound only the seek bar is refreshed.
     */
    void startPlayback(Intent intent) {
        startService(intent);
        if (!audioBound) {
            audioBinding = true;
            bindService(intent, audioConnection, 1);
            return;
        }
        updateSeekBar();
    }

    /**
     * Skips ids already in the menu, so adding the same entry twice does not duplicate it.
     */
    private static void addMenuItem(ContextMenu menu, int id, int text) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, text);
        }
    }

    /**
     * The bar is visible only while progress is below max: 40 of 100 shows it, 100 of 100 hides
     * it.
     */
    void showDownloadProgress(int progress, int max) {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Maps a player state onto buttons, seek bar, blink and status text. Playing and Stopped
     * prefer the cache's recorded state over the generic label; Paused starts the blink; any state
     * not listed only updates the buttons.
     */
    final void updatePlayerState(PlayerState state) {
        updatePlayPauseButtons(state == PlayerState.Playing);
        if (state == PlayerState.Playing) {
            updateSeekBar();
            stopBlinking();
            showCacheStatus(resolveCacheState(getCurrentItemUrl(), CacheState.PLAYING));
        } else if (state == PlayerState.Paused) {
            startBlinking();
            showCacheStatus(CacheState.PAUSED);
        } else if (state == PlayerState.Stopped) {
            resetProgress();
            stopBlinking();
            showCacheStatus(resolveCacheState(getCurrentItemUrl(), CacheState.STOPPED));
        } else if (state == PlayerState.Preparing) {
            stopBlinking();
            if (playlist != null) {
                AudioItem item = playlist.getItem(currentTrack);
                if (item != null && item.isDownloadable() && (cacheService == null || !cacheService.isCached(item.getUri()))) {
                    setStatusText(getString(R.string.buffering));
                }
            }
        }
    }

    /** Stores the cache state of an item, together with the player position when one is known. */
    final void saveItemState(String uri, CacheState state) {
        // Nothing is saved without a URI, a cache service and a playlist. A position of -1 also
        // stands for an unbound audio service, and then only the status is written.
        if (uri != null && cacheService != null && playlist != null) {
            int position;
            if (audioService != null) {
                position = audioService.getPosition();
            } else {
                position = -1;
            }
            if (position != -1) {
                cacheService.setProgressAndStatus(uri, position, state);
            } else {
                cacheService.setStatus(uri, state);
            }
        }
    }

    /**
     * STOPPED and READY clear the status line instead of showing a label; every other state shows
     * the label it gives for this context.
     */
    void showCacheStatus(CacheState cacheState) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (cacheState == CacheState.STOPPED || cacheState == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(cacheState.getLabel(this));
            }
        }
    }

    /**
     * The parameter shadows the field of the same name, so the mode passed in, not the preference
     * field, decides between streaming and downloading for uncached items.
     */
    void playCurrentItem(PlaybackMode playbackMode) {
        // Nothing happens unless currentTrack is a valid index. The service is first given this
        // playlist and reset, so the PLAY intent's track index refers to this playlist.
        if (playlist != null && playlist.isValidIndex(currentTrack)) {
            if (audioService != null) {
                audioService.setPlaylist(this.playlist);
                audioService.reset();
                audioService.setActive(true);
            }
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null) {
                Intent intent;
                int progress;
                // Local files and assets always play directly from the seek bar position. That
                // position is also stored as the item's progress when the cache service is bound.
                if (item.isLocal() || item.isAsset()) {
                    intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                    progress = getSeekProgress();
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", progress);
                    if (cacheService != null) {
                        cacheService.setProgress(item.getUri(), progress);
                    }
                    showCacheStatus(CacheState.PLAYING);
                    startPlayback(intent);
                    return;
                }
                // Live streams and items that are not downloadable get no action here.
                if (item.isLiveStream() || !item.isDownloadable()) {
                    return;
                }
                if (cacheService != null) {
                    if (cacheService.isCached(item.getUri())) {
                        intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                        intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrack);
                        intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                        progress = getSeekProgress();
                        intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", progress);
                        cacheService.setProgress(item.getUri(), progress);
                        // The status follows how the service already handles this same item:
                        // STREAMING only if it is streaming it, PLAYING otherwise.
                        if (audioService == null || !isCurrentItem(audioService.getCurrentItem().getUri()) || !audioService.isStreaming()) {
                        	showCacheStatus(CacheState.PLAYING);
                        } else {
                        	showCacheStatus(CacheState.STREAMING);
                        }
                        startPlayback(intent);
                    } else if (playbackMode == PlaybackMode.STREAM) {
                        intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                        intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", currentTrack);
                        intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                        progress = getSeekProgress();
                        intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", progress);
                        cacheService.setProgress(item.getUri(), progress);
                        // The mirror case: STREAMING unless the service is already playing this
                        // item from a local file.
                        if (audioService == null || !isCurrentItem(audioService.getCurrentItem().getUri()) || !audioService.isPlayingLocalFile()) {
                        	showCacheStatus(CacheState.STREAMING);
                        } else {
                        	showCacheStatus(CacheState.PLAYING);
                        }
                        startPlayback(intent);
                    } else if (isDownloadable(item.getUri())) {
                        String uri = item.getUri();
                        if (uri != null && uri.length() > 0) {
                            if (StorageUtils.isExternalStorageAvailable()) {
                                cacheService.setProgress(item.getUri(), getSeekProgress());
                                // A false result from startDownload shows an error toast; success
                                // shows nothing here and the cache broadcasts report progress.
                                if (!cacheService.startDownload(uri, false, true)) {
                                    Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                return;
                            }
                            Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                } else {
                    // Reached for a downloadable item while the cache service is not bound.
                    Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * When both buttons exist exactly one is visible, and the shared buttons layout gets the
     * listener for the action of the visible button.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsLayout == null) {
            buttonsLayout = findViewById(R.id.buttons);
        }
        if (buttonsLayout != null) {
            buttonsLayout.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
        	pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isDownloadable(String str) {
        boolean z = false;
        if (cacheService != null) {
            CacheState status = this.cacheService.getStatus(str);
            // True only with a bound cache and a status other than QUEUED, DOWNLOADING, DOWNLOADED
            // or PLAYING; without a cache service the result is false.
            if (!(status == CacheState.QUEUED || status == CacheState.DOWNLOADING || status == CacheState.DOWNLOADED || status == CacheState.PLAYING)) {
                z = true;
            }
        }
        return z;
    }

    private boolean isPlaylistActive() {
        // True when the bound service holds the same playlist as this screen, whichever track it
        // is on.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean isQueuedOrDownloading(String str) {
        boolean z = false;
        if (cacheService != null) {
            CacheState status = cacheService.getStatus(str);
            if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING) {
                z = true;
            }
        }
        return z;
    }

    void hideDownloadProgress() {
        if (downloadProgress == null) {
            downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        }
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }
    }

    private boolean isCurrentTrackPlaying() {
        // Stricter than isPlaylistActive: the service's current index must also be the shown
        // track.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack;
    }

    final boolean isCurrentItem(String str) {
        // Null and empty strings never match, which matters because getCurrentItemUrl returns ""
        // when no item is shown.
        return str != null && str.length() > 0 && str.equals(getCurrentItemUrl());
    }

    final void pausePlayback() {
        // Pauses only when the service is on this exact track, and PAUSED is recorded in the cache
        // before the PAUSE intent is sent.
        if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentItemUrl(), CacheState.PAUSED);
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

    private int getSeekProgress() {
        // 0 without a seek bar, so playback then starts from the beginning.
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    final void refreshStatus(String str) {
        if (cacheService != null) {
            showCacheStatus(cacheService.getStatus(str));
        }
    }

    final String getCurrentItemUrl() {
        // Returns an empty string when there is no playlist or no item at currentTrack.
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        // An empty string rather than null, so callers can call string methods on the result
        // without a null check.
        return item != null ? item.getUri() : "";
    }

    final void updateCachedProgress(String uri) {
        if (cacheService != null) {
            int progress = this.cacheService.getProgress(uri);
            // Only a stored progress above 0 moves the bar, so an item with no saved position
            // keeps the bar where it is.
            if (progress > 0 && getSeekBar() != null) {
                this.seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.formatTime(progress));
            }
        }
    }

    final void updateGotoItemVisibility() {
        boolean wasVisible;
        if (gotoItem != null) {
            wasVisible = gotoItem.isVisible();
            // Visible when the bound service plays this playlist and the playlist's current index
            // is a different track than the one shown. The menu is invalidated only when the
            // visibility actually changes.
            boolean visible = audioService != null && currentTrack != -1 && isPlaylistActive() && (playlist == null || playlist.getCurrentIndex() != currentTrack);
            if (wasVisible != visible) {
                gotoItem.setVisible(visible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String timeString) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(timeString);
        }
    }

    final void updateMenuVisibility() {
        boolean invalidate = false;
        // Without a cache service or playlist all three entries are hidden. Changes are collected
        // in invalidate so the menu is rebuilt at most once.
        if (cacheService == null || playlist == null) {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                invalidate = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                invalidate = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                invalidate = true;
            }
        } else {
            boolean isAudioTrack;
            String currentItemUrl = getCurrentItemUrl();
            AudioItem item = playlist.getItem(currentTrack);
            // isAudioTrack means a downloadable item the cache does not yet hold; only such items
            // can offer download or cancel.
            if (item == null || !item.isDownloadable() || cacheService.isCached(currentItemUrl)) {
                isAudioTrack = false;
            } else {
                isAudioTrack = true;
            }
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean canDownload = isAudioTrack && isDownloadable(currentItemUrl);
                if (visible != canDownload) {
                    downloadItem.setVisible(canDownload);
                    invalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // Cancel is shown here only while DOWNLOADING, whereas onPrepareOptionsMenu also
                // shows it for QUEUED.
                boolean canCancel = isAudioTrack && cacheService != null && cacheService.getStatus(currentItemUrl) == CacheState.DOWNLOADING;
                if (visible != canCancel) {
                    cancelDownloadItem.setVisible(canCancel);
                    invalidate = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                // Delete needs a downloadable item that the cache already holds.
                boolean canDelete = item != null && item.isDownloadable() && cacheService.isCached(currentItemUrl);
                if (visible != canDelete) {
                    deleteItem.setVisible(canDelete);
                    invalidate = true;
                }
            }
        }
        if (invalidate) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String timeString) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(timeString);
        }
    }

    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // The clock resets to 0:00 even when no seek bar is found.
        setCurrentTime("0:00");
    }

    final void updateSeekBar() {
        boolean isCurrentAudio = false;
        // The view is looked up again on every call instead of going through getSeekBar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == currentTrack) {
                isCurrentAudio = true;
            }
            // When the service is unprepared or on another track, the bar shows the cached
            // progress for this item, or zero without a cache, item or positive progress.
            if (!audioService.isPrepared() || !isCurrentAudio) {
                AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
                if (cacheService == null || item == null) {
                    seekBar.setProgress(0);
                } else {
                    int progress = cacheService.getProgress(item.getUri());
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatTime(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
            } else if (isCurrentAudio) {
                // For the current track, max, position and total time all come from the service,
                // and a position or duration of 0 or less shows 0:00.
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                position = audioService.getDuration();
                if (position > 0) {
                    setTotalTime(TimeFormatter.formatTime(position));
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    // While playing, seekUpdater runs after 1000 ms to keep the bar moving.
                    seekBar.postDelayed(seekUpdater, 1000);
                }
            }
            // The seek listener is replaced on every call.
            this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
            // Pause is shown only when the service is playing this exact track.
            updatePlayPauseButtons(audioService.isPlaying() && isCurrentAudio);
        }
    }

    final void startBlinking() {
        if (loadingIndicator != null) {
            loadingIndicator.start();
        }
    }

    final void stopBlinking() {
        // Blinking is stopped only once currentTimeText has been looked up, and the clock is then
        // forced visible.
        if (loadingIndicator != null && currentTimeText != null) {
            loadingIndicator.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    public void onBackPressed() {
        // Back finishes the screen directly; playback is left to the service.
        finish();
    }

    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean z = false;
        Intent intent;
        // Ids 11 to 19 match the ones onCreateContextMenu adds. Without a bound cache, download
        // and delete go to the cache service as intents instead of direct calls.
        switch (item.getItemId()) {
            // 11 downloads with autoplay: the intent path sets AUTOPLAY true, which the cache
            // receiver turns into playback once the file is downloaded.
            case 11:
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentItemUrl(), false, true);
                } else {
                    intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentItemUrl());
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
                    startService(intent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast2998");
                z = true;
                break;
            // 12 downloads without autoplay.
            case 12:
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentItemUrl(), false, false);
                } else {
                    intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentItemUrl());
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                    startService(intent);
                }
                z = true;
                break;
            // 13 cancels only through a bound cache; without one nothing happens.
            case 13:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentItemUrl());
                }
                z = true;
                break;
            // 14 always streams, while 15 uses the preferred mode in playbackMode.
            case 14:
                playCurrentItem(PlaybackMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast2998");
                z = true;
                break;
            case 15:
                playCurrentItem(playbackMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast2998");
                z = true;
                break;
            // 16 pauses and 17 stops, each only while the service is on this track or this
            // playlist respectively.
            case 16:
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                z = true;
                break;
            case 17:
                if (isPlaylistActive()) {
                    startService(new Intent("com.mivorio.dev2392.app217365.audio.action.STOP"));
                }
                z = true;
                break;
            // 18 rewinds the service and clears the stored progress of the playlist's current
            // item; the seek bar resets only when that item is the one shown.
            case 18:
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem playingItem = playlist.getCurrentItem();
                        if (playingItem != null) {
                            cacheService.setProgress(playingItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                z = true;
                break;
            // 19 removes the cached file for the shown item.
            case 19:
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentItemUrl());
                } else {
                    intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentItemUrl());
                    startService(intent);
                }
                z = true;
                break;
            default:
                z = super.onContextItemSelected(item);
                break;
        }
        return z;
    }

    /**
     * Wires the play, pause and buttons views for clicks and long-press context menus, sets up the
     * action bar and background, and restores currentTrack from saved state.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast2998);
        Analytics.startSession((Context) this);
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsLayout == null) {
            buttonsLayout = findViewById(R.id.buttons);
        }
        if (buttonsLayout != null) {
            registerForContextMenu(buttonsLayout);
        }
        // Looked up once; later creations keep the stored index.
        if (themeId == -1) {
            themeId = ActionBarHelper.indexOfActivity(this, "com.mivorio.dev2392.app217365.Podcast2998");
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
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if(backgroundImage != null) {
        	backgroundImage.setImageResource(R.drawable.podcast2998_background_image);
        }
        // The saved index is restored; when no playlist is held yet, showTrack waits for onStart,
        // which shows a non-negative currentTrack.
        if (savedInstanceState != null) {
            currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrack != -1) {
                showTrack(currentTrack);
            }
        }
        // Only when a playlist is already held and no track was restored do the intent's playlist
        // and index replace it; a first launch with no playlist is handled in onStart.
        if (playlist != null && currentTrack == -1) {
            Intent extras = getIntent();
            if (extras != null) {
                int trackIndex = extras.getIntExtra("TRACK_INDEX", -1);
                playlist = (Playlist) extras.getParcelableExtra("PLAYLIST");
                showTrack(trackIndex);
            }
        }
        AdManager.showBanner(this);
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle((int) R.string.audio_context_menu_title);
            // Nothing beyond the header title is added until both the cache service and the
            // playlist exist.
            if (cacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(currentTrack);
                // A downloadable item the cache does not hold yet: download, cancel, stream, pause
                // and stop options.
                if (item != null && item.isDownloadable() && !cacheService.isCached(getCurrentItemUrl())) {
                    boolean downloadable = isDownloadable(getCurrentItemUrl());
                    if (downloadable) {
                        addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.podcast_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentItemUrl())) {
                        addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
                    }
                    String currentItemUrl = getCurrentItemUrl();
                    boolean streamable = false;
                    if (cacheService != null) {
                        CacheState s = cacheService.getStatus(currentItemUrl);
                        // Stream is offered unless the item is already streaming, downloading,
                        // downloaded, playing or paused.
                        streamable = (s == CacheState.STREAMING || s == CacheState.DOWNLOADING || s == CacheState.DOWNLOADED || s == CacheState.PLAYING || s == CacheState.PAUSED) ? false : true;
                    }
                    if (streamable) {
                        addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
                    }
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                    }
                } else if (audioService != null) {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                    }
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
                    }
                } else if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.podcast_context_menu_play);
                }
                // Rewind is offered only after the seek bar has moved from zero.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
                }
                // Delete is offered for any item the cache holds.
                if (cacheService.isCached(getCurrentItemUrl())) {
                    addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Dialog 0 is the about dialog; every other id goes to the superclass.
            case 0:
                dialog = AboutDialogHelper.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // These references are what updateMenuVisibility, updateGotoItemVisibility and
        // onPrepareOptionsMenu toggle later.
        gotoItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        // With sharing enabled the share intent text is built from the current item; otherwise the
        // share entry is removed.
        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                String extraText = "";
                String shareText = getString(R.string.listening_to);
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(currentTrack);
                    if (currentItem != null) {
                        extraText = shareText + " " + currentItem.getTitle();
                        String artistName = currentItem.getArtist();
                        String albumName = currentItem.getAlbum();
                        String publishDate = currentItem.getPubDate();
                        boolean hasAlbumName = false;
                        boolean hasPublishDate = false;
                        boolean hasArtistName = artistName != null && artistName.length() > 0;
                        if (albumName != null && albumName.length() > 0) {
                            hasAlbumName = true;
                        }
                        if (publishDate != null && publishDate.length() > 0) {
                            hasPublishDate = true;
                        }
                        // Metadata goes in parentheses as (artist, album, date), (album, date) or
                        // (date), each part only if non-empty and the date only if it parses.
                        // Example: artist A, no album, date D gives the listening_to text, the
                        // title, then (A, D) and the URI.
                        if (hasArtistName || hasAlbumName || hasPublishDate) {
                            extraText = extraText + " (";
                            if (hasArtistName) {
                                extraText = extraText + artistName;
                                if (hasAlbumName) {
                                    extraText = extraText + ", " + albumName;
                                }
                                if (hasPublishDate) {
                                    Date parseDate = DateParser.parse(publishDate);
                                    if (parseDate != null) {
                                        extraText = extraText + ", " + DateUtils.formatDateTime(this, parseDate.getTime(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbumName) {
                                extraText = extraText + albumName;
                                if (hasPublishDate) {
                                    Date newDate = DateParser.parse(publishDate);
                                    if (newDate != null) {
                                        extraText = extraText + ", " + DateUtils.formatDateTime(this, newDate.getTime(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            }
                            if (!hasArtistName && !hasAlbumName && hasPublishDate) {
                                Date parseDate = DateParser.parse(publishDate);
                                if (parseDate != null) {
                                    extraText = extraText + DateUtils.formatDateTime(this, parseDate.getTime(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            extraText = extraText + ")";
                        }
                        // The item's URI is appended after the title and metadata.
                        extraText = (extraText + " ") + currentItem.getUri();
                    }
                } else {
                    extraText = shareText + " " + title;
                }
                // A plain-text ACTION_SEND intent for the share provider.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", extraText);
                actionProvider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // ActionBarHelper adds its own entries after the episode entries.
        ActionBarHelper.inflateOptionsMenu(menuInflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the blink loop and drops the background drawable from the image view when the
        // screen is destroyed.
        if (loadingIndicator != null) {
            loadingIndicator.stop();
        }
        if (backgroundImage != null)
        {
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundDrawable(null);
        backgroundImage = null;
        }
    }

    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // A reused screen takes the new intent; a missing playlist keeps the old one, and a
            // missing track index keeps the shown track.
            setIntent(intent);
            Playlist newPlaylist = (Playlist) intent.getParcelableExtra("PLAYLIST");
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }
            int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (newTrackIndex != -1) {
                showTrack(newTrackIndex);
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean z = false;
        int itemIndex;
        Intent intent;
        switch (item.getItemId()) {
            // Stop is sent only when the service holds this playlist.
            case R.id.stop:
                if (isPlaylistActive()) {
                    startService(new Intent("com.mivorio.dev2392.app217365.audio.action.STOP"));
                }
                z = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                z = true;
                break;
            // Same download as context id 12, without autoplay.
            case R.id.download:
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentItemUrl(), false, false);
                } else {
                    intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentItemUrl());
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                    startService(intent);
                }
                z = true;
                break;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentItemUrl());
                }
                z = true;
                break;
            // Jumps to the playlist's current index; -1 means no current track and shows an error
            // toast, and no playlist shows another.
            case R.id.goto_current_track:
                if (playlist != null) {
                    itemIndex = playlist.getCurrentIndex();
                    if (itemIndex != -1) {
                        showTrack(itemIndex);
                    } else {
                        Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
                    }
                    z = true;
                    break;
                }
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                z = true;
                break;
            // Same rewind as context id 18.
            case R.id.rewind:
                if (isPlaylistActive()) {
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        AudioItem playingItem = playlist.getCurrentItem();
                        if (playingItem != null) {
                            cacheService.setProgress(playingItem.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                z = true;
                break;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentItemUrl());
                } else {
                    intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                    intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentItemUrl());
                    startService(intent);
                }
                z = true;
                break;
            default:
                // Unhandled ids go to ActionBarHelper first, then to the superclass.
                if (!ActionBarHelper.handleOptionsItem(this, item)) {
                    z = super.onOptionsItemSelected(item);
                    break;
                }
                z = true;
                break;
        }
        return z;
    }

    protected void onPause() {
        super.onPause();
        AdManager.preloadInterstitial();
        AdManager.destroyAds();
    }

    @SuppressWarnings("deprecation")
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                AboutDialogHelper.refreshAnalyticsNotice(dialog);
                break;
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        String currentItemUrl;
        boolean downloadable = true;
        // Sets visibility outright each time the menu is prepared, unlike updateMenuVisibility,
        // which changes only entries that differ.
        if (gotoItem != null) {
            if (playlist == null || audioService == null) {
                gotoItem.setVisible(false);
            } else {
                boolean isValid = playlist.isSamePlaylist(audioService.getPlaylist());
                int newTrackIndex = playlist.getCurrentIndex();
                // Go-to is shown only when the service holds this playlist, it has a current
                // index, and that index differs from the shown track.
                gotoItem.setVisible(isValid && newTrackIndex != -1 && newTrackIndex != currentTrack);
            }
        }
        // Without a cache service or playlist, download, cancel and delete are all hidden.
        if (cacheService != null && playlist != null) {
        	currentItemUrl = getCurrentItemUrl();
            AudioItem item = playlist.getItem(currentTrack);
            if (item == null || !item.isDownloadable() || cacheService.isCached(currentItemUrl)) {
                downloadable = false;
            }
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && isDownloadable(currentItemUrl));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(currentItemUrl));
            }
            if (deleteItem != null) {
                MenuItem menuItem = deleteItem;
                // downloadable is reused for delete, which needs a downloadable item that the
                // cache holds.
                downloadable = item != null && item.isDownloadable();
                if (!downloadable || !cacheService.isCached(getCurrentItemUrl())) {
                    downloadable = false;
                }
                menuItem.setVisible(downloadable);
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
        // currentTrack is saved under Track and read back in onCreate.
        outState.putInt("Track", currentTrack);
    }

    protected void onStart() {
        super.onStart();
        AdManager.showInterstitial(this);
        // The launching intent supplies the playlist only while none is held, so a playlist set by
        // onNewIntent is kept.
        if (playlist == null) {
            Intent intent = getIntent();
            playlist = (Playlist) intent.getParcelableExtra("PLAYLIST");
        }
        if (playlist != null) {
            // A track already chosen is shown again; otherwise the intent's index is used, and -1
            // shows nothing.
            if (currentTrack != -1) {
                showTrack(currentTrack);
            } else {
                Intent intent2 = getIntent();
                if (intent2 != null) {
                    int trackIndex = intent2.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }
        // Reread on every start so a changed preference applies on return from the preferences
        // screen.
        playbackMode = PodcastPreferences.getPlaybackMode(this);
        // audioBinding marks a bind in progress, so a second onStart before the connection arrives
        // does not bind again.
        if (!audioBound && !audioBinding) {
            audioBinding = true;
            Intent intent2 = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
            intent2.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
            bindService(intent2, audioConnection, 1);
        }
        // The cache service is bound the same way, with flag 1 (BIND_AUTO_CREATE).
        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            bindService(new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START"), cacheConnection, 1);
        }
        // Each receiver is created and registered once per start; onStop unregisters and nulls it,
        // keeping the two calls paired.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Podcast2998_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        // Download progress broadcasts, handled by the file downloader receiver.
        if (downloadReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
            filter2.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
            filter2.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
            filter2.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
            filter2.addCategory("android.intent.category.DEFAULT");
            downloadReceiver = new Podcast2998_Episode$FileDownloaderReceiver(this);
            if (downloadReceiver != null) {
                registerReceiver(downloadReceiver, filter2);
            }
        }
        // Cache broadcasts, handled by the cache receiver, including LOADED for the cache file
        // saved in onStop.
        if (cacheReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
            filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
            filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
            filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING");
            filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
            filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
            filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
            filter3.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new Podcast2998_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter3);
            }
        }
        // Syncs the seek bar at start; this does nothing while the audio service is still unbound.
        updateSeekBar();
        Analytics.startPageTracking(this, "Podcast Episode");
    }

    protected void onStop() {
        super.onStop();
        // The cache is saved under the same file name the cache receiver's LOADED branch matches,
        // directly when bound and through a SAVE_CACHE intent otherwise.
        if (cacheService != null) {
        	cacheService.saveCache("Podcast2998_cache.dat");
        } else {
            Intent intent2 = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE");
            intent2.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", "Podcast2998_cache.dat");
            startService(intent2);
        }
        // A bind still in progress is also undone, because the connection was already passed to
        // bindService.
        if (audioBound || audioBinding) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }
        // The cache connection is released the same way and its service reference cleared.
        if (cacheBound || cacheBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            cacheService = null;
        }
        // All three receivers are unregistered, so no broadcast reaches this screen while it is
        // stopped.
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
        // Cached views are dropped so the next start looks them up again.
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
        // setPackage changes and returns the caller's own intent, so the caller's object carries
        // the package afterwards.
        return super.startService(service.setPackage(getPackageName()));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // Binds get the same package restriction as starts.
        return super.bindService(service.setPackage(getPackageName()), connection, flags);
    }
}
