/*
 * Loads, expands and saves playlists on an IntentService worker thread, reporting each outcome
 * through a broadcast. onHandleIntent dispatches on the action. LOAD reads a file through
 * PlaylistStore and judges its age. EXPAND rebuilds a parcelled playlist through PlaylistExpander
 * with four string-array resources, then may save it. SAVE writes through PlaylistStore. setStatus
 * is the only writer of the status and keeps it both in a field and in private shared preferences,
 * so the static helpers can read it through any context. CANCEL is handled on the main thread in
 * onStartCommand, which flags the shared store and expander that the worker checks after each
 * step.
 */
package com.mivorio.dev2392.app217365;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast2994_PlaylistManager extends IntentService {
	
	/**
	 * Every broadcast built below adds Intent.CATEGORY_DEFAULT alongside one of these actions.
	 */
	public final static String BROADCAST_EXPANDED
		= "com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public final static String BROADCAST_ERROR
		= "com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.ERROR";

	public final static String BROADCAST_LOADED
		= "com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.PLAYLIST_LOADED";

	public final static String BROADCAST_NOT_LOADED
		= "com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public final static String BROADCAST_SAVED
		= "com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.broadcast.PLAYLIST_SAVED";

	// Actions
	public final static String ACTION_LOAD
		= "com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.action.LOAD";

	public final static String ACTION_CANCEL
		= "com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.action.CANCEL";

	public final static String ACTION_SAVE
		= "com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.action.SAVE";

	public final static String ACTION_EXPAND
		= "com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager.action.EXPAND";

	// Extras
	public final static String EXTRA_STATUS
		= "com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS";

	/**
	 * Read as a long; zero or a negative value turns off the age check in loadPlaylist.
	 */
	public final static String EXTRA_MAX_AGE
		= "com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public final static String EXTRA_FILES_RES_ID
		= "com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID";

	public final static String EXTRA_TITLES_RES_ID
		= "com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID";

	public final static String EXTRA_DESCRIPTIONS_RES_ID
		= "com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public final static String EXTRA_TRACK_TYPES_RES_ID
		= "com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public final static String EXTRA_FILENAME
		= "com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME";

	/**
	 * Read only when the filename extra is not the empty string.
	 */
	public final static String EXTRA_SAVE_AFTER_EXPANDING
		= "com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public final static String EXTRA_PLAYLIST
		= "com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST";

	public final static String EXTRA_PLAYLIST_ID
		= "com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST_ID";

	// Shared preferences holding the last known status
	private final static String PREFERENCES
		= "com.mivorio.dev2392.app217365.Podcast2994.PlaylistManager";

	private final static String PREF_STATUS = "STATUS";

	/**
	 * 86400000 ms is 24 hours (86400000 / 1000 / 3600).
	 */
	private final static long DEFAULT_MAX_AGE = 86400000L;
	
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * nothing here resets it to false.
	 */
	private volatile boolean cancelled;

	private volatile PlaylistStatus
		status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Replaced on every load, save or expand so that onStartCommand and onDestroy can reach the
	 * task currently running.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;

	/**
	 * Returns a playlist only when the load succeeds and is fresh; otherwise null with status
	 * STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the store was cancelled. Example:
	 * with maxAge 86400000 and a timestamp 100000000 ms before now, age exceeds maxAge, so the
	 * result is STALE and null; a timestamp in the future gives a negative age and is also stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// Taken before load so the time spent reading does not add to the age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					long age = now - store.timestamp;
					if (maxAgeMillisecs > 0
						&& (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * On success sets SAVED and broadcasts BROADCAST_SAVED with the filename; a null playlist, a
	 * null or empty filename, or an IOException all end in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		else setStatus(PlaylistStatus.SAVING);
		store = new PlaylistStore(playlist);
		if (store == null) return;
		try {
			store.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent intent = new Intent();
			intent.setAction(BROADCAST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
			return;
		} catch (IOException ex) { ex.printStackTrace(); }
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so getStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES,
			MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, s.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reads the status field, so callers set the error status before calling.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		sendBroadcast(intent);
	}
	
	/**
	 * Here EXPANDING counts as both loading and saving.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Works without a service instance because it reads only the preferences; valueOf throws
	 * IllegalArgumentException if the stored string names no PlaylistStatus constant.
	 */
	private static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES,
			MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
				PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	  
	public Podcast2994_PlaylistManager() {
		// The name given to the IntentService worker thread.
		super("Podcast2994_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is left running while the status is SAVING, so only loads are cancelled here; a
		// pending or running expander is always cancelled.
		if (status != PlaylistStatus.SAVING
			&& store != null
				&&  (store.isPending() || store.isRunning()))
				store.state = TaskState.CANCELLED;
		if (expander != null
			&& (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	/**
	 * Runs on the single worker thread, one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename
				= intent.getStringExtra(EXTRA_FILENAME);
			final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE,
				DEFAULT_MAX_AGE);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			else {
				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation is checked before the result, so a cancelled load reports
				// CANCELLED_LOADING even if a playlist came back.
				if (cancelled
					|| (store != null && store.isCancelled())
						|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
				}
				else if (playlist == null) {
					intent = new Intent();
					intent.setAction(BROADCAST_NOT_LOADED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_STATUS, status.name());
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				}
				else {
					intent = new Intent();
					intent.setAction(BROADCAST_LOADED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);		
					intent.putExtra(EXTRA_PLAYLIST, playlist);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				}
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			final Playlist unexpanded
				= intent.getParcelableExtra(EXTRA_PLAYLIST);
			if (unexpanded == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError((String)null, (String)null);
				return;
			}
			final String playlistID = unexpanded.getId();
			// A missing resource ID extra defaults to 0 and is still passed to getStringArray
			// below.
			final int filesResID
				= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResID
				= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResID
				= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResID
				= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			boolean save = false;
			// A null filename passes this test, so save may be true; savePlaylist then reports
			// ERROR_SAVING.
			if (!"".equals(filename))
				save = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
					false);
			Playlist playlist = null;
			// Checked before any resource work so that a cancel received earlier skips the
			// expansion.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError((String)null, unexpanded.getId());
				return;
			}
			else {
				final Resources res = getResources();
				if (res != null) {
					expander = new PlaylistExpander(unexpanded.getId(),
						unexpanded.getName());
					if (expander != null) {
						final String[] files = res.getStringArray(filesResID);
						final String[] titles = res.getStringArray(titlesResID);
						final String[] descriptions
							= res.getStringArray(descriptionsResID);
						final String[] trackTypes
							= res.getStringArray(trackTypesResID);
						// Copies items, shuffle and repeat modes and current index from the
						// unexpanded playlist, then appends tracks from the four arrays.
						playlist = expander.setItems(unexpanded.getItems())
							.setShuffleMode(unexpanded.getShuffleMode())
							.setRepeatMode(unexpanded.getRepeatMode())
							.setCurrentIndex(unexpanded.getCurrentIndex())
							.addTracks(files, titles, descriptions, trackTypes)
							.build();
					}
				}
			}
			// An expander cancelled during build takes precedence over any playlist it produced.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError((String)null, playlistID);
			}
			else if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError((String)null, playlistID);
			}
			else {
				setStatus(PlaylistStatus.EXPANDED);
				if (playlist != null) {
					intent = new Intent();
					intent.setAction(BROADCAST_EXPANDED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);		
					intent.putExtra(EXTRA_PLAYLIST, playlist);
					intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
					sendBroadcast(intent);
				}
				// Saving comes after the EXPANDED broadcast, so listeners get the playlist before
				// the status moves to SAVING.
				if (save)
					savePlaylist(playlist, filename);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final Playlist playlist
				= intent.getParcelableExtra(EXTRA_PLAYLIST);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Sets the flag and cancels the current store and expander, then stopSelf ends the
				// service; onDestroy repeats the cancellation for any task still pending or
				// running.
				cancelled = true;
				if (store != null)
					store.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
