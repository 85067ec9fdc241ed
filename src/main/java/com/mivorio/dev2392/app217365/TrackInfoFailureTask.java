/*
 * Failure path that removes dialog 3 and shows a long toast, without opening the info dialog or
 * clearing trackInfoTask and trackInfoItem.
 */
package com.mivorio.dev2392.app217365;

import android.widget.Toast;

final class TrackInfoFailureTask implements Runnable
{
    TrackInfoFailureTask(Podcast3003 paramPodcast3003)
    {
        podcast = paramPodcast3003;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }

    final Podcast3003 podcast;
}
