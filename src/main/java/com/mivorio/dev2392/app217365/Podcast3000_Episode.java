/*
 * Shows one podcast episode from a Playlist passed in the launching intent and drives its
 * playback, download and cache state through two bound services, an audio service and an audio
 * cache service. onStart reads the playlist, binds both services and registers three broadcast
 * receivers; onStop saves the cache file, unbinds, unregisters and nulls the service fields, so
 * nearly every method checks those fields for null first. showTrack fills the views for
 * trackIndex, and the receivers call the same helpers (setStatusText, updateSeekBar,
 * updateMenuVisibility, showTrack) when the services report state, position, download or cache
 * events. Buttons, the context menu and the options menu either call a bound service directly or,
 * when it is not bound, send an action intent; startService and bindService are overridden so
 * every such intent is limited to this package.
 */
package com.mivorio.dev2392.app217365;

import android.content.ComponentName;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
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
 * Displays a single podcast episode with its playback, download and cache controls.
 */

public class Podcast3000_Episode extends SherlockActivity {

    /**
     * The playlist being viewed. It is read from the "PLAYLIST" extra in onStart or replaced in
     * onNewIntent, and most methods do nothing while it is null.
     */
    Playlist playlist;
    /**
     * Set from ActionBarHelper.indexOfActivity in onCreate and -1 until then. It picks the action
     * bar title branch, and it also builds the analytics label in showTrack.
     */
    int themeIndex = -1;
    /**
     * Position of the viewed item in playlist, or -1 for none. showTrack changes it only after the
     * item at the new position is found. onSaveInstanceState stores it under "Track" and onCreate
     * reads it back.
     */
    int trackIndex = -1;

    /**
     * These four references are captured in onCreateOptionsMenu and stay null until the menu
     * exists, so updateMenuItems, updateMenuVisibility and onPrepareOptionsMenu skip any item that
     * is still null.
     */
    private MenuItem goToCurrentTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * While false, onCreateOptionsMenu removes the share item instead of building a share intent
     * for it.
     */
    private boolean shareEnabled = false;

    /**
     * These views are looked up lazily on first use and then cached. onStop clears statusText and
     * seekBar so they are looked up again after a restart.
     */
    private TextView statusText;
    private TextView totalTimeText;
    /**
     * Package-visible because the receivers write to these views. stopBlinking only acts once
     * currentTimeText has been looked up.
     */
    TextView currentTimeText;
    SeekBar seekBar;
    /**
     * Looked up lazily by the download and cache receivers the first time they need to show or
     * hide download progress.
     */
    ProgressBar downloadProgress;

    private ImageView backgroundImage;

    /**
     * updateButtons moves the click listener of this area between the play and the pause listener,
     * so a tap on the area matches the button that is shown.
     */
    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    // Service binding state
    boolean serviceConnected;
    boolean serviceBound;
    /**
     * Set to true when a bind to the audio service is requested, and cleared in onStop. Together
     * with serviceConnected it keeps onStart and startAndBind from binding the same connection
     * twice.
     */
    private boolean serviceBinding;

    /**
     * Same pattern for the cache service. cacheBinding is set when onStart requests the bind, and
     * both flags are cleared in onStop.
     */
    boolean cacheConnected;
    private boolean cacheBinding;

    // Receivers for service events
    private Podcast3000_Episode.AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver is created and registered in onStart only while its field is null, then
     * unregistered and nulled in onStop. As a result each one is registered at most once between a
     * start and a stop.
     */
    private Podcast3000_Episode.FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast3000_Episode.AudioCacheServiceReceiver cacheReceiver;

    // Play mode setting (stream or download)
    PlaybackMode playMode = PlaybackMode.STREAM;

    // Services
    AudioService audioService;
    /**
     * Null whenever the cache service is not bound. Download, delete and save actions then fall
     * back to sending AudioCache action intents, while progress and status writes are skipped.
     */
    AudioCacheService audioCacheService;

    /**
     * Both listeners are created once and attached to the play and pause buttons in onCreate.
     * updateButtons reuses these same instances when it swaps the listener on the buttons area.
     */
    private PlayClickListener4 playClickListener = new PlayClickListener4(this, (byte) 0);
    private EpisodeActionClickListener pauseClickListener = new EpisodeActionClickListener(this, (byte) 0);

    /**
     * The same connection instances that onStart and startAndBind pass to bindService must be
     * passed to unbindService in onStop. Each one is given this activity.
     */
    private ServiceConnection audioServiceConnection = new EpisodeAudioServiceConnection2(this);
    private ServiceConnection cacheServiceConnection = new EpisodeCacheServiceConnection2(this);

    /**
     * Used by AudioCacheServiceReceiver to post a delayed runnable after a cached file is deleted.
     */
    final android.os.Handler handler = new android.os.Handler();
    /**
     * Started by startBlinking and stopped by stopBlinking, following the player state.
     */
    private RepeatingTask progressTimer = new RepeatingTask(new EpisodeBlinkRunnable3(this));

    /**
     * Lazy lookup of the seek bar. Callers test the result for null and then use the seekBar field
     * directly, which holds the same object.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        return seekBar;
    }

    /**
     * Returns the cached status of the given file, or the fallback when the cache has none.
     */
    final CacheState resolveStatus(String uri, CacheState fallback) {
        // With no cache service bound the status counts as NONE, so the fallback is returned. For
        // example, a cache status of DOWNLOADED is returned as is, while NONE with a fallback of
        // PLAYING gives PLAYING.
        CacheState status;
        if (audioCacheService != null) {
            status = audioCacheService.getStatus(uri);
        } else {
            status = CacheState.NONE;
        }
        return status == CacheState.NONE ? fallback : status;
    }

    /**
     * Does nothing when playlist is null or has no item at atPosition, so an invalid position
     * leaves the current view and trackIndex as they were.
     */
    void showTrack(int atPosition) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(atPosition);
            if (item != null) {
                // Set before the steps below because getCurrentFile, resolveStatus,
                // updateMenuItems and updateMenuVisibility all read trackIndex to find the item.
                trackIndex = atPosition;

                String title = item.getTitle();
                String description = item.getDescription();

                // A publication date that parses is shown relative to now at minute resolution in
                // abbreviated form. One that does not parse is shown as the raw string, and a null
                // or empty date leaves "", which hides date_text below.
                String pubDate = "";
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    Date date = DateParser.parse(item.getPubDate());
                    Date now = new Date();
                    if (date != null) {
                        pubDate = android.text.format.DateUtils
                            .getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)
                                                        .toString();
                    } else {
                        pubDate = item.getPubDate();
                    }
                }

                // Each view is checked for null, so a layout without one of these ids skips it
                // instead of failing.
                TextView tv = null;

                tv = (TextView) findViewById(R.id.title_text);
                if (tv != null) {
                    tv.setText(title);
                }

                tv = (TextView) findViewById(R.id.track_text);
                // The counter is 1-based. For example, trackIndex 2 in a playlist of 10 passes 3
                // and 10 to the x_of_y string.
                if (trackIndex != -1 && playlist != null) {
                    String trackInfo = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
                    if (tv != null) {
                        tv.setText(trackInfo);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else if (tv != null) {
                    tv.setVisibility(View.GONE);
                }

                tv = (TextView) findViewById(R.id.date_text);
                if (pubDate != null && pubDate.length() > 0) {
                    if (tv != null) {
                        tv.setText(pubDate);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else if (tv != null) {
                    tv.setVisibility(View.GONE);
                }

                // A null description shows the no_description string. An empty description is set
                // as it is.
                tv = (TextView) findViewById(R.id.description_text);
                if (tv != null) {
                    if (description != null) {
                        tv.setText(description);
                    } else {
                        tv.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistInfo = (TextView) findViewById(R.id.artist_text);

                // No artist text is available, so the artist views end up hidden.
                final String artistText = "";
                if (artistText.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistInfo != null) {
                        artistInfo.setText("");
                        artistInfo.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistInfo != null) {
                        artistInfo.setVisibility(View.GONE);
                    }
                }

                // Status and position come from the cache first. When the audio service is bound,
                // the state block below can then overwrite the status text and seek bar.
                updateStatusFromCache(item.getUri());
                updateProgressFromCache(item.getUri());

                // Item durations are multiplied by 1000 for the seek bar range, so 95 gives a
                // maximum of 95000. A duration of zero or less leaves both the total time label
                // and the maximum as they were.
                if (item.getDuration() > 0) {
                    String dursString = TimeFormatter.formatSeconds(item.getDuration());
                    setTotalTime(dursString);
                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                // Menu visibility depends on trackIndex and the cached status of the new item, so
                // it is recomputed after the switch.
                updateMenuItems();
                updateMenuVisibility();

                // Mirrors the STATE_CHANGED handling in AudioServiceReceiver, so opening a track
                // shows the same status, timer and buttons that a live state broadcast would.
                if (audioService != null) {
                    updateButtons(audioService.isPlaying());

                    //set our playing state
                    PlayerState state = audioService.getPlayerState();
                    if (state == PlayerState.Playing) {
                        updateSeekBar();
                        stopBlinking();
                        // Playing shows the cached status of the file when there is one, such as
                        // DOWNLOADED or STREAMING, and PLAYING otherwise.
                        setStatusText(this.resolveStatus(this.getCurrentFile(), CacheState.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        // Paused starts the repeating progress timer and shows PAUSED.
                        startBlinking();
                        setStatusText(CacheState.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        // Stopped puts the bar and time back to zero and shows the cached status,
                        // with STOPPED as the fallback, which setStatusText renders as an empty
                        // line.
                        resetProgress();
                        stopBlinking();
                        setStatusText(this.resolveStatus(this.getCurrentFile(), CacheState.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        // While preparing, "buffering" is shown only for a downloadable item that
                        // is not cached yet. A cached item keeps its status text.
                        stopBlinking();
                        if (playlist != null) {
                            AudioItem qItem = playlist.getItem(trackIndex);
                            if (qItem != null && qItem.isDownloadable()) {
                                if (audioCacheService != null && audioCacheService.isCached(qItem.getUri())) {
                                    // Already cached: the status stays as it is
                                } else {
                                    setStatusMessage(this.getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }

                // The event category embeds the activity title found through themeIndex, and the
                // label is the episode title.
                Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeIndex) + ")", "Show Track", title);
            }
        }
    }

    /**
     * startService runs first so the audio service keeps running after this activity unbinds in
     * onStop. A bind is requested only while not connected. When already connected no new bind is
     * made, so the seek bar is refreshed here instead. The intent passed in is bound to this
     * package by the startService override, and that same object is then passed to bindService.
     */
    private void startAndBind(Intent intent) {
        startService(intent);
        if (!this.serviceConnected) {
            this.serviceBinding = true;
            this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    /**
     * Skips ids that are already present, so calling it twice with the same id adds only one
     * entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int label) {
        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, Menu.NONE, label);
        }
    }

    // Stores the status in the cache, together with the playback position when one is known
    private void updateCacheStatus(String uri, CacheState status) {
        // Stores nothing unless there is a uri, a bound cache service and a playlist. A position
        // of -1, also used when the audio service is not bound, means no position is known, so
        // only the status is stored.
        if (uri != null && audioCacheService != null && playlist != null) {
            int position;
            if (audioService != null) {
                position = audioService.getPosition();
            } else {
                position = -1;
            }
            if (position != -1) {
                audioCacheService.setProgressAndStatus(uri, position, status);
            } else {
                audioCacheService.setStatus(uri, status);
            }
        }
    }

    void setStatusText(CacheState status) {
        if (statusText == null) {
            statusText = (TextView) this.findViewById(R.id.status_text);
        }
        if (statusText != null) {
            // STOPPED and READY show an empty line, and every other state shows its own label for
            // this context.
            if (status == CacheState.STOPPED || status == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Needs a playlist and a valid trackIndex. The audio service gets this playlist, is reset and
     * is made active before the item type chooses the route: local or asset files play directly,
     * live streams do nothing, and downloadable items play from the cache, stream, or start a
     * download depending on cache state and mode.
     */
    void playEpisode(PlaybackMode mode) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setActive(true);
            }

            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                if (item.isLocal() || item.isAsset()) {
                    // Played directly, without going through the cache
                    Intent serviceIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                    serviceIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
                    // Player type 2 is the same value that AudioServiceReceiver requires before it
                    // applies a state change to this screen.
                    serviceIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                    // Playback resumes from the seek bar position, or from 0 when there is no bar.
                    // The same value is written to the cache so the resume point is kept if the
                    // activity goes away.
                    int seekTo = getSeekPosition();
                    serviceIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(item.getUri(), seekTo);
                    }
                    setStatusText(CacheState.PLAYING);
                    startAndBind(serviceIntent);
                } else if (item.isLiveStream()) {
                    // Nothing to play for these items
                } else if (item.isDownloadable()) {
                    // A downloadable item needs the cache service, since both the cached check and
                    // the download go through it. Without the service only an error toast is
                    // shown.
                    if (audioCacheService != null) {
                        if (audioCacheService.isCached(item.getUri())) {
                            // If file is cached, determine what status should be: STREAMING or PLAYING, depending on
                            // the current item and what it's status is
                            Intent startIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                            startIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
                            startIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                            int seekTo = getSeekPosition();
                            startIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);
                            audioCacheService.setProgress(item.getUri(), seekTo);

                            // The label follows what the service is doing with this same file. For
                            // example, if the service's current uri equals this file and it
                            // reports streaming, the label is STREAMING; in any other case it is
                            // PLAYING.
                            boolean streaming = audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
                                && audioService.isStreaming();

                            if (streaming) {
                                setStatusText(CacheState.STREAMING);
                            } else {
                                setStatusText(CacheState.PLAYING);
                            }

                            startAndBind(startIntent);
                        } else {
                            // STREAM mode plays the remote uri straight away. Any other mode
                            // downloads it first.
                            if (mode == PlaybackMode.STREAM) {
                                Intent startIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                                startIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
                                startIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
                                int seekTo = getSeekPosition();
                                startIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);
                                audioCacheService.setProgress(item.getUri(), seekTo);

                                // Reversed from the cached branch: this shows PLAYING only when
                                // the service is already playing this file from a local copy, and
                                // STREAMING otherwise.
                                boolean playing = audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())
                                    && audioService.isPlayingLocalFile();
                                if (playing) {
                                    setStatusText(CacheState.PLAYING);
                                } else {
                                    setStatusText(CacheState.STREAMING);
                                }
                                startAndBind(startIntent);
                            } else {
                                // Starts a download only when the file is not already queued,
                                // downloading, downloaded or playing according to the cache, and
                                // only when it has a non-empty uri.
                                if (isDownloadable(item.getUri())) {
                                    String fromUri = item.getUri();
                                    if (fromUri != null && fromUri.length() > 0) {
                                        if (StorageUtils.isExternalStorageAvailable()) {
                                            int seekTo = getSeekPosition();
                                            audioCacheService.setProgress(item.getUri(), seekTo);
                                            // Uses the same flag combination as the
                                            // download-and-play menu action. A false return only
                                            // produces an error toast.
                                            if (!audioCacheService
                                                .startDownload(fromUri, false, true)) {
                                                Toast.makeText(
                                                    this,
                                                    "Error: unable start download.",
                                                    Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast
                                                .makeText(
                                                    this,
                                                    "Error: external storage not available (no SD card).",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(
                            this,
                            "Error: unable to access cache.",
                            Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exactly one of the play and pause buttons is made visible. For example, showPause true hides
     * play, shows pause and routes taps on the buttons area to pauseClickListener.
     */
    private void updateButtons(boolean showPause) {
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = this.findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            buttonsView.setOnClickListener(showPause ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * False while no cache service is bound. Otherwise any status other than QUEUED, DOWNLOADING,
     * DOWNLOADED or PLAYING counts as downloadable, so NONE, CANCELLED and ERROR all give true.
     */
    private boolean isDownloadable(String uri) {
        boolean valid = false;
        if (audioCacheService != null) {
            CacheState status = audioCacheService.getStatus(uri);
            valid = status != CacheState.QUEUED && status != CacheState.DOWNLOADING
                && status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
        }

        return valid;
    }

    /**
     * True when the audio service holds the same playlist, whichever track it is on. Stop and
     * rewind use this check.
     */
    private boolean isCurrentTrackLoaded() {
        return audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * False while no cache service is bound. Otherwise only QUEUED and DOWNLOADING count as a
     * download in progress.
     */
    private boolean isDownloading(String uri) {
        boolean valid = false;
        if (audioCacheService != null) {
            CacheState status = audioCacheService.getStatus(uri);
            valid = status == CacheState.QUEUED || status == CacheState.DOWNLOADING;
        }

        return valid;
    }

    /**
     * Checks only that the service's playlist and current index match the viewed track. It does
     * not check that audio is actually playing, so callers combine it with isPlaying or isPaused.
     */
    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist())
            && audioService.getCurrentIndex() == trackIndex;
    }

    final boolean isCurrentFile(String file) {
        // Null and empty strings never match. Because getCurrentFile returns "" when there is no
        // item, that case never counts as the current file either.
        return file != null && file.length() > 0 && file.equals(getCurrentFile());
    }

    /**
     * Acts only when the audio service holds this playlist and is on the viewed track. The cache
     * is marked PAUSED before the PAUSE action is sent.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null) {
            boolean playing = playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getCurrentIndex() == trackIndex;
            if (playing) {
                if (audioCacheService != null) {
                    audioCacheService.setStatus(getCurrentFile(), CacheState.PAUSED);
                }
                Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PAUSE");
                startService(intent);
            }
        }
    }

    /**
     * Shares the status view with setStatusText, so whichever of the two runs last decides what is
     * shown.
     */
    final void setStatusMessage(String message) {
        if (statusText == null) {
            statusText = (TextView) this.findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    /**
     * Returns 0 or current seek position
     *
     * @return The current position of our seek bar, or 0 if it is null/not present.
     */
    private int getSeekPosition() {
        // Check for a seek bar and use its position, if present...otherwise start at beginning
        return this.getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Without a cache service the status text is left unchanged.
     */
    final void updateStatusFromCache(String uri) {
        if (audioCacheService != null) {
            setStatusText(audioCacheService.getStatus(uri));
        }
    }

    /**
     * Returns "" instead of null when there is no playlist or no item at trackIndex, so callers
     * can compare the result without a null check.
     */
    final String getCurrentFile() {
        AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
        return item != null ? item.getUri() : "";
    }

    /**
     * A stored progress of zero or less leaves the bar and the time label untouched rather than
     * resetting them.
     */
    final void updateProgressFromCache(String uri) {
        if (audioCacheService != null) {
            int progress = audioCacheService.getProgress(uri);
            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);
                this.setCurrentTime(TimeFormatter.formatTime(progress));
            }
        }
    }

    final void updateMenuItems() {
        // Determine whether to show "Go To Current Track" menu item: we need to be on a playlist,
        // have a service, have a viewed track already selected, have the current track loaded, and
        // not be viewing the current track already
        boolean playlistLoaded = audioService != null;
        // The flag is narrowed one condition at a time. Any false condition, such as no service or
        // a service on another playlist, hides the item.
        playlistLoaded =
            playlistLoaded && trackIndex != -1;
        playlistLoaded = playlistLoaded && isCurrentTrackLoaded();
        playlistLoaded =
            playlistLoaded && playlist != null
                && (playlist.getCurrentIndex() != trackIndex);

        if (goToCurrentTrackItem != null) {
            boolean vis = goToCurrentTrackItem.isVisible();
            // A refresh is requested only when the visibility actually changes, so repeated
            // Playing broadcasts do not rebuild the menu each time.
            if (vis != playlistLoaded) {
                goToCurrentTrackItem.setVisible(playlistLoaded);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(time);
        }
    }

    /**
     * Applies the same download, cancel and delete rules as onPrepareOptionsMenu, but changes only
     * the items that differ and requests a menu refresh only if at least one changed. Here the
     * cancel item needs status DOWNLOADING, while onPrepareOptionsMenu also accepts QUEUED.
     */
    final void updateMenuVisibility() {
        boolean menuChanged = false;

        if (audioCacheService != null && playlist != null) {
            String uri = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            // In this sense, streaming means the item is downloadable and has no cached copy.
            // Download and cancel can only be shown in that case.
            boolean streaming = item != null && item.isDownloadable()
                && !audioCacheService.isCached(uri);

            if (downloadItem != null) {
                boolean vis = downloadItem.isVisible();
                boolean enable = streaming && isDownloadable(uri);
                if (vis != enable) {
                    downloadItem.setVisible(enable);
                    menuChanged = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean vis = cancelDownloadItem.isVisible();
                boolean enable = streaming
                    && (audioCacheService != null && audioCacheService.getStatus(uri) == CacheState.DOWNLOADING);
                if (vis != enable) {
                    cancelDownloadItem.setVisible(enable);
                    menuChanged = true;
                }
            }

            if (deleteItem != null) {
                boolean vis = deleteItem.isVisible();
                // Delete follows the cache alone: it is shown whenever the viewed file is cached,
                // whatever its status.
                boolean enable = audioCacheService.isCached(getCurrentFile());
                if (vis != enable) {
                    deleteItem.setVisible(enable);
                    menuChanged = true;
                }
            }
        } else {
            // Without a cache service or a playlist, all three cache items are hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuChanged = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuChanged = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuChanged = true;
            }
        }

        if (menuChanged) {
            this.invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) this.findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(time);
        }
    }

    /**
     * Shows progress 0 and "0:00". The bar's maximum and the total time are left as they are.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void updateSeekBar() {
        // Looks the view up on every call rather than using the cached field. With no seek bar or
        // no audio service, the method does nothing at all.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            boolean playlistLoaded = (playlist != null
                && playlist.isSamePlaylist(audioService
                        .getPlaylist()));
            playlistLoaded =
                playlistLoaded && audioService.getCurrentIndex() == trackIndex;
            // When the service is not prepared or is on another track, the bar shows the position
            // stored in the cache for the viewed item, or zero when there is none.
            if (!this.audioService.isPrepared() || !playlistLoaded) {
                // Not the loaded track: use any progress stored in the cache
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(trackIndex);
                }
                if (audioCacheService != null && item != null) {
                    int cacheProgress = audioCacheService.getProgress(item.getUri());
                    if (cacheProgress > 0) {
                        seekBar.setProgress(cacheProgress);
                        this.setCurrentTime(TimeFormatter.formatTime(cacheProgress));
                    } else {
                        seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            } else {
                // For the loaded track the range, position and total time come from the live
                // service. A position or duration of zero or less shows "0:00".
                this.seekBar.setMax(this.audioService.getDuration());

                int pos = this.audioService.getPosition();
                if (pos > 0) {
                    this.seekBar.setProgress(pos);
                    this.setCurrentTime(TimeFormatter.formatTime(pos));
                } else {
                    this.seekBar.setProgress(0);
                    this.setCurrentTime("0:00");
                }
                int duration = this.audioService.getDuration();
                if (duration > 0) {
                    this.setTotalTime(TimeFormatter.formatTime(duration));
                } else {
                    this.setTotalTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    // While playing, seekUpdater is posted once here, 1000 ms later, on the seek
                    // bar's queue.
                    this.seekBar.postDelayed(seekUpdater, 1000);
                }
            }

            // A new change listener is attached on every call and replaces the previous one.
            this.seekBar
                .setOnSeekBarChangeListener(new EpisodeSeekBarListener3(this));

            // The pause button is shown only when the service is playing and holds the viewed
            // track of this playlist.
            this.updateButtons(this.audioService.isPlaying() && playlistLoaded);
        }
    }

    Runnable seekUpdater = new EpisodeProgressRunnable3(this);

    /**
     * Starts the progress timer, which is used while playback is paused.
     */
    final void startBlinking() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * This does nothing until currentTimeText has been looked up by setCurrentTime. Before that
     * the timer is not stopped.
     */
    final void stopBlinking() {
        if (progressTimer != null && currentTimeText != null) {
            progressTimer.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finishes the activity directly instead of using the default back handling.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // STREAM plays in streaming mode whatever the preference says, while PLAY_OR_RESUME
            // uses the playMode read from preferences in onStart.
            case CONTEXT_MENU_ITEM_STREAM:
                playEpisode(PlaybackMode.STREAM);

                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3000");
                break;
            case CONTEXT_MENU_ITEM_PLAY_OR_RESUME:
                playEpisode(this.playMode);

                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3000");
                break;
            // Pause is applied only when the service is on the viewed track.
            case CONTEXT_MENU_ITEM_PAUSE:
                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }
                break;
            // Stop is sent only when the service holds this playlist.
            case CONTEXT_MENU_ITEM_STOP:
                if (isCurrentTrackLoaded()) {
                    Intent serviceIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
                    startService(serviceIntent);
                }
                break;
            // Seeks the service to 0 and clears the stored progress of the playlist's current
            // item. The on-screen bar is reset only when the viewed track is the one the service
            // is on.
            case CONTEXT_MENU_ITEM_RESET:
                if (isCurrentTrackLoaded()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        AudioItem item2 = playlist.getCurrentItem();
                        if (item2 != null) {
                            audioCacheService.setProgress(item2.getUri(), 0);
                        }
                    }

                    if (this.getSeekBar() != null && isCurrentTrackPlaying()) {
                        ProgressBar pb = seekBar;
                        pb.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            // With the cache bound the download starts directly; otherwise a DOWNLOAD intent
            // carries the file and AUTOPLAY false. The download-and-play case below is the same
            // with AUTOPLAY true.
            case CONTEXT_MENU_ITEM_DOWNLOAD:
                if (audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentFile(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                    downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }

                break;

            case CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD:
                // Cancelling needs a bound cache service; without one the selection does nothing.
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                break;

            case CONTEXT_MENU_ITEM_DOWNLOAD_AND_PLAY:
                if (audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentFile(), false, true);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                    downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }

                Analytics.trackEvent("Podcast Episode", "Play", "Podcast3000");
                break;

            // Delete goes to the bound cache, or else as a DELETE intent naming the viewed file.
            case CONTEXT_MENU_ITEM_DELETE:
                if (audioCacheService != null) {
                    audioCacheService.deleteItem(getCurrentFile());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                    deleteIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
                    startService(deleteIntent);
                }
                break;
            default:
                // Ids not listed here go to the superclass and its return value is passed on.
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast3000);

        Analytics.startSession(this);

        // Long presses on the play button, the pause button and the buttons area all open the same
        // context menu, which onCreateContextMenu builds from the current state.
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            this.registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            this.registerForContextMenu(pauseButton);
        }

        if (buttonsView == null) {
            buttonsView = findViewById(R.id.buttons);
        }
        if (buttonsView != null) {
            registerForContextMenu(buttonsView);
        }

        if (themeIndex == -1) {
            // Looked up only once, because themeIndex is -1 only until this assignment.
            themeIndex = ActionBarHelper.indexOfActivity(this, "com.mivorio.dev2392.app217365.Podcast3000");
        }

        // Set up the action bar
        ActionBar bar = this.getSupportActionBar();
        // The title branch is chosen by whether themeIndex was found.
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar);
            if (themeIndex >= 0) {
                String name = ActionBarHelper.getActivityTitle(this, themeIndex);
                ActionBarHelper.setActionBarTitle(bar);
            } else {
                String name = getString(R.string.app_name);
                ActionBarHelper.setActionBarTitle(bar);
            }
        }

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.podcast3000_background_image);
        }

        // Restore the viewed track.
        if (savedInstanceState != null) {
            // Bundle.getInt gives 0 when "Track" is missing.
            trackIndex = savedInstanceState.getInt("Track");
            // showTrack runs here only if playlist is already set. Otherwise onStart shows the
            // restored trackIndex after it reads the playlist.
            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing TRACK_INDEX extra gives -1, and showTrack with a position that has no
                // item leaves the screen unchanged.
                int trackPosition = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = intent.getParcelableExtra("PLAYLIST");
                this.showTrack(trackPosition);
            }
        }

        AdManager.showBanner(this);

        // Makes the hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * The context menu is rebuilt from current state every time it opens. Without a bound cache
     * service or a playlist it has only its header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null && playlist != null) {
                AudioItem item = playlist.getItem(this.trackIndex);
                boolean streaming = item != null && item.isDownloadable()
                    && !audioCacheService.isCached(getCurrentFile());

                // For an uncached downloadable item the menu offers download, cancel, stream,
                // pause and stop. Cached or non-downloadable items get play, pause and stop
                // instead.
                if (streaming) {
                    if (isDownloadable(getCurrentFile())) {
                        addMenuItem(menu, CONTEXT_MENU_ITEM_DOWNLOAD_AND_PLAY, R.string.podcast_context_menu_download_and_play);
                        addMenuItem(menu, CONTEXT_MENU_ITEM_DOWNLOAD, R.string.podcast_context_menu_download);
                    }

                    if (isDownloading(getCurrentFile())) {
                        addMenuItem(menu, CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
                    }
                    // resolveStatus with fallback NONE returns the cache status. For example, NONE
                    // or CANCELLED shows the stream entry, while DOWNLOADING or PAUSED hides it.
                    CacheState status = resolveStatus(getCurrentFile(), CacheState.NONE);
                    boolean enableStream = status != CacheState.STREAMING
                        && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED
                        && status != CacheState.PLAYING && status != CacheState.PAUSED;
                    if (enableStream) {
                        addMenuItem(menu, CONTEXT_MENU_ITEM_STREAM, R.string.podcast_context_menu_stream);
                    }

                    // Pause needs the service on the viewed track and playing; stop also accepts
                    // paused.
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, CONTEXT_MENU_ITEM_PAUSE, R.string.podcast_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying()
                        && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, CONTEXT_MENU_ITEM_STOP, R.string.podcast_context_menu_stop);
                    }
                } else {
                    if (audioService != null) {
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, CONTEXT_MENU_ITEM_PLAY_OR_RESUME, R.string.podcast_context_menu_play);
                        }
                        if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                            addMenuItem(menu, CONTEXT_MENU_ITEM_PAUSE, R.string.podcast_context_menu_pause);
                        }
                        if (isCurrentTrackPlaying()
                            && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, CONTEXT_MENU_ITEM_STOP, R.string.podcast_context_menu_stop);
                        }
                    } else {
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, CONTEXT_MENU_ITEM_PLAY_OR_RESUME, R.string.podcast_context_menu_play);
                        }
                    }
                }

                // Rewind is offered once the bar is past zero. It reads the seekBar field, so it
                // is skipped while the bar has not been looked up.
                if (this.seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, CONTEXT_MENU_ITEM_RESET, R.string.podcast_context_menu_rewind);
                }

                // Delete is offered whenever the viewed file is cached, in either branch above.
                if (audioCacheService.isCached(getCurrentFile())) {
                    addMenuItem(menu, CONTEXT_MENU_ITEM_DELETE, R.string.podcast_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Builds the about dialog; onPrepareDialog refreshes its analytics notice each time it
            // is shown.
            case ABOUT_DIALOG:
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
        boolean success = true;

        MenuInflater inflater = getSupportMenuInflater();

        // The item references captured below are what updateMenuItems, updateMenuVisibility and
        // onPrepareOptionsMenu change later.
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");
                // The share text is the listening_to string, the title, then a parenthesised part
                // with whichever of artist, album and formatted date are present, joined by
                // commas, followed by the uri. For example, artist A and album S with no date give
                // "<listening_to> Title (A, S) <uri>".
                String shareMessage = "";
                String listeningTo = getString(R.string.listening_to);
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem current = playlist.getItem(trackIndex);
                    if (current != null) {
                        shareMessage = listeningTo + " " + current.getTitle();
                        String artist = current.getArtist();
                        String subtitle = current.getAlbum();
                        String pubDate = current.getPubDate();

                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasSubtitle = subtitle != null && subtitle.length() > 0;
                        boolean hasPubDate = pubDate != null && pubDate.length() > 0;

                        if (hasArtist || hasSubtitle || hasPubDate) {
                            shareMessage += " (";

                            if (hasArtist) {
                                shareMessage += artist;
                                if (hasSubtitle) {
                                    shareMessage += ", " + subtitle;
                                }
                                if (hasPubDate) {
                                    Date parsed = DateParser.parse(pubDate);
                                    if (parsed != null) {
                                        shareMessage += ", " + android.text.format.DateUtils
                                            .formatDateTime(
                                                this,
                                                parsed.getTime(),
                                                android.text.format.DateUtils.FORMAT_SHOW_DATE
                                                    | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasSubtitle) {
                                shareMessage += subtitle;
                                if (hasPubDate) {
                                    Date parsed = DateParser.parse(pubDate);
                                    if (parsed != null) {
                                        shareMessage += ", " + android.text.format.DateUtils
                                            .formatDateTime(
                                                this,
                                                parsed.getTime(),
                                                android.text.format.DateUtils.FORMAT_SHOW_DATE
                                                    | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasPubDate) {
                                Date parsed = DateParser.parse(pubDate);
                                if (parsed != null) {
                                    shareMessage += android.text.format.DateUtils
                                        .formatDateTime(
                                            this,
                                            parsed.getTime(),
                                            android.text.format.DateUtils.FORMAT_SHOW_DATE
                                                | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            shareMessage += ")";
                        }

                        shareMessage += " ";
                        shareMessage += current.getUri();
                    }
                } else {
                    // Without a playlist the activity title is shared instead of an episode.
                    shareMessage += listeningTo + " " + title;
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                sap.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Add the common menu items
        ActionBarHelper.inflateOptionsMenu(inflater, menu);

        // The result is true only if the superclass also returns true.
        success = success && super.onCreateOptionsMenu(menu);

        return success;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the repeating timer so no more ticks run after the activity is destroyed.
        if (progressTimer != null) {
            progressTimer.stop();
        }

        // Clears the drawables and the reference so the large background image can be released.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, such as the one in onStart, see the new extras.
        if (intent != null) {
            setIntent(intent);

            // The playlist is replaced only when the new intent carries one; otherwise the old
            // playlist is kept.
            Playlist newPlaylist = intent.getParcelableExtra("PLAYLIST");
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }

            int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);

            // A missing TRACK_INDEX leaves the current track showing.
            if (newTrackIndex != -1) {
                showTrack(newTrackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // Each case matches the context menu action of the same name, with the same
            // bound-service checks and intent fallbacks.
            case R.id.stop:
                if (isCurrentTrackLoaded()) {
                    Intent serviceIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.STOP");
                    startService(serviceIntent);
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.rewind:
                if (isCurrentTrackLoaded()) {
                    audioService.seekTo(0);

                    if (audioCacheService != null && playlist != null) {
                        AudioItem item2 = playlist.getCurrentItem();
                        if (item2 != null) {
                            audioCacheService.setProgress(item2.getUri(), 0);
                        }
                    }

                    if (this.getSeekBar() != null && isCurrentTrackPlaying()) {
                        ProgressBar pb = seekBar;
                        pb.setProgress(0);
                        this.setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.download:
                if (audioCacheService != null) {
                    audioCacheService.startDownload(getCurrentFile(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                    downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentFile());
                    downloadIntent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;

            case R.id.cancel_download:
                if (audioCacheService != null) {
                    audioCacheService.cancelDownload(getCurrentFile());
                }
                break;

            // Jumps to the playlist's current index, or shows a toast when there is no playlist or
            // no current track.
            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        showTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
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
            default:
                // Shared items are offered to ActionBarHelper first, and only unhandled ones reach
                // the superclass.
                handled = ActionBarHelper.handleOptionsItem(this, item);
                if (!handled) {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        // While paused, an interstitial is preloaded and the current ads are destroyed; onResume
        // resumes them.
        super.onPause();
        AdManager.preloadInterstitial();
        AdManager.destroyAds();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // The about dialog's analytics notice is refreshed each time the dialog is shown.
            case ABOUT_DIALOG:
                AboutDialogHelper.refreshAnalyticsNotice(dialog);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean success = true;

        // Show "Go To Current Track" only when the service's playlist is loaded, it has a current
        // track, and that track is not the one being viewed
        if (goToCurrentTrackItem != null) {
            // Go to current track is shown only when the service holds this playlist, the playlist
            // has a current index other than -1, and that index differs from trackIndex.
            if (playlist != null && audioService != null) {
                boolean playlistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                playlistLoaded =
                    playlistLoaded && currentTrack != -1;
                playlistLoaded =
                    playlistLoaded && currentTrack != trackIndex;
                goToCurrentTrackItem.setVisible(playlistLoaded);
            } else {
                goToCurrentTrackItem.setVisible(false);
            }
        }

        // Now handle more complicated download/cache menu item visibility
        if (audioCacheService != null && playlist != null) {
            String uri = getCurrentFile();
            AudioItem item = playlist.getItem(trackIndex);
            boolean streaming = item != null && item.isDownloadable()
                && !audioCacheService.isCached(uri);

            if (downloadItem != null) {
                boolean enable = streaming && isDownloadable(uri);
                downloadItem.setVisible(enable);
            }

            if (cancelDownloadItem != null) {
                boolean enable = streaming && isDownloading(uri);
                cancelDownloadItem.setVisible(enable);
            }

            if (deleteItem != null) {
                this.deleteItem.setVisible(audioCacheService.isCached(getCurrentFile()));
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

        success = success && super.onPrepareOptionsMenu(menu);

        return success;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only calls the superclass; the saved track is read back in onCreate.
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.resumeAds();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        final Object superState = super.onRetainNonConfigurationInstance();

        return superState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so onCreate can restore the viewed track after the activity is recreated.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        // Order matters here: the playlist is read and the track shown, the play mode is read, the
        // services are bound, the receivers are registered, and then the seek bar is updated. Bind
        // results arrive later on the main thread, so both service fields are still null during
        // this method, and every step that needs them is skipped here.
        super.onStart();
        AdManager.showInterstitial(this);
        if (this.playlist == null) {
            this.playlist = getIntent().getParcelableExtra("PLAYLIST");
            Playlist currentPlaylist = this.playlist;
        }

        if (this.playlist != null) {
            // A trackIndex kept from earlier wins over the intent's TRACK_INDEX; the extra is used
            // only when no track has been chosen yet.
            if (this.trackIndex != -1) {
                this.showTrack(this.trackIndex);
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    int trackPosition = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackPosition != -1) {
                        this.showTrack(trackPosition);
                    }
                }
            }
        }

        // Read on every start, so a change made in preferences applies when the user comes back to
        // this screen.
        this.playMode = PodcastPreferences.getPlaybackMode(this);

        // Binding is requested only when neither connected nor already binding, so repeated starts
        // do not stack bindings.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
            // The bind intent uses START with player type 2, the same type that the PLAY intents
            // in playEpisode carry.
            intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheConnected && !cacheBinding) {
            cacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
            bindService(intent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Receiver for service change/playback status changes.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
            // The default category is added to each filter alongside its actions.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast3000_Episode.AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Listen for download status/progress
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast3000_Episode.FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                this.registerReceiver(fileDownloaderReceiver, filter);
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
            cacheReceiver = new Podcast3000_Episode.AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                this.registerReceiver(cacheReceiver, filter);
            }
        }

        // This does nothing while audioService is null.
        this.updateSeekBar();

        Analytics.startPageTracking(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The cache is saved to the same file name that the LOADED handler checks for, either
        // directly or through a SAVE_CACHE intent when the cache service is not bound.
        if (audioCacheService != null) {
            audioCacheService.saveCache("Podcast3000_cache.dat");
        } else {
            Intent saveIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE");
            saveIntent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", "Podcast3000_cache.dat");
            startService(saveIntent);
        }

        // Unbinding only when bound or binding matters, because Android throws
        // IllegalArgumentException when unbindService gets a connection that is not registered.
        if (this.serviceConnected || this.serviceBinding) {
            this.unbindService(audioServiceConnection);
            this.serviceConnected = false;
            this.serviceBinding = false;
            this.audioService = null;
        }

        if (this.cacheConnected || this.cacheBinding) {
            this.unbindService(cacheServiceConnection);
            this.cacheConnected = false;
            this.cacheBinding = false;
            this.audioCacheService = null;
        }

        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (fileDownloaderReceiver != null) {
            this.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            this.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Cleared so the next start looks these views up again instead of using references from
        // before the stop.
        statusText = null;
        seekBar = null;

        AdManager.initAds(this);

        Analytics.stopTracking(this);
    }

    private static final int ABOUT_DIALOG = 0;

    /**
     * Context menu ids. They must stay distinct from each other because onContextItemSelected
     * switches on them, and addMenuItem skips an id that is already present.
     */
    private static final int CONTEXT_MENU_ITEM_PLAY_OR_RESUME = 15;
    private static final int CONTEXT_MENU_ITEM_PAUSE = 16;
    private static final int CONTEXT_MENU_ITEM_STOP = 17;
    private static final int CONTEXT_MENU_ITEM_RESET = 18;

    private static final int CONTEXT_MENU_ITEM_STREAM = 14;
    private static final int CONTEXT_MENU_ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_ITEM_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_ITEM_DELETE = 19;

    /**
     * Applies the audio service's broadcasts to the activity it was given: state changes, position
     * updates, track changes and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast3000_Episode episode;

        public AudioServiceReceiver(Podcast3000_Episode activity) {
            super();
            episode = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int playerType = 0;
            String stateName;
            PlayerState playerState;
            if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
                stateName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
                playerType = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
                final AudioItem currentItem =
                    intent.getParcelableExtra("com.mivorio.dev2392.app217365.extra.CURRENT_ITEM");

                // A state is applied only for player type 2, when the playlist's current index
                // equals the viewed track and the broadcast item matches the playlist's current
                // item. Anything else resets progress, shows the play button and stops the timer.
                if (playerType == 2 && episode.playlist != null
                    && currentItem != null
                    && episode.playlist.getCurrentIndex() == episode.trackIndex
                    && currentItem.isSameItem(episode.playlist.getCurrentItem())) {
                    // PlayerState.valueOf throws on a name that is not a constant and on a null
                    // STATE extra.
                    playerState = PlayerState.valueOf(stateName);
                    episode.updateButtons(playerState == PlayerState.Playing);

                    if (playerState == PlayerState.Playing) {
                        episode.updateSeekBar();
                        episode.stopBlinking();
                        episode.setStatusText(episode.resolveStatus(episode.getCurrentFile(), CacheState.PLAYING));
                    } else if (playerState == PlayerState.Paused) {
                        episode.startBlinking();
                        episode.setStatusText(CacheState.PAUSED);
                    } else if (playerState == PlayerState.Stopped) {
                        episode.resetProgress();
                        episode.stopBlinking();
                        episode.setStatusText(episode.resolveStatus(episode.getCurrentFile(), CacheState.STOPPED));
                    } else if (playerState == PlayerState.Preparing) {
                        episode.stopBlinking();
                        if (episode.playlist != null) {
                            AudioItem qItem = episode.playlist.getItem(episode.trackIndex);
                            if (qItem != null && qItem.isDownloadable()) {
                                if (episode.audioCacheService != null && episode.audioCacheService.isCached(qItem.getUri())) {
                                    // Already cached: the status stays as it is
                                } else {
                                    episode.setStatusMessage(episode.getString(R.string.buffering));
                                }
                            }
                        }
                    }

                    // Menu items are refreshed only on Playing, which is when the go to current
                    // track rule can change.
                    if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
                        episode.updateMenuItems();
                    }
                } else {
                    episode.resetProgress();
                    episode.updateButtons(false);
                    episode.stopBlinking();
                }
            } else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
                // Positions are applied only for the viewed file. Each one is also written to the
                // cache, so reopening the episode resumes from the last reported position.
                String uri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
                if (episode.isCurrentFile(uri)) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);

                    if (episode.getSeekBar() != null) {
                        episode.seekBar.setProgress(seekPos);
                        episode.setCurrentTime(TimeFormatter.formatTime(seekPos));
                    }

                    if (episode.audioCacheService != null) {
                        episode.audioCacheService.setProgress(uri, seekPos);
                    }
                }
            } else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action)) {
                // Ignore...now playing info is not displayed
            } else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
                // A missing extra gives -1. The new track is shown only when it differs from the
                // viewed one.
                final int track = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", -1);
                if (track != episode.trackIndex) {
                    episode.showTrack(track);
                }
            } else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
                // The ERROR status is shown only while the audio service is bound.
                if (episode.audioService != null) {
                    episode.setStatusText(CacheState.ERROR);
                }
            }
        }
    }

    /**
     * Shows the downloader's progress, cancel and error broadcasts for the viewed file; broadcasts
     * for other files are ignored.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        final Podcast3000_Episode episode;

        public FileDownloaderReceiver(Podcast3000_Episode activity) {
            super();
            episode = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fileUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0
                    && fileUri.equals(episode.getCurrentFile())) {
                    // Update progress
                    long progressBytes = intent
                        .getLongExtra(
                            "com.mivorio.dev2392.app217365.extra.PROGRESS_BYTES",
                            0);
                    long totalBytes = intent
                        .getLongExtra(
                            "com.mivorio.dev2392.app217365.extra.TOTAL_BYTES",
                            0);

                    // With a known total, the text shows formatted progress and the bar gets
                    // converted current and total values. The bar hides once the converted current
                    // reaches the total.
                    if (totalBytes > 0) {
                        episode
                            .setStatusMessage("Downloading "
                                + TimeFormatter
                                .formatProgress(
                                    progressBytes,
                                    totalBytes,
                                    episode
                                        .getString(R.string.progress_size_format_string)));
                        // Only show progress if we've got total bytes
                        int curProgress = TimeFormatter
                            .toProgressValue(progressBytes);
                        int totProgress = TimeFormatter
                            .toProgressValue(totalBytes);

                        if (episode.downloadProgress == null) {
                            episode.downloadProgress = (ProgressBar) episode
                                .findViewById(R.id.download_progress);
                        }

                        if (episode.downloadProgress != null) {
                            episode.downloadProgress
                                .setMax(totProgress);
                            episode.downloadProgress
                                .setProgress(curProgress);
                            episode.downloadProgress
                                .setVisibility(curProgress < totProgress ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // With an unknown total, only the downloaded size is shown, formatted to
                        // one decimal place with its unit.
                        episode
                            .setStatusMessage("Downloading "
                                + TimeFormatter
                                .formatSize(
                                    progressBytes,
                                    "%.1f %s"));
                    }

                    // Refreshed on every progress tick so download and cancel visibility follow
                    // the cache status as it changes.
                    episode.updateMenuVisibility();
                }
            } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fileUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0
                    && fileUri.equals(episode.getCurrentFile())) {
                    // The download bar is hidden on cancel and on error, and the menu is
                    // refreshed.
                    episode.setStatusText(CacheState.CANCELLED);
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode
                            .findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress
                            .setVisibility(View.GONE);
                    }
                    episode.updateMenuVisibility();
                }
            } else if ("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR".equals(action)) {
                String fileUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0
                    && fileUri.equals(episode.getCurrentFile())) {
                    String errorMessage = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                    // A non-empty message from the broadcast is shown verbatim; otherwise the
                    // ERROR state label is shown.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.setStatusMessage("Error" + ": " + errorMessage);
                    } else {
                        episode.setStatusText(CacheState.ERROR);
                    }
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }

                    episode.updateMenuVisibility();
                }
            }
        }
    }

    /**
     * Applies cache service broadcasts about loading, downloads, deletes, cancels, errors and
     * status changes to the viewed file.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast3000_Episode episode;

        public AudioCacheServiceReceiver(Podcast3000_Episode activity) {
            super();
            episode = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
                // Only a load of this activity's cache file, the one saved in onStop, triggers a
                // menu refresh.
                if (filename != null && filename.equals("Podcast3000_cache.dat")) {
                    episode.updateMenuVisibility();
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String fileUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0
                    && fileUri.equals(episode.getCurrentFile())) {
                    episode.updateMenuVisibility();
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fileUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0
                    && fileUri.equals(episode.getCurrentFile())) {
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode
                            .findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        episode.downloadProgress
                            .setVisibility(View.GONE);
                    }

                    episode.updateMenuVisibility();

                    boolean autoplay = intent
                        .getBooleanExtra(
                            "com.mivorio.dev2392.app217365.extra.AUTOPLAY",
                            false);
                    if (autoplay) {
                        // This PLAY intent has no SEEK_TO extra, unlike the ones built in
                        // playEpisode.
                        Intent service = new Intent(
                            "com.mivorio.dev2392.app217365.audio.action.PLAY");
                        episode.setStatusText(CacheState.PLAYING);
                        // PLAYING is shown and also stored in the cache, with the service's
                        // position when one is known.
                        episode.updateCacheStatus(fileUri, CacheState.PLAYING);

                        service
                            .putExtra(
                                "com.mivorio.dev2392.app217365.extra.TRACK_INDEX",
                                episode.trackIndex);
                        service
                            .putExtra(
                                "com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
                                2);
                        episode.startAndBind(service);
                    } else {
                        episode
                            .setStatusText(CacheState.DOWNLOADED);
                        episode.updateCacheStatus(fileUri, CacheState.DOWNLOADED);
                    }
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
                String fileUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0
                    && fileUri.equals(episode.getCurrentFile())) {
                    episode.setStatusMessage(context
                        .getString(R.string.status_deleted));
                    // The deleted message is shown at once, a runnable is posted to run 4500 ms
                    // later, and a toast is shown.
                    if (episode.handler != null) {
                        episode.handler.postDelayed(
                            new ReceiverStateRunnable(
                                this),
                            4500);
                    }
                    Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
                String fileUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0
                    && fileUri.equals(episode.getCurrentFile())) {
                    episode
                        .setStatusText(CacheState.CANCELLED);
                    episode.updateMenuVisibility();
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
                String fileUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
                if (fileUri != null && fileUri.length() > 0
                    && fileUri.equals(episode.getCurrentFile())) {
                    String errorMessage = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
                    if (errorMessage != null && errorMessage.length() > 0) {
                        episode.setStatusMessage("Error"
                            + ": " + errorMessage);
                    } else {
                        episode
                            .setStatusText(CacheState.ERROR);
                    }
                    episode.updateMenuVisibility();
                }
            } else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // This broadcast names the file with the FILE extra, not FROM_URI like the other
                // cache broadcasts.
                String fileUri = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
                if (fileUri != null && fileUri.length() > 0
                    && fileUri.equals(episode.getCurrentFile())) {
                    String statusText = intent
                        .getStringExtra("com.mivorio.dev2392.app217365.extra.STATUS");
                    if (statusText != null) {
                        // CacheState.valueOf throws if the STATUS extra is not a constant name; a
                        // null STATUS is skipped by the check above.
                        CacheState status = CacheState
                            .valueOf(statusText);
                        episode.setStatusText(status);
                        episode.updateMenuVisibility();
                    }
                }
            }
        }
    }

    /**
     * The podcast services are named by action. The package makes those intents explicit, as
     * Android 5 and later require.
     */
    @Override
    public ComponentName startService(Intent service) {
        // setPackage changes the caller's intent itself and returns it, so in startAndBind the
        // same object, now limited to this package, is then passed to bindService.
        return super.startService(service.setPackage(getPackageName()));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // Every bind in this activity goes through here, including those in onStart and
        // startAndBind.
        return super.bindService(service.setPackage(getPackageName()), connection, flags);
    }
}
