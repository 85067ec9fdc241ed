/*
 * Mirrors the audio service's playback broadcasts onto the episode screen that created it.
 * STATE_CHANGED drives the play and pause buttons, the time indicator and the status line, but
 * only when the broadcast concerns this screen's player type, playlist position and item; any
 * other state change puts the screen back into its idle look. POSITION_CHANGED moves the seek bar
 * and also writes the position into the cache service, where syncPlaybackUi and
 * updateCacheProgress read it back later. TRACK_CHANGED switches the screen to the service's new
 * track.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

   /**
    * Listens to state changes and position changes on the AudioService.
    */
   public class Podcast2996_Episode$AudioServiceReceiver extends BroadcastReceiver {
        final Podcast2996_Episode episode;

        public Podcast2996_Episode$AudioServiceReceiver(Podcast2996_Episode episode) {
         this.episode = episode;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if ("com.mivorio.dev2392.app217365.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.STATE");
            // Type 2 is the value the screen puts into every PLAY intent it sends; a missing extra
            // gives 0, which never counts as ours.
            int playerType = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev2392.app217365.extra.CURRENT_ITEM");
            // Is this ours?
            if (playerType == 2 && episode.playlist != null && currentItem != null
                    && episode.playlist.getCurrentIndex() == episode.trackIndex
                    && currentItem.isSameItem(episode.playlist.getCurrentItem())) {
                  // Yes
                  PlayerState playerState = PlayerState.valueOf(state);
                  // The play and pause buttons follow only the Playing state; Paused, Stopped and
                  // Preparing all show the play button.
                  boolean isPlaying = playerState == PlayerState.Playing;
                  episode.updatePlayButtons(isPlaying);
                  if (playerState == PlayerState.Playing) {
                     episode.syncPlaybackUi();
                     episode.showStartIndicator();
                     // resolveStatus prefers the cache service's own state, such as DOWNLOADED,
                     // and falls back to PLAYING when the service reports NONE or is unbound.
                     CacheState status = episode.resolveStatus(episode.getCurrentUrl(), CacheState.PLAYING);
                     episode.setStatus(status);
                  } else if (playerState == PlayerState.Paused) {
                     // Paused starts the repeating indicator task on the current-time text; the
                     // other states stop it through showStartIndicator.
                     episode.showPauseIndicator();
                     episode.setStatus(CacheState.PAUSED);
                  } else if (playerState == PlayerState.Stopped) {
                     episode.resetProgress();
                     episode.showStartIndicator();
                     CacheState status = episode.resolveStatus(episode.getCurrentUrl(), CacheState.STOPPED);
                     episode.setStatus(status);
                  } else if (playerState == PlayerState.Preparing) {
                     episode.showStartIndicator();
                     if (episode.playlist != null) {
                        AudioItem audioItem = episode.playlist.getItem(episode.trackIndex);
                        if (audioItem != null) {
                           if (audioItem.isDownloadable()) {
                              // Buffering is shown only for downloadable items that are not in the
                              // cache, or when the cache cannot be asked; local and cached items
                              // start without it.
                              if (episode.audioCacheService == null || !episode.audioCacheService.isCached(audioItem.getUri())) {
                                 episode.setStatusText(episode.getString(R.string.buffering));
                              }
                           }
                        }
                     }
                  }

                  // The go-to-track menu item is re-evaluated only when playback starts, since
                  // that is when the playlist's current index can move away from the shown track.
                  if (PlayerState.valueOf(state) == PlayerState.Playing) {
                     episode.updateGotoItem();
                  }
            } else {
               // Another player, playlist or track owns playback, so this screen shows a stopped
               // look without touching the status line.
               episode.resetProgress();
               episode.updatePlayButtons(false);
               episode.showStartIndicator();
            }
         } else if ("com.mivorio.dev2392.app217365.broadcast.POSITION_CHANGED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILE");
            // isCurrentTrack rejects a null or empty FILE extra, so positions without a file are
            // dropped.
            if (episode.isCurrentTrack(url)) {
               // A missing SEEK_POSITION gives 0, which moves the bar to the start.
               int position = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.SEEK_POSITION", 0);
               if (episode.getSeekBar() != null) {
                  episode.seekBar.setProgress(position);
                  String time = TimeFormatter.formatTime(position);
                  episode.setCurrentTime(time);
               }
               if (episode.audioCacheService != null) {
                  // Storing the position lets a later visit restore the seek bar from the cache
                  // service even while nothing is playing.
                  episode.audioCacheService.setProgress(url, position);
               }
            }
         } else if ("com.mivorio.dev2392.app217365.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Not shown on this screen
         } else if ("com.mivorio.dev2392.app217365.broadcast.TRACK_CHANGED".equals(action)) {
            int trackIndex = intent.getIntExtra("com.mivorio.dev2392.app217365.extra.TRACK_INDEX", -1);
            // An unchanged index skips the redraw; a missing extra gives -1, which showTrack
            // ignores unless the playlist returns an item for it.
            if (trackIndex != episode.trackIndex) {
               episode.showTrack(trackIndex);
            }
         } else if ("com.mivorio.dev2392.app217365.broadcast.ERROR".equals(action) && episode.audioService != null) {
                episode.setStatus(CacheState.ERROR);
         }
      }
   }
