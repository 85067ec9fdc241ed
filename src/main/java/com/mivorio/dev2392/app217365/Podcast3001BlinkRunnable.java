/*
 * Toggles the episode's current-time view between visible and invisible on each run, so posting it
 * repeatedly makes the time blink; it does nothing while the view is null.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class Podcast3001BlinkRunnable implements Runnable {

    final Podcast3001_Episode episode;

    Podcast3001BlinkRunnable (Podcast3001_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeView != null) {
            if (episode.blinkOn) {
                episode.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flip happens after applying, so true shows the view now and hides it on the next
            // run.
            episode.blinkOn = !episode.blinkOn;
        }
    }
}
