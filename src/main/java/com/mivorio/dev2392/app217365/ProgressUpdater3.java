/*
 * Updates the episode's seek bar and time label from the audio service. It then reposts the
 * episode's position updater every second while playback continues.
 */
package com.mivorio.dev2392.app217365;

final class ProgressUpdater3 implements Runnable {
  ProgressUpdater3(final Podcast2999_Episode pEpisode) {
    episode = pEpisode;
  }

  public void run() {
    // if we are currently playing a track, update the progress and the time
    if (episode.seekBar != null && episode.audioService != null) {
      // When neither playing nor paused, nothing is updated and nothing is reposted.
      if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
        boolean playing = false;
        if (episode.playlist != null) {
          playing = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
        }

        boolean sameTrack = false;
        if (playing && episode.audioService.getCurrentIndex() == episode.trackIndex) {
          sameTrack = true;
        }

        // The bar moves only when the service plays this episode's track in the same playlist.
        // Otherwise the displayed position stays put.
        if (sameTrack) {
          final int progress = episode.audioService.getPosition();
          // A position of 0 or below shows the bar at 0 and the label "0:00".
          if (progress > 0) {
            episode.seekBar.setProgress(progress);
            episode.showCurrentTime(TimeFormatter.formatTime(progress));
          } else {
            episode.seekBar.setProgress(0);
            episode.showCurrentTime("0:00");
          }
        }

        // keep the updater running
        if (episode.audioService.isPlaying()) {
          // Only reposts while playing, so pausing stops the cycle until something posts it again.
          episode.seekBar.postDelayed(episode.positionUpdater, 1000);
        }
      }
    }
  }

  final Podcast2999_Episode episode;
}
