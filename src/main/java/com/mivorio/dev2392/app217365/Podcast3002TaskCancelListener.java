/*
 * On dialog cancel, cancels the running track-info task with true, drops it and the pending item,
 * and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class Podcast3002TaskCancelListener implements DialogInterface.OnCancelListener {

    final Podcast3002 podcast;

    Podcast3002TaskCancelListener (Podcast3002 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.mTask != null) {
            podcast.mTask.cancel(true);
            podcast.mTask = null;
            podcast.mAudioItem = null;
            podcast.removeDialog(3);
        }
    }
}
