/*
 * On cancelling the loading dialog, stops any pending track-info fetch on a Podcast2997 screen and
 * clears its request state.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class Podcast2997CancelListener implements DialogInterface.OnCancelListener {
    final Podcast2997 podcast;

    Podcast2997CancelListener(Podcast2997 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling does nothing when no fetch is pending; otherwise the task is interrupted, the
        // task and item fields are nulled, and dialog 3 is removed.
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoTask = null;
            this.podcast.trackInfoItem = null;
            this.podcast.removeDialog(3);
        }
    }
}
