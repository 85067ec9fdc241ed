/*
 * Turns playback service broadcasts into updates on the episode screen. STATE_CHANGED applies the
 * new player state only when three things hold: the broadcast is for this screen's player type,
 * the episode's playlist points at the shown track, and the broadcast item is that playlist's
 * current item. Any other STATE_CHANGED resets the controls. POSITION_CHANGED moves the seek bar
 * and stores the position in the cache service. TRACK_CHANGED switches the shown track, and ERROR
 * shows the error status. NOW_PLAYING_TEXT_CHANGED is in the filter but is deliberately skipped.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3002_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast3002_Episode episode;

	public Podcast3002_Episode$AudioServiceReceiver(Podcast3002_Episode episode) {
		super();
		this.episode = episode;
	}

	public void onReceive( Context context, Intent intent ) {

		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
			String stateText = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
			// A missing player type reads as 0 and so always takes the reset branch.
			int playerType = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev2392.app217365.extra.CURRENT_ITEM");
			if (playerType == 2 && episode.playlist != null && currentItem != null && (episode.playlist.getCurrentIndex() == episode.currentTrack && currentItem.isSameItem(episode.playlist.getCurrentItem()))) {
				// valueOf throws if the STATE extra is missing or is not a PlayerState constant
				// name.
				episode.onPlayerStateChanged(PlayerState.valueOf(stateText));

				if (PlayerState.valueOf(stateText) == PlayerState.Playing) {
					episode.updateCurrentTrackMenu();
				}

			} else {

				// State changes for another track or player clear progress and show the play
				// button, so this screen never shows another item's progress as its own.
				episode.resetProgress();
				episode.setPlayPauseVisible(false);
				episode.stopBlinking();
			}
		} else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
			String positionFile = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
			if (episode.isCurrentFile(positionFile)) {
				int seekPos = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// getSeekBar has just stored the view in the field, so the field can be used
					// directly here.
					episode.seekBar.setProgress(seekPos);
					episode.setCurrentTime(TimeFormatter.formatTime(seekPos));
				}

				if (episode.cacheService != null) {
					// The position is stored per file, which lets restoreSeekPosition and
					// updateSeekBar put the bar back when the track is shown again.
					episode.cacheService.setProgress(positionFile, seekPos);
				}

			}
		} else if (!"com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
				int trackIndex = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", -1);
				// The track is redrawn only when the service moved to a different index than the
				// one shown.
				if (trackIndex != episode.currentTrack) {
					episode.showTrack(trackIndex);
				}
			} else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
				// The error status is shown only while the playback service is bound.
				if (episode.audioService != null) {
					episode.showStatus(CacheState.ERROR);
				}
			}
		}

	}
}
