/*
 * Updates the episode's seek bar and time label from the audio service, reposting itself while
 * playback continues.
 */
package com.mivorio.dev2392.app217365;

  final class EpisodeProgressTask implements Runnable {
final Podcast2998_Episode episode;

EpisodeProgressTask(final Podcast2998_Episode episode) {
  this.episode = episode;
}

@Override
public final void run() {
// Nothing happens unless there is a seek bar and the service is playing or paused.
if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
  boolean playlistActive = false;
  if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
    playlistActive = true;
  }
  boolean activeTrack = false;
  if (playlistActive && episode.audioService.getCurrentIndex() == episode.currentTrack) {
    activeTrack = true;
  }
  // The bar and label move only when the service is on this episode's playlist and current track;
  // a position of 0 or less shows 0:00.
  if (activeTrack) {
    int pos = episode.audioService.getPosition();
    if (pos > 0) {
      episode.seekBar.setProgress(pos);
      episode.setCurrentTime(TimeFormatter.formatTime(pos));
    }
    else {
      episode.seekBar.setProgress(0);
      episode.setCurrentTime("0:00");
    }
  }
  if (episode.audioService.isPlaying()) {
    // seekUpdater is reposted every 1000 ms only while playing, so pausing ends the loop after one
    // last update.
    episode.seekBar.postDelayed(episode.seekUpdater, 1000);
  }
}
}

	}
