/*
 * Passes audio service broadcasts on to the episode screen. A state change is applied only when
 * all of these hold: it comes from player type 2, it carries a current item, and the episode's
 * playlist has the shown track as its current index with the same item. Any other state change
 * resets the seek bar, shows the play button and stops the blinking time. Position updates for the
 * shown file move the seek bar and time label and are stored in the cache service. A track change
 * to a different index redraws the screen for that track.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2999_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast2999_Episode episode;
	
	public Podcast2999_Episode$AudioServiceReceiver(Podcast2999_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev2392.app217365.extra.CURRENT_ITEM");
			
			// If any one of these conditions fails, the broadcast is treated as belonging to
			// another player or track.
			if (playerType == 2 
					&& this.episode.playlist != null
					&& currentItem != null
					&& this.episode.playlist.getCurrentIndex() == this.episode.trackIndex
					&& currentItem.isSameItem(this.episode.playlist.getCurrentItem())) {
				// STATE must name a PlayerState constant, because valueOf throws on null or on any
				// other text.
				PlayerState playerState = PlayerState.valueOf(state);
				this.episode.updatePlayerState(playerState);
				if (PlayerState.valueOf(state) == PlayerState.Playing) {
					this.episode.updateMenuItems();
				}
			} else {
				this.episode.resetProgress();
				this.episode.updateButtons(false);
				this.episode.showBuffering();
			}
		} else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
    		String file = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
    		if (this.episode.isCurrentFile(file)) {
	    		// Positions use the seek bar's scale, whose max showTrack sets to the duration
	    		// times 1000.
	    		int seekPosition = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
	    		// getSeekBar looks the view up on first use, and the field it fills is then read
	    		// directly.
	    		if (this.episode.getSeekBar() != null) {
					this.episode.seekBar.setProgress(seekPosition);
					String time = TimeFormatter.formatTime(seekPosition);
					this.episode.showCurrentTime(time);
				}
	    		if (this.episode.cacheService != null)
	    			this.episode.cacheService.setProgress(file, seekPosition);
    		}
		} else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// nothing to update
		} else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
			// get index and as long as it's different refresh
			int newTrackIndex = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", -1);
			// Equal indexes are skipped, so the screen is not redrawn for the track it already
			// shows.
			if (newTrackIndex != this.episode.trackIndex) {
				this.episode.showTrack(newTrackIndex);
			}
		} else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
			// This broadcast carries no URI, so it is not matched to a track. The ERROR status is
			// shown only while an audio service is bound.
			if (this.episode.audioService != null) {
				this.episode.updateStatus(CacheState.ERROR);
			}
		}
	}
}
