package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class InfoDialogCancelTask implements DialogInterface.OnCancelListener {
  InfoDialogCancelTask(final Podcast3000 pPodcast) {
    podcast = pPodcast;
  }

  /**
   * When no task is running, nothing is done here.
   */
  public void onCancel(final DialogInterface dialog) {
    // stop fetching the track info
    if (podcast.trackInfoTask != null) {
      // true lets the running fetch be interrupted, not just flagged as cancelled.
      podcast.trackInfoTask.cancel(true);
      podcast.trackInfoTask = null;

      // clear the task and remove the dialog
      podcast.pendingTrackInfoItem = null;
      podcast.removeDialog(3);
    }
  }

  final Podcast3000 podcast;
}
