/*
 * Dialog button handler that clears showingTrackInfo for any button, since the which argument is
 * not checked.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class PodcastDismissListener2 implements DialogInterface.OnClickListener
{
    PodcastDismissListener2(Podcast3003 activity)
    {
        podcast = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        podcast.showingTrackInfo = false;
    }

    final Podcast3003 podcast;
}
