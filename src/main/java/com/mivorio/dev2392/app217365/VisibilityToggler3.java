/*
 * Makes the current time text blink. Each run sets its visibility from pendingRefresh and then
 * flips the flag.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class VisibilityToggler3 implements Runnable {
  VisibilityToggler3(final Podcast2999_Episode pEpisode) {
    episode = pEpisode;
  }

  public void run() {
    if (episode.currentTimeText != null) {
      if (episode.pendingRefresh) {
        episode.currentTimeText.setVisibility(View.VISIBLE);
      } else {
        episode.currentTimeText.setVisibility(View.INVISIBLE);
      }
      // Example: pendingRefresh true shows the text and leaves false, so the next run hides it.
      episode.pendingRefresh = !episode.pendingRefresh;
    }
  }

  final Podcast2999_Episode episode;
}
