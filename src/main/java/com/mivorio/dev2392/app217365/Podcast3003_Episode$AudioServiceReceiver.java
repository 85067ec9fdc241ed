/*
 * Receives the audio service's broadcasts for one episode screen and uses them to drive that
 * screen's player buttons, status line and progress. onReceive dispatches on the action. A state
 * change updates the buttons, the status and the paused-state timer. A position change moves the
 * seek bar and records the position in the cache service. A track change loads the new index, and
 * an error shows the error status. It reads and writes the activity's package-visible fields
 * directly, so it relies on the activity having registered it in onStart and not yet unregistered
 * it in onStop.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3003_Episode$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose views and service references every branch reads and updates; it is set
	 * once in the constructor.
	 */
	final Podcast3003_Episode episode;
	
	public Podcast3003_Episode$AudioServiceReceiver(Podcast3003_Episode activity) {
		episode = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev2392.app217365.extra.CURRENT_ITEM");
            // The state is applied only when it comes from player type 2, the value the episode
            // screen puts in its PLAY intents, and only when the playlist's current index and item
            // both match the track this screen shows. Any other state change falls to the else
            // branch and resets the screen to a stopped look.
            if (playerType == 2 
                    && episode.playlist != null
                    && currentItem != null
                    && episode.playlist.getCurrentIndex() == episode.currentTrack
                    && currentItem.isSameItem(episode.playlist.getCurrentItem()))
            {
	        	// state must be the exact name of a PlayerState constant, because Enum.valueOf
	        	// throws on a null or unknown name.
	        	PlayerState playerState = PlayerState.valueOf(state);
	    		episode.showPlayPauseButtons(playerState == PlayerState.Playing);
	        	if (playerState == PlayerState.Playing) { 
	        		episode.refreshPlaybackUi();
	        		episode.stopBlinking();

	        		// A cache status other than NONE, such as DOWNLOADED, is shown instead of the
	        		// plain PLAYING label; see resolveStatus.
	        		CacheState cacheState = episode.resolveStatus(episode.getCurrentItemUrl(), CacheState.PLAYING);
	        		episode.showStatus(cacheState);
	        	} else if (playerState == PlayerState.Paused) {
	        		// Paused starts the activity's repeating progress timer, while Playing,
	        		// Stopped and Preparing stop it.
	        		episode.startBlinking();
	        		episode.showStatus(CacheState.PAUSED);
	        	} else if (playerState == PlayerState.Stopped) {
	        		// Reset progress
	        		episode.resetProgress();
	        		
	        		episode.stopBlinking();
	        		
					CacheState cacheState = episode.resolveStatus(episode.getCurrentItemUrl(), CacheState.STOPPED);
	        		episode.showStatus(cacheState);
	        	} else if (playerState == PlayerState.Preparing) {
	        		episode.stopBlinking();
	        		
					if (episode.playlist != null)
					{
						AudioItem cacheItem = episode.playlist.getItem(episode.currentTrack);
						if (cacheItem != null && cacheItem.isDownloadable())
						{
							// Buffering is shown only for downloadable items that are not in the
							// cache. While the cache service is unbound, the item counts as
							// uncached.
							if (episode.cacheService == null || !episode.cacheService.isCached(cacheItem.getUri()))
							{
								episode.setStatusMessage(episode.getString(R.string.buffering));
							}
						}
					}
	        	}
	
				// Re-evaluates the go-to-current-track menu item now that this track is playing.
				if (PlayerState.valueOf(state) == PlayerState.Playing)
				{
					episode.updateGotoTrackItem();
				}
            }
            else
            {
            	// Reset progress
        		episode.resetProgress();
        		
        		episode.showPlayPauseButtons(false);
        		
        		episode.stopBlinking();
            }
		} else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
			// Positions reported for other files are ignored, so the service playing another track
			// cannot move this screen's seek bar.
			if (episode.isCurrentTrack(fileName))
            {
                int position = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null)
                {
                	episode.seekBar.setProgress(position);
                	episode.setCurrentTime(TimeFormatter.formatTime(position));
                }
        		if (episode.cacheService != null)
        		{
           			// Stored per file so that restorePosition and refreshPlaybackUi can put the
           			// seek bar back when the screen is shown again.
           			episode.cacheService.setProgress(fileName, position);
        		}
            }
		} else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to update
		} else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing index arrives as -1 and is passed to loadTrack like any other index,
			// unless the screen is already at -1.
			int newIndex = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", -1);
			if (newIndex != episode.currentTrack) {
				episode.loadTrack(newIndex);
			}
        } else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)
                && episode.audioService != null) {
            episode.showStatus(CacheState.ERROR);
        }
    }
}
