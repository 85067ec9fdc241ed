/*
 * Runnable for the Podcast3003 episode screen's time text that uses the reserved field as its
 * blink phase.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class ProgressTimerCallback implements Runnable
{
    ProgressTimerCallback(Podcast3003_Episode paramPodcast3003_Episode)
    {
        episode = paramPodcast3003_Episode;
    }

    // toggles the visibility of the time text on each run
    @Override
    public final void run()
    {
        // Each run applies the flag and then inverts it: true shows the text and becomes false,
        // false hides it and becomes true. A null text view leaves the flag unchanged.
        boolean bool = false;
        if (episode.currentTimeText != null)
        {
            if (episode.reserved)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            if (!episode.reserved)
                bool = true;
            episode.reserved = bool;
        }
    }

    final Podcast3003_Episode episode;
}
