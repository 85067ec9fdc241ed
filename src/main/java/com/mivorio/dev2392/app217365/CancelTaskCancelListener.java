/*
 * Handles cancellation of the dialog it is attached to by stopping podcast.infoTask and clearing
 * the pending track-info state.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class CancelTaskCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Podcast2998 podcast;

    CancelTaskCancelListener(Podcast2998 podcast2998)
    {
        podcast = podcast2998;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        // Cancelling the dialog interrupts infoTask. Nothing happens when no task is stored.
        if(podcast.infoTask != null)
        {
            // cancel(true) also interrupts the task's thread if it is running. Afterwards the task
            // and the pending item are cleared and dialog 3 is removed.
            podcast.infoTask.cancel(true);
            podcast.infoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }
}
