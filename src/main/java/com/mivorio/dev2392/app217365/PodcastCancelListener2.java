/*
 * Cancel handler that only clears the list screen's showingTrackInfo flag, which the track info
 * callbacks set when they show dialog 2.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class PodcastCancelListener2 implements DialogInterface.OnCancelListener
{
    PodcastCancelListener2(Podcast3003 activity)
    {
        podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        podcast.showingTrackInfo = false;
    }

    final Podcast3003 podcast;
}
