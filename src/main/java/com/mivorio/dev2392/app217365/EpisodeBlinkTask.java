/*
 * Toggles the episode's current-time label between visible and invisible on each run, using
 * pendingStart as the blink phase. It does nothing while the label is null and does not reschedule
 * itself.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

  final class EpisodeBlinkTask implements Runnable {
final Podcast2998_Episode episode;

EpisodeBlinkTask(final Podcast2998_Episode episode) {
  this.episode = episode;
}

@Override
public final void run() {
  if (episode.currentTimeText != null) {
    if (episode.pendingStart) {
      episode.currentTimeText.setVisibility(View.VISIBLE);
    }
    else {
      episode.currentTimeText.setVisibility(View.INVISIBLE);
    }
    episode.pendingStart = !episode.pendingStart;
  }
}

	}
