/*
 * Keeps the episode screen's play controls, status line and seek bar in step with audio-service
 * broadcasts. State changes apply only when they come from player type 2 and the playlist's
 * current item is the track shown; otherwise the screen resets to a stopped look. Position updates
 * go both to the seek bar and to the cache's saved progress. A track change from the service loads
 * that track here.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3001_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast3001_Episode episode;

	public Podcast3001_Episode$AudioServiceReceiver(Podcast3001_Episode episode) {
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
			int playerType = intent.getIntExtra(
					"com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
			AudioItem currentItem = (AudioItem) intent
					.getParcelableExtra("com.mivorio.dev2392.app217365.extra.CURRENT_ITEM");
			// All five conditions must hold. A broadcast for another player type or another track,
			// or one with no CURRENT_ITEM, falls to the else branch, which shows stopped controls.
			if (playerType == 2
					&& episode.playlist != null
					&& currentItem != null
					&& episode.playlist.getCurrentIndex() == episode.trackIndex
					&& currentItem.isSameItem(episode.playlist.getCurrentItem())) {
				// valueOf throws if the STATE extra is null or is not a PlayerState constant name.
				PlayerState state = PlayerState.valueOf(stateName);
				episode.setPlayingControls(state == PlayerState.Playing);
				if (state == PlayerState.Playing) {
					episode.refreshPlaybackView();
					episode.stopTicker();
					// A cache status such as DOWNLOADED or STREAMING wins over PLAYING; PLAYING is
					// shown only when the cache reports NONE for this URL.
					episode.setStatus(episode.getStatusOrDefault(episode.getCurrentUrl(), CacheState.PLAYING));
				} else if (state == PlayerState.Paused) {
					episode.startTicker();
					episode.setStatus(CacheState.PAUSED);
				} else if (state == PlayerState.Stopped) {
					episode.resetProgress();
					episode.stopTicker();
					episode.setStatus(episode.getStatusOrDefault(episode.getCurrentUrl(), CacheState.STOPPED));
				} else if (state == PlayerState.Preparing) {
					episode.stopTicker();
					if (episode.playlist != null) {
						AudioItem item = episode.playlist.getItem(episode.trackIndex);
						if (item != null && item.isDownloadable()) {
							boolean cached = episode.audioCache == null ? false : episode.audioCache.isCached(item.getUri());
							if (!cached) {
								// Buffering text appears only for a downloadable item that is not
								// yet in the cache. With no bound cache, the item counts as
								// uncached.
								episode.setStatusText(episode.getString(R.string.buffering));
							}
						}
					}
				}
				if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
					episode.updateGotoItem();
				}
			} else {
				episode.resetProgress();
				episode.setPlayingControls(false);
				episode.stopTicker();
			}
		} else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
			// isCurrentTrack rejects null or empty names, so position updates without a FILE extra
			// are dropped.
			if (episode.isCurrentTrack(fileName)) {
				int position = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// The position extra goes into the seek bar unchanged, so it shares the scale
					// loadTrack gives the bar's max, which is the duration times 1000.
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatTime(position));
				}
				if (episode.audioCache != null) {
					episode.audioCache.setProgress(fileName, position);
				}
			}
		} else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Now-playing text is not shown on this screen
		} else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", -1);
			// The track is reloaded only on a different index, which avoids redrawing the track
			// already shown.
			if (trackIndex != episode.trackIndex) {
				episode.loadTrack(trackIndex);
			}
		} else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
			if (episode.audioService != null) {
				episode.setStatus(CacheState.ERROR);
			}
		}
	}

}
