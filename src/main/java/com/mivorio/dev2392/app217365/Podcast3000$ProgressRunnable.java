package com.mivorio.dev2392.app217365;

final class Podcast3000$ProgressRunnable implements Runnable {
  Podcast3000$ProgressRunnable(final Podcast3000 pPodcast) {
    podcast = pPodcast;
  }

  public void run() {
    // if we are currently playing a track, update the progress and the time
    if (podcast.audioService != null) {
      if (podcast.progressBar != null) {
        final int progress = podcast.audioService.getPosition();
        // A position of -1 is passed to the bar unchanged, but the label shows 0:00.
        if (progress != -1) {
          podcast.progressBar.setProgress(progress);
          podcast.setCurrentTime(TimeFormatter.formatTime(progress));
        } else {
          podcast.progressBar.setProgress(progress);
          podcast.setCurrentTime("0:00");
        }
        if (podcast.audioService.isPlaying()) {
          // Reposts refreshRunnable every 1000 ms only while playing.
          podcast.progressBar.postDelayed(podcast.refreshRunnable, 1000);
        }
      } else {
        // Without a progress bar no repost happens.
      }
    }
  }

  final Podcast3000 podcast;
}
