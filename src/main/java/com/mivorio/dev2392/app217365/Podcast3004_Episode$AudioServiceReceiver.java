/*
 * Turns audio-service broadcasts into updates of the episode screen's play and pause buttons, seek
 * bar, time labels and status text. A state change is trusted only when it comes from player type
 * 2 and the playlist's current index and item match the track on screen. Any other state change
 * resets the controls. Position changes move the seek bar and store the position in the cache
 * service. A track change to a different index reloads the screen through loadTrack. The per-state
 * handling repeats the branch at the end of loadTrack, so the two must change together.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3004_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity this receiver updates. The activity registers the receiver in onStart and
     * unregisters it in onStop.
     */
    final Podcast3004_Episode episode;

    public Podcast3004_Episode$AudioServiceReceiver(Podcast3004_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED"
                .equals(action)) {
            final String stateName = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
            final int playerType = intent
                    .getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE",
                            0);
            AudioItem item = intent.getParcelableExtra("com.mivorio.dev2392.app217365.extra.CURRENT_ITEM");
            // All four conditions must hold. Example: the screen shows track 3, the playlist's
            // current index is 3, and the broadcast item is the same as the playlist's current
            // item, so the state is applied. If the service is on track 4, the else branch resets
            // progress and shows the play button.
            boolean isValid = (playerType == 2 && episode.playlist != null
                    && item != null
                    && episode.playlist.getCurrentIndex() == episode.currentTrack && item
                        .isSameItem(
                                episode.playlist.getCurrentItem()));
            if (isValid) {
                // A STATE extra that is missing or unknown makes valueOf throw, so the service
                // must send a PlayerState constant name.
                PlayerState state = PlayerState.valueOf(stateName);
                episode.setPlayButtonState(state == PlayerState.Playing);
                switch (state) {
                    case Playing:
                        episode.updateProgress();
                        episode.stopBlinking();
                        // resolveStatus prefers any cache status other than NONE. A downloaded or
                        // streaming file therefore keeps its cache label instead of a plain
                        // PLAYING.
                        episode.updateStatusText(episode.resolveStatus(episode.getCurrentFile(),
                                                CacheState.PLAYING));
                        break;
                    case Paused:
                        episode.startBlinking();
                        episode.updateStatusText(CacheState.PAUSED);
                        break;
                    case Stopped:
                        episode.resetProgress();
                        episode.stopBlinking();
                        episode.updateStatusText(episode.resolveStatus(episode.getCurrentFile(),
                                CacheState.STOPPED));
                        break;
                    // "Buffering" appears only for a downloadable item that the cache does not
                    // hold, or when the cache service is unbound. Local or cached files prepare
                    // without that message.
                    case Preparing:
                        episode.stopBlinking();
                        if (episode.playlist != null) {
                            final AudioItem current = episode.playlist
                                    .getItem(episode.currentTrack);
                            if (current != null
                                    && current.isDownloadable()
                                    && (episode.audioCacheService == null
                                            || !episode.audioCacheService
                                                    .isCached(current.getUri())))
                                episode.showStatus(episode
                                        .getString(R.string.buffering));
                        }
                        break;
                }
                // Once playback runs, the goto-current-track menu item is re-evaluated, since the
                // playing index may now differ from the one shown.
                if (PlayerState.valueOf(stateName) == PlayerState.Playing)
                    episode.updateGotoItem();
            } else {
                episode.resetProgress();
                episode.setPlayButtonState(false);
                episode.stopBlinking();
            }
        } else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED"
                .equals(action)) {
            final String file = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
            // isCurrentFile rejects null and empty names, so position broadcasts without a FILE
            // extra are ignored.
            if (episode.isCurrentFile(file)) {
                final int newPosition = intent.getIntExtra(
                        "com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
                // getSeekBar caches the view in the seekBar field, which is why the field is used
                // directly after this check.
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(newPosition);
                    episode.setCurrentTime(TimeFormatter
                            .formatTime(newPosition));
                }
                // The position is stored per file so that updateCacheProgress can restore it when
                // the episode is shown again.
                if (episode.audioCacheService != null)
                    episode.audioCacheService.setProgress(file, newPosition);
            }
        } else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action)) {
            // now-playing text is not shown on this screen
        } else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED"
                .equals(action)) {
            // The index defaults to -1 when the extra is missing. loadTrack leaves the screen
            // unchanged when there is no playlist or no item at that index.
            final int trackIndex = intent.getIntExtra(
                    "com.mivorio.dev2392.app217365.extra.TRACK_INDEX", -1);
            if (trackIndex != episode.currentTrack)
                episode.loadTrack(trackIndex);
        } else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
            // Errors are shown only while the audio service is bound.
            if (episode.audioService != null) {
                episode.updateStatusText(CacheState.ERROR);
            }
        }
    }
}
