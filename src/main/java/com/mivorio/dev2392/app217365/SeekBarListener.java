/*
 * Applies seek bar drags to playback and to the cache's stored progress.
 */
package com.mivorio.dev2392.app217365;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
  SeekBarListener(final Podcast2999_Episode pEpisode) {
    episode = pEpisode;
  }

  public void onProgressChanged(final SeekBar arg0, final int arg1, final boolean arg2) {
    // Only user-initiated changes act. Changes set from code, such as progress updates, are
    // ignored.
    if (arg2 && episode.audioService != null) {
      boolean playing = false;
      if (episode.playlist != null) {
        playing = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
      }

      boolean sameTrack = false;
      if (playing && episode.audioService.getCurrentIndex() == episode.trackIndex) {
        sameTrack = true;
      }

      if (sameTrack) {
        // The service seeks only when it plays this same track. The label and cache progress are
        // still updated for other tracks.
        episode.audioService.seekTo(arg1);
      }

      // show the current progress
      episode.showCurrentTime(TimeFormatter.formatTime(arg1));

      // update the cache service
      if (episode.cacheService != null) {
        // The saved progress is keyed by the episode's current URL.
        episode.cacheService.setProgress(episode.getCurrentUrl(), arg1);
      }
    }
  }

  public void onStartTrackingTouch(final SeekBar arg0) {
  }

  public void onStopTrackingTouch(final SeekBar arg0) {
  }

  final Podcast2999_Episode episode;
}
