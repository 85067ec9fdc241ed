/*
 * Applies user drags on the episode's seek bar. It seeks the audio service when the service is on
 * this track, updates the time label and stores the position in the cache service.
 */
package com.mivorio.dev2392.app217365;

import android.widget.SeekBar;

  final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
final Podcast2998_Episode episode;

EpisodeSeekListener(final Podcast2998_Episode episode) {
  this.episode = episode;
}

@Override
public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
  // Changes made in code, such as setProgress from EpisodeProgressTask, arrive with fromUser false
  // and are ignored, so they never trigger a seek.
  if (fromUser && episode.audioService != null) {
    boolean playlistActive = false;
    if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())) {
      playlistActive = true;
    }
    boolean activeTrack = false;
    if (playlistActive && episode.audioService.getCurrentIndex() == episode.currentTrack) {
      activeTrack = true;
    }
    if (activeTrack) {
      episode.audioService.seekTo(progress);
    }
    // Even when another track is playing, the label and the cached progress follow the drag,
    // keeping the chosen position for this episode's item.
    episode.setCurrentTime(TimeFormatter.formatTime(progress));
    if (episode.cacheService != null) {
      episode.cacheService.setProgress(episode.getCurrentItemUrl(), progress);
    }
  }
}

@Override
public final void onStartTrackingTouch(final SeekBar seekBar) {
}

@Override
public final void onStopTrackingTouch(final SeekBar seekBar) {
}

	}
