/*
 * Toggles the Podcast3002 screen's current-time view between visible and invisible on each run,
 * using trackInfoRequested as the toggle. It does nothing while the view is null.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class Podcast3002BlinkRunnable implements Runnable {

    final Podcast3002 podcast;

    Podcast3002BlinkRunnable (Podcast3002 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.mTimeCurrentView != null) {
            if (podcast.trackInfoRequested) {
                podcast.mTimeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.mTimeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flip follows the visibility change, so true shows the view now and hides it on
            // the next run.
            podcast.trackInfoRequested = !podcast.trackInfoRequested;
        }
    }
}
