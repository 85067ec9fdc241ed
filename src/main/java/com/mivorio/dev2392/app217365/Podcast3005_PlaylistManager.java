/*
 * Runs playlist loading, expanding and saving one intent at a time on an IntentService worker
 * thread, and reports each outcome by broadcast. onHandleIntent dispatches on the action. LOAD
 * goes through loadPlaylist and then broadcasts the result. EXPAND builds a larger playlist with a
 * PlaylistExpander from string-array resources and can then call savePlaylist, while SAVE calls
 * savePlaylist directly. Each phase is written by setStatus to a field and to private shared
 * preferences, so the static helpers can read it from any context. A CANCEL intent is caught on
 * the main thread in onStartCommand, which flags the shared store and expander that the worker
 * checks afterwards.
 */
package com.mivorio.dev2392.app217365;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3005_PlaylistManager extends IntentService
{
	/**
	 * Written on the worker thread and read by onDestroy on the main thread, hence volatile.
	 * Broadcasts copy it into their STATUS extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by CANCEL in onStartCommand and never cleared, so every later LOAD or EXPAND
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * The task in progress or the last one run. It is kept in fields so that onStartCommand and
	 * onDestroy can mark it cancelled from the main thread.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	
	public Podcast3005_PlaylistManager()
	{
		super("Podcast3005_PlaylistManager");
	}
	
	/**
	 * Returns the playlist only when the load succeeded and the file is fresh. Otherwise it
	 * returns null and leaves the reason in status: STALE, NOT_FOUND or ERROR_LOADING. A cancelled
	 * store leaves status at LOADING, and the caller detects that case itself.
	 */
	private Playlist loadPlaylist(String filename, long fileMaxAgeMillis) 
	{
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// The time is taken before loading, so the time spent reading does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					// With the default limit of 86,400,000 ms, a file stamped 90,000,000 ms before
					// now is STALE. A timestamp in the future gives a negative age, which is also
					// STALE.
					long fileAge = now - store.timestamp;
					// A non-positive maximum age means the file never goes stale.
					if (fileMaxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= fileMaxAgeMillis)) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Any of these ends in ERROR_SAVING plus an ERROR broadcast: a null playlist, a null or empty
	 * filename, or an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			try {
				if (store != null) {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					// Returning here skips the error reporting below, which is reached only on
					// failure.
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit writes synchronously, so the stored name is in place before the next step runs or a
	 * broadcast goes out.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the status field, so each caller sets the status before calling. A null filename or id
	 * is simply left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}
	
	/**
	 * These helpers read the stored status rather than the field, so they report the last phase
	 * written even when no service instance is running.
	 */
	static boolean isExpanding(ContextWrapper context) 
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}	
	
	static boolean isLoadingOrExpanding(ContextWrapper context) 
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}	
	
	static boolean isSavingOrExpanding(ContextWrapper context) 
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}	
	
	/**
	 * Returns UNKNOWN when nothing is stored. A stored string that is not a PlaylistStatus name
	 * makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) 
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}	
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy() 
	{
		// The store is not cancelled while the status is SAVING, so a save in progress is allowed
		// to finish.
		if (status != PlaylistStatus.SAVING && store != null)
			if (store.isPending() || store.isRunning())
				store.state = TaskState.CANCELLED;
		if (expander != null)
			if (expander.isRunning() || expander.isDone())
				expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
				// The default maximum age is 24*60*60*1000 = 86,400,000 ms, which is one day and
				// fits in an int before widening to long.
				long fileMaxAgeMillis = intent.getLongExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, fileMaxAgeMillis);
					// The result is reported only if no cancel arrived during loading. Otherwise
					// the load ends as CANCELLED_LOADING.
					if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								broadcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
								broadcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						} else {
							// STATUS carries the reason loadPlaylist recorded, such as STALE or
							// NOT_FOUND, so receivers can tell the reasons apart.
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
				if (playlist != null) {
					String playlistId = playlist.getId();
					// A missing resource id defaults to 0. That is not a valid id, so the caller
					// must supply all four arrays.
					int filesResId = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing filename still allows saving.
					// savePlaylist then rejects the null filename with ERROR_SAVING.
					boolean shouldSave = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					// Keeps the checks below from reporting a cancel a second time once it has
					// already been broadcast.
					boolean cancelReported = false;
					if (!cancelled) {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								if (expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] types = resources.getStringArray(typesResId);
									// Copies the items, shuffle and repeat modes, and current
									// index into the expander. It then appends one track per index
									// of the four parallel arrays and builds the result.
									playlist = expander.setItems(playlist.getItems()).setShuffleMode(playlist.getShuffleMode()).setRepeatMode(playlist.getRepeatMode()).setCurrentIndex(playlist.getCurrentIndex()).addTracks(files, titles, descriptions, types).build();
								}
							} else {
								playlist = null;
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						cancelReported = true;
					}
					// Checked in priority order. A cancelled expander gives CANCELLED_EXPANDING, a
					// built playlist gives EXPANDED, and anything else gives ERROR_EXPANDING
					// unless a cancel was already reported.
					if (!cancelReported && expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
							broadcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcast);
						}
						// Saving runs after the EXPANDED broadcast, so receivers get the expanded
						// playlist even if the save then fails.
						if (shouldSave)
							savePlaylist(playlist, filename);
					} else if (!cancelReported) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect at once even
	 * while the worker is busy. The intent still goes to super and later reaches onHandleIntent,
	 * where nothing is done with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev2392.app217365.Podcast3005.PlaylistManager.action.CANCEL".equals(action)) {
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
