/*
 * Copies the audio service position onto the podcast's seek bar and time label, reposting
 * positionUpdater every 1000 ms while playing.
 */
package com.mivorio.dev2392.app217365;

  final class PodcastProgressTask2 implements Runnable {
final Podcast2999 podcast;

PodcastProgressTask2(final Podcast2999 podcast) {
this.podcast = podcast;
}

@Override
public final void run() {
if (podcast.audioService != null) {
if (podcast.seekBar != null) {
int pos = podcast.audioService.getPosition();
// A position of -1 is passed to the bar unchanged while the label shows 0:00.
if (pos != -1) {
podcast.seekBar.setProgress(pos);
podcast.showCurrentTime(TimeFormatter.formatTime(pos));
}
else {
podcast.seekBar.setProgress(pos);
podcast.showCurrentTime("0:00");
}
if (podcast.audioService.isPlaying()) {
podcast.seekBar.postDelayed(podcast.positionUpdater, 1000);
}
}
else {
}
}
}

	}
