/*
 * Receives audio player broadcasts and keeps the episode screen's play and pause buttons, seek
 * bar, blink ticker and status in step with playback. A state change is applied only when it comes
 * from player type 2, the playlist's current index is the shown track and the broadcast item is
 * the playlist's current item; any other state change resets the seek bar and shows the play
 * button. Position updates move the seek bar and are stored in the cache service, and a track
 * change switches the screen to the new index.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3005_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose fields and methods every branch uses; the receiver keeps no state of its
     * own.
     */
    final Podcast3005_Episode episode;

    public Podcast3005_Episode$AudioServiceReceiver(Podcast3005_Episode episode) {
        this.episode = episode;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
            // Defaults to 0 when absent, which fails the type 2 test below and lands in the reset
            // branch.
            int playerType = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev2392.app217365.extra.CURRENT_ITEM");
            if ((playerType == 2) && (episode.playlist != null) &&
                    (currentItem != null) && (episode.playlist.getCurrentIndex() == episode.trackIndex) &&
                    (currentItem.isSameItem(episode.playlist.getCurrentItem()))) {
                // Enum.valueOf throws NullPointerException for a missing STATE extra and
                // IllegalArgumentException for a name that is no PlayerState.
                PlayerState cacheState = PlayerState.valueOf(state);
                // Only Playing shows the pause button; every other state shows the play button.
                episode.setPlaybackButtons(cacheState == PlayerState.Playing);
                if (cacheState == PlayerState.Playing) {
                    episode.updateSeekBar();
                    episode.stopProgressTicker();
                    // resolveCacheState prefers the cache service's status for the file, e.g.
                    // DOWNLOADED, and uses PLAYING only when the cache reports NONE or is unbound.
                    episode.setStatus(episode.resolveCacheState(episode.getCurrentFile(), CacheState.PLAYING));
                } else if (cacheState == PlayerState.Paused) {
                    // The ticker runs only while paused; in the other states stopProgressTicker
                    // also makes the current-time view visible again.
                    episode.startProgressTicker();
                    episode.setStatus(CacheState.PAUSED);
                } else if (cacheState == PlayerState.Stopped) {
                    episode.resetSeekBar();
                    episode.stopProgressTicker();
                    episode.setStatus(episode.resolveCacheState(episode.getCurrentFile(), CacheState.STOPPED));
                } else if (cacheState == PlayerState.Preparing) {
                    episode.stopProgressTicker();
                    if (episode.playlist != null) {
                        AudioItem item = episode.playlist.getItem(episode.trackIndex);
                        // Buffering text appears only for a downloadable item that is not yet in
                        // the cache.
                        if ((item != null) && (item.isDownloadable()) &&  !(episode.audioCacheService != null && episode.audioCacheService.isCached(item.getUri())) ) {
                            episode.setStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }
                // The go-to-current-track menu item is refreshed only when playback starts.
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                    episode.updateGotoItem();
                }
            } else {
                // A state change for another player type, playlist or track leaves this screen
                // looking stopped.
                episode.resetSeekBar();
                episode.setPlaybackButtons(false);
                episode.stopProgressTicker();
            }
        } else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
            // isCurrentFile rejects null and empty names, so a broadcast without FILE is ignored.
            if (episode.isCurrentFile(file)) {
                int position = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    // Position is in milliseconds, the same unit as the seek bar max of 1000 times
                    // the item's duration in seconds set in showTrack.
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatTime(position));
                }
                // Stored so refreshProgress can put the seek bar back at this point when the track
                // is shown again.
                if (episode.audioCacheService != null)
                    episode.audioCacheService.setProgress(file, position);
            }
        } else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // now-playing text changes are not shown on this screen
        } else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
            // Only an index different from the shown one reloads the screen.
            int trackIndex = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", -1);
            if (trackIndex != episode.trackIndex)
                episode.showTrack(trackIndex);
        } else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
            // The error status is shown only while the audio service is bound.
            if (episode.audioService != null)
                episode.setStatus(CacheState.ERROR);
        }
    }
}
