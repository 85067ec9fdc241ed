/*
 * Dismisses the pending dialog and shows a long toast saying the item's track info could not be
 * fetched.
 */
package com.mivorio.dev2392.app217365;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
  UnableToGetInfoRunnable(final Podcast3000 pPodcast) {
    podcast = pPodcast;
  }

  public void run() {
    podcast.removeDialog(3);

    Toast.makeText(podcast,
      "Unable to get track info for that item.",
        Toast.LENGTH_LONG)
        .show();
  }

  final Podcast3000 podcast;
}
