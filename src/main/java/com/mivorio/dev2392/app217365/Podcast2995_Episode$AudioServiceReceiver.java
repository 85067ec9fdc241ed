/*
 * Turns player service broadcasts into the episode screen's play and pause buttons, seek bar, time
 * text and status. A STATE_CHANGED broadcast acts only when it comes from player type 2 and the
 * episode's playlist is on the shown track and holds the same item as the broadcast. Otherwise the
 * screen is reset to a not-playing look. POSITION_CHANGED moves the seek bar and stores the
 * position in the cache service, TRACK_CHANGED redraws a different track, and ERROR sets the error
 * status.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2995_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast2995_Episode episode;

    public Podcast2995_Episode$AudioServiceReceiver(Podcast2995_Episode episode) {
        this.episode = episode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
            final String stateName = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
            // The default of 0 means a broadcast without a player type never matches the value 2
            // tested below.
            final int playerType = intent.getIntExtra(
                    "com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
            final AudioItem currentItem = (AudioItem) intent
                    .getParcelableExtra("com.mivorio.dev2392.app217365.extra.CURRENT_ITEM");

            boolean found = false;

            // The checks run in order, and each one short-circuits the rest. The playlist must
            // exist and its current index must equal trackIndex before the items are compared, so
            // a state change for another track of the same playlist counts as not found.
            if (playerType == 2 && episode.playlist != null
                    && currentItem != null
                    && episode.playlist.getCurrentIndex() == episode.trackIndex) {
                found = currentItem.isSameItem(episode.playlist.getCurrentItem());
            }

            if (found) {
                // PlayerState.valueOf throws when stateName is null or names no constant. The
                // found path assumes the service always sends a valid state.
                final PlayerState state = PlayerState.valueOf(stateName);

                episode.updatePlayButtons(state == PlayerState.Playing);

                if (state == PlayerState.Playing) {
                    episode.updatePlaybackUi();

                    episode.stopBlinking();

                    // resolveStatus keeps a state the cache already knows, such as DOWNLOADED, and
                    // falls back to PLAYING only when the cache reports NONE or is unbound.
                    episode.setStatus(episode.resolveStatus(episode.getCurrentUri(),
                            CacheState.PLAYING));
                } else if (state == PlayerState.Paused) {
                    // While paused, bufferingIndicator blinks the current time. Every other state
                    // calls stopBlinking, which leaves the time visible.
                    episode.startBlinking();

                    episode.setStatus(CacheState.PAUSED);
                } else if (state == PlayerState.Stopped) {
                    episode.resetSeekBar();

                    episode.stopBlinking();

                    episode.setStatus(episode.resolveStatus(episode.getCurrentUri(),
                            CacheState.STOPPED));
                } else if (state == PlayerState.Preparing) {
                    episode.stopBlinking();

                    if (episode.playlist != null) {
                        // Show "Buffering" instead of "Preparing" for podcast episodes
                        final AudioItem currentItem1 = episode.playlist.getItem(episode.trackIndex);

                        // "Buffering" is shown only for a downloadable item that is not cached,
                        // which is the streaming case. Local or cached items keep their previous
                        // status while preparing.
                        if (currentItem1 != null
                                && currentItem1.isDownloadable()
                                && (episode.cacheService == null || !episode.cacheService.isCached(currentItem1.getUri()))) {
                            episode.setStatusMessage(episode.getString(R.string.buffering));
                        }
                    }
                }

                if (PlayerState.valueOf(stateName) == PlayerState.Playing) {
                    episode.updateGotoItem();
                }
            } else {
                // For any other track or player, the seek bar returns to 0, the play button is
                // shown and blinking stops.
                episode.resetSeekBar();

                episode.updatePlayButtons(false);

                episode.stopBlinking();
            }
        } else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
            final String positionFile = intent
                    .getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");

            // isCurrentTrack rejects a null or empty FILE extra, so position updates without a
            // track name are dropped.
            if (episode.isCurrentTrack(positionFile)) {
                final int position = intent.getIntExtra(
                        "com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);

                // getSeekBar looks the view up if needed. The position is also shown as text. The
                // cache progress is written even when no seek bar exists, so the position can be
                // restored later.
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(position);

                    episode.setCurrentTime(TimeFormatter.formatTime(position));
                }

                if (episode.cacheService != null) {
                    episode.cacheService.setProgress(positionFile, position);
                }
            }
        } else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action)) {
            // Nothing to update for the now playing text
        } else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
            final int newIndex = intent
                    .getIntExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", -1);

            // The track is redrawn only when the index differs, so repeated broadcasts for the
            // shown track do not redraw the screen.
            if (newIndex != episode.trackIndex) {
                episode.showTrack(newIndex);
            }
        } else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action)) {
            // The error status is shown only while the audio service is bound. The broadcast is
            // not checked against the shown track.
            if (episode.audioService != null) {
                episode.setStatus(CacheState.ERROR);
            }
        }
    }
}
