/*
 * Scrolls the given ScrollView to the podcast's saved trackInfoScrollY, as a Runnable that runs
 * after the view exists.
 */
package com.mivorio.dev2392.app217365;

import android.widget.ScrollView;

final class Podcast2997ScrollTask implements Runnable {
    final Podcast2997 podcast;
    final ScrollView scrollView;

    Podcast2997ScrollTask(Podcast2997 podcast, ScrollView view) {
        this.podcast = podcast;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
