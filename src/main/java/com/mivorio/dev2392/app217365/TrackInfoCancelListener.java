/*
 * Cancel handler for the loading dialog. It cancels a pending track info task and clears the task,
 * its item and dialog 3. With no task pending, it does nothing.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
    TrackInfoCancelListener(Podcast3003 activity)
    {
        podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (podcast.trackInfoTask != null)
        {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.trackInfoItem = null;
            podcast.removeDialog(3);
        }
    }

    final Podcast3003 podcast;
}
