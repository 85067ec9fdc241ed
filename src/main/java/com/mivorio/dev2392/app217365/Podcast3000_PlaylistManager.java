package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * Services (for this app) can:
 *   - Retrieve a playlist from storage (Load operation)
 *   - Write a playlist to storage (Save operation)
 *   - Populate a playlist with track details from string-array resources (Expansion operation)
 */
public class Podcast3000_PlaylistManager extends IntentService {

  private static final String ACTION_LOAD = "com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.action.CANCEL";

  private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = "com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager.broadcast.ERROR";

  private static final String EXTRA_FILENAME = "com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_PLAYLIST = "com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST";
  private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_STATUS = "com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS";
  private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Each service keeps its status in its own preferences file. The extra keys are shared by both
   * services, while action and broadcast names are not.
   */
  private static final String PREFS_NAME = "com.mivorio.dev2392.app217365.Podcast3000.PlaylistManager";
  private static final String PREF_STATUS = "STATUS";

  /**
   * These fields are written on the worker thread and read on the main thread in onStartCommand
   * and onDestroy.
   */
  private volatile PlaylistStore playlistStore;
  private volatile PlaylistExpander playlistExpander;
  private volatile boolean cancelRequested;

  /*
   * Status of the most recent operation; it is also persisted in shared preferences.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Podcast3000_PlaylistManager() {
    // This name is used for the worker thread.
    super("Podcast3000_PlaylistManager");
  }

  /**
   * Opens playlist file, loads and returns playlist.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    Playlist result = null;

    playlistStore = new PlaylistStore();
    if (playlistStore != null) {

      try {
        long lastModified = 0;
        long loadMillisecs = 0;
        long t = System.currentTimeMillis();

        // Read the playlist file's metadata
        playlistStore.load(this, filename);

        // A cancelled store leaves the result null and the status still LOADING; a failed or
        // empty one sets ERROR_LOADING.
        if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
          lastModified = playlistStore.timestamp;
          // This is the file's age in milliseconds, and it is negative when the file's timestamp
          // is later than t. Example: t 1,000,000 and lastModified 940,000 give 60,000, which is
          // fresh under the default limit.
          loadMillisecs = t - lastModified;

          // Determine whether playlist data is out-of-date; apply filter only if
          // parameters are valid
          if (maxAgeMillisecs > 0 && (loadMillisecs < 0 || loadMillisecs > maxAgeMillisecs)) {
            /*
             * Playlist file was created or last modified more than maximum age
             * milliseconds ago or is 'in the future'
             */
            setStatus(PlaylistStatus.STALE);
          } else {
            result = playlistStore.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        } else if (!playlistStore.isCancelled()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        // This catch must stay before the IOException one, because FileNotFoundException is a
        // subclass of IOException.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    // Null means stale, missing, unreadable, empty or cancelled; the status tells which.
    return result;
  }

  /**
   * Saves playlist
   */
  private void savePlaylist(Playlist playlist, String filename) {
    // A null playlist or a null or empty filename skips writing and falls through to ERROR_SAVING.
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      playlistStore = new PlaylistStore(playlist);
      if (playlistStore != null) {
        try {
          playlistStore.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          
          Intent intent = new Intent();
          intent.setAction(BROADCAST_PLAYLIST_SAVED);
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.putExtra(EXTRA_FILENAME, filename);
          sendBroadcast(intent);
          
          // Returning skips the error report below, which is reached on invalid input or a failed
          // write.
          return;
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }    
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void setStatus(PlaylistStatus status) {
    this.status = status;

    // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the static status queries see the
    // new value before any following broadcast is sent.
    SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (settings != null) {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString(PREF_STATUS, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Broadcasts error notification with the current status and, where they are
   * non-null, the provided file name and playlist ID.
   * 
   * @param filename
   *          File name that we gave to the most recent operation performed on
   *          this Podcast3000_PlaylistManager
   * @param playlistId
   *          Playlist ID that we gave to the most recent operation performed on
   *          this Podcast3000_PlaylistManager
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Every caller sets the status first, so the broadcast reports the failure just recorded.
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(intent);
  }

  /**
   * Returns true if the Podcast3000_PlaylistManager is expanding a playlist.
   */
  static boolean isExpanding(ContextWrapper context) {
    // This reads the persisted status rather than the field, so it works without a service
    // instance. A status left by an interrupted operation, such as LOADING, keeps reporting busy.
    return (getStatus(context) == PlaylistStatus.EXPANDING);
  }

  /**
   * Returns true if the Podcast3000_PlaylistManager is loading or expanding a
   * playlist.
   */
  static boolean isLoading(ContextWrapper context) {
    // EXPANDING counts as loading here and also as saving in isSaving below.
    switch (getStatus(context)) {
      case LOADING:
      case EXPANDING:
        return true;

      default:
        return false;
    }
  }

  /**
   * Returns true if the Podcast3000_PlaylistManager is saving or expanding a
   * playlist.
   */
  static boolean isSaving(ContextWrapper context) {
    switch (getStatus(context)) {
      case SAVING:
      case EXPANDING:
        return true;

      default:
        return false;
    }
  }

  /**
   * Returns the Podcast3000_PlaylistManager status recorded at the time of the
   * most recent operation it performed.
   * 
   * @param context
   * @return The Podcast3000_PlaylistManager status recorded at the time of the
   *         most recent operation it performed
   */
  private static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (settings != null && settings.contains(PREF_STATUS)) {
      // valueOf throws IllegalArgumentException if the stored text is not the name of a
      // PlaylistStatus constant.
      result = PlaylistStatus.valueOf(settings.getString(PREF_STATUS,
          PlaylistStatus.UNKNOWN.name()));
    }

    return result;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    /*
     * Stop the store unless it is saving, because an incomplete saved playlist
     * is worse than one that was left unchanged by this service; always stop
     * an active expansion
     */
    if (status != PlaylistStatus.SAVING) {
      // Only SAVING protects the store from cancellation; the expander is cancelled in every
      // state.
      if (playlistStore != null) {
        if (playlistStore.isPending() || playlistStore.isRunning()) {
          // The store is cancelled by setting its state directly.
          playlistStore.state = TaskState.CANCELLED;
        }
      }
    }
    if (playlistExpander != null) {
      if (playlistExpander.isPending() || playlistExpander.isRunning()) {
        playlistExpander.cancel();
      }
    }

    super.onDestroy();
  }

  /**
   * Performs the load, expand or save operation requested by the intent.
   * 
   * @param intent
   *          Intent requesting the operation performed by this
   *          Podcast3000_PlaylistManager
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);

        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The default limit is 86,400,000 ms, that is 24 × 60 × 60 × 1000, one day. A value of
        // zero or below turns the staleness check off.
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000);

        Playlist playlist = null;
        if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Cancelled?
					if (!cancelRequested && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled()) ) {
						if (playlist != null) {
							if (playlist != null) {
								/*
								 * Broadcast notification of successful loading of the playlist
								 */
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							/*
							 * Broadcast notification of non-load of the playlist
							 */
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// This carries whatever loadPlaylist left: STALE, NOT_FOUND,
							// or ERROR_LOADING, which also covers a failed or empty store.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// A playlist that did load is discarded here.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// This is reached for a null or empty filename, and no load is attempted.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        boolean expandAndSave = false;
        
        Playlist srcPlaylist = (Playlist) (intent.getParcelableExtra(EXTRA_PLAYLIST));
        if (srcPlaylist != null) {
          String playlistId = srcPlaylist.getId();
          // A missing resource ID extra leaves 0, which is never a valid resource ID, so
          // getStringArray throws Resources.NotFoundException.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int buttonsResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          
          String dstFilename = intent.getStringExtra(EXTRA_FILENAME);
          // A missing extra yields null, which passes this test. savePlaylist then reports
          // ERROR_SAVING.
          if (!"".equals(dstFilename)) {
            expandAndSave = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          }
          
          Playlist expandedPlaylist = null;

          /*
           * Check for cancellation before continuing operation
           */
          if (cancelRequested) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, srcPlaylist.getId());
            return;
          } else if (srcPlaylist != null) {
            Resources res = getResources();
            if (res != null) {
              playlistExpander = new PlaylistExpander(srcPlaylist.getId(), srcPlaylist.getName());
              if (playlistExpander != null) {
                // Populate track data from the resource arrays
                String[] fileNames = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descsResId);
                String[] trackTypes = res.getStringArray(buttonsResId);
                expandedPlaylist = playlistExpander
                    .setItems(srcPlaylist.getItems())
                    .setShuffleMode(srcPlaylist.getShuffleMode())
                    .setRepeatMode(srcPlaylist.getRepeatMode())
                    .setCurrentIndex(srcPlaylist.getCurrentIndex())
                    .addTracks(fileNames, titles, descriptions, trackTypes)
                    .build();
              }
            }
          }

          /*
           * Report outcome and status to the UI
           */
          if (playlistExpander != null && playlistExpander.isCancelled()) {
            // Cancellation outranks a built playlist: a cancelled expander reports
            // CANCELLED_EXPANDING even when build returned a result.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            
            if (expandedPlaylist != null) {
              /*
               * Broadcast notification of successful expansion of the playlist
               */
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              broadcastIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
              sendBroadcast(broadcastIntent);
            }
            
            // Saving follows the EXPANDED broadcast, and savePlaylist then moves the status on to
            // SAVED or ERROR_SAVING.
            if (expandAndSave) {
              savePlaylist(expandedPlaylist, dstFilename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // savePlaylist sets SAVING again when its inputs are valid, and ERROR_SAVING otherwise.
        setStatus(PlaylistStatus.SAVING);

        Playlist playlist = (Playlist) (intent.getParcelableExtra(EXTRA_PLAYLIST));
        savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) { 
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        // onStartCommand runs on the main thread while onHandleIntent runs on the worker thread,
        // so the cancel flags are set while an operation is in progress. This is why the shared
        // fields are volatile. The flag is never cleared, so every later load or expand handled by
        // this instance reports cancelled.
        cancelRequested = true;
        
        /*
         * Cancel any active operations
         */
        if (playlistStore != null) {
          playlistStore.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null) {
          playlistExpander.cancel();
        }
        stopSelf();
      }
    }
    // The cancel intent is still passed on and queued. If the worker reaches it, onHandleIntent
    // ignores it.
    return super.onStartCommand(intent,flags,startId); 
  }  
}
