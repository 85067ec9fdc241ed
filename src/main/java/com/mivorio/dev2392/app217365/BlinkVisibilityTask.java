/*
 * Makes the episode's current-time text blink: each run shows or hides it according to the
 * serviceBound flag, then flips that flag for the next run.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class BlinkVisibilityTask implements Runnable {
    final Podcast2996_Episode episode;

    BlinkVisibilityTask(Podcast2996_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.episode.currentTimeText != null) {
            if (this.episode.serviceBound) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // Flipping the flag makes consecutive runs alternate between visible and invisible;
            // nothing happens while the text view is null.
            this.episode.serviceBound = !this.episode.serviceBound ? true : z;
        }
    }
}
