package com.mivorio.dev2392.app217365;

import android.content.Context;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// IntentService that loads, expands and saves playlists in the background and
// reports the results through broadcasts.  A CANCEL intent sets the cancel flag
// and asks the currently running tasks to stop.

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast3003_PlaylistManager extends IntentService {
    // Store used for the current load or save task.
    private volatile PlaylistStore playlistFile;

    // Expander used for the current expand task.
    private volatile PlaylistExpander expander;

    // Set when a CANCEL intent has been received.
    private volatile boolean cancelled;

    // Current status of the playlist model.  It is written to SharedPreferences
    // in {@link #setStatus} so that other classes can read it through
    // {@link #getStatus}.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * An IntentService must always have a constructor that calls the super constructor. The
     * string supplied is used to name the worker thread, which is important only for
     * debugging.
     */
    public Podcast3003_PlaylistManager() {
        super("Podcast3003_PlaylistManager");
    }

    // Start of methods which implement handlers to do time-consuming actions.

    /**
     * Handle action LOAD in the provided background thread with the provided
     * parameters.
     */
    private Playlist loadPlaylist(final String filename, long cacheMilliseconds) {
        // Stays null unless a stored playlist is read and is young enough; a load that fails
        // without an exception sets the status to ERROR_LOADING.
        Playlist result = null;

        // The store is published through the volatile field before loading, so a CANCEL arriving
        // on the main thread can mark this task as cancelled.
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // The time is taken before the load, so the time spent reading the file does not
                // count towards the playlist's age.
                long timeNow = System.currentTimeMillis();
                playlistFile.load(
                        Podcast3003_PlaylistManager.this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    // Age of the stored playlist in milliseconds. Example: with the default limit
                    // of 86400000, a timestamp 90000000 ms before timeNow exceeds the limit, so
                    // the status becomes STALE and null is returned.
                    long difference = timeNow - playlistFile.timestamp;

                    // A negative difference means the timestamp lies after timeNow and is treated
                    // as stale too; a limit of zero or less skips the age test entirely.
                    if (cacheMilliseconds > 0 &&
                            (difference < 0 || difference > cacheMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistFile.getPlaylist(
                                Podcast3003_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING; this catch
                // has to stay ahead of the IOException one, which would otherwise take it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Handle action SAVE in the provided background thread with the provided
     * parameters.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, skips the save and ends in ERROR_SAVING
        // below.
        if (playlist != null &&
                filename != null && !"".equals(filename)) {
            // Set again here because EXPAND also reaches this method, and its status is EXPANDED
            // at this point.
            setStatus(PlaylistStatus.SAVING);
            // Published through the volatile field; onDestroy leaves it running while the status
            // is SAVING, but a CANCEL intent still marks it cancelled.
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(
                        Podcast3003_PlaylistManager.this, filename);
                // The status is stored before the broadcast, so a receiver calling isSaving
                // already sees the save as finished.
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                // Skips the error reporting below; an IOException falls through to it.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // broadcastError sends the status field, so the status must be set before the call.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Save the status in the service's persistent SharedPreferences.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first, so broadcasts read the new value even when the preferences
        // cannot be obtained.
        this.status = status;
        // Each manager class keeps its own preferences file, so the two managers never overwrite
        // each other's status. Mode 0 is MODE_PRIVATE.
        SharedPreferences statsStorage = getSharedPreferences(
                "com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager", Context.MODE_PRIVATE);
        if (statsStorage != null) {
            SharedPreferences.Editor statsUpdater = statsStorage.edit();
            if (statsUpdater != null) {
                statsUpdater.putString("STATUS", status.name());
                // commit writes synchronously on the worker thread, so the stored status is
                // current before any following broadcast.
                statsUpdater.commit();
            }
        }
    }

    /**
     * Broadcast an error message so that a fragment or activity
     * can respond to the error.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell failures apart by this extra: ERROR_LOADING, CANCELLED_LOADING,
        // ERROR_EXPANDING, CANCELLED_EXPANDING or ERROR_SAVING.
        intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }
    // End of methods which implement handlers to do time-consuming actions.

    // Start of static methods with which other classes can inquire about the
    // current state of the PlaylistManager.
    static boolean isExpanding(ContextWrapper context) {
        // Reads the stored status, so other components need no reference to the running service.
        return ( getStatus(context) == PlaylistStatus.EXPANDING );
    }

    /**
     * EXPANDING counts as loading and as saving, since an expand can end with a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ( status == PlaylistStatus.LOADING ||
                 status == PlaylistStatus.EXPANDING );
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ( status == PlaylistStatus.SAVING ||
                 status == PlaylistStatus.EXPANDING );
    }

    /**
     * A convenience method that inquires about the status of the playlist.
     * Normally it returns the stored status but if there is no status
     * yet it reports Unknown.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        // UNKNOWN is returned when the STATUS key has never been written to this preferences file.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences statsStorage = context.getSharedPreferences(
                "com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager", Context.MODE_PRIVATE);
        if (statsStorage != null &&
            statsStorage.contains("STATUS")) {
            // The stored string is written only by setStatus as status.name(), so valueOf maps it
            // back to the same constant.
            result = PlaylistStatus.valueOf(statsStorage.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }
    // End of static methods with which other classes can inquire about the
    // current state of the PlaylistManager.

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish when the service is destroyed; a pending or running
        // load is asked to stop.
        if (status != PlaylistStatus.SAVING &&
            playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = TaskState.CANCELLED; // asks for cancellation of the current file task
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel(); // asks for cancellation of the current expander task
        }
        super.onDestroy();
    }

    /**
     * LOAD reads the playlist from the file given in the FILENAME extra and
     * broadcasts PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.  The MAX_AGE_MILLISECS
     * extra (one day by default) is the maximum age of the stored playlist; zero
     * or less accepts a playlist of any age.
     *
     * EXPAND expands the given playlist with the string array resources given in
     * the extras and broadcasts PLAYLIST_EXPANDED; it saves the result afterwards
     * if SAVE_AFTER_EXPANDING is set.
     *
     * SAVE writes the given playlist to the given file and broadcasts
     * PLAYLIST_SAVED.
     *
     * Failures and cancellations are reported with the ERROR broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the EXPAND branch sets this, and only when the intent asks for it.
        boolean saveAfterExpanding = false;

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.action.LOAD".equals(action)) {
                // The status is set before the filename is checked, so even a rejected request
                // passes through LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
                // 86400000 ms is 24 × 60 × 60 × 1000, one day.
                final long cacheMilliseconds = intent.getLongExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    // The Playlist will be loaded from a local file.
                    Playlist playlistLoaded = loadPlaylist(filename, cacheMilliseconds);
                    // A cancel seen by the flag, the file task or an expander overrides the
                    // outcome of loadPlaylist and is reported as CANCELLED_LOADING.
                    if (!cancelled &&
                        (playlistFile == null || !playlistFile.isCancelled()) &&
                        (expander == null || !expander.isCancelled())) {
                        if (playlistLoaded != null) {
                            if (playlistLoaded != null) {
                                Intent intentBroadcast = new Intent();
                                intentBroadcast.setAction("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                intentBroadcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlistLoaded);
                                intentBroadcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intentBroadcast);
                            }
                        } else {
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING;
                            // receivers read it from the STATUS extra.
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            intentBroadcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS", status.name());
                            intentBroadcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intentBroadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A missing or empty filename is reported as ERROR_LOADING before any file is
                    // opened.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist requestedPlaylist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
                if (requestedPlaylist != null) {
                    // Kept so that error broadcasts sent after the expand can name the playlist.
                    final String playlistId = requestedPlaylist.getId();
                    // A missing resource id extra defaults to 0.
                    final int idVolumes = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int idTitles = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int idDescriptions = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int idTrackTypes = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
                    // A null FILENAME passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING after PLAYLIST_EXPANDED has been sent.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                "com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    Playlist playlistExpanded = null;
                    // cancelled is only ever set to true and never cleared, so every later EXPAND
                    // handled by this instance is reported as cancelled.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, requestedPlaylist.getId());
                        return;
                    } else if (requestedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Published through the volatile field before the tracks are added, so
                            // a CANCEL arriving meanwhile can stop this expander.
                            expander = new PlaylistExpander(
                                    requestedPlaylist.getId(), requestedPlaylist.getName());
                            if (expander != null) {
                                String[] volumes = resources.getStringArray(idVolumes);
                                String[] titles = resources.getStringArray(idTitles);
                                String[] descriptions = resources.getStringArray(idDescriptions);
                                String[] trackTypes = resources.getStringArray(idTrackTypes);
                                playlistExpanded = expander
                                        .setItems(requestedPlaylist.getItems())
                                        .setShuffleMode(requestedPlaylist.getShuffleMode())
                                        .setRepeatMode(requestedPlaylist.getRepeatMode())
                                        .setCurrentIndex(requestedPlaylist.getCurrentIndex())
                                        .addTracks(volumes, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Cancellation is tested before the result, so a cancel during the build is
                    // reported as CANCELLED_EXPANDING even if a playlist was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlistExpanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlistExpanded != null) {
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            intentBroadcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlistExpanded);
                            intentBroadcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST_ID", playlistExpanded.getId());
                            sendBroadcast(intentBroadcast);
                        }
                        // The save runs after PLAYLIST_EXPANDED is sent, so receivers get the
                        // expanded playlist even if the save fails.
                        if (saveAfterExpanding) {
                            savePlaylist(playlistExpanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again; a missing playlist or filename ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlistToSave = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
                final String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
                savePlaylist(playlistToSave, filename);
            }
            else if ("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * The IntentService default is to call {@link #onHandleIntent} on a separate
     * thread.  A CANCEL intent is intercepted here: the cancel flag is set, the
     * running tasks are asked to stop and stopSelf is called.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread while onHandleIntent may be busy on the worker thread; a
        // queued CANCEL would only be seen after the current task had finished.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev2392.app217365.Podcast3003.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true; // the very minimum is to set the cancel flag
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED; // asks for cancellation of the current file task
                }
                if (expander != null) {
                    expander.cancel(); // asks for cancellation of the current expander task
                }
                // stopSelf ends the service; onDestroy then asks any pending or running task to
                // stop as well.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued; its branch in onHandleIntent does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
