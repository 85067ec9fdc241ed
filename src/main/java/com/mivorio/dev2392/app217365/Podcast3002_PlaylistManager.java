/*
 * Serves playlist LOAD, EXPAND and SAVE requests sequentially on the IntentService worker thread
 * and announces each result through a broadcast. Progress is kept as a PlaylistStatus in a field
 * and persisted under "STATUS" in a private preferences file, where the static isLoading, isSaving
 * and isExpanding checks read it. LOAD accepts a stored PlaylistStore playlist only if it is fresh
 * enough. EXPAND merges a reference playlist with tracks from string-array resources and may save
 * the result. A CANCEL intent, handled in onStartCommand on the main thread, raises a flag and
 * cancels the active store or expander, which onHandleIntent inspects after its work completes.
 */
package com.mivorio.dev2392.app217365;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3002_PlaylistManager extends IntentService {

	/**
	 * setStatus writes and the static getStatus reads this preferences file, the latter through
	 * any ContextWrapper.
	 */
	private static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager";

	/**
	 * Error and PLAYLIST_NOT_LOADED broadcasts copy this value, so the status must be set before
	 * they are sent. It is volatile because the main thread reads it in onDestroy while the worker
	 * thread updates it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;

	/**
	 * Becomes true only on CANCEL and is never cleared here, so each later LOAD or EXPAND in this
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelRequested;

	public Podcast3002_PlaylistManager() {
		super("Podcast3002_PlaylistManager");
	}

	/**
	 * Yields the playlist only for a load that neither failed nor was cancelled and is within the
	 * age limit. Otherwise it yields null with NOT_FOUND, STALE or ERROR_LOADING, or, after a
	 * cancel, with LOADING left unchanged.
	 */
	private Playlist loadPlaylist(String filename, long ttlMillisecs) {
		Playlist playlist = null;

		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// a stored playlist older than ttlMillisecs (or dated in the future) is stale
					long age = (now - playlistStore.timestamp);
					// A ttl of 0 or below disables the age test. With ttl 86400000, an age of
					// 100000000 ms exceeds it and gives STALE; a timestamp 1000 ms ahead of now
					// gives age -1000, also STALE.
					if ((ttlMillisecs > 0) && ((age < 0) || (age > ttlMillisecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}

			} catch (FileNotFoundException fnfe) {
				// This is caught ahead of the general IOException, of which it is a subclass, so a
				// missing file is reported as NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ie) {
				ie.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * A non-null playlist with a non-empty filename is saved, announced with PLAYLIST_SAVED, and
	 * the method returns. Invalid input or an IOException ends in ERROR_SAVING plus an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);

			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			}

			try {
				playlistStore.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				return;
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// Because commit() is synchronous, getStatus callers observe the new status right
				// after this call.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING is treated as loading, and isSaving below treats it as saving too, since an
	 * expansion can finish with a save.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Falls back to UNKNOWN when no status has been stored. valueOf throws
	 * IllegalArgumentException if the stored text matches no PlaylistStatus constant.
	 */
	private static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = cw.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * The store is not cancelled while SAVING, so an ongoing write is not marked cancelled. Any
	 * pending or running expander is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if ((status != PlaylistStatus.SAVING) && (playlistStore != null)) {
			if (playlistStore.isPending() || playlistStore.isRunning()) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}

		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();

		if ("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
			long ttlMillisecs = intent.getLongExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // 1000 * 60 * 60 * 24:
			// 24 Hours
			if ((filename != null) && (!"".equals(filename))) {
				Playlist playlist = loadPlaylist(filename, ttlMillisecs);
				// Once the load returns, the flag, the store and the expander are checked for
				// cancellation in that order. The expander field keeps the one from the most
				// recent EXPAND, so its cancellation also turns this load into CANCELLED_LOADING.
				if (!cancelRequested) {
					if ((playlistStore != null) && playlistStore.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if ((playlistExpander != null) && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							i.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
							i.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						} else {
							// playlist was not loaded
							Intent i = new Intent();
							i.setAction("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The status is whatever loadPlaylist left: NOT_FOUND, STALE or
							// ERROR_LOADING.
							i.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS", status.name());
							i.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						}
					}
				} else {
					// cancel was requested
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}

		} else if ("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			Playlist referencePlaylist = (Playlist) intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
			if (referencePlaylist != null) {
				String playlistId = referencePlaylist.getId();
				int filesResId = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

				String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
				// Because !"".equals(null) is true, a null filename with the save extra set still
				// reaches savePlaylist, which reports ERROR_SAVING.
				boolean saveAfterExpanding = ((!"".equals(filename)) && intent.getBooleanExtra(
						"com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

				Playlist playlist = null;
				if (!cancelRequested) {
					if (referencePlaylist != null) {

						Resources res = getResources();
						if (res != null) {
							playlistExpander = new PlaylistExpander(referencePlaylist.getId(), referencePlaylist.getName());
							if (playlistExpander != null) {
								String[] fileNames = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								// Starts from the reference playlist's items, shuffle mode, repeat
								// mode and current index, then adds tracks from the four resource
								// arrays. If build() returns null, the result is ERROR_EXPANDING.
								playlist = playlistExpander.setItems(referencePlaylist.getItems()).setShuffleMode(referencePlaylist.getShuffleMode()).setRepeatMode(referencePlaylist.getRepeatMode()).setCurrentIndex(referencePlaylist.getCurrentIndex()).addTracks(fileNames, titles, descriptions, trackTypes).build();
							}
						}
					}
				} else {
					// cancel was requested
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, referencePlaylist.getId());
					// Returning here keeps the final status branch from running, so the
					// cancellation is reported only once.
					return;
				}

				// This branch is reached only when the flag was clear before expanding; a CANCEL
				// that arrives during expansion shows up through isCancelled().
				if ((playlistExpander != null) && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					if (playlist != null) {
						Intent i = new Intent();
						i.setAction("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
						i.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(i);
					}

					// Saving follows the PLAYLIST_EXPANDED broadcast, so that broadcast goes out
					// first. The status then passes from EXPANDED through SAVING to SAVED or
					// ERROR_SAVING.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}

		} else if ("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);

			Playlist playlist = (Playlist) intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
			String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");

			savePlaylist(playlist, filename);

		} else if ("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.action.CANCEL".equals(action)) {
			// cancellation is handled in onStartCommand
		}

	}

	/**
	 * Called on the main thread ahead of queueing, which is how CANCEL can affect an operation
	 * already running on the worker thread. The CANCEL intent is forwarded to super.onStartCommand
	 * even after stopSelf.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			String action = intent.getAction();

			if ("com.mivorio.dev2392.app217365.Podcast3002.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;

				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}

				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);

	}

}
