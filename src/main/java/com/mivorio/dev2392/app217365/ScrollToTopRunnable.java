/*
 * Scrolls the given ScrollView to podcast.trackInfoScrollY at x 0. Because the info callbacks
 * reset that offset to 0, this lands at the top.
 */
package com.mivorio.dev2392.app217365;

import android.widget.ScrollView;

final class ScrollToTopRunnable
    implements Runnable
{

    final ScrollView scrollView;
    final Podcast2998 podcast;

    ScrollToTopRunnable(Podcast2998 podcast2998, ScrollView scrollview)
    {
        podcast = podcast2998;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
