/*
 * Performs playlist loading, expanding and saving as background requests that an IntentService
 * queues and handles one by one on its worker thread, with every result sent back as a broadcast.
 * onHandleIntent picks the work by intent action. LOAD calls loadPlaylist. EXPAND feeds the given
 * playlist and four string-array resources through a PlaylistExpander and, on request, saves the
 * result with savePlaylist. SAVE calls savePlaylist alone. Progress goes through setStatus into a
 * field and private SharedPreferences, which the static is...Expanding helpers read. CANCEL is
 * handled immediately in onStartCommand by raising volatile flags that the worker consults after
 * each step.
 */
package com.mivorio.dev2392.app217365;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast2996_PlaylistManager extends IntentService {

	/**
	 * Assigned on the worker thread by loadPlaylist and savePlaylist and touched from the main
	 * thread by onStartCommand and onDestroy, hence volatile. It keeps the most recent store even
	 * after that store's work is done.
	 */
	private volatile PlaylistStore store;
	/**
	 * Set by each EXPAND request and never cleared, so the LOAD cancellation check also reacts to
	 * a cancel made on it.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Raised by onStartCommand when a CANCEL intent arrives. Nothing here resets it, so every
	 * later request to this instance sees it as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Copy of the last value given to setStatus. broadcastError and the PLAYLIST_NOT_LOADED
	 * broadcast send this value, so it has to be updated before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Podcast2996_PlaylistManager() {
		super("Podcast2996_PlaylistManager"); 
	}

	/**
	 * Gives back the stored playlist only when the load succeeds and the playlist is within
	 * maxAgeMillis. Otherwise it returns null, with the reason recorded in status or, for a
	 * cancelled load, left for the caller to detect.
	 */
	private Playlist loadPlaylist(String sFileName, long maxAgeMillis) {
		Playlist playlist = null;

		store = new PlaylistStore();
		if (store != null) {
			try {
				// Read before loading, so the age counts from the start of the request, not from
				// the end of the read.
				long timestamp = System.currentTimeMillis();
				store.load(Podcast2996_PlaylistManager.this,sFileName);
				// A cancelled load returns without changing the status and is detected by the
				// caller through store.isCancelled(). A failed one is marked ERROR_LOADING.
				if (store.isCancelled() || store.isFailed()) {
					if (store.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					// status stays LOADING for a cancel, and the caller replaces it with
					// CANCELLED_LOADING.
					return null;
				}

				// With the default limit of 86,400,000 ms, an age of 90,000,000 ms gives STALE and
				// an age of 3,600,000 ms returns the playlist. A negative age, meaning a saved
				// timestamp later than now, also counts as stale. Passing maxAgeMillis of zero or
				// less disables the age limit.
				long elapsed = timestamp - store.timestamp;
				if (maxAgeMillis > 0 && (elapsed < 0 || elapsed > maxAgeMillis)) {
					// Playlist is older than allowed.
					setStatus(PlaylistStatus.STALE);
					playlist = null;
				} else {
					playlist = store.getPlaylist(Podcast2996_PlaylistManager.this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException notFound) {
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}

		return playlist;
	}

	/**
	 * Saves through a fresh PlaylistStore and announces PLAYLIST_SAVED with the filename. A null
	 * playlist, a null or empty filename, or an IOException during save each end at ERROR_SAVING
	 * with an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String sFileName) {
		if (playlist != null && sFileName != null && !"".equals(sFileName)) {
			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistStore(playlist);
			if (store == null) {
				// Nothing more to do. Unlikely to happen anyway.
				return;
			}

			try {
				store.save(Podcast2996_PlaylistManager.this,sFileName);
				setStatus(PlaylistStatus.SAVED);

				Intent bcast = new Intent();
				bcast.setAction("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.PLAYLIST_SAVED");
				bcast.addCategory(Intent.CATEGORY_DEFAULT);
				bcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME",sFileName);
				sendBroadcast(bcast);
				// The early return is what keeps a successful save from reaching the error path
				// below.
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// Control only reaches here if an error occurred.
		setStatus(PlaylistStatus.ERROR_SAVING);

		// The filename may be null here; it is only added to the broadcast when present.
		broadcastError(sFileName,null);
	}

	/**
	 * Uses commit(), which finishes writing before it returns, so readStatus immediately sees the
	 * new value. Mode 0 is Context.MODE_PRIVATE.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager",0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS",status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Builds the ERROR broadcast from the current status name. The filename and playlist id extras
	 * are present only when non-null.
	 */
	private void broadcastError(String sFileName, String playlistId) {
		Intent bcast = new Intent();
		bcast.setAction("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.ERROR");
		bcast.addCategory(Intent.CATEGORY_DEFAULT);
		bcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS",status.name());
		if (sFileName != null) {
			bcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME",sFileName);
		}
		if (playlistId != null) {
			bcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST_ID",playlistId);
		}
		sendBroadcast(bcast);
	}
	
	/**
	 * Consults the persisted status, so it can be called with any context and does not need the
	 * service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean result = status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING;
		return result;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		boolean result = status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
		return result;
	}

	/**
	 * Falls back to UNKNOWN when nothing is stored. Enum.valueOf throws IllegalArgumentException
	 * for a string that is not a PlaylistStatus name; setStatus writes only status.name().
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager",0);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While a save is running, the store is not cancelled, so the write can complete.
		// Otherwise a pending or running load is marked CANCELLED.
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				if (store.isPending() || store.isRunning()) {
					store.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String sAction = intent.getAction();
			if ("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.action.LOAD".equals(sAction)) {
				setStatus(PlaylistStatus.LOADING);

				// Get extras.
				String sFileName = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
				// 1000 * 60 * 60 * 24 is 86,400,000, within int range, so no overflow occurs
				// before the value becomes a long.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24); // 24 hours by default.
				if (sFileName != null && !"".equals(sFileName)) {

					// Check cancelled flags after loading.
					// These flags are set by onStartCommand() in response
					// to the calling activity sending a CANCEL action.

					Playlist playlist = loadPlaylist(sFileName, maxAgeMillis);
					// Cancellation wins over success: a playlist that did load is discarded and
					// CANCELLED_LOADING is reported if any flag was raised during the load.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(sFileName,null);
					} else if (playlist != null) {

						// Broadcast result.
						if (playlist != null) {
							Intent bcast = new Intent();
							bcast.setAction("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.PLAYLIST_LOADED");
							bcast.addCategory(Intent.CATEGORY_DEFAULT);
							bcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST",playlist);
							bcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME",sFileName);
							sendBroadcast(bcast);
						}
					} else {
						// The STATUS extra here is STALE, NOT_FOUND or ERROR_LOADING.
						Intent bcast = new Intent();
						bcast.setAction("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						bcast.addCategory(Intent.CATEGORY_DEFAULT);
						bcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS",status.name());
						bcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME",sFileName);
						sendBroadcast(bcast);
					}
				} else {
					// An empty or missing filename is rejected before any load is attempted.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(sFileName,null);
				}	
			} else if ("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.action.EXPAND".equals(sAction)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist expanded = null;

				// Get extras.
				// Get the playlist to expand.
				Playlist sparse = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");

				String playlistId = null;
				if (sparse != null) {
					playlistId = sparse.getId();
					
					// Get resource identifiers.
					int idRowIds 				= intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID",0);
					int idTitles 				= intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID",0);
					int idDescriptions	 		= intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0);
					int idTrackTypes			= intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID",0);
					
					// Get filename and actions to perform.
					String sFileName 			= intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
					// !"".equals(null) evaluates to true, so with the flag set and no filename,
					// savePlaylist is still called and reports ERROR_SAVING.
					boolean bSaveAfterExpanding = !"".equals(sFileName) && intent.getBooleanExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING",false);
					
					// Expand playlist.
					// Check cancelled flag first. This flag is set by onStartCommand() in response
					// to the calling activity sending a CANCEL action.
					
					if (cancelled) {
						// A cancel raised before building means no expander is created for this
						// request.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,sparse.getId());
					} else if (sparse != null) {
						Resources r		= getResources();
						if (r != null) {
							expander	= new PlaylistExpander(sparse.getId(),sparse.getName());
							if (expander != null) {
								// A resource id defaults to 0 when its extra is missing. Since no
								// resource has id 0, getStringArray throws
								// Resources.NotFoundException.
								String[] files			= r.getStringArray(idRowIds);
								String[] titles			= r.getStringArray(idTitles);
								String[] descriptions	= r.getStringArray(idDescriptions);
								String[] types			= r.getStringArray(idTrackTypes);
							    
							    // Carries over the sparse playlist's items, shuffle mode, repeat
							    // mode and current index, appends tracks from the four arrays, and
							    // builds the result.
							    expanded = expander
							    	.setItems(sparse.getItems())
							    	.setShuffleMode(sparse.getShuffleMode())
							    	.setRepeatMode(sparse.getRepeatMode())
							    	.setCurrentIndex(sparse.getCurrentIndex())
							    	.addTracks(files, titles, descriptions, types)
							    	.build();
							}
						}
					}

					// Handle outcome of expanding cancellation and otherwise.

					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancel was already reported before building.
					} else if (expander != null && expander.isCancelled()) {
						// Catches a cancel that landed while build() was running, through the
						// expander's own flag.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
					} else if (expanded != null) {
						// The result goes out before any save, so a later save failure does not
						// hide the expanded playlist from receivers.
						setStatus(PlaylistStatus.EXPANDED);

						// Broadcast result.
						if (expanded != null) {
							Intent bcast = new Intent();
							bcast.setAction("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							bcast.addCategory(Intent.CATEGORY_DEFAULT);
							bcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", expanded);
							bcast.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
							sendBroadcast(bcast);
						}

						// Save playlist.
						if (bSaveAfterExpanding) {
							// The status then passes through SAVING to SAVED or ERROR_SAVING,
							// overwriting EXPANDED.
							savePlaylist(expanded,sFileName);
						}
					} else {
						// Either getResources() gave null or build() returned no playlist.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}
				} else {
					// Without a playlist extra there is no id to put in the broadcast.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}
			} else if ("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.action.SAVE".equals(sAction)) {
				// savePlaylist sets SAVING again on success. On rejected input, the status moves
				// from this SAVING directly to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				// Get extras.
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
				String sFileName = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist,sFileName);
			} else if ("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.action.CANCEL".equals(sAction)) {
				// Do nothing. Work is done in onStartCommand().
			}

		}
	}
	
	/**
	 * Called on the main thread for each delivered intent, before it is queued for the worker, so
	 * a CANCEL can act on work that is still running. Once the flags are raised and stopSelf() is
	 * called, super still enqueues the CANCEL, and onHandleIntent skips it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.mivorio.dev2392.app217365.Podcast2996.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// Handled here rather than in onHandleIntent(), which only sees
				// this intent after the queued work has finished.

				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				
				// Stop service immediately for CANCEL action *only*.
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
