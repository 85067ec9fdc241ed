/*
 * Shows one podcast episode from a Playlist and lets the user play, stream, pause, stop, rewind,
 * download, cancel or delete it from the buttons, a context menu and the options menu. onStart
 * takes the playlist from the launching intent and shows the track at trackIndex. It then binds
 * the audio service and the audio cache service and registers the three broadcast receivers, which
 * call back into the package-private fields and methods here. onStop saves the cache, unbinds both
 * services, unregisters the receivers and drops cached views, so each start repeats the setup.
 * Either service may be unbound at any moment, so most methods check audioService, cacheService
 * and playlist for null; some actions then fall back to sending action intents. startService and
 * bindService are overridden to set this package on each intent they are given.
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

public class Podcast2995_Episode extends SherlockActivity {
    /**
     * Item ids for the context menu, used only by onCreateContextMenu and onContextItemSelected.
     * The options menu uses R.id values instead.
     */
    private static final int MENU_PLAY_WITH_DOWNLOAD_AUTOPLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int Menu_STREAM = 14;
    private static final int MENU_PLAY_CACHED = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE_DOWNLOADED = 19;

    /**
     * -1 means not yet looked up. onCreate replaces it with the index that
     * ActionBarHelper.indexOfActivity returns, and a negative result takes the app-name branch
     * there.
     */
    int themeId = -1;
    /**
     * The playlist index of the shown episode, or -1 while none is shown. showTrack changes it
     * only when the playlist has an item at the new index. onSaveInstanceState stores it under
     * "Track".
     */
    int trackIndex = -1;
    /**
     * Private and only ever false in this class, so onCreateOptionsMenu takes the branch that
     * removes the share item.
     */
    private boolean shareEnabled = false;

    /**
     * Starts as STREAM and is replaced from PodcastPreferences on every onStart. MENU_PLAY_CACHED
     * passes it to playWithMode.
     */
    PlaybackMode playMode = PlaybackMode.STREAM;
    /**
     * These menu items are captured in onCreateOptionsMenu and stay null until the menu exists, so
     * updateGotoItem and updateMenuItems check each one before use.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Created when the activity object is built, so it posts to that thread's looper.
     * AudioCacheServiceReceiver uses it for its delayed runnable.
     */
    final Handler handler = new Handler();

    TextView currentTimeText;
    private TextView totalTimeText;
    /**
     * Filled lazily by the receivers and left null when the layout has no download_progress view.
     */
    ProgressBar downloadProgress;

    private TextView statusText;
    /**
     * Cached seek bar, looked up lazily by getSeekBar and resetSeekBar and re-fetched by
     * updatePlaybackUi. onStop clears it so the next start looks it up again.
     */
    SeekBar seekBar;

    private ImageView backgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;

    /**
     * The buttons container switches between these two listeners in updatePlayButtons. The play
     * and pause buttons keep the ones set in onCreate.
     */
    private EpisodePlayClickListener playClickListener = new EpisodePlayClickListener(this);
    private EpisodeTogglePlaybackListener pauseClickListener = new EpisodeTogglePlaybackListener(this);

    AudioService audioService;
    Playlist playlist;
    /**
     * audioConnected and audioBinding together keep the service from being bound twice. onStart
     * binds only when both are false, startPlayback sets audioBinding, and onStop unbinds when
     * either is true and then clears both.
     */
    boolean audioConnected;
    private boolean audioBinding;
    private ServiceConnection audioConnection = new EpisodeAudioServiceConnection(this);
    private Podcast2995_Episode$AudioServiceReceiver audioReceiver;

    AudioCacheService cacheService;
    /**
     * Same pattern as the audio flags: onStart binds the cache service only when neither flag is
     * set, and onStop unbinds and clears both.
     */
    boolean cacheConnected;
    private boolean cacheBinding;
    private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection(this);
    private Podcast2995_Episode$AudioCacheServiceReceiver cacheReceiver;
    private Podcast2995_Episode$FileDownloaderReceiver downloadReceiver;

    /**
     * Returns the seekBar in a null-safe way.
     */
    final SeekBar getSeekBar() {
        // Lazy lookup: the view is fetched once and reused until onStop or updatePlaybackUi
        // replaces the field. It stays null if the layout has no seekbar.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * Looks up the current status from the cache (if available) and falls back to the supplied value if it
     * isn't currently known to the cache.  This allows us to show the playback status even for tracks that
     * aren't cached. 
     */
    final CacheState resolveStatus(String from, CacheState fallback) {
        // Example: with the cache bound and the URI known as DOWNLOADED, DOWNLOADED is returned.
        // With the cache unbound or the URI unknown (NONE), the fallback such as PLAYING is
        // returned.
        CacheState status = cacheService != null ? cacheService.getStatus(from)
                : CacheState.NONE;

        if (status == CacheState.NONE) {
            status = fallback;
        }

        return status;
    }

    /**
     * Show the track at the specified index in the playlist
     */
    void showTrack(int index) {
        // Nothing changes when there is no playlist or no item at the index. In that case
        // trackIndex keeps its old value and no view is touched.
        if (playlist != null) {
            final AudioItem item = playlist.getItem(index);

            if (item != null) {
                trackIndex = index;
                final String title = item.getTitle();
                final String description = item.getDescription();
                String dateString = "";

                // A publication date that parses becomes a relative span at one-minute granularity
                // (60 * 1000 ms), measured from now. A date that does not parse is shown as the
                // raw string.
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    Date date = DateParser.parse(item.getPubDate());
                    Date today = new Date();

                    if (date != null) {
                        dateString = DateUtils
                                .getRelativeTimeSpanString(date.getTime(), today.getTime(),
                                        60 * 1000, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                    } else {
                        dateString = item.getPubDate();
                    }
                }

                TextView titleText = (TextView) findViewById(R.id.title_text);

                if (titleText != null) {
                    titleText.setText(title);
                }

                TextView trackText = (TextView) findViewById(R.id.track_text);

                // trackIndex has just been set from index, so the label is 1-based. Example: index
                // 0 in a 12-item playlist passes 1 and 12 to the x_of_y string.
                if (trackIndex != -1 && playlist != null) {
                    String track = getString(R.string.x_of_y, trackIndex + 1,
                            playlist.size());

                    if (trackText != null) {
                        trackText.setText(track);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                TextView dateText = (TextView) findViewById(R.id.date_text);

                // With no date, the date view is hidden instead of left showing the previous
                // track's date.
                if (dateString != null && dateString.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(dateString);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }

                TextView descriptionText = (TextView) findViewById(R.id.description_text);

                if (descriptionText != null) {
                    // A missing description shows the no_description text, so the previous track's
                    // text is never left behind.
                    if (description != null) {
                        descriptionText.setText(description);
                    } else {
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }

                TextView artistTextHeading = (TextView) findViewById(R.id.artist_heading);
                final View artistDivider = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                String artist = null;
                
                if ("".length() > 0) {
                	artist = ""; 
                    if (artistTextHeading != null) {
                        artistTextHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
	                    artistText.setText(artist);
	                    artistText.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (artistTextHeading != null) {
                        artistTextHeading.setVisibility(View.GONE);
                    }

                    if (artistDivider != null) {
                        artistDivider.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // The cached status and saved position are applied first. The player-state block
                // below may then overwrite the status with the live state.
                refreshStatus(item.getUri());
                restoreProgress(item.getUri());

                // The duration is in seconds here: formatSeconds shows it, and the seek bar
                // maximum is that value times 1000. For example, 1800 gives a maximum of
                // 1,800,000. Tracks with no positive duration keep the previous maximum.
                if (item.getDuration() > 0) {
                    setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

                    if (getSeekBar() != null) {
                        seekBar.setMax(item.getDuration() * 1000);
                    }
                }

                // The goto item and the download, cancel and delete items depend on trackIndex, so
                // they are refreshed after it changes.
                updateGotoItem();
                updateMenuItems();

                // The same state handling as the STATE_CHANGED broadcast, but read directly from
                // the bound service, so a newly shown track reflects the current player without
                // waiting for a broadcast.
                if (audioService != null) {
                    updatePlayButtons(audioService.isPlaying());

                    final PlayerState state = audioService.getPlayerState();

                    if (state == PlayerState.Playing) {
                        updatePlaybackUi();
                        stopBlinking();
                        setStatus(resolveStatus(getCurrentUri(), CacheState.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        startBlinking();
                        setStatus(CacheState.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetSeekBar();

                        stopBlinking();

                        setStatus(resolveStatus(getCurrentUri(), CacheState.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        stopBlinking();

                        if (playlist != null) {
                            // Show "Buffering" instead of "Preparing" for podcast episodes
                            final AudioItem currentItem = playlist.getItem(trackIndex);

                            if (currentItem != null
                                    && currentItem.isDownloadable()
                                    && (cacheService == null || !cacheService.isCached(currentItem.getUri()))) {
                                setStatusMessage(getString(R.string.buffering));
                            }
                        }
                    }
                }

                // The category includes the activity title for themeId, and the label is the
                // episode title.
                Analytics.trackEvent(
                        "Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")",
                        "Show Track", title);
            }
        }
    }

    void startPlayback(Intent playIntent) {
        // The service is started before any bind, so it keeps running after onStop unbinds.
        // Binding is done only when not yet connected. An existing connection refreshes the UI at
        // once.
        startService(playIntent);

        if (!audioConnected) {
            // audioBinding is set before bindService, so onStop unbinds even if the connection has
            // not completed by then.
            audioBinding = true;
            bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
        } else {
            updatePlaybackUi();
        }
    }

    private static void addMenuItem(ContextMenu menu, int id, int stringResId) {
        // Only add a menu item if it's not already present

        if (menu.findItem(id) == null) {
            // Items use group 0 and order 0, so they appear in the order the caller adds them.
            menu.add(0, id, 0, stringResId);
        }
    }

    void setStatus(CacheState status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            // STOPPED and READY show an empty status line. Every other state shows its label from
            // getLabel.
            if (status == CacheState.STOPPED || status == CacheState.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    void playWithMode(PlaybackMode mode) {
        // Does nothing without a playlist or when trackIndex is not a valid index, so no intent is
        // sent for a missing track.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                // The service is given this playlist, reset and activated before the play intent
                // is sent, so the TRACK_INDEX in the intent refers to this playlist.
                audioService.setPlaylist(playlist);
                audioService.reset();
                audioService.setActive(true);
            }

            final AudioItem currentItem = playlist.getItem(trackIndex);

            if (currentItem != null) {
                // There are three cases. Local or asset items play directly. Non-live downloadable
                // items go through the cache rules below. Any other item, such as a live stream,
                // starts nothing from this method.
                if (currentItem.isLocal()
                        || currentItem.isAsset()) {
                    // Play the item directly
                    final Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);

                    // Playback starts where the seek bar sits, and the same value is stored as the
                    // cache progress for the item.
                    int seekTo = getSeekPosition();

                    playIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);

                    if (cacheService != null) {
                        cacheService.setProgress(currentItem.getUri(), seekTo);
                    }

                    setStatus(CacheState.PLAYING);

                    startPlayback(playIntent);
                } else if (!currentItem.isLiveStream() && currentItem.isDownloadable()) {
                    if (cacheService != null) {
                        // Cached files always play from the cache. Otherwise STREAM mode streams
                        // the file, and any other mode starts a download with the same arguments
                        // the download-and-play menu action uses.
                        if (cacheService.isCached(currentItem.getUri())) {
                            // If the file is already in the cache, play it.

                            final Intent playIntent = new Intent(
                                    "com.mivorio.dev2392.app217365.audio.action.PLAY");
                            playIntent.putExtra(
                                    "com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
                            playIntent
                                    .putExtra(
                                            "com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
                                            2);

                            int seekTo = getSeekPosition();

                            playIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);

                            cacheService.setProgress(currentItem.getUri(), seekTo);

                            // The status is STREAMING when the service is already streaming this
                            // very track, and PLAYING otherwise.
                            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri())
                                    && audioService.isStreaming()) {
                                setStatus(CacheState.STREAMING);
                            } else {
                                setStatus(CacheState.PLAYING);
                            }

                            startPlayback(playIntent);
                        } else if (mode == PlaybackMode.STREAM) {
                            // If the file isn't already cached, stream it
                            final Intent playIntent = new Intent(
                                    "com.mivorio.dev2392.app217365.audio.action.PLAY");
                            playIntent.putExtra(
                                    "com.mivorio.dev2392.app217365.extra.TRACK_INDEX", trackIndex);
                            playIntent
                                    .putExtra(
                                            "com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
                                            2);

                            int seekTo = getSeekPosition();
                            
                            playIntent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekTo);

                            cacheService.setProgress(currentItem.getUri(), seekTo);

                            // The mirror of the cached case: PLAYING only when the service is
                            // already playing this track from a local file, otherwise STREAMING.
                            if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri())
                                    && audioService.isPlayingLocalFile()) {
                                setStatus(CacheState.PLAYING);
                            } else {
                                setStatus(CacheState.STREAMING);
                            }

                            startPlayback(playIntent);
                        } else {
                            // canDownload is false while the item is queued, downloading,
                            // downloaded or playing, so a second download of the same file is not
                            // started.
                            if (canDownload(currentItem.getUri())) {
                                final String queueUri = currentItem.getUri();

                                if ((queueUri != null) && (queueUri.length() > 0)) {
                                    if (StorageUtils.isExternalStorageAvailable()) {
                                        // The seek position is saved against the URI before the
                                        // download begins, so the episode resumes from there once
                                        // it is cached.
                                        cacheService.setProgress(currentItem.getUri(), getSeekPosition());

                                        // startDownload reports failure by returning false, and
                                        // the user then gets a Toast.
                                        if (!cacheService.startDownload(queueUri, false, true)) {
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
                    } else {
                        Toast.makeText(this, "Error: unable to access cache.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    void updatePlayButtons(boolean isPlaying) {
        // The views are looked up lazily because this method can run from a receiver before any
        // other lookup.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (buttonsView == null) {
            buttonsView = (View) findViewById(R.id.buttons);
        }

        if (buttonsView != null) {
            // While playing, a tap on the container goes to the toggle listener; otherwise it goes
            // to the play listener. Exactly one of the two buttons stays visible.
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener
                    : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(!isPlaying ? View.GONE : View.VISIBLE);
        }
    }

    private boolean canDownload(final String queueUri) {
        // Example: status NONE or CANCELLED gives true, and DOWNLOADING gives false. With the
        // cache unbound the result is false.
        boolean canDownload = false;

        if (cacheService != null) {
            final CacheState status = cacheService.getStatus(queueUri);

            if (status != CacheState.QUEUED
                    && status != CacheState.DOWNLOADING
                    && status != CacheState.DOWNLOADED
                    && status != CacheState.PLAYING) {
                canDownload = true;
            }
        }

        return canDownload;
    }

    /**
     * Returns true if the current playlist is currently playing.
     */
    private boolean isPlaylistPlaying() {
        // True whenever the service holds a playlist that isSamePlaylist accepts, whatever track
        // it is on and whether it is playing or paused.
        return (audioService != null && playlist != null && playlist
                .isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isQueuedOrDownloading(final String queueUri) {
        // True only for QUEUED or DOWNLOADING, and false when the cache is unbound.
        // onCreateContextMenu and onPrepareOptionsMenu use it to decide whether cancel is offered.
        boolean queuedOrDownloading = false;

        if (cacheService != null) {
            final CacheState status = cacheService.getStatus(queueUri);

            if (status == CacheState.QUEUED
                    || status == CacheState.DOWNLOADING) {
                queuedOrDownloading = true;
            }
        }

        return queuedOrDownloading;
    }

    private boolean isCurrentTrackActive() {
        // Stricter than isPlaylistPlaying: the service's current index must also equal the shown
        // trackIndex. A true result implies audioService is non-null.
        return (audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService
                    .getCurrentIndex() == trackIndex);
    }

    final boolean isCurrentTrack(final String uri) {
        // An empty URI never matches, so the empty string from getCurrentUri never matches either.
        return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
    }

    final void pausePlayback() {
        // Only pause playback if the currently playing track matches the current track
        final boolean trackActive = audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist())
                && audioService.getCurrentIndex() == trackIndex;

        // The same test as isCurrentTrackActive. A pause for another track of the playlist is not
        // sent.
        if (trackActive) {
            if (cacheService != null) {
                // PAUSED is recorded in the cache before the PAUSE intent is sent, so the saved
                // status does not depend on the service's reply.
                cacheService.setStatus(getCurrentUri(), CacheState.PAUSED);
            }

            startService(new Intent("com.mivorio.dev2392.app217365.audio.action.PAUSE"));
        }
    }

    final void setStatusMessage(final String message) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        // Replaces whatever setStatus wrote, so the receivers use it for free-form text such as
        // error messages or "Buffering".
        if (statusText != null) {
            statusText.setText(message);
        }
    }

    private int getSeekPosition() {
        // 0 when there is no seek bar, so playback and saved progress start from the beginning.
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    final void refreshStatus(final String itemUri) {
        // Leaves the status text as it is while the cache is unbound.
        if (cacheService != null) {
            final CacheState status = cacheService.getStatus(itemUri);

            setStatus(status);
        }
    }

    final String getCurrentUri() {
        // Returns an empty string when there is no playlist or no item at trackIndex. Callers
        // compare against it instead of checking for null.
        final AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
        return item != null ? item.getUri() : "";
    }

    final void restoreProgress(final String itemUri) {
        if (cacheService != null) {
            // Only a positive saved position is applied. A position of 0 leaves the seek bar and
            // time text as they are.
            final int progress = cacheService.getProgress(itemUri);

            if (progress > 0 && getSeekBar() != null) {
                seekBar.setProgress(progress);

                setCurrentTime(TimeFormatter.formatTime(progress));
            }
        }
    }

    final void updateGotoItem() {
        if (gotoTrackItem != null) {
            boolean visible = gotoTrackItem.isVisible();
            // Visible when the service plays this playlist but the playlist's current index is
            // another track. Example: trackIndex 3 with current index 5 shows it, and current
            // index 3 hides it.
            boolean playing = audioService != null && trackIndex != -1 && isPlaylistPlaying() && !(playlist != null && playlist.getCurrentIndex() == trackIndex);

            // The menu is invalidated only when visibility actually changes, so repeated calls do
            // not rebuild it.
            if (visible != playing) {
                gotoTrackItem.setVisible(playing);

                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Lazy lookup like setCurrentTime. This text is set from showTrack's seconds and from the
     * service duration in updatePlaybackUi.
     */
    private void setTotalTime(String timestamp) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeText != null) {
            totalTimeText.setText(timestamp);
        }
    }

    final void updateMenuItems() {
        boolean invalidate = false;

        // Download and cancel apply only to remote items not yet cached, delete only to cached
        // remote items. Without both the cache service and a playlist, all three are hidden.
        if (cacheService != null && playlist != null) {
            final String downloadUri = getCurrentUri();
            final AudioItem currentItem = playlist.getItem(trackIndex);
            // True for a downloadable item that is not yet cached. The menu items below combine it
            // with status checks.
            final boolean canDownload = currentItem != null
                    && currentItem.isDownloadable()
                    && !cacheService.isCached(downloadUri);

            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();

                // The download item also needs canDownload's status test, so it hides while the
                // file is queued, downloading or playing.
                if (visible != (canDownload && canDownload(downloadUri))) {
                    downloadItem.setVisible(canDownload && canDownload(downloadUri));

                    invalidate = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();

                // The cancel item shows only while the cache reports DOWNLOADING for this URI.
                if (visible != (canDownload && cacheService != null && cacheService.getStatus(downloadUri) == CacheState.DOWNLOADING)) {
                    cancelDownloadItem.setVisible(canDownload && cacheService != null && cacheService.getStatus(downloadUri) == CacheState.DOWNLOADING);

                    invalidate = true;
                }
            }

            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();

                // Delete is shown only for a downloadable item that is already cached.
                if (visible != (currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentUri()))) {
                    deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentUri()));

                    invalidate = true;
                }
            }
        } else {
            // Without both the cache service and a playlist, every visible item is hidden, and
            // invalidation happens only if one actually changed.
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();

                if (visible) {
                    downloadItem.setVisible(false);

                    invalidate = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();

                if (visible) {
                    cancelDownloadItem.setVisible(false);

                    invalidate = true;
                }
            }

            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();

                if (visible) {
                    deleteItem.setVisible(false);

                    invalidate = true;
                }
            }
        }

        // All changes are batched into one invalidateOptionsMenu call.
        if (invalidate) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(final String timestamp) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeText != null) {
            currentTimeText.setText(timestamp);
        }
    }

    final void resetSeekBar() {
        // Uses the cached field, looked up if needed. The time text resets to "0:00" even when no
        // seek bar exists.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    final void updatePlaybackUi() {
        // The lookup always runs and replaces the cached field, so a view from a recreated layout
        // is picked up.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null && audioService != null) {
            // The same test as isCurrentTrackActive, computed inline because audioService is
            // already known to be non-null here.
            final boolean trackActive = (playlist != null && playlist
                    .isSamePlaylist(audioService.getPlaylist()))
                    && audioService.getCurrentIndex() == trackIndex;

            // Live values are used only when the service is prepared and on this track. Otherwise
            // the progress saved in the cache is shown, so an inactive episode still displays
            // where it was left.
            if (audioService.isPrepared() && trackActive) {
                final int duration = audioService.getDuration();

                // The maximum is in the service's position units and replaces the value showTrack
                // derived from the item's duration.
                seekBar.setMax(duration);

                int position = audioService.getPosition();

                if (position > 0) {
                    seekBar.setProgress(position);

                    setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    seekBar.setProgress(0);

                    setCurrentTime("0:00");
                }

                int totalTime = audioService.getDuration();

                if (totalTime > 0) {
                    setTotalTime(TimeFormatter.formatTime(totalTime));
                } else {
                    setTotalTime("0:00");
                }

                // progressUpdater is posted one second later only while the service is playing.
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                AudioItem item = (playlist != null) ? playlist
                        .getItem(trackIndex) : null;

                if (cacheService != null && item != null) {
                    int pos = cacheService.getProgress(item.getUri());

                    if (pos > 0) {
                        seekBar.setProgress(pos);

                        setCurrentTime(TimeFormatter.formatTime(pos));
                    } else {
                        seekBar.setProgress(0);

                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // A new listener object is attached on every call.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));

            // The play button is hidden only while the service is playing this particular track.
            updatePlayButtons(audioService.isPlaying() && trackActive);
        }
    }

    final void startBlinking() {
        // bufferingIndicator is assigned by its field initializer when the activity is built, so
        // it is set before any lifecycle call.
        if (bufferingIndicator != null) {
            bufferingIndicator.start();
        }
    }

    final void stopBlinking() {
        // Stops only when the time text view is known. The time is then forced visible whatever
        // blink state it was in.
        if (bufferingIndicator != null && currentTimeText != null) {
            bufferingIndicator.stop();

            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps the blink runnable in a RepeatingTask. startBlinking and stopBlinking control it, and
     * onDestroy stops it.
     */
    private RepeatingTask bufferingIndicator = new RepeatingTask(new EpisodeBlinkRunnable(this));
    // Whether the next blink shows the current time (EpisodeBlinkRunnable).
    boolean blinkVisible;

    Runnable progressUpdater = new EpisodeProgressRunnable(this);

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Back simply finishes this activity.
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean itemSelected = true;

        switch (item.getItemId()) {
            case MENU_PLAY_WITH_DOWNLOAD_AUTOPLAY:
                // With the cache bound, the download is started directly with autoplay. Otherwise
                // a DOWNLOAD intent carries the URI and AUTOPLAY true, and the startService
                // override adds the package.
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentUri(), false, true);
                } else {
                    Intent downloadIntent = new Intent(
                            "com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");

                    downloadIntent.putExtra(
                            "com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUri());

                    downloadIntent.putExtra(
                            "com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);

                    startService(downloadIntent);
                }

                Analytics.trackEvent("Podcast Episode", "Play", "Podcast2995");

                break;
            case MENU_DOWNLOAD:
                if (cacheService != null) {
                    // Same as the case above but with autoplay off, both in the direct call and in
                    // the AUTOPLAY extra.
                    cacheService.startDownload(getCurrentUri(), false, false);
                } else {
                    Intent downloadIntent = new Intent(
                            "com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");

                    downloadIntent.putExtra(
                            "com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUri());

                    downloadIntent.putExtra(
                            "com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);

                    startService(downloadIntent);
                }

                break;
            case MENU_CANCEL_DOWNLOAD:
                if (cacheService != null) {
                    // Cancelling needs the bound service; no intent fallback is sent when it is
                    // missing.
                    cacheService.cancelDownload(getCurrentUri());
                }

                break;
            case Menu_STREAM:
                // Streams regardless of the preference, while MENU_PLAY_CACHED uses the stored
                // playMode.
                playWithMode(PlaybackMode.STREAM);

                Analytics.trackEvent("Podcast Episode", "Play", "Podcast2995");

                break;
            case MENU_PLAY_CACHED:
                playWithMode(playMode);

                Analytics.trackEvent("Podcast Episode", "Play", "Podcast2995");

                break;
            case MENU_PAUSE:
                // pausePlayback repeats this check, so the pause intent goes only to the active
                // track.
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }

                break;
            case MENU_STOP:
                // STOP is sent only when the service holds this playlist, whichever track it is
                // on.
                if (isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev2392.app217365.audio.action.STOP"));
                }

                break;
            case MENU_REWIND:
                if (isPlaylistPlaying()) {
                    // The service seeks to 0, and the cache progress is cleared for the playlist's
                    // current item. The seek bar resets only when that item is the shown track.
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();

                        if (currentItem != null) {
                            cacheService.setProgress(currentItem.getUri(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);

                        setCurrentTime("0:00");
                    }
                }

                break;
            case MENU_DELETE_DOWNLOADED:
                if (cacheService != null) {
                    // With the cache bound the item is deleted directly. Otherwise a DELETE intent
                    // is sent, and the cache receiver reports the result through its DELETED
                    // branch.
                    cacheService.deleteItem(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent(
                            "com.mivorio.dev2392.app217365.AudioCache.action.DELETE");

                    deleteIntent.putExtra(
                            "com.mivorio.dev2392.app217365.extra.FROM_URI",
                            getCurrentUri());

                    startService(deleteIntent);
                }

                break;
            default:
                // Ids not listed here go to the superclass, and its result is returned.
                itemSelected = super.onContextItemSelected(item);

                break;
        }

        return itemSelected;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view is set first, so every findViewById below and in later methods sees
        // this layout.
        setContentView(R.layout.podcast_episode_podcast2995);

        Analytics.startSession(this);

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);

            // Long-pressing the play button, the pause button or the buttons container opens the
            // context menu built in onCreateContextMenu.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
            // The lookup uses the activity name, and a negative result selects the app-name branch
            // below.
            themeId = ActionBarHelper.indexOfActivity(this, "com.mivorio.dev2392.app217365.Podcast2995");
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setActionBarTitle(actionBar);

            if (themeId >= 0) {
                ActionBarHelper.getActivityTitle(this, themeId);

                ActionBarHelper.setupActionBar(actionBar);
            } else {
                getString(R.string.app_name);

                ActionBarHelper.setupActionBar(actionBar);
            }
        }

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.podcast2995_background_image);
        }

        if (savedInstanceState != null) {
            // Restores the index stored in onSaveInstanceState under the same "Track" key.
            trackIndex = savedInstanceState.getInt("Track");

            if (playlist != null && trackIndex != -1) {
                showTrack(trackIndex);
            }
        }

        // Uses the launch intent's TRACK_INDEX and PLAYLIST extras when no index was restored.
        if (playlist != null && trackIndex == -1) {
            Intent intent = getIntent();

            if (intent != null) {
                final int index = intent.getIntExtra("TRACK_INDEX", -1);

                playlist = (Playlist) intent.getParcelableExtra("PLAYLIST");

                showTrack(index);
            }
        }

        AdManager.showBanner(this);

        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            // The items in the context menu depend on the item's download status

            if (cacheService != null && playlist != null) {
                // The context menu needs both the cache service and a playlist. Without them it
                // shows only the header.
                final AudioItem currentItem = playlist.getItem(trackIndex);
                final boolean canDownload = currentItem != null
                        && currentItem.isDownloadable()
                        && !cacheService.isCached(getCurrentUri());

                if (canDownload) {
                    // The item is remote and isn't already in the cache

                    if (canDownload(getCurrentUri())) {
                        // Download and download-and-play are offered only when the cache status
                        // allows a new download.
                        addMenuItem(menu, MENU_PLAY_WITH_DOWNLOAD_AUTOPLAY,
                                R.string.podcast_context_menu_download_and_play);

                        addMenuItem(menu, MENU_DOWNLOAD,
                                R.string.podcast_context_menu_download);
                    }

                    if (isQueuedOrDownloading(getCurrentUri())) {
                        addMenuItem(menu, MENU_CANCEL_DOWNLOAD,
                                R.string.podcast_context_menu_cancel_download);
                    }

                    boolean canStream = false;

                    if (cacheService != null) {
                        final CacheState status = cacheService.getStatus(getCurrentUri());

                        // Streaming is offered unless the file is already streaming, downloading,
                        // downloaded, playing or paused. For example, NONE or QUEUED allows it.
                        canStream = status != CacheState.STREAMING
                                && status != CacheState.DOWNLOADING
                                && status != CacheState.DOWNLOADED
                                && status != CacheState.PLAYING
                                && status != CacheState.PAUSED;
                    }

                    if (canStream) {
                        addMenuItem(menu, Menu_STREAM,
                                R.string.podcast_context_menu_stream);
                    }

                    // isCurrentTrackActive checks audioService for null first, so the isPlaying
                    // call after it cannot see a null service.
                    if (isCurrentTrackActive() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PAUSE,
                                R.string.podcast_context_menu_pause);
                    }

                    if (isCurrentTrackActive()
                            && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_STOP,
                                R.string.podcast_context_menu_stop);
                    }
                } else {
                    // This branch covers items that are cached or not downloadable. Play is
                    // offered unless this track is already playing.
                    if (audioService != null) {
                        // The file is already in the cache, or it can't be downloaded.

                        if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PLAY_CACHED,
                                    R.string.podcast_context_menu_play);
                        }

                        if (isCurrentTrackActive() && audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PAUSE,
                                    R.string.podcast_context_menu_pause);
                        }

                        if (isCurrentTrackActive()
                                && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, MENU_STOP,
                                    R.string.podcast_context_menu_stop);
                        }
                    } else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                        // With audioService null, isCurrentTrackActive is false, so the condition
                        // short-circuits before the service is touched, and Play is always added.
                        addMenuItem(menu, MENU_PLAY_CACHED,
                                R.string.podcast_context_menu_play);
                    }
                }

                // Reads the seek bar field without a lookup, so rewind is offered only when a seek
                // bar has been found and has moved past 0.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, MENU_REWIND,
                            R.string.podcast_context_menu_rewind);
                }

                // Delete is offered for any cached URI, in either branch above.
                if (cacheService.isCached(getCurrentUri())) {
                    addMenuItem(menu, MENU_DELETE_DOWNLOADED,
                            R.string.podcast_context_menu_delete);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0:
                // Dialog id 0 is the about dialog. onPrepareDialog refreshes its analytics notice
                // each time it is shown.
                dialog = AboutDialogHelper.createAboutDialog(this);

                break;
            default:
                dialog = super.onCreateDialog(id);

                break;
        }

        return dialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();

        inflater
                .inflate(R.menu.podcast_episode_options_menu, menu);

        // The items are kept in fields so updateGotoItem, updateMenuItems and onPrepareOptionsMenu
        // can change their visibility later.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();

                shareActionProvider.setShareHistoryFileName("share_history.xml");

                String shareText = "";

                final String prefix = getString(R.string.listening_to);
                String detailsString = getTitle().toString();

                if (playlist != null) {
                    final AudioItem item = playlist.getItem(trackIndex);

                    if (item != null) {
                        detailsString = prefix + " " + item.getTitle();

                        String artist = item.getArtist();
                        String album = item.getAlbum();
                        String date = item.getPubDate();
                        final boolean hasArtist = artist != null
                                && artist.length() > 0;
                        final boolean hasAlbum = album != null
                                && album.length() > 0;
                        final boolean hasDate = date != null
                                && date.length() > 0;

                        if (hasArtist || hasAlbum || hasDate) {
                            // Builds "(artist, album, date)" from whichever parts are present.
                            // Example: artist and a parseable date with no album give " (artist,
                            // date)". A date that fails to parse is left out, and its comma with
                            // it.
                            detailsString += " (";

                            if (hasArtist) {
                                detailsString += artist;

                                if (hasAlbum) {
                                    detailsString += ", " + album;
                                }

                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);

                                    if (parsedDate != null) {
                                        detailsString += ", "
                                                + DateUtils
                                                .formatDateTime(
                                                        this,
                                                        parsedDate
                                                                .getTime(),
                                                        DateUtils.FORMAT_ABBREV_ALL
                                                                | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasAlbum) {
                                detailsString += album;

                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);

                                    if (parsedDate != null) {
                                        detailsString += ", "
                                                + DateUtils
                                                .formatDateTime(
                                                        this,
                                                        parsedDate
                                                                .getTime(),
                                                        DateUtils.FORMAT_ABBREV_ALL
                                                                | DateUtils.FORMAT_SHOW_DATE);
                                    }
                                }
                            } else if (hasDate) {
                                Date parsedDate = DateParser.parse(date);

                                if (parsedDate != null) {
                                    // A date on its own gets no leading comma, since it is the
                                    // first part inside the parentheses.
                                    detailsString += DateUtils
                                            .formatDateTime(
                                                    this,
                                                    parsedDate.getTime(),
                                                    DateUtils.FORMAT_ABBREV_ALL
                                                            | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }

                            detailsString += ")";
                        }

                        // The share text ends with the item URI. Without a playlist it is the
                        // listening_to prefix followed by the activity title.
                        shareText = detailsString + " ";
                        shareText += item.getUri();
                    }
                } else {
                    shareText = prefix + " " + detailsString;
                }

                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);

                shareActionProvider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The helper adds shared items after this menu's own items.
        ActionBarHelper.inflateOptionsMenu(inflater, menu);

        return (super.onCreateOptionsMenu(menu));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bufferingIndicator != null) {
            // Stops the blink task and releases the background drawables when the activity is
            // destroyed.
            bufferingIndicator.stop();
        }

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);

            backgroundImage = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // setIntent makes later getIntent calls, such as in onStart, read this intent instead
            // of the original launch intent.
            setIntent(intent);

            // Update the playlist if one was supplied

            Playlist newPlaylist = (Playlist) intent
                    .getParcelableExtra("PLAYLIST");

            // An intent without a playlist keeps the current one.
            if (newPlaylist != null) {
                playlist = newPlaylist;
            }

            final int newIndex = intent.getIntExtra("TRACK_INDEX", -1);

            // -1 means no index was given, and the shown track stays as it is.
            if (newIndex != -1) {
                showTrack(newIndex);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = true;

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.stop:
                // The options-menu actions follow the same rules as their context-menu
                // counterparts above.
                if (isPlaylistPlaying()) {
                    startService(new Intent("com.mivorio.dev2392.app217365.audio.action.STOP"));
                }

                break;
            case R.id.preferences:
                startActivity(new Intent(Podcast2995_Episode.this, PodcastPreferences.class));

                break;
            case R.id.download:
                if (cacheService != null) {
                    cacheService.startDownload(getCurrentUri(), false, false);
                } else {
                    Intent downloadIntent = new Intent(
                            "com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");

                    downloadIntent.putExtra(
                            "com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUri());

                    downloadIntent.putExtra(
                            "com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);

                    startService(downloadIntent);
                }

                break;
            case R.id.cancel_download:
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }

                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    // Jumps to the track the playlist marks as current. -1 or a missing playlist
                    // produces a Toast instead.
                    int index = playlist.getCurrentIndex();

                    if (index != -1) {
                        showTrack(index);
                    } else {
                        Toast.makeText(Podcast2995_Episode.this, R.string.error_no_current_track, Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(Podcast2995_Episode.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.rewind:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {
                        AudioItem currentItem = playlist.getCurrentItem();

                        if (currentItem != null) {
                            cacheService
                                    .setProgress(currentItem.getUri(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackActive()) {
                        seekBar.setProgress(0);

                        setCurrentTime("0:00");
                    }
                }

                break;
            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent(
                            "com.mivorio.dev2392.app217365.AudioCache.action.DELETE");

                    deleteIntent.putExtra(
                            "com.mivorio.dev2392.app217365.extra.FROM_URI",
                            getCurrentUri());

                    startService(deleteIntent);
                }

                break;
            default:
                // ActionBarHelper gets the first chance at other items. Only what it declines goes
                // to the superclass.
                if (!ActionBarHelper.handleOptionsItem(this, item)) {
                    itemSelected = super.onOptionsItemSelected(item);
                }

                break;
        }

        return itemSelected;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Ad handling is delegated to AdManager on pause, as on resume, start and stop.
        AdManager.preloadInterstitial();

        AdManager.destroyAds();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 0:
                AboutDialogHelper.refreshAnalyticsNotice(dialog);

                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is recomputed each time it is prepared. Goto is visible only when the service
        // holds this playlist and its current index is a real track other than the shown one.
        if (gotoTrackItem != null) {
            boolean hasWork = false;

            if (playlist != null && audioService != null) {
                final boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
                final int currentTrack = playlist.getCurrentIndex();

                hasWork = playing && currentTrack != -1
                        && currentTrack != trackIndex;
            }

            gotoTrackItem.setVisible(hasWork);
        }

        if (cacheService != null && playlist != null) {
            final String downloadUri = getCurrentUri();
            final AudioItem currentItem = playlist.getItem(trackIndex);
            final boolean canDownload = currentItem != null
                    && currentItem.isDownloadable()
                    && !cacheService.isCached(downloadUri);

            if (downloadItem != null) {
                downloadItem.setVisible(canDownload && canDownload(downloadUri));
            }

            if (cancelDownloadItem != null) {
                // Unlike updateMenuItems, cancel is shown for QUEUED as well as DOWNLOADING.
                cancelDownloadItem.setVisible(canDownload
                        && isQueuedOrDownloading(downloadUri));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(currentItem != null && currentItem.isDownloadable() && cacheService.isCached(getCurrentUri()));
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

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        AdManager.resumeAds();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under "Track", which onCreate reads back.
        outState.putInt("Track", trackIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.showInterstitial(this);

        // The playlist comes from the launch intent only when none is held yet. onNewIntent may
        // have replaced it already.
        if (playlist == null) {
            playlist = (Playlist)getIntent().getParcelableExtra("PLAYLIST");
        }

        if (playlist != null) {
            // An index already held, from a restore or an earlier start, is shown again. Otherwise
            // the intent's TRACK_INDEX is used, and -1 shows nothing.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();

                if (intent != null) {
                    final int index = intent.getIntExtra("TRACK_INDEX", -1);

                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }

        // Re-read on every start, so a change made in PodcastPreferences applies when the user
        // returns.
        playMode = PodcastPreferences.getPlaybackMode(this);

        // The bind intent carries player type 2, the same value the state receiver requires before
        // it updates this screen.
        if (!audioConnected && !audioBinding) {
            audioBinding = true;

            Intent playerIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");

            playerIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);

            bindService(playerIntent, audioConnection, BIND_AUTO_CREATE);
        }

        if (!cacheConnected && !cacheBinding) {
            cacheBinding = true;

            Intent cacheIntent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");

            bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and clears the field, so each start registers exactly once.
        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter(
                    "com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
            audioFilter
                    .addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Podcast2995_Episode$AudioServiceReceiver(this);

            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (downloadReceiver == null) {
            // The filter listens for DOWNLOADED as well as the three actions
            // FileDownloaderReceiver handles.
            IntentFilter loadedDownloaderFilter = new IntentFilter(
                    "com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
            loadedDownloaderFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
            loadedDownloaderFilter
                    .addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
            loadedDownloaderFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
            loadedDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            downloadReceiver = new Podcast2995_Episode$FileDownloaderReceiver(this);

            if (downloadReceiver != null) {
                registerReceiver(downloadReceiver, loadedDownloaderFilter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter loadedFilter = new IntentFilter(
                    "com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
            loadedFilter
                    .addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
            loadedFilter
                    .addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
            loadedFilter
                    .addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING");
            loadedFilter
                    .addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
            loadedFilter
                    .addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
            loadedFilter
                    .addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
            loadedFilter
                    .addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
            loadedFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast2995_Episode$AudioCacheServiceReceiver(this);

            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, loadedFilter);
            }
        }

        // While the audio service is not yet bound this does no more than look up the seek bar,
        // because the rest requires audioService.
        updatePlaybackUi();

        Analytics.startPageTracking(this, "Podcast Episode");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Saves under the same file name that AudioCacheServiceReceiver matches for LOADED.
        // Without a bound service, a SAVE_CACHE intent carries the file name instead.
        if (cacheService != null) {
            cacheService.saveCache("Podcast2995_cache.dat");
        } else {
            Intent cacheIntent = new Intent(
                    "com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE");

            cacheIntent
                    .putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", "Podcast2995_cache.dat");

            startService(cacheIntent);
        }

        // Unbinds if connected or binding, and resets both flags so the next onStart binds again.
        if (audioConnected || audioBinding) {
            // After unbinding, the service references are set to null, so later calls take their
            // null-check paths until onStart binds again.
            unbindService(audioConnection);

            audioConnected = false;
            audioBinding = false;
            audioService = null;
        }

        if (cacheConnected || cacheBinding) {
            unbindService(cacheConnection);

            cacheConnected = false;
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

        // Cached views are dropped here, so the next lookup fetches them from the current layout.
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
        // setPackage changes the intent passed in and returns it, so the caller's intent keeps the
        // package after this call.
        return super.startService(service.setPackage(getPackageName()));
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection connection, int flags) {
        // Bind intents get the same package pinning as startService, so both of onStart's bind
        // calls go through it.
        return super.bindService(service.setPackage(getPackageName()), connection, flags);
    }
}
