/*
 * Turns broadcasts from the audio playback service into updates on the episode screen: player
 * state, seek position, track changes and errors. State changes are applied only when they
 * describe the track this screen shows; in every other case the controls fall back to a stopped
 * look. Position updates are also written to the cache service per URI, so a later showTrack can
 * restore them.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2998_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast2998_Episode episode;

    public Podcast2998_Episode$AudioServiceReceiver(Podcast2998_Episode episode) {
        super();
        this.episode = episode;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
            String str = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
            int intExtra = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
            AudioItem audioItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev2392.app217365.extra.CURRENT_ITEM");
            // All four must hold: a playlist, player type 2, an item in the broadcast, and the
            // playlist's current index equal to the shown track. A failed check, or an item that
            // is not the same one, falls through to the reset below.
            if (this.episode.playlist != null && intExtra == 2 && audioItem != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) {
                boolean sameItem = audioItem.isSameItem(this.episode.playlist.getCurrentItem());
                if (sameItem) {
                    PlayerState valueOf = PlayerState.valueOf(str);
                    this.episode.updatePlayerState(valueOf);
                    // Playing also refreshes the go-to-current-track menu entry; both paths return
                    // so the reset below is skipped.
                    boolean isPlaying = PlayerState.valueOf(str) == PlayerState.Playing;
                    if (isPlaying) {
                        this.episode.updateGotoItemVisibility();
                        return;
                    }
                    return;
                }
            }
            // Reached for broadcasts about another player or track: the seek bar and clock go to
            // zero, play is shown instead of pause and blinking stops.
            this.episode.resetProgress();
            this.episode.updatePlayPauseButtons(false);
            this.episode.stopBlinking();
        } else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
            if (this.episode.isCurrentItem(url)) {
                int intExtra2 = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
                if (this.episode.getSeekBar() != null) {
                    // The position is in the seek bar's own units, the ones updateSeekBar takes
                    // from the service's duration.
                    this.episode.seekBar.setProgress(intExtra2);
                    this.episode.setCurrentTime(TimeFormatter.formatTime(intExtra2));
                }
                if (this.episode.cacheService != null) {
                    // Storing the position per URI lets updateCachedProgress and updateSeekBar
                    // restore it when this item is shown while not playing.
                    this.episode.cacheService.setProgress(url, intExtra2);
                }
            }
        } else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // The now-playing text is not shown on this screen.
        } else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
            int intExtra3 = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", -1);
            // A missing index extra gives -1, which is still passed to showTrack unless the
            // screen's currentTrack is also -1.
            if (intExtra3 != this.episode.currentTrack) {
                this.episode.showTrack(intExtra3);
            }
        } else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action) && this.episode.audioService != null) {
            // The error is reported only while the audio service is bound.
            this.episode.showCacheStatus(CacheState.ERROR);
        }
    }
}
