/*
 * Marks the track info as no longer shown when its dialog is cancelled.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class InfoDialogCancelListener implements DialogInterface.OnCancelListener {
  InfoDialogCancelListener(final Podcast3000 pPodcast) {
    podcast = pPodcast;
  }

  public void onCancel(final DialogInterface dialog) {
    podcast.showingTrackInfo = false;
  }

  final Podcast3000 podcast;
}
