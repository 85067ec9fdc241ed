/*
 * On cancelling the loading dialog, cancels any pending track-info fetch on a Podcast2996 screen
 * and clears its state through that class's helpers.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class PodcastCancelListener implements DialogInterface.OnCancelListener {
    final Podcast2996 podcast;

    PodcastCancelListener(Podcast2996 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Nothing happens without a pending task; otherwise the task is cancelled first, then the
        // task and item are cleared, then dialog 3 is removed.
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            Podcast2996.clearTrackInfoTask(this.podcast);
            Podcast2996.clearPendingTrackInfoItem(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
