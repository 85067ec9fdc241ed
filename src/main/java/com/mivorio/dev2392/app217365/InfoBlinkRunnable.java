/*
 * Makes the current time view blink. Each run sets its visibility from trackInfoDirty and then
 * flips the flag.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class InfoBlinkRunnable implements Runnable {
  InfoBlinkRunnable(final Podcast3000 pPodcast) {
    podcast = pPodcast;
  }

  public void run() {
    if (podcast.timeCurrentView != null) {
      if (podcast.trackInfoDirty) {
        podcast.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        podcast.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      // Example: dirty true shows the view and leaves false, so the next run hides it.
      podcast.trackInfoDirty = !podcast.trackInfoDirty;
    }
  }

  final Podcast3000 podcast;
}
