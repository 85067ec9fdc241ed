/*
 * Reacts to broadcasts from the audio cache service for one Podcast2997_Episode activity, which
 * registers it in onStart with a filter listing these actions and unregisters it in onStop. Most
 * branches first check that the broadcast concerns the episode on screen by comparing the FROM_URI
 * or FILE extra with getCurrentUrl; LOADED instead checks the cache file name. A matching branch
 * then updates the status line, the download progress bar and the menu items through the
 * activity's package-private fields and methods. When a finished or already cached download
 * carries the AUTOPLAY extra, playback starts through startAudioService, and the new state and
 * position are written back to the cache service.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast2997_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and service references every branch reads and writes; the receiver only
     * lives between the activity's onStart and onStop.
     */
    final Podcast2997_Episode episode;

    public Podcast2997_Episode$AudioCacheServiceReceiver( Podcast2997_Episode activity ) {
        super();
        episode = activity;
    }

    @Override 
    public void onReceive( Context context, Intent intent ) {
    	String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED".equals(action)) {
    		String filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
    		// Only the file name that onStop passes to saveCache triggers a menu refresh;
    		// broadcasts about other cache files are ignored.
    		if (filename != null && filename.equals("Podcast2997_cache.dat")) {
    			episode.updateMenuItems();
    		}
    	} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        	String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			// Broadcasts about other episodes are ignored; an empty URI never matches, and
			// getCurrentUrl returns an empty string when no track is shown.
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
				episode.updateMenuItems();
			}
    	} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED".equals(action)
    			|| "com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        	String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
		    	// The progress bar is found lazily and kept in the activity field so later
		    	// broadcasts reuse it; it may be missing from the layout, hence the second null
		    	// check.
		    	if (episode.downloadProgress == null) {
		    		episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		    	}
			    if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);				
			    }
			    episode.updateMenuItems();
    			// AUTOPLAY defaults to false, so a broadcast without the extra only marks the
    			// episode as DOWNLOADED.
    			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false);
    			if (autoplay) {
					Intent playIntent = new Intent("com.mivorio.dev2392.app217365.audio.action.PLAY");
					episode.updateStatus(CacheState.PLAYING);
			        if (episode.cacheService != null && episode.playlist != null) {
							// Position is -1 when the audio service is not bound; then only
							// setStatus is called, with no position.
							int position = 
									episode.audioService != null ? episode.audioService.getPosition() : -1;
							if (position != -1) {
								episode.cacheService.setProgressAndStatus(fromUri, position, CacheState.PLAYING);
							} else {
								episode.cacheService.setStatus(fromUri, CacheState.PLAYING);
							}
			        }
					// The PLAY intent names the track shown on screen and player type 2, the same
					// type the audio receiver requires before it reacts to STATE_CHANGED.
					playIntent.putExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", episode.currentTrackIndex);
					playIntent.putExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 2);
					episode.startAudioService(playIntent);
    			} else {
	    			episode.updateStatus(CacheState.DOWNLOADED);
			        if (episode.cacheService != null && episode.playlist != null) {
							int position = 
									episode.audioService != null ? episode.audioService.getPosition() : -1;
							if (position != -1) {
								episode.cacheService.setProgressAndStatus(fromUri, position, CacheState.DOWNLOADED);
							} else {
								episode.cacheService.setStatus(fromUri, CacheState.DOWNLOADED);
							}
			        }
    			}
    		}
    	} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED".equals(action)) {
        	String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
		    	// The deletion notice replaces the status text only for a while, and only when the
		    	// handler exists.
		    	episode.setStatusText(context.getString(R.string.status_deleted));
		    	if (episode.handler != null) {
		    		// Return to the current status after a delay.
		    		episode.handler.postDelayed(new EpisodeStateRefreshRunnable(this), 4500);
		    	}
		    	// The toast is shown whether or not the delayed refresh could be posted.
		    	Toast.makeText(episode, 
	    				context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
    	} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED".equals(action)) {
        	String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
    			episode.updateStatus(CacheState.CANCELLED);
    			episode.updateMenuItems();
			}
    	} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR".equals(action)) {
        	String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUrl())) {
    			String errorMessage = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE");
		    	// A non-empty message from the service is shown verbatim after "Error: ";
		    	// otherwise the generic ERROR label of CacheState is used.
		    	if (errorMessage != null && errorMessage.length() > 0) {
			    	episode.setStatusText("Error: " + errorMessage);
		    	} else {
	    			episode.updateStatus(CacheState.ERROR);
		    	}
    			episode.updateMenuItems();
			}
    	} else if ("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
    		String fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
			// STATUS_CHANGE carries the URL in the FILE extra rather than FROM_URI, and the new
			// state as the name of a CacheState constant.
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
        		String statusText = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATUS");
        		if (statusText != null) {
			    	// The STATUS text must be exactly a CacheState constant name; valueOf throws
			    	// IllegalArgumentException for any other text.
			    	CacheState status = CacheState.valueOf(statusText);
	    			episode.updateStatus(status);
	    			episode.updateMenuItems();
        		}
			}
    	}
	}
}
