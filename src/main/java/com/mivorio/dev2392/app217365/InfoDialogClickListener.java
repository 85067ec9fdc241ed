/*
 * Marks the track info as no longer shown when a dialog button is clicked, whichever button it
 * was.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class InfoDialogClickListener implements DialogInterface.OnClickListener {
  InfoDialogClickListener(final Podcast3000 pPodcast) {
    podcast = pPodcast;
  }

  public void onClick(final DialogInterface dialog,
                      final int which) {
    podcast.showingTrackInfo = false;
  }

  final Podcast3000 podcast;
}
