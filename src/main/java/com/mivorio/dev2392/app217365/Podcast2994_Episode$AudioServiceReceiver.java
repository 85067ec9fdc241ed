/*
 * Keeps the episode screen's player controls in step with broadcasts from the audio service.
 * Playback state, seek position, track changes and errors each arrive as their own action. The
 * receiver checks that an event concerns the shown track before it touches the seek bar, buttons
 * or status text, and copies position updates into the cache service so the saved resume point
 * follows playback. Like the other receivers it holds only a reference to the activity and is
 * registered in onStart and removed in onStop.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2994_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast2994_Episode activity;

	public Podcast2994_Episode$AudioServiceReceiver(Podcast2994_Episode activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
			var state_id = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
			var player_type = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
			// A missing PLAYER_TYPE reads as 0, which never passes the check below, so the
			// controls are reset instead.
			AudioItem current_item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev2392.app217365.extra.CURRENT_ITEM");
			// State changes are applied only from player type 2, when the playlist's current index
			// is the shown track and the item matches the playlist's current item. Otherwise the
			// controls are reset to a stopped look.
			if (player_type == 2 && this.activity.playlist != null && current_item != null && this.activity.playlist.getCurrentIndex() == this.activity.trackIndex) {
				var first_item = this.activity.playlist.getCurrentItem();
				// Even with a matching index, the broadcast item must be the same as the
				// playlist's current item before its state is applied.
				if (current_item.isSameItem(first_item)) {
					// PlayerState.valueOf throws for a null or unknown name, so the service must
					// send an exact constant name here.
					var state = PlayerState.valueOf(state_id);
					this.activity.updatePlayerState(state);
					if (state == PlayerState.Playing) {
						// Only Playing refreshes the go-to-current menu item; updatePlayerState
						// has already set buttons and status for every state.
						this.activity.updatePlaybackMenu();
					} else {
					}
				} else {
					this.activity.resetSeekBar();
					this.activity.updateButtons(false);
					this.activity.stopProgressAnimation();
				}
			} else {
				this.activity.resetSeekBar();
				this.activity.updateButtons(false);
				this.activity.stopProgressAnimation();
			}
		} else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
			var filename = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
			if (this.activity.isCurrentFile(filename)) {
				// The position defaults to 0 when the extra is missing; it goes both to the seek
				// bar and, through setProgress, to the cache service, which updateProgressFor and
				// playTrack later read back.
				var seek_position = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
				if (this.activity.getSeekBar() != null) {
					this.activity.seekBar.setProgress(seek_position);
					this.activity.showCurrentTime(TimeFormatter.formatTime(seek_position));
				} else {
				}
				if (this.activity.cacheService != null) {
					this.activity.cacheService.setProgress(filename, seek_position);
				} else {
				}
			} else {
			}
		} else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		} else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
			var track_index = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", -1);
			// Only a different index redraws the screen; a missing extra reads as -1.
			if (track_index != this.activity.trackIndex) {
				this.activity.showTrack(track_index);
			} else {
			}
		} else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action) && this.activity.audioService != null) {
			this.activity.updateStatus(CacheState.ERROR);
		} else {
		}
	}
}
