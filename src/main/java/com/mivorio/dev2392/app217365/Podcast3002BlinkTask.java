/*
 * Runnable for the Podcast3002 episode screen's time display that applies audioBound as visibility
 * and then flips it.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class Podcast3002BlinkTask implements Runnable {
    Podcast3002BlinkTask(Podcast3002_Episode paramPodcast3002_Episode) {
        episode = paramPodcast3002_Episode;
    }

    // toggles the visibility of the time text on each run
    @Override
    public final void run() {
        // Each run shows the text when audioBound is true and hides it when false, then inverts
        // the flag, so true, false, true gives visible, invisible, visible. A null text view
        // leaves the flag unchanged.
        boolean bool = true;
        if (episode.currentTimeText != null) {
            if (episode.audioBound)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            if (episode.audioBound)
                bool = false;
            episode.audioBound = bool;
        }
    }

    final Podcast3002_Episode episode;
}
