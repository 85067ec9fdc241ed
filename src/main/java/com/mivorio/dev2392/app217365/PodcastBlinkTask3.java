/*
 * Runnable for the list screen's current time view that uses trackInfoShowing as its blink phase.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class PodcastBlinkTask3 implements Runnable
{
    PodcastBlinkTask3(Podcast3003 paramPodcast3003)
    {
        podcast = paramPodcast3003;
    }

    // toggles the visibility of the time view on each run
    @Override
    public final void run()
    {
        // Each run applies the flag and then inverts it: true shows the view and becomes false,
        // false hides it and becomes true. A null view leaves the flag unchanged.
        boolean bool = false;
        if (podcast.timeCurrentView != null)
        {
            if (podcast.trackInfoShowing)
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            else
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            if (!podcast.trackInfoShowing)
                bool = true;
            podcast.trackInfoShowing = bool;
        }
    }

    final Podcast3003 podcast;
}
