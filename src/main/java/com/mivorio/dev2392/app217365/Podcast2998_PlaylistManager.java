/*
 * Handles playlist requests on a single IntentService worker thread: loading a saved playlist with
 * an age limit, expanding a raw playlist with tracks from string-array resources, and saving a
 * playlist to a file. onHandleIntent dispatches on the intent action and reports every result
 * through broadcasts. The current PlaylistStore and PlaylistExpander are kept in volatile fields
 * shared with onStartCommand and onDestroy, which mark them cancelled from the main thread.
 * setStatus records each stage in a field and in private SharedPreferences, and the static is*
 * methods read the stored value without needing the service.
 */
package com.mivorio.dev2392.app217365;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast2998_PlaylistManager extends IntentService {
	
	
	//
	//  PRIVATE STATE
	//
	private volatile PlaylistStore store;
	/**
	 * Holds the expander from the most recent EXPAND until another replaces it, so later LOAD
	 * requests and onDestroy still check its cancelled state.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * The in-memory copy of the persisted status. Both error broadcasts read it, so each branch
	 * sets it before broadcasting. Volatile because the main thread and the worker thread both
	 * touch these fields.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Becomes true on the first CANCEL and is never reset in this instance. After that, each LOAD
	 * ends as CANCELLED_LOADING and each EXPAND ends before building.
	 */
	private volatile boolean cancelled; 
	
	
	//
	//  CONSTRUCTION
	//
	public Podcast2998_PlaylistManager() {
		// The name passed here is given to the IntentService worker thread.
		super("Podcast2998_PlaylistManager");
	}

	
	//
	//  PRIVATE HELPERS
	//
	private Playlist loadPlaylist(final String filename, long maxAgeMillisecs) {
		// Null unless the stored playlist was read and passes the age test; the caller reads
		// status to learn why.
		Playlist playlist = null;

		// Each load gets its own store in the shared field, so a cancel targets the load now
		// running.
		store = new PlaylistStore();
		
		if (store != null) {
			try {
				// Read before the file is loaded, so the reading time does not count toward the
				// age.
				long nowMillisecs = System.currentTimeMillis();
				store.load(this, filename);					
				// A failed store sets ERROR_LOADING here; a cancelled one is left to the caller,
				// which reports CANCELLED_LOADING.
				if (!store.isCancelled() && !store.isFailed()) {
					long ageMillisecs = nowMillisecs - store.timestamp;
					// maxAge of zero or less disables the test. Otherwise 0 <= age <= maxAge is
					// required: with a 86400000 ms limit, an age of 7200000 ms is FRESH and an age
					// of 100000000 ms is STALE. A negative age, from a timestamp ahead of the
					// clock, is STALE.
					if (!(maxAgeMillisecs > 0) || ((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs))) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught ahead of IOException, its superclass, so a missing file is reported as
				// NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);				
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);								
			}
		}
		
		return playlist;
	}
	
	
	/**
	 * Saves only with a non-null playlist and a non-empty filename. Success sets SAVED and
	 * broadcasts PLAYLIST_SAVED with the filename. Bad input or an IOException ends at
	 * ERROR_SAVING with an ERROR broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null &&
			filename != null &&
			!"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
			// Stored in the shared field, where a CANCEL can mark it; onDestroy skips it while the
			// status is SAVING.
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			try {
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent notifyIntent = new Intent();
				notifyIntent.setAction("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.PLAYLIST_SAVED");					
				notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);					
				notifyIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(notifyIntent);
				
				return;		// success exit point					
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Both the rejected-input path and the failed-write path end here. The status must be set
		// before broadcastError, which sends status.name().
		setStatus(PlaylistStatus.ERROR_SAVING);		
		broadcastError(filename, null);							// filename, playlist_id
	}
	
	
	/**
	 * Writes the field and, with a blocking commit, the STATUS key of a private preferences file.
	 * readStatus must use the same file name and key to see the value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
    	status = newStatus;
    	SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString("STATUS", newStatus.name());
				e.commit();
			}
		}
	}
	
	
	/**
	 * FILENAME and PLAYLIST_ID are added only when non-null, so an ERROR broadcast can carry
	 * either, both or neither, always with STATUS.
	 */
	private void broadcastError(final String filename, final String playlist_id) {
		Intent notifyIntent = new Intent();
		notifyIntent.setAction("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.ERROR");					
		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);					
		notifyIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			notifyIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
		if (playlist_id != null)
			notifyIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		sendBroadcast(notifyIntent);  		
	}	
	
	
	/**
	 * Reads the persisted status, which outlives the request, so it reflects the last stage
	 * reached.
	 */
	static boolean isExpanding(final ContextWrapper context) {
	    PlaylistStatus currentStatus = readStatus(context);
	    return (currentStatus == PlaylistStatus.EXPANDING);
	}
	

	/**
	 * An expansion also reports as loading.
	 */
	static boolean isLoading(final ContextWrapper context) {
	    PlaylistStatus currentStatus = readStatus(context);
	    return (currentStatus == PlaylistStatus.LOADING ||
	    	    currentStatus == PlaylistStatus.EXPANDING);
	}

	
	static boolean isSaving(final ContextWrapper context) {
	    PlaylistStatus currentStatus = readStatus(context);
	    return (currentStatus == PlaylistStatus.SAVING ||
	    	    currentStatus == PlaylistStatus.EXPANDING);		// expanding may be followed by a save, so it counts as saving too
	}
	
	
	/**
	 * UNKNOWN is returned when STATUS has never been written. Only setStatus writes the key, using
	 * enum names, which valueOf turns back into the same constant.
	 */
	static private PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager", MODE_PRIVATE); 
	    if (prefs != null && prefs.contains("STATUS")) {
		    String strStatus = prefs.getString("STATUS", 
	    									   PlaylistStatus.UNKNOWN.name());
		    status = PlaylistStatus.valueOf(strStatus);
	    }
	    return status;
	}
	
	
	//
	//  SERVICE - LIFE CYCLE
	//
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Called when the service stops, for example after stopSelf on CANCEL. A store that is still
	 * pending or running is cancelled unless a save is under way, and the same check is made for
	 * the expander.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {		// a save in progress is left to finish
			if (store != null &&
				(store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null &&
			(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}	
	
	
	//
	//  WORK HORSE
	//
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService calls this on its worker thread for each queued intent in turn, so
		// requests run one after another.
		if (intent != null) {
	        final String action = intent.getAction();
	        
	        //--------------------------------------------------------------------------------------------------
	        if ("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.action.LOAD".equals(action)) {
	        	// Persisted at once, so isLoading reports true while the file is read.
	        	setStatus(PlaylistStatus.LOADING);
	            final String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
	            // Without the extra the limit is 86400000 ms, which is 24 hours.
	            long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.MAX_AGE_MILLISECS", 
	            									       86400000L);
	            
	            if (filename != null &&
	            	!"".equals(filename)) {
	                                                                    
	                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
	            	
	            	// Any cancel signal takes priority over the load result. That includes an
	            	// expander cancelled during an earlier EXPAND, because the field keeps it.
	            	if (cancelled || 
	            		(store != null && store.isCancelled()) ||
	            		(expander != null && expander.isCancelled())) {	        		
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
	            		broadcastError(filename, null);						// filename, playlist_id
	            	} else if (playlist != null) {
	    				if (playlist != null) {
	    					Intent notifyIntent = new Intent();
	                		notifyIntent.setAction("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.PLAYLIST_LOADED");					
	                		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);					
	                		notifyIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
	                		notifyIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
	                		sendBroadcast(notifyIntent);	                		
	    				}
	            	} else {
	            		// Covers stale, missing, failed and unreadable files alike; receivers tell
	            		// them apart by STATUS.
	            		Intent notifyIntent = new Intent();
                		notifyIntent.setAction("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");					
                		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);					
                		// STATUS is whatever loadPlaylist left, such as NOT_FOUND, STALE or
                		// ERROR_LOADING.
                		notifyIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.STATUS", this.status.name());
                		notifyIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME", filename);
                		sendBroadcast(notifyIntent);		    			                		
	            	}
	                 
	            } else {
	            	// Rejected before loading when the filename is null or empty.
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	            	broadcastError(filename, null);							// filename, playlist_id
	            }
	            
	        //--------------------------------------------------------------------------------------------------
	        } else if ("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.action.EXPAND".equals(action)) {
	        	// While this holds, isExpanding, isLoading and isSaving all return true.
	        	setStatus(PlaylistStatus.EXPANDING);
	            final Playlist rawPlaylist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
	            
	            if (rawPlaylist != null) {
	            	
            		final String rawPlaylistId = rawPlaylist.getId();
            		
	                // All four ids are passed to getStringArray below, so each must name a
	                // string-array resource.
	                int filesResId = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILES_RES_ID", 0);
	                int titlesResId = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TITLES_RES_ID", 0);
	                int descriptionsResId = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	                int trackTypesResId = intent.getIntExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	                
	                final String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
	                
	                // Requires a non-empty filename and the SAVE_AFTER_EXPANDING flag. A null
	                // filename still passes the first test, and savePlaylist then reports
	                // ERROR_SAVING.
	                boolean save = !"".equals(filename) &&
	                			    intent.getBooleanExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	        	            	        	    		
	            	Playlist playlist = null;
		    		// Checked before building. The early return skips the result checks and any
		    		// save.
		    		if (cancelled) {
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, rawPlaylist.getId());						// filename, playlist_id
		        		return;
	            	} else if (rawPlaylist != null) {
	            		Resources rsrc = this.getResources();
	            		if (rsrc != null) {
		            		// Stored in the field before building, so onStartCommand can cancel it
		            		// mid-build.
		            		expander = new PlaylistExpander(rawPlaylist.getId(),
							        						rawPlaylist.getName());
		            		if (expander != null) {
		            			String[] files = rsrc.getStringArray(filesResId);
		            			String[] titles = rsrc.getStringArray(titlesResId);
		            			String[] descriptions = rsrc.getStringArray(descriptionsResId);
		            			String[] trackTypes = rsrc.getStringArray(trackTypesResId);
		            			// The builder carries over the raw playlist's items, modes and
		            			// current index, then adds tracks from the files, titles,
		            			// descriptions and track-type arrays.
		            			playlist = expander.setItems(rawPlaylist.getItems())
									   			   .setShuffleMode(rawPlaylist.getShuffleMode())
									   			   .setRepeatMode(rawPlaylist.getRepeatMode())
									   			   .setCurrentIndex(rawPlaylist.getCurrentIndex())
									   			   .addTracks(files, titles, descriptions, trackTypes)
		        	    				       			   .build();
		            		}
	            		}
	            	}
	            	
            		// A cancel during the build is checked first, so it discards a built playlist
            		// and reports CANCELLED_EXPANDING.
            		if (expander != null && expander.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, rawPlaylistId);						// filename, playlist_id
            		} else if (playlist != null) {
	    				// The EXPANDED broadcast goes out before any save, and a failed save does
	    				// not withdraw it.
	    				setStatus(PlaylistStatus.EXPANDED);
	    				if (playlist != null) {
	    					Intent notifyIntent = new Intent();
	                		notifyIntent.setAction("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.broadcast.PLAYLIST_EXPANDED");					
	                		notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);					
	                		notifyIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST", playlist);
	                		notifyIntent.putExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
	                		sendBroadcast(notifyIntent);	    					
	    				}
	                	if (save) {
	                		savePlaylist(playlist, filename);
	                	}
            		} else {
	            		// No playlist was built, for example because getResources returned null.
	            		setStatus(PlaylistStatus.ERROR_EXPANDING);
		        		broadcastError(null, rawPlaylistId);						// filename, playlist_id
            		}	              
	            } else {
            		// A missing raw playlist gives an ERROR broadcast with STATUS only.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);									// filename, playlist_id
	            }

	        //--------------------------------------------------------------------------------------------------
	        } else if ("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.action.SAVE".equals(action)) {
	        	// savePlaylist sets SAVING itself too and sends the success or error broadcast.
	        	setStatus(PlaylistStatus.SAVING);
	            final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.PLAYLIST");
	            final String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.PlaylistManager.extra.FILENAME");
	            
	            savePlaylist(playlist, filename); 
	            
	        //--------------------------------------------------------------------------------------------------
	        } else if ("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.action.CANCEL".equals(action)) {
	        	// NOOP
	           	// actual cancel processing happens in onStartCommand
	        }
		}
	}

	
	/**
	 * Runs on the main thread before the intent joins the worker queue, so a CANCEL takes effect
	 * while another request is still running. It sets the flag, marks the current store and
	 * expander cancelled, and calls stopSelf. The intent is then still queued by super, where
	 * onHandleIntent treats CANCEL as a no-op.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
	        final String action = intent.getAction();
	        //--------------------------------------------------------------------------------------------------
	        if ("com.mivorio.dev2392.app217365.Podcast2998.PlaylistManager.action.CANCEL".equals(action)) {
	        	cancelled = true;
	    		if (store != null)
	    			store.state = TaskState.CANCELLED;
	    		if (expander != null)
	    			expander.cancel();
	    		stopSelf();
	    		
	        //--------------------------------------------------------------------------------------------------
	        } 
		}
	    return super.onStartCommand(intent, flags, startId);
	}
	

}
