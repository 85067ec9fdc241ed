/*
 * Shows one podcast episode, taken from a parcelled Playlist and a track index in it, and lets the
 * user play, stream, download, cancel, delete or rewind it through buttons, a context menu and the
 * options menu. Playback runs in a bound AudioService and caching in a bound AudioCacheService;
 * both are bound in onStart and unbound in onStop, and several actions send action intents instead
 * when the cache service is not bound. State comes back through three broadcast receivers
 * registered in onStart, which call the package-private helpers here to redraw the status line,
 * seek bar, buttons and menu items. The playlist and trackIndex decide the current URL that every
 * receiver compares against.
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

public class Podcast2996_Episode extends SherlockActivity {
   /**
    * Dialog id for the about dialog, built in onCreateDialog and refreshed in onPrepareDialog.
    */
   private static final int ABOUT_DIALOG_ID = 0;
   /**
    * Context menu item ids; onContextItemSelected maps each one to a single action.
    */
   private static final int ACTION_PLAY = 15;
   private static final int ACTION_PAUSE = 16;
   private static final int ACTION_STOP = 17;
   private static final int ACTION_REWIND = 18;
   private static final int ACTION_DELETE = 19;

   private static final int ACTION_STREAM = 14;
   private static final int ACTION_DOWNLOAD = 12;
   private static final int ACTION_PLAY_DOWNLOAD = 11;
   private static final int ACTION_CANCEL_DOWNLOAD = 13;

  /**
   * Null while unbound; onStop sets it back to null, so every use checks for null first.
   */
  AudioService audioService;
  boolean serviceBound;

   private static final String CACHE_FILE_NAME = "Podcast2996_cache.dat";

   /**
    * Source of every track; read from the PLAYLIST extra of the starting intent in onStart or of a
    * later intent in onNewIntent.
    */
   Playlist playlist;

   private TextView statusText;

   SeekBar seekBar;

   private MenuItem downloadItem;
   private MenuItem cancelDownloadItem;
   private MenuItem deleteItem;
   private MenuItem goToTrackItem;

   /**
    * Shared with the downloader and cache receivers, which look it up lazily, set its range and
    * hide it.
    */
   ProgressBar downloadProgress;

  TextView currentTimeText;
   private TextView totalTimeText;
    private ImageView backgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    /**
     * playerConnected marks a live binding and playerBindingPending a bind request not yet
     * answered. onStart binds only when both are false and onStop unbinds when either is true, so
     * the screen neither binds twice nor leaves a binding behind.
     */
    boolean playerConnected;
  private boolean playerBindingPending;
  private Podcast2996_Episode$AudioServiceReceiver audioReceiver;

   private Podcast2996_Episode$FileDownloaderReceiver downloaderReceiver;
    private Podcast2996_Episode$AudioCacheServiceReceiver audioCacheReceiver;

   /**
    * Same pairing as for the player: a live cache binding versus a request still waiting for its
    * answer.
    */
   boolean cacheConnected;
   private boolean cacheBindingPending;
    AudioCacheService audioCacheService;
   /**
    * -1 until onCreate finds this screen's index through ActionBarHelper; showTrack uses it to
    * build the analytics category.
    */
   int podcastId = -1;

  /**
   * -1 means no track is shown. showTrack sets it only when the playlist has an item at the index,
   * and onSaveInstanceState keeps it under "Track".
   */
  int trackIndex = -1;
   private boolean shareEnabled = false;

   /**
    * Replaced from PodcastPreferences on every onStart; in startPlayback it decides whether an
    * uncached item is streamed or downloaded first.
    */
   PlaybackMode playbackMode = PlaybackMode.STREAM;

    /**
     * Created with the activity, so posted tasks run on its main thread.
     */
    final Handler handler = new Handler();
   /**
    * The same two listener instances are swapped onto the buttons view by updatePlayButtons.
    */
   private PlayClickListener2 playClickListener = new PlayClickListener2(this, (byte) 0);
   private ControlClickListener2 pauseClickListener = new ControlClickListener2(this, (byte) 0);
    private ServiceConnection playerConnection = new AudioServiceConnection4(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
    /**
     * Repeats BlinkVisibilityTask while playback is paused: showPauseIndicator starts it,
     * showStartIndicator stops it and makes the current-time text visible again.
     */
    private RepeatingTask progressIndicator = new RepeatingTask(new BlinkVisibilityTask(this));
  /**
   * Posted on the seek bar one second after syncPlaybackUi while the service is playing.
   */
  Runnable seekUpdater = new ProgressUpdateTask(this);

    /**
     * Finds the seek bar once and keeps it; onStop clears the field so the next call looks again.
     * Returns null if the layout lacks the view.
     */
    final SeekBar getSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      return seekBar;
   }

    /**
     * The cache service's state wins whenever it knows the URL: a reported DOWNLOADED is returned
     * as is, while NONE or an unbound service gives the fallback, for example PLAYING.
     */
    final CacheState resolveStatus(String url, CacheState fallback) {
      CacheState status = CacheState.NONE;
      if (audioCacheService != null) {
         status = audioCacheService.getStatus(url);
      }
      if (status != CacheState.NONE) {
         // Use what service tells us
         return status;
      }
      return fallback;
   }

   /**
    * Makes the index the shown track and redraws title, playlist position, date, description,
    * cached status, saved position, duration and menus, then matches the buttons and status to the
    * player. Does nothing when the playlist is null or has no item at the index, so trackIndex
    * then keeps its old value.
    */
   void showTrack(int trackIndex) {
      if (playlist != null) {
         AudioItem item = playlist.getItem(trackIndex);
         if (item != null) {
            this.trackIndex = trackIndex;
            String artist = "";
            String title = item.getTitle();
            String description = item.getDescription();
            String pubDate = "";

            if (item.getPubDate() != null && item.getPubDate().length() > 0) {
               Date date = DateParser.parse(item.getPubDate());
               Date now = new Date();
               if (date != null) {
                  // The date becomes text relative to now with one minute (60000 ms) as its
                  // smallest unit; a date DateParser cannot read is shown as the raw string
                  // instead.
                  pubDate = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), 60000, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
               } else {
                  pubDate = item.getPubDate();
               }
            }

            TextView titleText = (TextView) findViewById(R.id.title_text);
            if (titleText != null) {
               titleText.setText(title);
            }

            TextView trackText = (TextView) findViewById(R.id.track_text);
            if (trackIndex != -1 && playlist != null) {
               // The format gets the 1-based position and the playlist size: index 2 in a 10-item
               // playlist passes 3 and 10.
               String t = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
               if (trackText != null) {
                  trackText.setText(t);
                  trackText.setVisibility(View.VISIBLE);
               }
            } else {
               if (trackText != null) {
                  trackText.setVisibility(View.GONE);
               }
            }
            TextView dateText = (TextView) findViewById(R.id.date_text);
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
            TextView descriptionText = (TextView) findViewById(R.id.description_text);
            if (descriptionText != null) {
               if (description != null) {
                  descriptionText.setText(description);
               } else {
                  descriptionText.setText(getString(R.string.no_description));
               }
            }

            TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
            View artistLine = findViewById(R.id.artist_line);
            TextView artistText = (TextView) findViewById(R.id.artist_text);
            if (artist != null && artist.length() > 0) {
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

            // Status and saved position both come from the cache service and are skipped while it
            // is unbound.
            updateStatusFor(item.getUri());

            updateCacheProgress(item.getUri());

            // The seek bar range is the item duration times 1000, so a duration of 90 gives a
            // maximum of 90000; items without a positive duration keep the previous range and
            // total time.
            if (item.getDuration() > 0) {
               setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
               if (getSeekBar() != null) {
                  seekBar.setMax(item.getDuration() * 1000);
               }
            }

            updateGotoItem();

            updateMenuItems();

            // Repeats the audio receiver's STATE_CHANGED handling so a newly shown track gets the
            // same buttons and status without waiting for a broadcast.
            if (audioService != null) {
               if (audioService.isPlaying()) {
                  updatePlayButtons(true);
               } else {
                  updatePlayButtons(false);
               }

               PlayerState playerState = audioService.getPlayerState();
               if (playerState == PlayerState.Playing) {
                  syncPlaybackUi();
                  showStartIndicator();
                    CacheState status = resolveStatus(getCurrentUrl(), CacheState.PLAYING);
                    setStatus(status);
               } else if (playerState == PlayerState.Paused) {
                  showPauseIndicator();
                  setStatus(CacheState.PAUSED);
               } else if (playerState == PlayerState.Stopped) {
                  resetProgress();
                  showStartIndicator();
                    CacheState status = resolveStatus(getCurrentUrl(), CacheState.STOPPED);
                    setStatus(status);
               } else if (playerState == PlayerState.Preparing) {
                  showStartIndicator();
                  if (playlist != null) {
                     AudioItem item2 = playlist.getItem(this.trackIndex);
                     if (item2 != null) {
                        if (item2.isDownloadable()) {
                           if (audioCacheService == null || !audioCacheService.isCached(item2.getUri())) {
                              setStatusText(getString(R.string.buffering));
                           }
                        }
                     }
                  }
               }
            }

            // The activity title found by podcastId names the analytics category for the shown
            // track.
            String selectedCategory = ActionBarHelper.getActivityTitle(this, podcastId);

            Analytics.trackEvent("Podcast (" + selectedCategory + ")", "Show Track", title);
         }
      }
   }

  /**
   * Starting the service with the intent keeps it running on its own; binding with the same intent
   * follows only when not yet connected, and an existing connection syncs the seek bar and buttons
   * at once.
   */
  void startPlayerService(Intent intent) {
      startService(intent);
      if (!playerConnected) {
         playerBindingPending = true;
          bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
      } else {
       syncPlaybackUi();
      }
   }

    /**
     * Skips ids already in the menu, so no action appears twice.
     */
    private static void addMenuItemIfMissing(android.view.ContextMenu contextMenu, int id, int titleResourceId) {
      if (contextMenu.findItem(id) == null) {
         contextMenu.add(0, id, 0, titleResourceId);
      }
   }

  /**
   * STOPPED and READY clear the status line; every other state shows its label from
   * CacheState.getLabel.
   */
  void setStatus(CacheState status) {
      if (statusText == null) {
         statusText = (TextView) findViewById(R.id.status_text);
      }
      if (statusText != null) {
         if (status == CacheState.STOPPED || status == CacheState.READY) {
            statusText.setText("");
         } else {
            String line = status.getLabel(this);
            statusText.setText(line);
         }
      }
   }

   /**
    * Plays the shown track in one of three ways: local and asset items are played by index, cached
    * downloadable items are played from the cache, and uncached downloadable items are streamed or
    * downloaded first depending on the mode. Nothing happens for an invalid index, and items that
    * are neither local, asset nor downloadable non-live ones fall through without action.
    */
   void startPlayback(PlaybackMode playbackMode) {
      if (playlist != null && playlist.isValidIndex(trackIndex)) {
         // The bound service is given this playlist and reset before any PLAY intent, so the index
         // in the intent refers to this playlist.
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.reset();
            audioService.setActive(true);
         }

         // Locate item
         AudioItem item = playlist.getItem(trackIndex);
         if (item != null) {
            if (item.isLocal() || item.isAsset()) {
               Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
               // All we really need is an index
               intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX",
                               trackIndex);
               intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
                               2);
               // Playback resumes where the seek bar stands, and the same position is stored in
               // the cache so later visits show it.
               int seekPosition = getSeekPosition();
               intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekPosition);
               if (audioCacheService != null) {
                  audioCacheService.setProgress(item.getUri(), seekPosition);
               }

               setStatus(CacheState.PLAYING);
               startPlayerService(intent);
            } else {
               // Downloadable item: play the cached copy, stream it or download it
               if (!item.isLiveStream() && item.isDownloadable()) {
                     // Every downloadable branch below needs the cache service; when it is unbound
                     // only a toast is shown.
                     if (audioCacheService != null) {
                        if (audioCacheService.isCached(item.getUri())) {
                           Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                           intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX",
                                           trackIndex);
                           intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
                                           2);
                           int seekPosition = getSeekPosition();
                           intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekPosition);
                           audioCacheService.setProgress(item.getUri(), seekPosition);

                           // A track the service is already streaming keeps the STREAMING label
                           // even though a cached copy exists.
                           if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                              setStatus(CacheState.STREAMING);
                           } else {
                              setStatus(CacheState.PLAYING);
                           }
                           startPlayerService(intent);
                        } else {
                           // In stream mode the uncached item plays straight from its URL; the
                           // label stays PLAYING only when the service already plays this track
                           // from a local file.
                           if (playbackMode == PlaybackMode.STREAM) {
                              Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
                              intent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX",
                                              trackIndex);
                              intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
                                              2);
                              int seekPosition = getSeekPosition();
                              intent.putExtra("com.mivorio.dev2392.app217365.extra.SEEK_TO", seekPosition);
                              audioCacheService.setProgress(item.getUri(), seekPosition);

                              if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
                                 setStatus(CacheState.PLAYING);
                              } else {
                                 setStatus(CacheState.STREAMING);
                              }
                              startPlayerService(intent);
                           } else {
                              // Can start download?
                              if (canDownload(item.getUri())) {
                                 // Start downloading and playing
                                 String url = item.getUri();
                                 if (url != null && url.length() > 0) {
                                    boolean externalAvailable = StorageUtils.isExternalStorageAvailable();
                                    if (externalAvailable) {
                                       audioCacheService.setProgress(item.getUri(), getSeekPosition());
                                       // The third argument true asks for playback after the
                                       // download, as with the download-and-play menu item; the
                                       // cache receiver starts playback when the finished
                                       // broadcast carries AUTOPLAY true.
                                       boolean success = audioCacheService.startDownload(url, false, true);
                                       if (!success) {
                                          Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                                       }
                                    } else {
                                       Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                                    }
                                 }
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
     * Shows exactly one of the play and pause buttons and points the surrounding buttons view's
     * click at the action of the visible one: pause while playing, play otherwise.
     */
    void updatePlayButtons(boolean isPlaying) {
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
       if (buttonsView == null) {
         buttonsView = findViewById(R.id.buttons);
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

    /**
     * False for QUEUED, DOWNLOADING, DOWNLOADED and PLAYING and whenever the cache is unbound;
     * true for every other state, such as NONE, CANCELLED or ERROR.
     */
    private boolean canDownload(String url) {
      if (audioCacheService != null) {
         CacheState status = audioCacheService.getStatus(url);
         if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING || status == CacheState.DOWNLOADED || status == CacheState.PLAYING) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * True when the bound service holds this same playlist, whatever its current index or play
    * state; isCurrentTrackActive adds the index check.
    */
   private boolean isCurrentTrackPlaying() {
      return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
   }

   /**
    * True only for QUEUED and DOWNLOADING; an unbound cache counts as not downloading.
    */
   private boolean isDownloading(String url) {
      if (audioCacheService != null) {
         CacheState status = audioCacheService.getStatus(url);
         if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Requires the bound service to hold this playlist and be at the shown index, playing or not.
    */
   private boolean isCurrentTrackActive() {
      return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == this.trackIndex);
   }

   /**
    * Null and empty URLs never match, so getCurrentUrl's empty result for a missing track cannot
    * match either.
    */
   final boolean isCurrentTrack(String url) {
      if (url == null || url.length() <= 0) {
         return false;
      } else {
         return url.equals(getCurrentUrl());
      }
   }

   /**
    * Sends PAUSE only when the service is on this playlist at the shown index, and records PAUSED
    * in the cache first so the status survives the screen.
    */
   final void pausePlayback() {
      if (audioService != null && playlist != null) {
         boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getCurrentIndex() == trackIndex;
         if (isActive) {
            if (audioCacheService != null) {
               audioCacheService.setStatus(getCurrentUrl(), CacheState.PAUSED);
            }
            startService(new Intent("com.mivorio.dev2392.app217365.audio.action.PAUSE"));
         }
      }
   }

   final void setStatusText(String line) {
      if (statusText == null) {
         statusText = (TextView) findViewById(R.id.status_text);
      }
      if (statusText != null) {
         statusText.setText(line);
      }
   }

   /**
    * Positions come from the seek bar; without one, playback starts at 0.
    */
   private int getSeekPosition() {
      if (getSeekBar() != null) {
         return seekBar.getProgress();
      } else {
         return 0;
      }
   }

   final void updateStatusFor(String uri) {
      if (audioCacheService != null) {
         CacheState status = audioCacheService.getStatus(uri);
         setStatus(status);
      }
   }

   /**
    * Empty when there is no playlist or no item at trackIndex; receivers compare against it only
    * after ruling out empty URIs.
    */
   final String getCurrentUrl() {
      AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
      return item != null ? item.getUri() : "";
   }

   /**
    * Only a positive stored position moves the seek bar and time text; 0 leaves whatever they
    * show.
    */
   final void updateCacheProgress(String url) {
      if (audioCacheService != null) {
         int progress = audioCacheService.getProgress(url);
         if (progress > 0) {
            if (getSeekBar() != null) {
               seekBar.setProgress(progress);
               String time = TimeFormatter.formatTime(progress);
               setCurrentTime(time);
            }
         }
      }
   }

   /**
    * The item is visible while the service holds this playlist and the playlist's current index
    * differs from the shown track; the menu is rebuilt only when that visibility actually changes.
    */
   final void updateGotoItem() {
      if (goToTrackItem != null) {
         boolean isVisible = goToTrackItem.isVisible();
         boolean isPlaying = audioService != null && trackIndex != -1 && isCurrentTrackPlaying() && playlist.getCurrentIndex() != trackIndex;
         if (isVisible != isPlaying) {
            goToTrackItem.setVisible(isPlaying);
            invalidateOptionsMenu();
         }
      }
   }

   private void setTotalTime(String line) {
      if (totalTimeText == null) {
         totalTimeText = (TextView) findViewById(R.id.time_total);
      }
      if (totalTimeText != null) {
         totalTimeText.setText(line);
      }
   }

   /**
    * Brings the download, cancel and delete items in line with the cache state of the shown track,
    * changing only items whose visibility differs and rebuilding the menu once at the end. With no
    * cache service or playlist all three are hidden.
    */
   final void updateMenuItems() {
      boolean invalidatePending = false;
      if (audioCacheService != null && playlist != null) {
         String uri = getCurrentUrl();

         // Decide which menu items are visible
         boolean showAll = false;
         AudioItem item = playlist.getItem(trackIndex);
         // Download and cancel apply only to downloadable items that are not yet cached.
         if (item != null && item.isDownloadable() && !audioCacheService.isCached(uri)) {
            showAll = true;
         }

         if (downloadItem != null) {
            boolean isVisible = downloadItem.isVisible();
            boolean canDownload = showAll && canDownload(uri);
            if (isVisible != canDownload) {
               downloadItem.setVisible(canDownload);
               invalidatePending = true;
            }
         }
         if (cancelDownloadItem != null) {
            boolean isVisible = cancelDownloadItem.isVisible();
            // Cancel appears here only for DOWNLOADING; onPrepareOptionsMenu also shows it for
            // QUEUED through isDownloading.
            boolean isDownloading = showAll && audioCacheService.getStatus(uri) == CacheState.DOWNLOADING;
            if (isVisible != isDownloading) {
               cancelDownloadItem.setVisible(isDownloading);
               invalidatePending = true;
            }
         }
         if (deleteItem != null) {
            boolean isVisible = deleteItem.isVisible();
            // Delete is offered only for downloadable items that are cached, independent of
            // showAll.
            boolean canDelete = item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUrl());
            if (isVisible != canDelete) {
               deleteItem.setVisible(canDelete);
               invalidatePending = true;
            }
         }
      } else {
         if (downloadItem != null && downloadItem.isVisible()) {
            downloadItem.setVisible(false);
            invalidatePending = true;
         }
         if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
            cancelDownloadItem.setVisible(false);
            invalidatePending = true;
         }
         if (deleteItem != null && deleteItem.isVisible()) {
            deleteItem.setVisible(false);
            invalidatePending = true;
         }
      }
      // The menu is rebuilt at most once, however many items changed.
      if (invalidatePending) {
         invalidateOptionsMenu();
      }
   }

  final void setCurrentTime(String line) {
      if (currentTimeText == null) {
         currentTimeText = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeText != null) {
         currentTimeText.setText(line);
      }
   }

  /**
   * Puts the seek bar and the current-time text back to the start; the total time is left as it
   * is.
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

  /**
   * Always finds the seek bar again, then, with the service bound, shows its live position and
   * duration when it is prepared and on the shown track, and otherwise the position last stored in
   * the cache service. Schedules seekUpdater while playing and installs a fresh
   * SeekBarChangeListener on every call.
   */
  final void syncPlaybackUi() {
      seekBar = (SeekBar) findViewById(R.id.seekbar);

      if (seekBar != null && audioService != null) {
         boolean isActive = false;
         if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
            if (audioService.getCurrentIndex() == trackIndex) {
               isActive = true;
            }
         }
         // Live values are used only when the service is prepared and on this playlist and index;
         // a position of 65000 sets the bar to 65000 and the text to formatTime(65000), while 0 or
         // less shows "0:00".
         if (audioService.isPrepared() && isActive) {
            seekBar.setMax(audioService.getDuration());
            int position = audioService.getPosition();
            if (position > 0) {
               seekBar.setProgress(position);
               String currentTime = TimeFormatter.formatTime(position);
               setCurrentTime(currentTime);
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
               seekBar.postDelayed(seekUpdater, 1000);
            }
         } else {
            // Last position known
            AudioItem item = null;
            if (playlist != null) {
                item = playlist.getItem(trackIndex);
            }
            if (audioCacheService != null && item != null) {
               int progress = audioCacheService.getProgress(item.getUri());
               if (progress > 0) {
                  seekBar.setProgress(progress);
                  String currentTime = TimeFormatter.formatTime(progress);
                  setCurrentTime(currentTime);
               } else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            } else {
               // Without a cache service or item only the bar is reset; the time text keeps its
               // previous value.
               seekBar.setProgress(0);
            }
         }
         seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

         // The pause button is shown only if the service is playing this very track.
         boolean isPlaying = audioService.isPlaying() && isActive;
         updatePlayButtons(isPlaying);
      }
  }

   final void showPauseIndicator() {
      if (progressIndicator != null) {
         progressIndicator.start();
      }
   }

   /**
    * Stops the indicator and makes the time text visible only once the text view has been found;
    * before that the indicator is left as it is.
    */
   final void showStartIndicator() {
      if (progressIndicator != null) {
         if (currentTimeText != null) {
            progressIndicator.stop();
            currentTimeText.setVisibility(View.VISIBLE);
         }
      }
   }

    @Override
    public void onBackPressed() {
       // Leaves the screen directly with finish.
       finish();
    }

    /**
     * Carries out the context menu actions on the shown track's URL, going through the bound cache
     * service when possible and through action intents otherwise.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
       boolean handled = true;
       switch (item.getItemId()) {
          case ACTION_DOWNLOAD:
             if (audioCacheService != null) {
                // Download only: startDownload(url, false, false) here, or a DOWNLOAD intent with
                // AUTOPLAY false when the cache is unbound.
                audioCacheService.startDownload(getCurrentUrl(), false, false);

             } else {
                Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
                startService(intent);
             }
             break;
          case ACTION_PLAY_DOWNLOAD:
             if (audioCacheService != null) {
                // Download and play: the last argument true matches the AUTOPLAY true sent in the
                // intent when the cache is unbound.
                audioCacheService.startDownload(getCurrentUrl(), false, true);

             } else {
                Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
                intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", true);
                startService(intent);
             }
             Analytics.trackEvent("Podcast Episode", "Play", "Podcast2996");
             break;
          case ACTION_STREAM:
             // Stream forces streaming regardless of the saved mode, while Play uses the mode read
             // in onStart.
             startPlayback(PlaybackMode.STREAM);
             Analytics.trackEvent("Podcast Episode", "Play", "Podcast2996");
             break;
          case ACTION_PLAY:
             startPlayback(playbackMode);
             Analytics.trackEvent("Podcast Episode", "Play", "Podcast2996");
             break;
          case ACTION_PAUSE:
             if (isCurrentTrackActive()) {
                pausePlayback();
             }
             break;
          case ACTION_STOP:
             if (isCurrentTrackPlaying()) {
                startService(new Intent("com.mivorio.dev2392.app217365.audio.action.STOP"));
             }
             break;
          case ACTION_REWIND:
                if (isCurrentTrackPlaying()) {
                    // Rewinding seeks the service to 0 and clears the stored position of the
                    // playlist's current item, which may differ from the shown track; the seek bar
                    // is reset only when the shown track is the active one.
                    audioService.seekTo(0);
                    if (audioCacheService != null && playlist != null) {
                        AudioItem item2 = playlist.getCurrentItem();
                        if (item2 != null) {
                            audioCacheService.setProgress(item2.getUri(), 0);
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackActive()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                break;
          case ACTION_CANCEL_DOWNLOAD:
             // Cancel has no intent fallback: it does nothing while the cache is unbound.
             if (audioCacheService != null) {
                audioCacheService.cancelDownload(getCurrentUrl());

             }
             break;
          case ACTION_DELETE:
             if (audioCacheService != null) {
                audioCacheService.deleteItem(getCurrentUrl());

             } else {
                Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
                startService(intent);
             }
             break;
          default:
             handled = super.onContextItemSelected(item);
             break;
       }
       return handled;
    }

    /**
     * Sets up the layout, the button listeners and context menus, the action bar and the
     * background image, and restores the shown track from saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast2996);

        Analytics.startSession(this);

       if (playButton == null) {
          playButton = (ImageButton) findViewById(R.id.play);
       }
       if (playButton != null) {
          playButton.setOnClickListener(playClickListener);
          // Long-pressing the play button, the pause button or the buttons view opens the same
          // context menu.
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
         buttonsView = findViewById(R.id.buttons);
       }
       if (buttonsView != null) {
         registerForContextMenu(buttonsView);
       }

       // Looks up this screen's index once; podcastId is used for the title and for analytics.
       if (podcastId == -1) {
          podcastId = ActionBarHelper.indexOfActivity(this, "com.mivorio.dev2392.app217365.Podcast2996");
       }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
           ActionBarHelper.setupActionBar(actionBar);

           if (podcastId >= 0) {
              ActionBarHelper.getActivityTitle(this, podcastId);
              ActionBarHelper.setActionBarTitle(actionBar);
           } else {
              getString(R.string.app_name);
              ActionBarHelper.setActionBarTitle(actionBar);
           }
        }

       backgroundImage = (ImageView) findViewById(R.id.background_image);
       if (backgroundImage != null) {
          backgroundImage.setImageResource(R.drawable.podcast2996_background_image);
        }

      // The saved "Track" index is shown here only if the playlist is already set; otherwise
      // onStart shows it after reading the playlist.
      if (savedInstanceState != null) {
         trackIndex = savedInstanceState.getInt("Track");
         if (playlist != null) {
            if (trackIndex != -1) {
               showTrack(trackIndex);
            }
         }
      }

      // Reads the playlist and index from the intent only when a playlist is already set and no
      // track is shown; in other cases onStart loads them.
      if (playlist != null && trackIndex == -1) {
          Intent intent = getIntent();
          if (intent != null) {
              int index = intent.getIntExtra("TRACK_INDEX", -1);
              playlist = intent.getParcelableExtra("PLAYLIST");

              showTrack(index);
          }
      }
      AdManager.showBanner(this);

      // Volume keys on this screen control the music stream.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds the context menu from the shown track's cache and playback state; only the header is
     * added unless both the cache service and the playlist are present.
     */
    @Override
    public void onCreateContextMenu(android.view.ContextMenu contextMenu, View view, android.view.ContextMenu.ContextMenuInfo contextMenuInfo) {
       super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
       if (contextMenu != null) {
          contextMenu.setHeaderTitle(R.string.audio_context_menu_title);

          if (audioCacheService != null && playlist != null) {
             AudioItem artistAlbum = playlist.getItem(trackIndex);
                // Downloadable items not yet cached get download, cancel and stream choices;
                // cached or non-downloadable items get the plain play choice in the else branch.
                if (artistAlbum != null && artistAlbum.isDownloadable() && !audioCacheService.isCached(getCurrentUrl())) {
                   if (canDownload(getCurrentUrl())) {
                      addMenuItemIfMissing(contextMenu, ACTION_PLAY_DOWNLOAD, R.string.podcast_context_menu_download_and_play);
                      addMenuItemIfMissing(contextMenu, ACTION_DOWNLOAD, R.string.podcast_context_menu_download);
                   }
                   if (isDownloading(getCurrentUrl())) {
                      addMenuItemIfMissing(contextMenu, ACTION_CANCEL_DOWNLOAD, R.string.podcast_context_menu_cancel_download);
                   }
                    String uri = getCurrentUrl();
                    boolean canStream = true;
                    if (audioCacheService != null) {
                       CacheState status = audioCacheService.getStatus(uri);
                       // Streaming is offered only when the cache reports none of these busy or
                       // finished states.
                       if (status == CacheState.STREAMING || status == CacheState.DOWNLOADING || status == CacheState.DOWNLOADED || status == CacheState.PLAYING || status == CacheState.PAUSED) {
                          canStream = false;
                       } else {
                          canStream = true;
                       }
                    } else {
                       canStream = false;
                    }
                    if (canStream) {
                       addMenuItemIfMissing(contextMenu, ACTION_STREAM, R.string.podcast_context_menu_stream);
                    }

                   // Pause needs the service playing the shown track; stop also accepts a paused
                   // track.
                   if (isCurrentTrackActive()) {
                      if (audioService.isPlaying()) {
                          addMenuItemIfMissing(contextMenu, ACTION_PAUSE, R.string.podcast_context_menu_pause);
                      }
                   }
                   if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                      addMenuItemIfMissing(contextMenu, ACTION_STOP, R.string.podcast_context_menu_stop);
                   }

                } else {
                   if (audioService != null) {
                      if (!(isCurrentTrackActive() && audioService.isPlaying())) {
                         addMenuItemIfMissing(contextMenu, ACTION_PLAY, R.string.podcast_context_menu_play);
                      }

                      if (isCurrentTrackActive()) {
                         if (audioService.isPlaying()) {
                             addMenuItemIfMissing(contextMenu, ACTION_PAUSE, R.string.podcast_context_menu_pause);
                         }
                      }
                      if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                         addMenuItemIfMissing(contextMenu, ACTION_STOP, R.string.podcast_context_menu_stop);
                      }
                   } else {
                      // audioService is null here, so isCurrentTrackActive is false, the short
                      // circuit skips isPlaying and play is always added.
                      if (!(isCurrentTrackActive() && audioService.isPlaying())) {
                         addMenuItemIfMissing(contextMenu, ACTION_PLAY, R.string.podcast_context_menu_play);
                      }
                   }
                }

                // Rewind is offered only when the seek bar has moved past 0.
                if (seekBar != null && seekBar.getProgress() > 0) {
                   addMenuItemIfMissing(contextMenu, ACTION_REWIND, R.string.podcast_context_menu_rewind);
                }

                // Delete is offered for any cached URL, whichever branch ran above.
                if (audioCacheService.isCached(getCurrentUrl())) {
                   addMenuItemIfMissing(contextMenu, ACTION_DELETE, R.string.podcast_context_menu_delete);
                }
          }
       }
    }

    @Override
   protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
         case ABOUT_DIALOG_ID:
            dialog = AboutDialogHelper.createAboutDialog(this);
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
		}
		return dialog;
	}

    /**
     * Keeps references to the go-to, download, cancel and delete items so updateMenuItems and
     * onPrepareOptionsMenu can toggle them later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater menuInflater = getSupportMenuInflater();
       menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

       goToTrackItem = menu.findItem(R.id.goto_current_track);


       downloadItem = menu.findItem(R.id.download);
       cancelDownloadItem = menu.findItem(R.id.cancel_download);
       deleteItem = menu.findItem(R.id.delete);

       // With sharing off the share item is removed; otherwise its provider gets a plain-text
       // message about the shown track.
       if (shareEnabled) {
          MenuItem shareActionItem = menu.findItem(R.id.share);
          if (shareActionItem != null) {
             // Fetch the ShareActionProvider
             ShareActionProvider mShareActionProvider =
                     (ShareActionProvider) shareActionItem.getActionProvider();
             mShareActionProvider.setShareHistoryFileName("share_history.xml");

             String listeningTo = this.getString(R.string.listening_to);

             String objectName = getTitle().toString();

             String msg = "";
             if (playlist != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                   // Start with flat string
                   msg = listeningTo + " " + item.getTitle();
                   String author = item.getArtist();
                   String subtitle = item.getAlbum();
                   String pubDate = item.getPubDate();
                   boolean hasAuthor = (author != null && author.length() > 0);
                   boolean hasSubtitle = (subtitle != null && subtitle.length() > 0);
                   boolean hasPubDate = (pubDate != null && pubDate.length() > 0);
                   if (hasAuthor || hasSubtitle || hasPubDate) {
                      msg = msg + " (";

                      if (hasAuthor) {
                          msg = msg + author;
                         if (hasSubtitle) {
                             msg = msg + ", " + subtitle;
                         }
                         if (hasPubDate) {
                            Date date = DateParser.parse(pubDate);
                            if (date != null) {
                                msg = msg + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                         }
                      } else if (hasSubtitle) {
                          msg = msg + subtitle;
                         if (hasPubDate) {
                            Date date = DateParser.parse(pubDate);
                            if (date != null) {
                                msg = msg + ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            }
                         }
                      } else if (hasPubDate) {
                         Date date = DateParser.parse(pubDate);
                         if (date != null) {
                             msg = msg + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                         }
                      }

                      msg = msg + ")";
                   }
                   msg = msg + " ";
                   msg = msg + item.getUri();
                }
             } else {
                // Without a playlist the activity title is shared instead of a track.
                msg = listeningTo + " " + objectName;
             }

             // Create an Intent to share your content
             Intent shareIntent = new Intent(Intent.ACTION_SEND);
             shareIntent.setType("text/plain");
             shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

             // Set the share intent of the ShareActionProvider
             mShareActionProvider.setShareIntent(shareIntent);

          }
       } else {
          menu.removeItem(R.id.share);
       }

       ActionBarHelper.inflateOptionsMenu(menuInflater, menu);

       return super.onCreateOptionsMenu(menu);
    }

  /**
   * Stops the indicator task and drops the background image's drawables when the screen is
   * destroyed.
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
     * A new intent replaces the playlist only if it carries one, and switches track only for an
     * index other than -1.
     */
    @Override
    protected void onNewIntent(Intent intent) {
      if (intent != null) {
         setIntent(intent);
         Playlist playlist = intent.getParcelableExtra("PLAYLIST");
         if (playlist != null) {
            this.playlist = playlist;
         }
         int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
         if (trackIndex != -1) {
            showTrack(trackIndex);
         }
      }
   }

    /**
     * Handles the options menu, repeating the context menu's stop, download, cancel, rewind and
     * delete actions and adding preferences and go-to-track.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;

      switch (item.getItemId()) {
         case R.id.stop:
            if (isCurrentTrackPlaying()) {
               startService(new Intent("com.mivorio.dev2392.app217365.audio.action.STOP"));
            }
            break;
         case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            break;
         case R.id.download:
            if (audioCacheService != null) {
                audioCacheService.startDownload(getCurrentUrl(), false, false);

            } else {
               Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD");
               intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
               intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
               startService(intent);
            }
            break;
         case R.id.cancel_download:
            if (audioCacheService != null) {
               audioCacheService.cancelDownload(getCurrentUrl());

            }
            break;
         case R.id.goto_current_track:
            if (playlist != null) {
               int currentIndex = playlist.getCurrentIndex();
               // The playlist's current index is -1 when nothing is current, which gives a toast
               // instead of a redraw.
               if (currentIndex != -1) {
                  showTrack(currentIndex);
               } else {
                  Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
          case R.id.rewind:
               if (isCurrentTrackPlaying()) {
                   audioService.seekTo(0);
                   if (audioCacheService != null && playlist != null) {
                       AudioItem item2 = playlist.getCurrentItem();
                       if (item2 != null) {
                           audioCacheService.setProgress(item2.getUri(), 0);
                       }
                   }
                   if (getSeekBar() != null) {
                       if (isCurrentTrackActive()) {
                           seekBar.setProgress(0);
                           setCurrentTime("0:00");
                       }
                   }
               }
               break;
            case R.id.delete:
               if (audioCacheService != null) {
                  audioCacheService.deleteItem(getCurrentUrl());

               } else {
                  Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.DELETE");
                  intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", getCurrentUrl());
                  startService(intent);
               }
               break;
         default:
            // Items not handled here go to ActionBarHelper first and then to the superclass.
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
      super.onPause();

      AdManager.preloadInterstitial();
      AdManager.destroyAds();
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
      switch(id)
      {
         case ABOUT_DIALOG_ID:
            AboutDialogHelper.refreshAnalyticsNotice(dialog);
            break;
      }
   }

    /**
     * Recomputes the visibility of every tracked menu item on each menu preparation, using the
     * same rules as updateGotoItem and updateMenuItems except that the go-to item also needs a
     * current index other than -1.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
      if (goToTrackItem != null) {
         if (playlist != null && audioService != null) {
            boolean playing = playlist.isSamePlaylist(audioService.getPlaylist());
            int currentIndex = playlist.getCurrentIndex();
            goToTrackItem.setVisible(playing && currentIndex != -1 && currentIndex != trackIndex);
         } else {
            goToTrackItem.setVisible(false);
         }
      }
      if (audioCacheService != null && playlist != null) {
         String uri = getCurrentUrl();

         // Decide which menu items are visible
         boolean showAll = false;
         AudioItem item = playlist.getItem(this.trackIndex);
         if (item != null && item.isDownloadable() && !audioCacheService.isCached(uri)) {
            showAll = true;
         }

         if (downloadItem != null) {
            downloadItem.setVisible(showAll && canDownload(uri));
         }
         if (cancelDownloadItem != null) {
            // Cancel is visible for QUEUED as well as DOWNLOADING here.
            cancelDownloadItem.setVisible(showAll && isDownloading(uri));
         }
         if (deleteItem != null) {
            deleteItem.setVisible(item != null && item.isDownloadable() && audioCacheService.isCached(getCurrentUrl()));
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
        // Always call the superclass so it can restore the view hierarchy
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

      // Read back in onCreate so the same track is shown after the activity is recreated.
      savedInstanceState.putInt("Track", trackIndex);
    }

  /**
   * Loads the playlist and track, reads the playback mode, binds both services, registers the
   * three receivers and syncs the seek bar; onStop undoes the bindings and registrations.
   */
  @Override
   protected void onStart() {
      super.onStart();

      AdManager.showInterstitial(this);

      if (playlist == null) {
          playlist = getIntent().getParcelableExtra("PLAYLIST");
      }
      if (playlist != null) {
         if (trackIndex != -1) {
            showTrack(trackIndex);
         } else {
            Intent intent = getIntent();
            if (intent != null) {
               int i = intent.getIntExtra("TRACK_INDEX", -1);
               if (i != -1) {
                  showTrack(i);
               }
            }
         }
      }


      // The mode is read on every start, so a change made in the preferences screen applies on
      // return.
      playbackMode = PodcastPreferences.getPlaybackMode(this);

       // The pending flag blocks a second bind while the first is unanswered; startPlayerService
       // sets the same flag.
       if (!playerConnected && !playerBindingPending) {
         playerBindingPending = true;
          Intent intent = new Intent("com.mivorio.dev2392.app217365.audio.action.START");
          intent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
          bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
      }
      if (!cacheConnected && !cacheBindingPending) {
         cacheBindingPending = true;
          Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.START");
          bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
      }

      // Each receiver is registered only if not already present; onStop unregisters them and nulls
      // the fields so the next start registers new ones.
      if (audioReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev2392.app217365.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioReceiver = new Podcast2996_Episode$AudioServiceReceiver(this);
         if (audioReceiver != null) {
            registerReceiver(audioReceiver, filter);
         }
      }

      if (downloaderReceiver == null) {
         IntentFilter filter2 = new IntentFilter("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
         filter2.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.PROGRESS");
         filter2.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
         filter2.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
         filter2.addCategory(Intent.CATEGORY_DEFAULT);
         downloaderReceiver = new Podcast2996_Episode$FileDownloaderReceiver(this);
         if (downloaderReceiver != null) {
            registerReceiver(downloaderReceiver, filter2);
         }

      }

      if (audioCacheReceiver == null) {
         IntentFilter filter3 = new IntentFilter("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
         filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
         filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
         filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING");
         filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
         filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
         filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
         filter3.addAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
         filter3.addCategory(Intent.CATEGORY_DEFAULT);
         audioCacheReceiver = new Podcast2996_Episode$AudioCacheServiceReceiver(this);
         if (audioCacheReceiver != null) {
            registerReceiver(audioCacheReceiver, filter3);
         }
      }

      // bindService answers asynchronously, so right after the requests above audioService is
      // normally still null and this call only finds the seek bar again.
      syncPlaybackUi();

      Analytics.startPageTracking(this, "Podcast Episode");
   }

   @Override
   protected void onStop() {
      super.onStop();

      // The cache is saved under the file name that the cache receiver watches for in LOADED,
      // before the binding is dropped.
      if (audioCacheService != null) {
         audioCacheService.saveCache(CACHE_FILE_NAME);

      } else {
         Intent intent = new Intent("com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE");
         intent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", CACHE_FILE_NAME);
         startService(intent);
      }

       // Unbinding also covers a bind still pending, so a late connection does not stay bound
       // after the screen stops.
       if (playerConnected || playerBindingPending) {
         this.unbindService(playerConnection);
         playerConnected = false;
         playerBindingPending = false;
         audioService = null;
      }
      if (cacheConnected || cacheBindingPending) {
         this.unbindService(cacheConnection);
         cacheConnected = false;
         cacheBindingPending = false;
         audioCacheService = null;
      }

      if (audioReceiver != null) {
         this.unregisterReceiver(audioReceiver);
         audioReceiver = null;
      }

      if (downloaderReceiver != null) {
         this.unregisterReceiver(downloaderReceiver);
         downloaderReceiver = null;
      }

      if (audioCacheReceiver != null) {
         this.unregisterReceiver(audioCacheReceiver);
         audioCacheReceiver = null;
      }

      // The views are looked up again after the next start.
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
