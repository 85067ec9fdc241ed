/*
 * Reacts to broadcasts from the audio player service for one Podcast2997_Episode activity, which
 * registers it in onStart and unregisters it in onStop. STATE_CHANGED drives the play and pause
 * buttons, the blinking time display and the status text, but only when the player is of type 2
 * and is on the very track this screen shows; otherwise the screen is reset to look stopped.
 * POSITION_CHANGED moves the seek bar and stores the position per URL in the cache service.
 * TRACK_CHANGED makes the screen follow the player to another track.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2997_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast2997_Episode episode;

    public Podcast2997_Episode$AudioServiceReceiver( Podcast2997_Episode activity ) {
        super();
        episode = activity;
    }

    @Override 
    public void onReceive( Context context, Intent intent ) {
    	String action = intent.getAction();
    	if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
    		String stateText = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
    		int playerType = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
    		AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev2392.app217365.extra.CURRENT_ITEM");
			// Every condition must hold: player type 2, a playlist, a current item in the
			// broadcast, the playlist's current index equal to the shown track, and that item
			// being the same as the playlist's current item.
			if (playerType == 2
					&& episode.playlist != null && currentItem != null
					&& episode.playlist.getCurrentIndex() == episode.currentTrackIndex
					&& currentItem.isSameItem(episode.playlist.getCurrentItem())) {
				// STATE must name a PlayerState constant; valueOf throws IllegalArgumentException
				// for other text and NullPointerException when the extra is missing.
				PlayerState state = PlayerState.valueOf(stateText);
                episode.updateControls(state == PlayerState.Playing);
				if (state == PlayerState.Playing) {
					episode.syncPlayback();
					episode.stopBlinking();
	    			// resolveStatus prefers the state stored in the cache service, so a cached
	    			// STREAMING status is shown instead of PLAYING; PLAYING appears only when the
	    			// cache reports NONE or is not bound.
	    			episode.updateStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheState.PLAYING));
				} else if (state == PlayerState.Paused) {
					// Paused starts the repeating blink task, while Playing, Stopped and Preparing
					// stop it.
					episode.startBlinking();
				
					episode.updateStatus(CacheState.PAUSED);
				} else if (state == PlayerState.Stopped) {
					episode.resetProgress();
					episode.stopBlinking();
					episode.updateStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheState.STOPPED));
				} else if (state == PlayerState.Preparing) {
					episode.stopBlinking();
					if (episode.playlist != null) {
						AudioItem item =  episode.playlist.getItem(episode.currentTrackIndex);
						// Buffering is shown only for a downloadable item that is not already
						// cached, or whenever the cache service is not bound.
						if (item != null && item.isDownloadable() && (episode.cacheService == null || !episode.cacheService.isCached(item.getUri()))) {
    		            	episode.setStatusText(episode.getString(R.string.buffering));
						}
					}
				}
		    	// The goto-current-track menu item is refreshed only once the player is actually
		    	// playing.
		    	if (PlayerState.valueOf(stateText) == PlayerState.Playing) {
				    episode.updateGotoItem();
		    	}
			} else {
				// A broadcast about another player type, playlist or track shows this screen as
				// stopped: seek bar at 0, play button visible, blinking off.
				episode.resetProgress();
                episode.updateControls(false);
				episode.stopBlinking();
			}
    	} else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
        	String fromUri = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
			if (episode.isCurrentEpisode(fromUri)) {
        		int seekPos = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
		    	if (episode.getSeekBar() != null) {
					// getSeekBar has just filled the seekBar field if it was null, so the field is
					// used directly.
					episode.seekBar.setProgress(seekPos);
		        	episode.setCurrentTime(TimeFormatter.formatTime(seekPos));
		    	}
		    	if (episode.cacheService != null) {
		    		// The position is stored per URL even when the seek bar is missing, so
		    		// restoreProgress and syncPlayback can show it later.
		    		episode.cacheService.setProgress(fromUri, seekPos);
		    	}
			}
    	} else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    	} else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
    		int trackIndex = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", -1);
			// Only a different track is shown, so repeated broadcasts for the current track do not
			// redraw the screen.
			if (trackIndex != episode.currentTrackIndex) {
        		episode.showTrack(trackIndex);
			}
    	} else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
			// An error from the player is reflected only while the audio service is bound.
			if (episode.audioService != null) {
				episode.updateStatus(CacheState.ERROR);
			}
    	}
	}
}
