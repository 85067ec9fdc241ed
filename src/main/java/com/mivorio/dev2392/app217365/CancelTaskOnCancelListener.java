/*
 * On dialog cancel, interrupts the running track info task, drops it and its pending item, and
 * removes dialog 3.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener
{
    private final Podcast2994 podcast;

    CancelTaskOnCancelListener(Podcast2994 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Nothing happens when no task is held, so a second cancel has no effect.
        if (podcast.trackInfoTask != null)
        {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.pendingTrackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
