/*
 * Scrolls the given view back to the saved track info scroll position.
 */
package com.mivorio.dev2392.app217365;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
  ScrollRunnable(final Podcast3000 pPodcast,
                 final ScrollView pView) {
    podcast = pPodcast;
    view = pView;
  }

  public void run() {
    // The offset is read when the runnable runs, not when it is built.
    view.scrollTo(0, podcast.trackInfoScrollY);
  }

  final Podcast3000 podcast;
  final ScrollView view;
}
