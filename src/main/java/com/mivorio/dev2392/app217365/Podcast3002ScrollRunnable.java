/*
 * Scrolls the given scroll view to x 0 and the vertical offset in mOldScrollY; the track-info
 * callbacks set that offset to 0 before showing the dialog.
 */
package com.mivorio.dev2392.app217365;

import android.widget.ScrollView;

final class Podcast3002ScrollRunnable implements Runnable {

    final Podcast3002 podcast;
    final ScrollView scrollView;

    Podcast3002ScrollRunnable(Podcast3002 podcast, ScrollView view) {
        this.podcast = podcast;
        this.scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.mOldScrollY);
    }
}
