/*
 * Makes the podcast's current-time view blink, using trackInfoRequested as the phase: true shows
 * the view, false hides it, and each run flips the flag.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class PodcastBlinkTask implements Runnable {
    final Podcast2997 podcast;

    PodcastBlinkTask(Podcast2997 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.trackInfoRequested) {
                this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping the flag makes consecutive runs alternate; a null view stops the blinking.
            this.podcast.trackInfoRequested = !this.podcast.trackInfoRequested ? true : z;
        }
    }
}
